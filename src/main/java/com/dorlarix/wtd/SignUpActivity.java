/*
 * Handles phone-number registration: the user asks for an SMS verification code, then submits the
 * number, the password twice and the code. Each request is built in onClick as a parameter map
 * plus an MD5 signature over the same values. A MyThread sends it on a background thread and posts
 * the reply as a Message to MyHandler on the main thread, where msg.what picks the branch: 0 for
 * the code request, 1 for registration. MyCount locks the code button for sixty seconds after a
 * code request, and a successful registration stores the returned token and guest id, starts
 * MsgService and opens shop-info entry.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Resp;
import com.dorlarix.wtd.entity.SignUpData;
import com.dorlarix.wtd.entity.SignUpResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class SignUpActivity extends Activity implements View.OnClickListener {

	private TextView top_title;
	private ImageButton ib_back;
	private Button btn_get_code, btn_sign;
	private RelativeLayout main_layout;
	private EditText et01, et02, et03, et04;
	/**
	 * Parameter map used by both requests; each click puts its keys into this same instance before
	 * handing it to a worker thread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> map01 = new HashMap<String, String>();
	private MyHandler myhandler = null;
	/**
	 * Filled from TelephonyManager in inits; imsi is turned into "" when null before registration.
	 */
	private String imsi = "";
	private String imei = "";
	private String mobile_os = android.os.Build.VERSION.RELEASE;
	private String model = android.os.Build.MODEL;
	private String brand = android.os.Build.BRAND;
	/**
	 * Set when registration is submitted, so the success branch stores the number that was sent
	 * rather than whatever the field holds later.
	 */
	private String mobile = "";
	/**
	 * Seconds since the epoch, shared by a request's signed string and its timestamp parameter so
	 * both carry the same value.
	 */
	private long time;
	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		inits();
	}

	@Override
	protected void onDestroy() {
		// Stops further onTick/onFinish calls, which write to btn_get_code, once the activity is
		// destroyed.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		// Built here on the main thread, so the messages MyThread posts to it are handled there
		// and may touch views.
		myhandler = new MyHandler(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		btn_sign = (Button) findViewById(R.id.btn_sign);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		et01 = (EditText) findViewById(R.id.et01);
		et02 = (EditText) findViewById(R.id.et02);
		et03 = (EditText) findViewById(R.id.et03);
		et04 = (EditText) findViewById(R.id.et04);

		ib_back.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		btn_sign.setOnClickListener(this);
		main_layout.setOnClickListener(this);

		((ImageButton) this.findViewById(R.id.ib_other))
				.setVisibility(View.GONE);
		top_title.setText("注册");

		// Sixty-second countdown ticking once a second; created here but only started after a code
		// request is sent.
		mc = new MyCount(60000, 1000);

		TelephonyManager mTelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		imsi = mTelephonyMgr.getSubscriberId();
		imei = mTelephonyMgr.getDeviceId();

		Log.i("手机基本信息打印", mobile_os + "---" + "---" + model + "---" + brand
				+ "---" + imsi + "---" + imei);

	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			this.finish();
		} else if (v == btn_get_code) {
			String mobile = et01.getText().toString();
			if (mobile != null && !"".equals(mobile)) {
				// Checks run in order (non-empty, then format, then network), and the first
				// failure shows its toast and stops.
				if (!ToolUtils.isMobileNO(mobile)) {
					Toast.makeText(this, "手机号码为无效号码，请重新确认!",
							Toast.LENGTH_SHORT).show();
				} else {

					if (ToolUtils.isNetworkConnected(SignUpActivity.this)) {
						// Integer division drops the milliseconds, e.g. 1700000000123 ms becomes
						// 1700000000.
						time = (System.currentTimeMillis() / 1000);
						// The signed string holds action, mobile, op_type and timestamp with the
						// same values as the map; token is sent but not signed.
						String dataString = "action=getVerifyCode&mobile="
								+ et01.getText() + "&op_type=1&timestamp="
								+ time;
						String sign = Util.MD5(dataString);
						map.put("action", "getVerifyCode");
						map.put("sign", sign);
						map.put("timestamp", time + "");
						map.put("mobile", "" + et01.getText());
						map.put("op_type", "1");
						map.put("token", "");
						// Code 0 routes the reply to the verification-code branch of MyHandler.
						Thread th = new Thread(new MyThread(Constant.URL, map,
								0, myhandler));
						th.start();
						// Countdown and disabling start when the request is launched, not when it
						// answers, so the button stays locked for sixty seconds even if the
						// request fails.
						mc.start();
						btn_get_code.setEnabled(false);
					} else {
						Toast.makeText(this, "亲，您的手机网络不太顺畅喔！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, "手机号码不能为空，请重新填写!",
						Toast.LENGTH_SHORT).show();
			}

		} else if (v == btn_sign) {
			String mobile = et01.getText().toString();
			String pswd = et02.getText().toString();
			String pswd01 = et03.getText().toString();
			String verify_code = et04.getText().toString();
			if (mobile != null && !"".equals(mobile)) {
				if (!ToolUtils.isMobileNO(mobile)) {
					Toast.makeText(this, "手机号码为无效号码，请重新确认!",
							Toast.LENGTH_SHORT).show();
				} else {

					// Order of checks: code present, password present, length at least 6, both
					// passwords equal, network up; each failure shows its own toast.
					if (verify_code != null && !"".equals(verify_code)) {
						if (pswd != null && !"".equals(pswd)) {
							// For example "12345" (5 characters) is rejected and "123456" passes.
							if (pswd.length() < 6) {
								Toast.makeText(this, "密码位数不能小于6，请重新填写!",
										Toast.LENGTH_SHORT).show();
							} else {
								if (!pswd.equals(pswd01)) {
									Toast.makeText(this, "两次密码输入不一致，请重新确认!",
											Toast.LENGTH_SHORT).show();
								} else {
									if (ToolUtils
											.isNetworkConnected(SignUpActivity.this)) {

										// Dismissed in MyHandler as soon as any reply message
										// arrives.
										progressDialog = ToolUtils
												.createLoadingDialog(this,
														"提交中...");
										progressDialog.show();

										// remembered for storing after a successful sign up
										this.mobile = mobile;

										time = (System.currentTimeMillis() / 1000);
										// getSubscriberId can return null, for instance with no
										// SIM; the empty string keeps null out of the signed
										// string and the map.
										if (imsi == null || "".equals(imsi)) {
											imsi = "";
										}
										// Every value here is also put into the map below under
										// the same name, and this string alone is what gets hashed
										// into sign.
										String dataString = "action=register&mobile="
												+ mobile
												+ "&password="
												+ pswd
												+ "&app_version="
												+ Util.getCurrVersionCode(SignUpActivity.this)
												+ "&imsi="
												+ imsi
												+ "&imei="
												+ imei
												+ "&mobile_brand="
												+ brand
												+ "&mobile_model="
												+ model
												+ "&mobile_os="
												+ mobile_os
												+ "&timestamp="
												+ time
												+ "&verify_code=" + verify_code;

										// Only the logged copy has the password replaced by ***;
										// the signed string keeps it.
										Log.i("注册------", Constant.URL + "?"
												+ dataString.replace("&password=" + pswd, "&password=***"));

										String sign = Util.MD5(dataString);

										map.put("action", "register");
										map.put("mobile", mobile);
										map.put("password", pswd);
										map.put("sign", sign);
										map.put("timestamp", time + "");
										// The empty token is sent but is not part of the signed
										// string.
										map.put("token", "");
										map.put(
												"app_version",
												Util.getCurrVersionCode(SignUpActivity.this)
														+ "");
										map.put("imsi", imsi);
										map.put("imei", imei);
										map.put("mobile_brand", brand);
										map.put("mobile_model", model);
										map.put("mobile_os", mobile_os);
										map.put("verify_code", verify_code);
										// Code 1 routes the reply to the registration branch; the
										// URL also carries the action as a query parameter.
										Thread th01 = new Thread(new MyThread(
												Constant.URL + "?action=register",
												map, 1, myhandler));
										th01.start();
									} else {
										Toast.makeText(this, "亲，您的手机网络不太顺畅喔！",
												Toast.LENGTH_SHORT).show();
									}
								}
							}
						} else {
							Toast.makeText(this, "密码不能为空，请重新填写!",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, "验证码不能为空，请重新填写!",
								Toast.LENGTH_SHORT).show();
					}

				}

			} else {
				Toast.makeText(this, "手机号码不能为空，请重新填写!",
						Toast.LENGTH_SHORT).show();
			}

		} else if (v == main_layout) {
			ToolUtils.hideInput(this, v);
		}

	}

	MyCount mc;

	/**
	 * Drives the code button label during the lockout and re-enables the button when it ends.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division truncates, e.g. 59400 ms left gives 59.
			long second = millisUntilFinished / 1000;

			btn_get_code.setText(second + "秒后可以重新获得验证码");
			// A first tick arriving with the full 60000 ms would read 60; the label is capped at
			// 59.
			if (second == 60) {
				btn_get_code.setText("59秒后可以重新获得验证码");
			}
			Log.i("PDA", millisUntilFinished / 1000 + "");
		}

		@Override
		public void onFinish() {
			btn_get_code.setText("获取验证码");
			btn_get_code.setEnabled(true);
		}
	}

	/**
	 * Holds the activity weakly and interprets each reply by msg.what.
	 */
	public class MyHandler extends Handler {
		WeakReference<SignUpActivity> mActivity;

		MyHandler(SignUpActivity activity) {
			mActivity = new WeakReference<SignUpActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SignUpActivity theActivity = mActivity.get();
			// Any exception lands in the catch and shows the generic server toast, including a
			// null msg.obj after a failed request or a reply shorter than three characters.
			try {
				if (theActivity.progressDialog != null
						&& theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				// the response starts with a three-digit HTTP status, followed by the body
				switch (msg.what) {
				case 0:
					// An empty reply does nothing further; the dialog is already dismissed.
					if (!msg.obj.toString().equals("")) {

						String str = msg.obj.toString();
						// For example "200{...}" splits into head "200" and the JSON body "{...}".
						String headStr = str.substring(0, 3);
						str = str.substring(3);
						Log.i("get verifycode", str);
						if ("200".equals(headStr)) {

							Gson gson = new Gson();

							Resp rp = gson.fromJson(str, Resp.class);

							// HTTP 200 with a JSON code other than "200" shows the server's msg; a
							// JSON "200" shows nothing, and the countdown keeps running.
							if (!"200".equals(rp.getCode())) {
								Toast.makeText(theActivity,
										"" + rp.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(SignUpActivity.this, "服务器打盹了，请稍后重试！",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 1:
					if (!msg.obj.toString().equals("")) {

						String body = msg.obj.toString();
						String head = body.substring(0, 3);
						body = body.substring(3);
						Log.i("sign up", body);
						if ("200".equals(head)) {

							Gson gson = new Gson();

							SignUpResp resp = gson.fromJson(body,
									SignUpResp.class);

							if ("200".equals(resp.getCode())) {

								SignUpData data = resp.getData();
								SharedPreferences sp = ApplicationManager
										.getInstance().getSp();
								SharedPreferences.Editor editor = sp.edit();
								// The auto flag, token, guest id and number are saved in
								// preferences, then mirrored into ApplicationManager for the
								// running app.
								editor.putBoolean("auto", true);
								editor.putString("token", data.getToken());
								editor.putString("guest_id", data.getGuest_id());
								editor.putString("mobile", SignUpActivity.this.mobile);
								editor.commit();
								ApplicationManager.getInstance().setSp(sp);
								ApplicationManager.setLogin(true);
								ApplicationManager.getInstance().setToken(data.getToken());
								ApplicationManager.getInstance().setGuest_id(data.getGuest_id());
								ApplicationManager.getInstance().setMobile(SignUpActivity.this.mobile);
								startService(new Intent(SignUpActivity.this, MsgService.class));
								
								Intent intent =new Intent();
								Bundle bundle = new Bundle();
								// The +"" turns a null guest id into the text "null".
								bundle.putString("guest_id", data.getGuest_id()+"");
								intent.putExtras(bundle);
								intent.setClass(SignUpActivity.this, RegisterShopInfoActivity.class);
								SignUpActivity.this.startActivity(intent);
								// Finishing removes the sign-up screen, so going back from
								// shop-info entry does not return here.
								SignUpActivity.this.finish();
							} else {

								Toast.makeText(theActivity, "" + resp.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			} catch (Exception e) {
				Log.e("sign up", "response handling failed", e);
				Toast.makeText(SignUpActivity.this, "服务器打盹了，请稍后重试！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs one HTTP request off the main thread and posts exactly one message carrying the given
	 * code, whether or not the request succeeded.
	 */
	class MyThread implements Runnable {
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
		private int code;
		private MyHandler handler;

		public MyThread(String url, Map<String, String> map, int code,
				MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Only the parameter names are logged, not their values.
			Log.i("sign up", map.keySet().toString());
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(url, map);
				// On an exception obj stays null; the handler then fails on toString and shows the
				// server toast.
				msg.obj = resp;

			} catch (Exception e) {
				Log.e("sign up", "request failed", e);
			} finally {
				// Sending in finally guarantees a reply message, so the loading dialog is always
				// dismissed.
				handler.sendMessage(msg);
			}
		}
	}

}
