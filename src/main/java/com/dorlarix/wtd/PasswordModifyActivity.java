/*
 * Resets a password with two requests from one screen. btn_get_code validates the phone number,
 * sends a signed getVerifyCode request (op_type 2) tagged 0, and starts MyCount, which keeps the
 * button disabled for 60 seconds while showing the seconds left. btn_ok checks the code and both
 * passwords, then sends a signed modifyPwd request tagged 1. MyHandler reads both replies on the
 * main thread and finishes the screen only after a successful tag-1 reply.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Resp;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 找回密码: a verification code to the phone (getVerifyCode), then the new password with that code
 * (modifyPwd).
 */
@SuppressLint("HandlerLeak")
public class PasswordModifyActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ib_back;
	private TextView top_title;
	private Button btn_get_code, btn_ok;
	private RelativeLayout main_layout;
	private EditText et01, et02, et03, et04;
	private MyCount mc;
	private MyHandler myhandler = null;
	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_forget);
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		btn_get_code = (Button) findViewById(R.id.btn_get_code);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		et01 = (EditText) findViewById(R.id.et01);
		et02 = (EditText) findViewById(R.id.et02);
		et03 = (EditText) findViewById(R.id.et03);
		et04 = (EditText) findViewById(R.id.et04);
		ib_back.setOnClickListener(this);
		btn_get_code.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		main_layout.setOnClickListener(this);
		findViewById(R.id.ib_other).setVisibility(View.GONE);
		top_title.setText("找回密码");
		// A single timer of 60000 ms with 1000 ms ticks; calling start() again after it finishes
		// counts from the full minute.
		mc = new MyCount(60000, 1000);
	}

	@Override
	protected void onDestroy() {
		if (mc != null) {
			// Cancelling stops ticks that would otherwise update the button of a destroyed screen.
			mc.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Read before the branches so both buttons validate the same number; back and background
		// taps come first, so they skip the phone checks.
		String mobile = et01.getText().toString();
		if (v == ib_back) {
			finish();
		} else if (v == main_layout) {
			ToolUtils.hideInput(this, v);
		} else if ("".equals(mobile)) {
			Toast.makeText(this, "手机号码不能为空，请重新填写!", Toast.LENGTH_SHORT).show();
		} else if (!ToolUtils.isMobileNO(mobile)) {
			Toast.makeText(this, "手机号码为无效号码，请重新确认!", Toast.LENGTH_SHORT).show();
		} else if (v == btn_get_code) {
			if (!ToolUtils.isNetworkConnected(this)) {
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Seconds since the epoch, used in both the signature and the timestamp field.
			long time = System.currentTimeMillis() / 1000;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "getVerifyCode");
			// Keys are signed in alphabetical order (action, mobile, op_type, timestamp); the
			// token is sent empty and is not signed.
			map.put("sign", Util.MD5("action=getVerifyCode&mobile=" + mobile + "&op_type=2&timestamp=" + time));
			map.put("timestamp", time + "");
			map.put("mobile", mobile);
			map.put("op_type", "2");
			map.put("token", "");
			new Thread(new MyThread(Constant.URL + "?action=getVerifyCode", map, 0, myhandler)).start();
			// The timer starts and the button locks as soon as the request is posted, whatever the
			// reply turns out to be.
			mc.start();
			btn_get_code.setEnabled(false);
		} else if (v == btn_ok) {
			String code = et04.getText().toString();
			String pswd = et02.getText().toString();
			// Checks run in order and stop at the first failure; e.g. a 5-character password that
			// also differs from its repeat reports only the length.
			if ("".equals(code)) {
				Toast.makeText(this, "验证码不能为空，请重新填写!", Toast.LENGTH_SHORT).show();
			} else if ("".equals(pswd)) {
				Toast.makeText(this, "密码不能为空，请重新填写!", Toast.LENGTH_SHORT).show();
			} else if (pswd.length() < 6) {
				Toast.makeText(this, "密码位数不能小于6，请重新填写!", Toast.LENGTH_SHORT).show();
			} else if (!pswd.equals(et03.getText().toString())) {
				Toast.makeText(this, "两次密码输入不一致，请重新确认!", Toast.LENGTH_SHORT).show();
			} else if (!ToolUtils.isNetworkConnected(this)) {
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			} else {
				progressDialog = ToolUtils.createLoadingDialog(this, "提交中...");
				progressDialog.show();
				long time = System.currentTimeMillis() / 1000;
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("action", "modifyPwd");
				// Signed keys are alphabetical: action, mobile, password, timestamp, verify_code.
				// Each value matches the field sent below.
				map.put("sign", Util.MD5("action=modifyPwd&mobile=" + mobile + "&password=" + pswd + "&timestamp=" + time
						+ "&verify_code=" + code));
				map.put("timestamp", time + "");
				map.put("mobile", mobile);
				map.put("password", pswd);
				map.put("verify_code", code);
				map.put("token", "");
				new Thread(new MyThread(Constant.URL + "?action=modifyPwd", map, 1, myhandler)).start();
			}
		}
	}

	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the remaining time, so 59500 ms left shows 59.
			btn_get_code.setText(millisUntilFinished / 1000 + "秒后可以重新获得验证码");
		}

		@Override
		public void onFinish() {
			// After the full minute the label is restored and the button can request a new code.
			btn_get_code.setText("获取验证码");
			btn_get_code.setEnabled(true);
		}
	}

	public class MyHandler extends BaseActivity.MyHandler {
		WeakReference<PasswordModifyActivity> mActivity;

		MyHandler(PasswordModifyActivity activity) {
			mActivity = new WeakReference<PasswordModifyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PasswordModifyActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				String body = msg.obj.toString();
				if ("".equals(body)) {
					return;
				}
				// The body is expected to start with the three-character HTTP status, followed by
				// the JSON.
				if (!"200".equals(body.substring(0, 3))) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				Resp resp = new Gson().fromJson(body.substring(3), Resp.class);
				// A failed code shows the server's msg for either request, while a successful code
				// request (what 0) shows nothing.
				if (!"200".equals(resp.getCode())) {
					Toast.makeText(theActivity, "" + resp.getMsg(), Toast.LENGTH_SHORT).show();
				} else if (msg.what == 1) {
					Toast.makeText(theActivity, "密码重置成功，请重新登录!", Toast.LENGTH_SHORT).show();
					theActivity.finish();
				}
			} catch (Exception e) {
			}
		}
	}
}
