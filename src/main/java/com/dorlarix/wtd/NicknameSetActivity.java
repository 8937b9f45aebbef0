/*
 * Lets the user edit their name and save it to the server. A tap on the save button builds a
 * request signed with an MD5 digest and shows a loading dialog. It then starts a MyThread, which
 * posts the raw reply to MyHandler on the UI thread. The handler dismisses the dialog and strips a
 * three-character status prefix from the reply. It then parses the rest as a PersonInfoResp; on
 * success it returns the typed name to the caller with result code 200 and closes the screen.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.PersonInfoResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * MyHandler is a non-static inner class, which the HandlerLeak lint check flags; this annotation
 * silences that warning.
 */
@SuppressLint("HandlerLeak")
public class NicknameSetActivity extends Activity implements View.OnClickListener{
	private MyHandler myhandler = null;
	private ImageButton ib_back;
	private TextView top_title,tv_tip;
	private RelativeLayout main_layout;
	private EditText et;
	private Button bt_save;
	private String guest_id;
	/**
	 * Request parameters; every save click puts the same five keys, so values from an earlier
	 * click are overwritten rather than left behind.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Receives MyThread's reply on the UI thread, where it may update views, show toasts and
	 * finish the activity.
	 */
	public class MyHandler extends Handler
	{
		WeakReference<NicknameSetActivity> mActivity;
		
		MyHandler(NicknameSetActivity activity)
		{
			mActivity = new WeakReference<NicknameSetActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) 
		{
			NicknameSetActivity theActivity = mActivity.get();
			
			try
			{
				if(theActivity.progressDialog != null && theActivity.progressDialog.isShowing())
				{
					theActivity.progressDialog.dismiss();
				}
				// An empty string is what MyThread posts when its request threw, so it is reported
				// as a network problem.
				if (!msg.obj.toString().equals(""))   
	    		{  
					String resultJson = msg.obj.toString();
					// The reply carries a status prefix before the body; for "200{...}" condition
					// becomes "200" and resultJson becomes "{...}". A reply shorter than three
					// characters throws here and lands in the catch below.
					String condition = resultJson.substring(0, 3);
					resultJson = resultJson.substring(3);
					
					Log.i("nickname set ", resultJson);
					
					// This checks the prefix status; the code inside the parsed JSON is checked
					// separately below.
					if ("200".equals(condition))
					{
						switch(msg.what)
						{
						case 1:
						{
							Gson gson = new Gson();
							PersonInfoResp infoResp = gson.fromJson(resultJson, PersonInfoResp.class);
							if ("200".equals(infoResp.getCode())) 
							{
								// Hands the name back with result code 200 under the extra "name",
								// read from the EditText when the reply arrives.
								Intent intent = new Intent(NicknameSetActivity.this, PersonalInfoSetActivity.class);
								intent.putExtra("name", et.getText().toString());
								setResult(200, intent);
								NicknameSetActivity.this.finish();
							} 
							else 
							{
								Toast.makeText(theActivity, infoResp.getMsg(), Toast.LENGTH_SHORT).show();
							}
							break;
						}
						
						default:
							break;
						}
					}
					else
					{
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(theActivity, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
				}
				
			} 
			catch(Exception e) 
			{
				Log.e("nickname set ", "handle response failed", e);
				Toast.makeText(NicknameSetActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private Dialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_nickname);

		inits();	
	}
	
	public void inits()
	{
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		et = (EditText) findViewById(R.id.et);
		bt_save = (Button) findViewById(R.id.bt_save);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		
		ImageButton ib_other = (ImageButton) findViewById(R.id.ib_other);
		ib_other.setVisibility(View.GONE);
		
		top_title.setText("名字");
		
		ib_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		main_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) 
	{
		if(v == ib_back)
		{
			finish();
		}
		
		else if(v == bt_save)
		{
			// With no network, no dialog is shown and no request is made.
			if (!ToolUtils.isNetworkConnected(this)) 
			{
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
				
			}
			else
			{
				progressDialog= ToolUtils.createLoadingDialog(this, "加载中...");
				progressDialog.show();
				
				guest_id = ApplicationManager.getInstance().getGuest_id();
				// The timestamp is in whole seconds and is used both in the signed string and in
				// the sent parameters, so the two match.
				long t = System.currentTimeMillis()/1000;
				// The signed string joins action, guest_id, timestamp and real_name in this fixed
				// order, and uses the raw EditText text as real_name.
				String sign_s = "action=updGuestInfo&guest_id=" +guest_id+"&timestamp="+t
						+ "&real_name=" +et.getText();
				Log.i("nickname set--------", "" + sign_s);
				
				String sign = Util.MD5(sign_s);
				map.put("action", "updGuestInfo");
				map.put("sign", sign);
				map.put("timestamp", String.valueOf(t));
				map.put("guest_id",guest_id);
				map.put("real_name", et.getText()+"");
				
				// Request code 1 becomes msg.what, which selects case 1 in MyHandler.
				Thread thread = new Thread(new MyThread(Constant.URL+"?action=updGuestInfo", map, 1, myhandler));
				thread.start(); 
			}
		}
		
		else if(v == main_layout)
		{
			ToolUtils.hideInput(this, v);
		}
	}
	
	class MyThread implements Runnable 
	{
		private String url ;
		private Map<String, String> map = new HashMap<String, String>();
		private  int code ;
		private MyHandler	handler = null;
		public MyThread(String url, Map<String, String> map, int code, MyHandler handler)
		{
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}
		@Override
		public void run() 
		{
			// The message is sent from the finally block, so the handler always runs and dismisses
			// the loading dialog, even when the request fails.
			Message msg = Message.obtain();
			msg.what = code;
			try 
			{
				String json = new HttpUtil().getContent(url,this.map);
				msg.obj = json;//直接把服务器返回的字符串传给UI线程
			} 
			catch (Exception e) 
			{
				Log.e("nickname set ", "request failed", e);
				msg.obj = "";
			}finally
			{
				handler.sendMessage(msg);
			}
		}
	}  
}
