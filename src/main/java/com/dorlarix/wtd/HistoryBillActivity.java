/*
 * Shows the signed-in guest's list of repayment bills and opens a detail screen for a tapped
 * entry. onCreate builds the list on an adapter over repaymentLogList, then reads the saved
 * credentials from shared preferences; if auto-login is off, it opens the login screen and
 * finishes instead. On each resume with a network, a loading dialog appears and a MyThread posts
 * an MD5-signed acctRepaymentList request. The thread sends one Message with what=1 to MyHandler
 * on the main thread. MyHandler dismisses the dialog, checks the status prefix and the JSON code,
 * refills the shared list and notifies the adapter.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.RepaymentLogAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.HistoryBillData;
import com.dorlarix.wtd.entity.HistoryBillResp;
import com.dorlarix.wtd.entity.RepaymentLogItem;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryBillActivity extends Activity{
	
	private String guest_id;
	private String token;
	private String shop_id;
	private Dialog progressDialog = null;
	
	/**
	 * 列表
	 */
	private ListView lvRepaymentLogList;
	/**
	 * Backing list shared by the adapter, the item-click listener and MyHandler; it is changed in
	 * place (clear, then addAll), so the adapter keeps the same reference, and
	 * notifyDataSetChanged must follow every change.
	 */
	private ArrayList<RepaymentLogItem> repaymentLogList = new ArrayList<RepaymentLogItem>();
	private RepaymentLogAdapter adapter;
	
	/**
	 * Created in init on the main thread, so handleMessage also runs there and may touch views.
	 */
	private MyHandler myHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_bill);
		init();
	}
	
	public void back(View view){
		HistoryBillActivity.this.finish();
	}
	
	private void init()
	{
		lvRepaymentLogList = (ListView) findViewById(R.id.lv_repayment_log_list);
		LinearLayout ll_no_bill = (LinearLayout) findViewById(R.id.ll_no_bill);
		// ll_no_bill is shown whenever the adapter is empty, which includes the time before the
		// first response arrives.
		lvRepaymentLogList.setEmptyView(ll_no_bill);
		adapter = new RepaymentLogAdapter(this, repaymentLogList);
		lvRepaymentLogList.setAdapter(adapter);
		lvRepaymentLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HistoryBillActivity.this, HistoryBillDtlActivity.class);
				// position indexes repaymentLogList directly, which holds because the adapter is
				// built on this same list; the detail screen uses pay_status to decide whether its
				// repay button starts visible.
				intent.putExtra("credit_bill_id", repaymentLogList.get(position).getCreditBillId());
				intent.putExtra("pay_status", repaymentLogList.get(position).getPayStatus());				
				startActivity(intent);
			}
		});
		
		myHandler = new MyHandler(this);
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		// When auto is true, the saved guest_id, token, shop_id and server URL are loaded;
		// Constant.URL is a shared static, so this screen's requests go to whatever URL is stored
		// here.
		boolean auto = sp.getBoolean("auto", false);
		if (auto) {
			guest_id = sp.getString("guest_id", "");
			token = sp.getString("token", "");
			shop_id = sp.getString("shop_id", "");
			Constant.URL = sp.getString("url",
					"http://203.0.113.10:8551/farmplan/api/mobile.do");
		} else {
			// Without auto-login both Constant flags are reset to 0 before LoginActivity opens,
			// and this screen finishes.
			Constant.FROM_BUY_NOW_ACTIVITY = 0;
			Constant.IN_LOGIN_ACTIVITY = 0;
			Intent loginIntent = new Intent();
			loginIntent.setClass(HistoryBillActivity.this, LoginActivity.class);
			HistoryBillActivity.this.startActivity(loginIntent);
			HistoryBillActivity.this.finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the detail screen reloads the list; when
		// offline only a toast is shown and the list keeps its earlier contents.
		if (!ToolUtils.isNetworkConnected(this))
		{
			Toast.makeText(HistoryBillActivity.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			progressDialog = ToolUtils.createLoadingDialog(HistoryBillActivity.this, "加载中...");
			progressDialog.show();
			// The timestamp is in whole seconds. The signed string lists action, guest_id and
			// timestamp in this fixed order: guest 42 at time 1000 signs
			// "action=acctRepaymentList&guest_id=42&timestamp=1000", and the map carries the same
			// values plus the sign.
			long time = System.currentTimeMillis() / 1000;
			String dataString = "action=acctRepaymentList"
					+ "&guest_id=" + guest_id
					+ "&timestamp=" + time;
			String sign = Util.MD5(dataString);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "acctRepaymentList");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("guest_id", guest_id);
			// Code 1 becomes msg.what and selects the only case in MyHandler's switch.
			Thread thread = new Thread(new MyThread(Constant.URL, map, 1, myHandler));
			thread.start();
		}
		
	}
	
	
	private void test()
	{
		RepaymentLogItem repaymentLogItem0 = new RepaymentLogItem("000000", "2015年12月账单", 0);
		RepaymentLogItem repaymentLogItem1 = new RepaymentLogItem("000000", "2015年12月账单", 1);
		RepaymentLogItem repaymentLogItem2 = new RepaymentLogItem("000000", "2015年12月账单", 1);
		RepaymentLogItem repaymentLogItem3 = new RepaymentLogItem("000000", "2015年12月账单", 1);
		RepaymentLogItem repaymentLogItem4 = new RepaymentLogItem("000000", "2015年12月账单", 1);
		RepaymentLogItem repaymentLogItem5 = new RepaymentLogItem("000000", "2015年12月账单", 1);
		RepaymentLogItem repaymentLogItem6 = new RepaymentLogItem("000000", "2015年12月账单", 1);
		RepaymentLogItem repaymentLogItem7 = new RepaymentLogItem("000000", "2015年12月账单", 1);
		RepaymentLogItem repaymentLogItem8 = new RepaymentLogItem("000000", "2015年12月账单", 1);
		repaymentLogList.clear();
		repaymentLogList.add(repaymentLogItem0);
		repaymentLogList.add(repaymentLogItem1);
		repaymentLogList.add(repaymentLogItem2);
		repaymentLogList.add(repaymentLogItem3);
		repaymentLogList.add(repaymentLogItem4);
		repaymentLogList.add(repaymentLogItem5);
		repaymentLogList.add(repaymentLogItem6);
		repaymentLogList.add(repaymentLogItem7);
		repaymentLogList.add(repaymentLogItem8);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Runs the blocking HTTP call off the main thread and hands the result back through the given
	 * handler.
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
			// The code is set before the request, so a failed call still reports with the same
			// what value.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil http = new HttpUtil();
				String s = http.getContent(url, map);
				msg.obj = s;
			} catch (Exception e) {
				Log.e("history bill", "request failed", e);

			} finally {
				// Sending in finally means the handler always runs, and so dismisses the loading
				// dialog, whether or not getContent threw; after a failure obj stays unset.
				this.handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Holds the activity only weakly, so a pending message does not keep a finished screen in
	 * memory.
	 */
	public class MyHandler extends Handler {
		WeakReference<HistoryBillActivity> mActivity;
		
		MyHandler(HistoryBillActivity activity) {
			mActivity = new WeakReference<HistoryBillActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final HistoryBillActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				// An empty body changes nothing beyond the dialog dismissal.
				if (!msg.obj.toString().equals(""))
				{
					String content = msg.obj.toString();
					Log.i("history bill", content);
					// the first three characters carry the HTTP status code
					String head = content.substring(0, 3);
					// A body such as "200{...}" gives head "200" and the JSON remainder; any other
					// head is dropped without a message.
					content = content.substring(3);
					if ("200".equals(head))
					{
						Gson gson = new Gson();
						switch(msg.what)
						{
						case 1:
							HistoryBillResp historyBillResp = gson.fromJson(content, HistoryBillResp.class);
							// Both the transport prefix and the body's own code must be "200";
							// otherwise the server's msg is toasted, and +"" turns a null msg into
							// the text "null".
							if ("200".equals(historyBillResp.getCode()))
							{
								HistoryBillData historyBillData = historyBillResp.getData();
								// Clearing first replaces the entries rather than appending, so
								// repeated resumes do not duplicate bills.
								repaymentLogList.clear();
								repaymentLogList.addAll(historyBillData.getRepaymentLog_list());
								adapter.notifyDataSetChanged();
							}
							else
							{
								Toast.makeText(theActivity, historyBillResp.getMsg()+"", Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				// Any failure in the block ends here with a generic retry toast, for example
				// malformed JSON or a body shorter than three characters.
				Log.e("history bill", "failed to load bills", e);
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}
}
