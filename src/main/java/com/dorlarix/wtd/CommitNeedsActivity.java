/*
 * Lets a logged-in guest type a free-text purchasing need and submit it to the server. onCreate
 * reads the saved login from shared preferences, and without the "auto" flag it redirects to the
 * login screen and finishes. On a submit click, the listener builds a signed parameter map, shows
 * a loading dialog and starts MyThread on a background thread. MyThread posts the raw reply to
 * MyHandler on the main thread. MyHandler dismisses the dialog, parses the reply and closes the
 * screen only when the server returns a non-empty requirement id.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.NeedsData;
import com.dorlarix.wtd.entity.NeedsResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CommitNeedsActivity extends Activity {
	
	/**
	 * Created anew on each submit and dismissed by the handler, which reads this field directly
	 * rather than through its weak reference.
	 */
	private Dialog progressDialog = null;
	private MyHandler myHandler;
	/**
	 * Null when not logged in; it is sent both inside the signed string and as its own parameter.
	 */
	private String guest_id;
	
	private EditText et_needs;
	private TextView tv_submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_needs);
		et_needs = (EditText) findViewById(R.id.et_needs);
		tv_submit = (TextView)findViewById(R.id.tv_submit);
		myHandler = new MyHandler(this);		
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		boolean auto =  sp.getBoolean("auto", false);
		if(auto){
			String mobile = sp.getString("mobile", "");
			guest_id = sp.getString("guest_id", "");
			// Overwrites the shared global endpoint, so later requests from any screen use the
			// saved URL, or the default when none is stored.
			Constant.URL = sp.getString("url", "http://203.0.113.10:8551/farmplan/api/mobile.do");
		}
		// Both flags are reset whether or not the user is logged in; the branch below repeats the
		// reset before redirecting.
		Constant.FROM_BUY_NOW_ACTIVITY = 0;
		Constant.IN_LOGIN_ACTIVITY = 0;
		if (!auto) {
			Constant.FROM_BUY_NOW_ACTIVITY = 0;
			Constant.IN_LOGIN_ACTIVITY = 0;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Tag 2 goes to LoginActivity as an extra, and finish() drops this screen so it is not
			// left under the login screen.
			bundle.putInt("tag", 2);
			intent.putExtras(bundle);
			intent.setClass(CommitNeedsActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		
		tv_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String needsStr = et_needs.getText().toString().trim();
				// After trim() the two checks are equivalent, so input such as "   " shows the
				// prompt toast and sends nothing.
				if(needsStr.length()!=0 && !needsStr.equals("")){
					progressDialog = ToolUtils.createLoadingDialog(CommitNeedsActivity.this, "提交中...");
					progressDialog.show();
					// Whole seconds, used both in the signed string and as a parameter so the same
					// string can be rebuilt from the sent values.
					long time = System.currentTimeMillis()/1000;
					Map<String, String> map = new HashMap<String, String>();
					// The signed string lists action, guest_id, requirment_desc and timestamp in
					// this order, unencoded. A value changed here but not in the map below makes
					// the signature disagree with what is sent.
					String dataString = "action=addRequirmentGoods&guest_id="+guest_id+"&requirment_desc="+needsStr+"&timestamp="+time;
					String sign = Util.MD5(dataString);
					map.put("action", "addRequirmentGoods");
					map.put("sign", sign);
					map.put("timestamp", time+"");
					map.put("guest_id", guest_id);
					map.put("requirment_desc", needsStr);
					// Code 1 selects the only case in handleMessage.
					Thread thread = new Thread(new MyThread(Constant.URL, map, 1, myHandler));
					thread.start();
				}else{
					Toast.makeText(CommitNeedsActivity.this, "请输入您需要采购的食材", Toast.LENGTH_SHORT).show();
				}
			}
	     });
	}
	
	class MyThread implements Runnable {
		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private int code;
		private MyHandler handler;

		public MyThread(String url, Map<String, String> map, int code,
				MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		public void run() {
			Log.i("needs", map.toString());
			// The message is sent from finally so the handler always runs and dismisses the
			// dialog; when the request throws, obj stays null.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(this.url, map);
				msg.obj = resp;
			} catch (Exception e) {
				Log.e("needs", "request failed", e);
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	
	public void back(View view){
		finish();
	}
	
	public class MyHandler extends Handler {
		WeakReference<CommitNeedsActivity> mActivity;

		MyHandler(CommitNeedsActivity activity) {
			mActivity = new WeakReference<CommitNeedsActivity>(activity);
		}

		/**
		 * theActivity serves only as the toast context, while the dialog and finish() go through
		 * the enclosing instance.
		 */
		public void handleMessage(Message msg) {
			CommitNeedsActivity theActivity = mActivity.get();
			NeedsResp resp;
			NeedsData data;
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A null obj from a failed request throws here and lands in the catch below, which
				// shows the failure toast.
				if (!msg.obj.toString().equals("")) {
					String respString = msg.obj.toString();
					// the first three characters carry the HTTP status code
					String code = respString.substring(0, 3);
					// For a reply such as "200{...}", code becomes "200" and respString keeps only
					// the JSON body.
					respString = respString.substring(3);
					if ("200".equals(code)) {
						Gson gson = new Gson();
						switch (msg.what) {
						case 1:
							Log.i("needs", respString);
							resp = gson.fromJson(respString, NeedsResp.class);
							// This is the application-level code inside the JSON, separate from
							// the HTTP status checked above.
							if ("200".equals(resp.getCode())) {
								data = resp.getData();
								String requirment_goods_id = data.getRequirment_goods_id();
								 // A reply with a 200 code but a missing or empty id still counts
								 // as a failure and keeps the screen open.
								 if(requirment_goods_id==null||requirment_goods_id.equals("")){
									 Toast.makeText(theActivity, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
									 return;
								 }
								 Toast.makeText(theActivity, "提交成功", Toast.LENGTH_SHORT).show();
								 CommitNeedsActivity.this.finish();
							}else {
								Toast.makeText(theActivity, resp.getMsg()+"",Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}else {
						Toast.makeText(CommitNeedsActivity.this, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Log.e("needs", "handle response failed", e);
				Toast.makeText(CommitNeedsActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
