/*
 * Sends the user's feedback text to the server and reports the outcome. A tap on the confirm
 * button checks for empty text and a network connection, shows a loading dialog, fills a signed
 * parameter map and starts a worker thread. The worker posts the raw response string through
 * MyHandler back to the main thread. There the dialog is dismissed, the three-character status
 * prefix is checked, and the JSON body is parsed to either thank the user and close or show the
 * server's message.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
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
import com.dorlarix.wtd.entity.PersonInfoResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * MyHandler is a non-static inner Handler that holds the activity through a weak reference, so
 * this lint warning is suppressed.
 */
@SuppressLint("HandlerLeak")
public class FeedbackToUsActivity extends Activity implements View.OnClickListener{

	
	/**
	 * Created in inits and passed to each worker thread, so that responses are handled on the main
	 * thread.
	 */
	private MyHandler myhandler = null;	
	
	private ImageButton ib_back;
	private TextView top_title;
	private RelativeLayout main_layout;
	private EditText et01;
	private Button btn_ok;
	/**
	 * Reused across submissions; each submit overwrites the same seven keys, so no stale key is
	 * left from an earlier attempt.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private Dialog progressDialog = null; // 菊花
	private String guest_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_to_us);
		inits();
	}
	
	public void inits(){
		// The app-wide manager also supplies the guest id and token that are read at submit time.
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		top_title = (TextView)findViewById(R.id.top_title);
		et01 = (EditText)findViewById(R.id.et_content);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		main_layout = (RelativeLayout)findViewById(R.id.main_layout);
		top_title.setText("意见反馈");
		
		ib_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// A tap on the background layout hides the soft keyboard.
		main_layout.setOnClickListener(this);
		
		((ImageButton)findViewById(R.id.ib_other)).setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		if(v == ib_back){
			FeedbackToUsActivity.this.finish();
		}else if(v == btn_ok){
			String str01 = et01.getText().toString();
			// Only a truly empty field is rejected; whitespace-only text such as " " passes and is
			// submitted.
			if(str01 == null || "".equals(str01)){
				Toast.makeText(FeedbackToUsActivity.this, "建议不能为空，请填写!", Toast.LENGTH_SHORT).show();
			}else{
				if(!ToolUtils.isNetworkConnected(FeedbackToUsActivity.this)){
					Toast.makeText(FeedbackToUsActivity.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
				}else{
					progressDialog = ToolUtils.createLoadingDialog(FeedbackToUsActivity.this,"提交中...");
					progressDialog.show();
					guest_id = ApplicationManager.getInstance().getGuest_id();
					// The timestamp is in whole seconds: 1234567890123 ms becomes 1234567890.
					long timestamp = System.currentTimeMillis() / 1000;
					// The signature input joins the same values that go into the map below, in
					// this fixed order and with the raw content. Changing any value or the order
					// changes the MD5, so this string and the map must be kept in step.
					String str = "action=addFeedback&guest_id="+guest_id+"&token="+ApplicationManager.getInstance().getToken()+"&timestamp="+timestamp+"&content="+str01+"&app_key=WEITUDI";
					String md5 = Util.MD5(str);
					
					map.put("action", "addFeedback");
					map.put("sign", md5);
					map.put("timestamp", ""+timestamp);
					map.put("token", ""+ApplicationManager.getInstance().getToken());
					map.put("guest_id", guest_id);
					map.put("content", ""+str01);//反馈内容
					map.put("app_key", "WEITUDI");
					
					// Request code 1 comes back as msg.what and selects the parsing branch in
					// handleMessage.
					Thread myThread = new Thread(new MyThread(Constant.URL+"?action=addFeedback",map,1, myhandler));
					myThread.start();
				}
			}
		}else if(v == main_layout){
			ToolUtils.hideInput(FeedbackToUsActivity.this, v);
		}
	}
	
	/**
	 * 处理数据解析
	 * 
	 */
	public class MyHandler extends Handler {
		WeakReference<FeedbackToUsActivity> mActivity;

		MyHandler(FeedbackToUsActivity activity) {
			mActivity = new WeakReference<FeedbackToUsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FeedbackToUsActivity theActivity = mActivity.get();
			try {
				// The dialog is dismissed first, so the spinner goes away whatever happens next,
				// including a parse failure.
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				if (!msg.obj.toString().equals("")) {
					String result = msg.obj.toString();
					// The body is preceded by a three-character status. For example, "200{...}"
					// gives backCode "200" and result "{...}". A reply shorter than three
					// characters throws and ends in the catch.
					String backCode = result.substring(0, 3);
					result = result.substring(3);
					Log.i("feedback", result);
					if ("200".equals(backCode)) {
						Gson gson = new Gson();
						switch (msg.what) {
						case 1:
							PersonInfoResp perResp = gson.fromJson(result,PersonInfoResp.class);
							// Success needs both the prefix status and the JSON code to be "200".
							if ("200".equals(perResp.getCode())) {//返回成功
								Toast.makeText(theActivity, "感谢您的宝贵意见！", Toast.LENGTH_SHORT).show();
								FeedbackToUsActivity.this.finish();
							}else{
								Toast.makeText(theActivity, perResp.getMsg(), Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}else{
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Parse errors end here with the generic retry toast. So does a null msg.obj,
				// which is left unset when the request threw.
				Log.e("feedback", "handle result failed", e);
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}
	
	/**
	 * Performs one blocking HTTP call off the main thread and hands the result to the handler.
	 */
	class MyThread implements Runnable {

		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private int code;
		private MyHandler handler;

		public MyThread(String url, Map<String, String> map, int code,MyHandler handler) {
			Log.i("feedback", map.keySet().toString());
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Message.obtain takes a pooled message; what carries the request code back to the
			// handler.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String webContent = new HttpUtil().getContent(url, map);
				msg.obj = webContent;
			} catch (Exception e) {
				Log.e("feedback", "addFeedback request failed", e);
			} finally {
				// Sending in finally means the handler replies and dismisses the dialog even when
				// the request threw.
				handler.sendMessage(msg);
			}
		}
	}

}
