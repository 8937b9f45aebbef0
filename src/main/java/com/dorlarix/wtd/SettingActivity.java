/*
 * Settings screen in which each row opens another screen or runs an action: clear the cache, check
 * the app version, or log out. The version check builds a signed parameter map and runs MyThread
 * on a new thread. MyThread performs the HTTP request and sends the response string to MyHandler
 * on the main thread with what set to 1. MyHandler dismisses the loading dialog, splits off a
 * three-character status prefix, parses the JSON and passes the version data to UpdateManager.
 * Logout clears the stored login fields, resets two Constant flags and opens the login screen.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.VersionInfo;
import com.dorlarix.wtd.entity.VersionInfoResp;
import com.dorlarix.wtd.util.DataCleanManager;
import com.dorlarix.wtd.util.FileLog;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends Activity implements View.OnClickListener {

	private ImageButton ib_back;

	private RelativeLayout rl01;
	private RelativeLayout rl02;
	private RelativeLayout rl03;

	private RelativeLayout rl003;

	private RelativeLayout rl04;
	private RelativeLayout rl05;
	private RelativeLayout rl06;

	private Button bt_quit;
	private TextView top_title;

	private String guest_id;
	/**
	 * Shown when a version check starts and dismissed by MyHandler when the reply arrives.
	 */
	private Dialog progressDialog = null;

	/**
	 * Reused across clicks; each check overwrites the same five keys.
	 */
	private HashMap<String, String> map = new HashMap<String, String>(); // 请求参数

	/**
	 * Created in inits, so it exists before any request thread can post to it.
	 */
	private MyHandler myhandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		inits();
	}

	public void inits() {

		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("设置");

		rl01 = (RelativeLayout) findViewById(R.id.rl01);
		rl02 = (RelativeLayout) findViewById(R.id.rl02);
		rl03 = (RelativeLayout) findViewById(R.id.rl03);
		rl003 = (RelativeLayout) findViewById(R.id.rl003);
		rl04 = (RelativeLayout) findViewById(R.id.rl04);
		rl05 = (RelativeLayout) findViewById(R.id.rl05);
		rl06 = (RelativeLayout) findViewById(R.id.rl06);
		bt_quit = (Button) findViewById(R.id.bt_quit);

		ImageButton ib_other;
		ib_other = (ImageButton) findViewById(R.id.ib_other);
		ib_other.setVisibility(View.GONE);

		ib_back.setOnClickListener(this);
		rl01.setOnClickListener(this);
		rl02.setOnClickListener(this);
		rl03.setOnClickListener(this);
		rl003.setOnClickListener(this);
		rl04.setOnClickListener(this);
		rl05.setOnClickListener(this);
		rl06.setOnClickListener(this);
		bt_quit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == rl01) {

			String fileSize;
			try {
				// The size is measured before clearing so the toast can report how much was
				// removed; if measuring fails, the toast says "0K".
				fileSize = DataCleanManager.getTotalCacheSize(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
				fileSize = "0K";
			}

			DataCleanManager.clearAllCache(getApplicationContext());

			Toast.makeText(SettingActivity.this, "成功清除" + fileSize + "缓存", Toast.LENGTH_SHORT).show();

		} else if (v == rl02) {
			Intent i = new Intent(SettingActivity.this, PersonalInfoSetActivity.class);
			startActivity(i);
		} else if (v == rl03) {
			Intent i = new Intent(SettingActivity.this, NewModifyPswdActivity.class);
			Bundle b = new Bundle();
			b.putInt("from", 0);
			i.putExtras(b);
			startActivity(i);

		} else if (v == rl003) {

			progressDialog = ToolUtils.createLoadingDialog(SettingActivity.this, "数据请求中...");
			progressDialog.show();

			long time = System.currentTimeMillis();
			// The signature is the MD5 of this string, built from the same values that go into the
			// map, so a changed parameter must be changed in both places.
			String dataString = "action=checkAppVersion&app_key=YOUR_APP_KEY&app_type=android&timestamp=" + time;

			Log.i("个人中心--------", "" + dataString);

			String sign = Util.MD5(dataString);
			map.put("action", "checkAppVersion");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("app_key", "YOUR_APP_KEY");
			map.put("app_type", "android");

			// Request code 1 selects case 1 in MyHandler.
			new Thread(new MyThread(Constant.URL + "?action=checkAppVersion", map, 1, myhandler)).start();

		} else if (v == rl04) {
			Intent i = new Intent(SettingActivity.this, Web.class);
			Bundle b = new Bundle();
			b.putString("web", "https://www.sample-host.example/app/othDog/2_help.html");
			b.putString("name", "帮助中心");
			i.putExtras(b);
			startActivity(i);
		} else if (v == rl05) {
			Intent i = new Intent(SettingActivity.this, FeedbackToUsActivity.class);
			startActivity(i);
		} else if (v == rl06) {

			Intent i = new Intent(SettingActivity.this, Web.class);
			Bundle b = new Bundle();
			b.putString("web", "https://www.sample-host.example/app/othDog/3_about.html");
			b.putString("name", "关于我们");
			i.putExtras(b);
			startActivity(i);

		} else if (v == ib_back) {
			finish();
		} else if (v == bt_quit) {

			// Logout turns off auto-login and blanks token, guest_id and mobile, then commits them
			// synchronously before leaving.
			ApplicationManager.setLogin(false);
			SharedPreferences sp = ApplicationManager.getInstance().getSp();
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("auto", false);
			editor.putString("token", "");
			editor.putString("guest_id", "");
			editor.putString("mobile", "");
			editor.commit();
			ApplicationManager.getInstance().setSp(sp);

			// MsgService is started again after logout.
			Intent ss = new Intent(SettingActivity.this, MsgService.class);
			startService(ss);

			// Both Constant flags are reset to 0 so the login flow starts from its default state.
			Constant.FROM_BUY_NOW_ACTIVITY = 0;

			Constant.IN_LOGIN_ACTIVITY = 0;

			Log.i("Exit---------", Constant.FROM_BUY_NOW_ACTIVITY + "----------" + Constant.IN_LOGIN_ACTIVITY);

			Intent i = new Intent();
			i.setClass(SettingActivity.this, LoginActivity.class);
			startActivity(i);

			finish();

		}

	}

	public class MyHandler extends Handler {

		/**
		 * A weak reference lets the activity be collected while a request is still running.
		 */
		WeakReference<SettingActivity> mActivity;

		MyHandler(SettingActivity activity) {
			mActivity = new WeakReference<SettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, this is null; the exception that follows
			// is caught and logged below.
			SettingActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				// A failed request sends an empty obj, which case 1 reports as no answer.
				Log.i("SettingActivity---", "" + msg.obj.toString());

				switch (msg.what) {

				case 1:
					if (!msg.obj.toString().equals("")) {

						String sb = msg.obj.toString();
						// The response starts with a three-character status, so "200{...}" gives
						// headS "200" and leaves "{...}" for Gson. A string shorter than three
						// characters throws and ends up in the catch below.
						String headS = sb.substring(0, 3); // 返回码
						sb = sb.substring(3);
						if ("200".equals(headS)) {
							// 解析json
							Gson gson = new Gson();
							VersionInfoResp resp = gson.fromJson(sb, VersionInfoResp.class);
							// This is the code field inside the JSON, separate from the
							// three-character prefix checked above.
							if ("200".equals(resp.getCode())) {
								VersionInfo versionInfo = resp.getData();
								UpdateManager manager = new UpdateManager(theActivity, versionInfo);
								// When no newer version exists, the new_version string is shown;
								// checkUpdate is still called in both cases.
								if (!manager.isUpdate(versionInfo)) {
									// 版本判断
									Toast.makeText(theActivity, SettingActivity.this.getResources().getString(R.string.new_version), Toast.LENGTH_SHORT).show();
								}
								manager.checkUpdate(versionInfo);
							} else {
								Toast.makeText(theActivity, resp.getMsg() + "", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后再试！", Toast.LENGTH_SHORT).show();
					}

					break;

				case 10:
					Toast.makeText(SettingActivity.this, "清除成功!", Toast.LENGTH_SHORT).show();

					break;

				}

			} catch (Exception e) {
				// Any failure while handling, including JSON parsing, is only logged, and no toast
				// is shown.
				FileLog.e("main", "login handler：" + e.toString());
			}
		}
	}

	class MyThread implements Runnable {

		/**
		 * The constructor replaces this map with the caller's map, so the thread reads the
		 * activity's shared map.
		 */
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
		private int code;
		private MyHandler handler;

		public MyThread(String url, Map<String, String> map, int code, MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;

		}

		@Override
		public void run() {
			// Takes a message from the system pool; what carries the request code back to the
			// handler.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil httpUtil = new HttpUtil();
				String resp = httpUtil.getContent(url, this.map);
				msg.obj = resp;
			} catch (Exception e) {
				// Returning here still runs finally, so the handler always gets a message, with an
				// empty obj when the request failed.
				FileLog.e("main", "request error：" + e.toString());
				msg.obj = "";
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

}
