/*
 * Shows the balance passed in by the caller and loads the account change log from the server into
 * a list. inits builds a signed parameter map, shows a loading dialog and starts MyThread off the
 * main thread. MyThread posts the raw response to MyHandler, which dismisses the dialog, checks
 * the status prefix and the JSON code, and installs an AccountDetailListAdapter over the parsed
 * entries.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.AccountDetailListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.common.RefreshableView;
import com.dorlarix.wtd.entity.ChangeLog;
import com.dorlarix.wtd.entity.ChangeLogData;
import com.dorlarix.wtd.entity.ChangeLogResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountDetailActivity extends Activity {
	private ListView list;
	private ImageButton ib_back;
	private TextView top_title;
	/**
	 * Read from the launching intent's extras under "balance"; inits throws if the intent carries
	 * no extras, since getExtras then returns null.
	 */
	private float balance;
	private ImageButton ib_other;
	private RefreshableView refreshableView;
	private AccountDetailListAdapter mAdapter = null;
	private Dialog progressDialog = null;
	/**
	 * Request parameters handed to MyThread, filled once in inits with the same values that were
	 * signed.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyHandler myhandler = null;
	private String guest_id = "";
	private String shop_id = "";
	/**
	 * Replaced wholesale by the parsed change log list when a successful response arrives.
	 */
	private ArrayList<ChangeLog> aList = new ArrayList<ChangeLog>();
	private long time;
	private TextView tv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detail);
		inits();
	}

	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		// Created here in onCreate on the main thread, so handleMessage runs on the UI thread
		// where the dialog and list may be touched.
		myhandler = new MyHandler(this);
		balance = this.getIntent().getExtras().getFloat("balance");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		ib_other = (ImageButton) findViewById(R.id.ib_other);
		ib_other.setVisibility(View.GONE);
		tv_info = (TextView) findViewById(R.id.tv_info);
		list = (ListView) findViewById(R.id.listView);
		tv_info.setText("¥" + Util.formatMethod(balance));
		top_title.setText("账户明细");
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		shop_id = sp.getString("shop_id", "");
		guest_id = sp.getString("guest_id", "");
		// Without a network only a toast is shown; no dialog is created and no request is made, so
		// progressDialog stays null.
		if (!ToolUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		} else {
			// Whole seconds, e.g. 1234567 ms gives 1234; the same value goes into both the
			// signature string and the timestamp field, so the two always match.
			time = System.currentTimeMillis() / 1000;
			String str = "action=acctChangeLog" + "&guest_id=" + guest_id
					+ "&shop_id=" + shop_id + "&token="
					+ ApplicationManager.getInstance().getToken()
					+ "&timestamp=" + time;
			// MD5 over the parameters in the fixed order action, guest_id, shop_id, token,
			// timestamp; any value changed in the map below must also change here or the sign no
			// longer matches the sent fields.
			String sign = Util.MD5(str);
			map.put("action", "acctChangeLog");
			map.put("sign", sign);
			map.put("guest_id", new StringBuilder(String.valueOf(guest_id))
					.toString());
			map.put("shop_id", new StringBuilder(String.valueOf(shop_id))
					.toString());
			map.put("timestamp",
					new StringBuilder(String.valueOf(time)).toString());
			map.put("token", ApplicationManager.getInstance().getToken() + "");
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();

			// Message code 1 is the value MyHandler's switch matches; any other code is ignored.
			Thread thread = new Thread(new MyThread(new StringBuilder(
					String.valueOf(Constant.URL)).append("?action=acctChangeLog")
			.toString(), map, 1, myhandler));
			thread.start();
		}
	}

	public class MyHandler extends Handler {
		// 用弱引用解决Handler泄露
		WeakReference<AccountDetailActivity> mActivity;

		MyHandler(AccountDetailActivity activity) {
			mActivity = new WeakReference<AccountDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been collected; the dialog access below then throws and
			// the catch skips the toast through its null check.
			AccountDetailActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					// An empty response only dismisses the dialog. If the request threw, obj is
					// null, toString throws, and the catch shows the retry toast.
					if (!msg.obj.toString().equals("")) {
						String sb = msg.obj.toString();
						// The first three characters carry a status, e.g. "200{...}" splits into
						// head "200" and the JSON body "{...}"; a response shorter than three
						// characters throws and lands in the catch.
						String head = sb.substring(0, 3);
						sb = sb.substring(3);
						Log.i("account change log", sb);
						if ("200".equals(head)) {
							Gson gson = new Gson();
							ChangeLogResp resp = gson.fromJson(sb,
									ChangeLogResp.class);
							// A body can pass the prefix check yet still carry a non-200 code,
							// whose message is shown instead of a list.
							if ("200".equals(resp.getCode())) {
								ChangeLogData data = resp.getData();
								aList = data.getChangeLog_list();
								mAdapter = new AccountDetailListAdapter(
										AccountDetailActivity.this, aList);
								list.setAdapter(mAdapter);
							} else {
								Toast.makeText(AccountDetailActivity.this, ""+ resp.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				Log.e("account change log", "load failed", e);
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Runs one request and sends exactly one message with what set to code, obj holding the
	 * response or left null if getContent threw.
	 */
	class MyThread implements Runnable {
		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private MyHandler handler;
		private int code;

		public MyThread(String url, Map<String, String> map, int code,
				MyHandler handler) {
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
				String resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;
			} catch (Exception e) {

			} finally {
				// Sent in finally, so the handler gets the message and can dismiss the loading
				// dialog even when the request fails.
				handler.sendMessage(msg);
			}

		}
	}
}
