/*
 * Lets the user change the password: it checks the three fields, signs the request with an MD5 of
 * its parameters, and posts it on a background thread. MyHandler gets the result back on the main
 * thread, closes the loading dialog, and shows a toast. The result is read as a 3-char HTTP status
 * prefix followed by a JSON body.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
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
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.entity.Resp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NewModifyPswdActivity extends Activity  implements View.OnClickListener{

	private ImageButton ib_back;
	private RelativeLayout main_layout,rl01;
	private TextView top_title;
	private Button btn_get_code, btn_ok;
	private EditText  et02, et03, et04;
	private PasswordModifyActivity.MyCount mc;
	private long time;
	private  View view01;
	private  MyHandler myhandler = null;
	private HashMap<String, String> map =new HashMap<String, String>();;
	private HashMap<String, String> map01 =new HashMap<String, String>(); ;
	private int from=0;
	private Dialog progressDialog = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_new_modify);
		inits();
		
	}
	public  void  inits(){
		
		// getExtras() must not return null, so the starting intent has to carry extras.
		from=getIntent().getExtras().getInt("from");
		ApplicationManager.getInstance().addActivity(this);	
		myhandler = new MyHandler(this);
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		// 当前页面标题
		top_title = (TextView) findViewById(R.id.top_title);
		rl01=(RelativeLayout)findViewById(R.id.frame01);
		ImageButton ib_other = (ImageButton) findViewById(R.id.ib_other);
		ib_other.setVisibility(View.GONE);
		view01=findViewById(R.id.view01);
		top_title.setText("修改密码");
		btn_ok = (Button)findViewById(R.id.btn_ok);
		main_layout=(RelativeLayout)findViewById(R.id.main_layout);
		ib_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		main_layout.setOnClickListener(this);
		et04=(EditText)findViewById(R.id.et04);
		et02=(EditText)findViewById(R.id.et02);
		et03=(EditText)findViewById(R.id.et03);
	
		
		
	}
	
	
	@Override
	public void onClick(View v) {
	if(v == ib_back){//返回
			
			finish();
		}else  if(v==btn_ok){
			String mobile=ApplicationManager.getInstance().getMobile();
			String oldpswd=et02.getText().toString();
			String pswd=et03.getText().toString();
			String pswd02=et04.getText().toString();
			// The checks run in order: old password present, new password present and at least 6
			// chars, confirmation present, then confirmation equal to the new password; the first
			// failure shows a toast and stops.
			if(oldpswd==null||"".equals(oldpswd)){
				Toast.makeText(NewModifyPswdActivity.this, "原密码不能为空，请重新填写!", Toast.LENGTH_SHORT).show();
				return ;
			}if(pswd==null||"".equals(pswd)){
				Toast.makeText(NewModifyPswdActivity.this, "新密码不能为空，请重新填写!", Toast.LENGTH_SHORT).show();
				return ;
			}else if(pswd.length()<6){
				Toast.makeText(NewModifyPswdActivity.this, "密码位数不能小于6，请重新填写!", Toast.LENGTH_SHORT).show();
				return ;
			}else if(pswd02==null||"".equals(pswd02)){
				Toast.makeText(NewModifyPswdActivity.this, "确认密码不能为空，请重新填写!", Toast.LENGTH_SHORT).show();
				return ;
			}else if(!pswd.equals(pswd02)){
				Toast.makeText(NewModifyPswdActivity.this, "两次密码输入不一致，请重新确认!", Toast.LENGTH_SHORT).show();
				return ;
			}
			if (!ToolUtils.isNetworkConnected(NewModifyPswdActivity.this)) {
				Toast.makeText(NewModifyPswdActivity.this, "亲，您的手机网络不太顺畅喔！",
						Toast.LENGTH_SHORT).show();
				return ;
			} 
			progressDialog = ToolUtils.createLoadingDialog(NewModifyPswdActivity.this, "提交中...");
			progressDialog.show();
			// Seconds, not milliseconds, and the same value goes into both the signed string and
			// the timestamp parameter.
			time = System.currentTimeMillis() / 1000;
			// The signed string lists action, mobile, password, oldpassword, timestamp and token
			// in that order; the map carries the same values plus the resulting sign.
			String  str="action=modifyPwd&mobile="+mobile+"&password="+pswd+"&oldpassword="+oldpswd+"&timestamp="+time+"&token="+ApplicationManager.getInstance().getToken();
			String sign = Util.MD5(str);
			map.put("action", "modifyPwd");
			map.put("mobile", mobile);
			map.put("password", pswd);
			map.put("oldpassword", oldpswd+"");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("token", ApplicationManager.getInstance().getToken()+"");
			// The code 1 given here selects the DataResp branch in MyHandler.
			Thread th = new Thread(new MyThread(Constant.URL + "?action=modifyPwd",
					map, 1, myhandler));
			th.start();
		
		} 
		else if(v==main_layout){
			ToolUtils.hideInput(NewModifyPswdActivity.this, v);
		}
		
		
	}
	public  class   MyHandler extends Handler {

		/**
		 * A weak reference, so a queued message does not keep a finished activity alive.
		 */
		WeakReference<NewModifyPswdActivity> mActivity;

		MyHandler(NewModifyPswdActivity activity) {
			mActivity = new WeakReference<NewModifyPswdActivity>(activity);
		}

		/**
		 * Given "200{...}", head becomes "200" and the rest is parsed as JSON. A null obj means
		 * the request threw. An empty string only dismisses the dialog. A string too short or bad
		 * JSON lands in the catch, which shows the server-busy toast.
		 */
		public void handleMessage(Message msg) {
			NewModifyPswdActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				if (msg.obj == null) {
					Toast.makeText(theActivity, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
				} else if (!msg.obj.toString().equals("")) {

					String sb = msg.obj.toString();
					String head = sb.substring(0, 3);
					sb = sb.substring(3);
					Log.i("password modify ", sb);
					if ("200".equals(head)) {
						Gson gson = new Gson();
						switch (msg.what) {
						// What 0 is parsed as Resp and shows the server's message only when its
						// code is not 200.
						case 0:
							Resp rp = gson.fromJson(sb, Resp.class);
							if (!"200".equals(rp.getCode())) {
								Toast.makeText(theActivity,
										rp.getMsg() + "", Toast.LENGTH_SHORT)
										.show();

							} 

							break;
						case 1:
							DataResp resp = gson.fromJson(sb, DataResp.class);
							if ("200".equals(resp.getCode())) {
								Toast.makeText(theActivity, "修改成功!",Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(theActivity, resp.getMsg(),Toast.LENGTH_SHORT).show();
							}
							break;

						}
					} else {
						Toast.makeText(theActivity,
								"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();

					}

				}
			} catch (Exception e) {
				Log.e("password modify ", "handle response failed", e);
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	/**
	 * Sends the message from finally, so the handler always runs; on failure obj stays null, which
	 * the handler reports as a network problem.
	 */
	class MyThread implements Runnable {
		private String url;
		private MyHandler handler;
		private int code;
		private Map<String, String> map =new HashMap<String, String>();

		public MyThread(String url, Map<String, String> map, int code,MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String   resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;
			} catch (Exception e) {
				Log.e("password modify ", "request failed", e);
			} finally {
				handler.sendMessage(msg);
			}
		}

	}
}
