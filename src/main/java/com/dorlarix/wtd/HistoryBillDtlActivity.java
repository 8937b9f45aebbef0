/*
 * Shows one credit bill's cycle, due date, paid, total and outstanding amounts along with its
 * account log, and routes taps to the order, repayment or payment screens. The bill id and pay
 * status arrive as intent extras from the bill list. initViews must run before initData, because
 * initData toggles the repay button that initViews looks up. On each resume with a network, a
 * MyThread sends a signed acctCreditBillInfo request. MyHandler then fills the text views, stores
 * need_amount_bill for the repay button and refills acctLogDtlList. The button's visibility is
 * first set from pay_status and later overridden by the loaded outstanding amount.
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
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.AcctLogDelListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.AcctLogDelItem;
import com.dorlarix.wtd.entity.RepaymentData;
import com.dorlarix.wtd.entity.RepaymentResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.MyListView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryBillDtlActivity extends Activity{
	
	private String guest_id;
	private String token;
	private String shop_id;
	private Dialog progressDialog = null;
	
	private MyListView lvAcctLogDtlList;
	private AcctLogDelListAdapter acctLogDelListAdapter;
	/**
	 * Shared by the adapter, the item-click listener and MyHandler; it is changed in place, so the
	 * adapter's reference stays valid.
	 */
	private ArrayList<AcctLogDelItem> acctLogDtlList = new ArrayList<AcctLogDelItem>();
	
	private MyHandler myHandler;
	private TextView tv_start_end_day,tv_payed_amount_bill, tv_repayment_date, tv_rest_repayment, tv_total_amount_bill;
	private TextView tv_repay_bt;
	
	private String credit_bill_id = "";
	private int payStatus;
	/**
	 * Outstanding amount from the last successful load; it is 0 until then, and it is what the
	 * repay button sends as repay_money.
	 */
	private float need_amount_bill;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_bill_dtl);
		initViews();
		initData();
	}
	
	public void back(View view){
		HistoryBillDtlActivity.this.finish();
	}
	
	private void initViews()
	{
		lvAcctLogDtlList = (MyListView) findViewById(R.id.lv_acct_log_dtl_list);
		
		tv_repayment_date = (TextView) findViewById(R.id.tv_repayment_date);
		tv_rest_repayment = (TextView) findViewById(R.id.tv_rest_repayment);
		tv_start_end_day = (TextView) findViewById(R.id.tv_start_end_day);
		
		tv_repay_bt = (TextView) findViewById(R.id.tv_repay_bt);
		// Opens payment for this bill and finishes, so this screen leaves the back stack.
		tv_repay_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HistoryBillDtlActivity.this, PayCreditActivity.class);
				// Sent as a float extra; if tapped before the first load completes, the value is
				// 0.
				intent.putExtra("repay_money", need_amount_bill);
				intent.putExtra("credit_bill_id", credit_bill_id);
				HistoryBillDtlActivity.this.startActivity(intent);
				HistoryBillDtlActivity.this.finish();
			}
		});
		tv_payed_amount_bill = (TextView) findViewById(R.id.tv_payed_amount_bill);
		lvAcctLogDtlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AcctLogDelItem acctLogDelItem = acctLogDtlList.get(position);
				// action selects the target: 0 opens the order by order_id, and 1 opens the
				// repayment detail, reusing order_fee as the amount and goods_name as the method;
				// any other value does nothing.
				if (acctLogDelItem.getAction() == 0)
				{
					Intent intent = new Intent(HistoryBillDtlActivity.this, OrderDetailActivity.class);
					intent.putExtra("order_id", acctLogDelItem.getOrder_id());
					HistoryBillDtlActivity.this.startActivity(intent);
				}
				else if (acctLogDelItem.getAction() == 1)
				{
					Intent intent = new Intent(HistoryBillDtlActivity.this, RepaymentDtlActivity.class);
					intent.putExtra("repay_money", acctLogDelItem.getOrder_fee());
					intent.putExtra("repay_method", acctLogDelItem.getGoods_name());
					intent.putExtra("create_time", acctLogDelItem.getCreate_time());
					HistoryBillDtlActivity.this.startActivity(intent);
				}
			}
		});
		
		tv_total_amount_bill = (TextView) findViewById(R.id.tv_total_amount_bill);
	}
	
	
	private void initData()
	{
		acctLogDelListAdapter = new AcctLogDelListAdapter(this, acctLogDtlList);
		lvAcctLogDtlList.setAdapter(acctLogDelListAdapter);
		
		myHandler = new MyHandler(this);
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		boolean auto = sp.getBoolean("auto", false);
		// When auto is true the saved credentials and URL are loaded; otherwise the flags are
		// reset, login opens and this screen finishes.
		if (auto) {
			guest_id = sp.getString("guest_id", "");
			token = sp.getString("token", "");
			shop_id = sp.getString("shop_id", "");
			Constant.URL = sp.getString("url",
					"http://203.0.113.10:8551/farmplan/api/mobile.do");
		} else {
			Constant.FROM_BUY_NOW_ACTIVITY = 0;
			Constant.IN_LOGIN_ACTIVITY = 0;
			Intent loginIntent = new Intent();
			loginIntent.setClass(HistoryBillDtlActivity.this, LoginActivity.class);
			HistoryBillDtlActivity.this.startActivity(loginIntent);
			HistoryBillDtlActivity.this.finish();
		}
		
		// Both extras come from the bill list; a missing credit_bill_id is null, and a missing
		// pay_status defaults to 1, which hides the repay button.
		credit_bill_id = getIntent().getStringExtra("credit_bill_id");
		payStatus = getIntent().getIntExtra("pay_status", 1);
		// Only pay_status 0 shows the button here; the loaded need_amount_bill decides again once
		// the response arrives.
		if (payStatus == 0)
		{
			tv_repay_bt.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_repay_bt.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the bill is fetched again each time the screen returns to the
		// foreground; when offline only a toast appears.
		if (!ToolUtils.isNetworkConnected(this))
		{
			Toast.makeText(HistoryBillDtlActivity.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			progressDialog = ToolUtils.createLoadingDialog(HistoryBillDtlActivity.this, "加载中...");
			progressDialog.show();
			// Timestamp in seconds. The signed fields go in the order action, credit_bill_id,
			// guest_id, timestamp: bill 7, guest 42 at time 1000 signs
			// "action=acctCreditBillInfo&credit_bill_id=7&guest_id=42&timestamp=1000", and the map
			// repeats each value plus the sign.
			long time = System.currentTimeMillis() / 1000;
			String dataString = "action=acctCreditBillInfo"
					+ "&credit_bill_id=" + credit_bill_id
					+ "&guest_id=" + guest_id
					+ "&timestamp=" + time;
			String sign = Util.MD5(dataString);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("action", "acctCreditBillInfo");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("guest_id", guest_id);
			map.put("credit_bill_id", credit_bill_id);
			Thread thread = new Thread(new MyThread(Constant.URL, map, 1, myHandler));
			thread.start();
		}
	}
	
	
	
	
	/**
	 * Runs the blocking request off the main thread and posts exactly one message back through the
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
			// Logs the whole parameter map, sign included, before sending.
			Log.i("history bill dtl", map.toString());
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil http = new HttpUtil();
				String s = http.getContent(url, map);
				msg.obj = s;
			} catch (Exception e) {
				Log.e("history bill dtl", "request failed", e);
			} finally {
				// Posting in finally lets the handler dismiss the loading dialog even after a
				// failed request, with obj left unset.
				this.handler.sendMessage(msg);
			}
		}
	}
	
	public class MyHandler extends Handler {
		/**
		 * Weak reference, so a message arriving after the screen is gone does not keep it in
		 * memory.
		 */
		WeakReference<HistoryBillDtlActivity> mActivity;
		
		MyHandler(HistoryBillDtlActivity activity) {
			mActivity = new WeakReference<HistoryBillDtlActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final HistoryBillDtlActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				if (!msg.obj.toString().equals(""))
				{
					String content = msg.obj.toString();
					Log.i("history bill dtl", content);
					// the first three characters carry the HTTP status code
					String head = content.substring(0, 3);
					// A body such as "200{...}" yields head "200" and the JSON; any other head is
					// dropped without feedback.
					content = content.substring(3);
					if ("200".equals(head))
					{
						Gson gson = new Gson();
						switch(msg.what)
						{
						case 1:
							RepaymentResp repaymentResp = gson.fromJson(content, RepaymentResp.class);
							// Both the transport prefix and the JSON code must be "200"; otherwise
							// the server's msg is toasted.
							if ("200".equals(repaymentResp.getCode()))
							{
								RepaymentData repaymentData = repaymentResp.getData();
								tv_repayment_date.setText("还款日：" + repaymentData.getRepayment_date());
								// Stored here so that a later tap on the repay button sends the
								// same amount that is displayed.
								need_amount_bill = repaymentData.getNeed_amount_bill();
								tv_rest_repayment.setText("￥" + Util.formatMethod(need_amount_bill));
								tv_total_amount_bill.setText(Util.formatMethod(repaymentData.getAll_amount_bill()));
								// A zero or negative amount hides the button whatever pay_status
								// said: an outstanding 0 or -5.5 hides it, while 0.01 shows it.
								if (need_amount_bill <= 0)
								{
									tv_repay_bt.setVisibility(View.GONE);
								}
								else
								{
									tv_repay_bt.setVisibility(View.VISIBLE);
								}
								tv_start_end_day.setText(repaymentData.getBill_cycle_name());
								tv_payed_amount_bill.setText(Util.formatMethod(repaymentData.getPayed_amount_bill()));
								// Clearing first replaces the log instead of appending to it on
								// each resume.
								acctLogDtlList.clear();
								acctLogDtlList.addAll(repaymentData.getAcctLog_list());
								acctLogDelListAdapter.notifyDataSetChanged();
							}
							else
							{
								Toast.makeText(theActivity, repaymentResp.getMsg()+"", Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.e("history bill dtl", "load failed", e);
				// Malformed JSON, a body under three characters or any other failure in the block
				// gets a generic retry toast.
				Toast.makeText(HistoryBillDtlActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
