/*
 * Lets the user edit a shop name and save it to the server through an updGuestInfo request.
 * onClick builds a parameter map with an MD5 signature over the same values, MyThread sends it on
 * a background thread, and MyHandler receives the reply on the main thread as a Message. When the
 * JSON code is "200", the entered name goes back to the calling activity with result code 200 and
 * the screen closes; any other outcome shows a toast.
 */
package com.dorlarix.wtd;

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

public class StoreNameSetActivity extends Activity implements View.OnClickListener {

	private TextView top_title, tv_tip;
	private EditText et;
	private ImageButton ib_back;
	private RelativeLayout main_layout;
	private Button bt_save;
	private MyHandler myhandler = null;
	/**
	 * Refilled with the same keys on each save click and handed to the worker thread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private Dialog progressDialog = null;
	private String guest_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_storename);
		inits();
	}

	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		et = (EditText) findViewById(R.id.et);
		bt_save = (Button) findViewById(R.id.bt_save);
		tv_tip = (TextView) findViewById(R.id.tv_tip);

		((ImageButton) this.findViewById(R.id.ib_other))
				.setVisibility(View.GONE);
		top_title.setText("店铺名称");

		ib_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		main_layout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			this.finish();
		} else if (v == bt_save) {

			// Without a network, only a toast is shown and no dialog or request is started.
			if (ToolUtils.isNetworkConnected(StoreNameSetActivity.this)) {

				progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
				progressDialog.show();

				// Read again at every save from ApplicationManager, which sign-up fills after
				// registration.
				guest_id = ApplicationManager.getInstance().getGuest_id();
				long time = (System.currentTimeMillis() / 1000);
				// The signed string lists action, guest_id, timestamp and shop_name with the same
				// values as the map; the name is not checked, so an empty field is sent as an
				// empty shop_name.
				String dataString = "action=updGuestInfo&guest_id=" + guest_id
						+ "&timestamp=" + time + "&shop_name=" + et.getText();
				Log.i("shop name set--------", "" + dataString);
				String sign = Util.MD5(dataString);

				map.put("action", "updGuestInfo");
				map.put("sign", sign);
				map.put("timestamp", time + "");
				map.put("guest_id", guest_id);
				map.put("shop_name", "" + et.getText());
				// Code 1 is the only msg.what that MyHandler acts on.
				Thread thread = new Thread(new MyThread(
						Constant.URL + "?action=updGuestInfo", map, 1,
						myhandler));
				thread.start();

			} else {
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT)
						.show();
			}

		} else if (v == main_layout) {
			ToolUtils.hideInput(this, v);
		}
	}

	public class MyHandler extends Handler {
		WeakReference<StoreNameSetActivity> mActivity;

		MyHandler(StoreNameSetActivity activity) {
			mActivity = new WeakReference<StoreNameSetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			StoreNameSetActivity theActivity = mActivity.get();
			try {
				// The dialog is dismissed before parsing, so it closes even when parsing fails.
				if (theActivity.progressDialog != null
						&& theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				// the response starts with a three-digit HTTP status, followed by the body
				if (!msg.obj.toString().equals("")) {
					String body = msg.obj.toString();
					// For example "200{...}" gives head "200"; a reply under three characters
					// throws and lands in the catch.
					String head = body.substring(0, 3);
					body = body.substring(3);
					Log.i("nickname set ", body);
					if ("200".equals(head)) {

						PersonInfoResp resp = null;
						Gson gson = new Gson();

						// A 200 reply with any other msg.what falls through without action.
						switch (msg.what) {
						case 1:
							resp = gson.fromJson(body, PersonInfoResp.class);
							if ("200".equals(resp.getCode())) {
								Intent intent = new Intent(
										StoreNameSetActivity.this,
										PersonalInfoSetActivity.class);
								// The caller receives the new name under "name" together with
								// result code 200, which is not the standard RESULT_OK value.
								intent.putExtra("name", et.getText().toString());

								StoreNameSetActivity.this.setResult(200, intent);

								StoreNameSetActivity.this.finish();

							} else {
								Toast.makeText(theActivity, resp.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
							break;
						}
					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				// This also catches the null msg.obj left by a failed request.
				Log.e("shop name set", "handle response failed", e);
				Toast.makeText(StoreNameSetActivity.this, "服务器打盹了，请稍后重试！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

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
			// msg.obj stays null if getContent throws; finally still sends the message so the
			// dialog gets dismissed.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;

			} catch (Exception e) {
				Log.e("shop name set", "request failed", e);
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

}
