/*
 * Shows the guest's current credit bill. Each time the screen resumes, it signs an
 * acctCreditBillInfo request and sends it on a worker thread. MyHandler then parses the reply on
 * the main thread into the due date, the amount still owed, the billing cycle, the bill total and
 * a list of account log entries. initData must run before onResume builds the request, because it
 * loads the login values from shared preferences or sends the user to LoginActivity. The repay
 * button passes the bill id and the outstanding amount to PayCreditActivity. Tapping a log entry
 * opens an order screen or a repayment detail screen, chosen by the entry's action code.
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

/**
 * 还款
 */
public class RepaymentActivity extends Activity{

	private TextView tv_repayment_date;//还款日：
	private TextView tv_rest_repayment;
	private TextView tv_repay_bt;//还款
	private TextView tv_start_end_day;
	
	private TextView tv_total_amount_bill;//本期账单总额
	/**
	 * AcctLogDelListAdapter is built over this same list instance, so the handler refreshes it by
	 * clearing and refilling it in place rather than replacing it.
	 */
	private MyListView lvAcctLogDtlList;
	private AcctLogDelListAdapter acctLogDelListAdapter;
	private TextView tvHistoryBill;
	
	private Dialog progressDialog = null;
	private MyHandler myHandler;
	private ArrayList<AcctLogDelItem> acctLogDtlList = new ArrayList<AcctLogDelItem>();
	
	private String shop_id;
	private String token;
	private String guest_id;
	private String billId;
	
	
    //是否需要还款
	private boolean isNeedRepay = false;
	
	/**
	 * 还款金额
	 */
	private float repay_money = 0f;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayment);
		initViews();
		initData();
	}
	
	public void back(View v){
		finish();
	}
	
	private void initViews(){
		
		lvAcctLogDtlList = (MyListView) findViewById(R.id.lv_acct_log_dtl_list);
		
		tvHistoryBill=(TextView) findViewById(R.id.tv_history_bill);//历史账单
		tvHistoryBill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepaymentActivity.this, HistoryBillActivity.class);
				startActivity(intent);
			}
		});
		
		tv_repayment_date=(TextView) findViewById(R.id.tv_repayment_date);
		tv_rest_repayment=(TextView) findViewById(R.id.tv_rest_repayment);
		tv_start_end_day=(TextView) findViewById(R.id.tv_start_end_day);//账单周期
		tv_repay_bt=(TextView) findViewById(R.id.tv_repay_bt);
		
		// Passes the bill id and the amount last loaded by MyHandler; until the first successful
		// load, repay_money is still 0f. The activity finishes after starting payment, so going
		// back from PayCreditActivity does not return here.
		tv_repay_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RepaymentActivity.this, PayCreditActivity.class);
				intent.putExtra("credit_bill_id", billId);
				intent.putExtra("repay_money", repay_money);
				startActivity(intent);

				RepaymentActivity.this.finish();
			}
		});
		
		tv_total_amount_bill =(TextView) findViewById(R.id.tv_total_amount_bill);//本期账单总额

		// Chooses the screen by the entry's action code: 0 opens the entry's order, 1 opens
		// RepaymentDtlActivity with the fee, the goods name as the method and the time, and any
		// other code does nothing. position indexes acctLogDtlList directly, which lines up
		// because the adapter is built over that same list.
		lvAcctLogDtlList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                AcctLogDelItem acctLog = acctLogDtlList.get(position);
                if (acctLog.getAction() == 0) {
                	Intent intent = new Intent(RepaymentActivity.this, OrderDetailActivity.class);
                	intent.putExtra("order_id", acctLog.getOrder_id());
					startActivity(intent);
				} else if (acctLog.getAction() == 1) {
					Intent intent = new Intent(RepaymentActivity.this, RepaymentDtlActivity.class);
					intent.putExtra("repay_money", acctLog.getOrder_fee());
					intent.putExtra("repay_method", acctLog.getGoods_name());
					intent.putExtra("create_time", acctLog.getCreate_time());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Must run after initViews, since it attaches the adapter to the list view found there.
	 * guest_id, token, shop_id and the URL are read only when the auto flag is set; otherwise the
	 * Constant login flags are reset, LoginActivity is started and this activity finishes, leaving
	 * guest_id null.
	 */
	private void initData(){
		acctLogDelListAdapter = new AcctLogDelListAdapter(RepaymentActivity.this, acctLogDtlList);
		lvAcctLogDtlList.setAdapter(acctLogDelListAdapter);
		myHandler = new MyHandler(RepaymentActivity.this);
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		boolean auto = sp.getBoolean("auto", false);
		if (auto) {
			guest_id = sp.getString("guest_id", "");
			token = sp.getString("token", "");
			shop_id = sp.getString("shop_id", "");
			// The request in onResume reads Constant.URL, so it goes to the stored address when
			// one is saved.
			Constant.URL = sp.getString("url", "http://203.0.113.10:8551/farmplan/api/mobile.do");
		}else{
			Constant.FROM_BUY_NOW_ACTIVITY = 0;
			Constant.IN_LOGIN_ACTIVITY = 0;
			Intent i = new Intent();
			i.setClass(this,
					LoginActivity.class);
			startActivity(i);
			finish();
		}
		
		billId = getIntent().getStringExtra("credit bill id");
		// A null extra and an empty extra both count as no bill to repay.
		if(billId==null || billId.equals("")){
			isNeedRepay=false;
		}else{
			isNeedRepay=true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!ToolUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT)
					.show();
		}else{
			progressDialog = ToolUtils.createLoadingDialog(RepaymentActivity.this,
					"加载中...");
			progressDialog.show();
			/** 账单详情 **/
			String action = "acctCreditBillInfo";
			// Seconds, not milliseconds; this one value feeds both the signed string and the
			// timestamp parameter, so the two always match.
			long timestamp = System.currentTimeMillis() / 1000;
			// Keys are joined in alphabetical order (action, credit_bill_id, guest_id, timestamp)
			// before hashing; the sign parameter itself is not part of the string.
			String strB = "action=" + action + "&credit_bill_id="+billId+"&guest_id=" + guest_id
					+ "&timestamp=" + timestamp;
			String sign = Util.MD5(strB);
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", action);
			map.put("sign", sign);
			map.put("timestamp", timestamp+"");
			map.put("guest_id", guest_id);
			map.put("credit_bill_id", billId);
			// The code 1 becomes msg.what and selects the bill-detail case in MyHandler.
			Thread mythread = new Thread(new MyThread(Constant.URL, map, 1,
					myHandler));
			mythread.start();
		}
	}
	
	/**
	 * Built in initData on the main thread, so its messages are handled there and may update
	 * views. The weak reference supplies the dialog and the toast context, while the text views
	 * are reached through the enclosing instance.
	 */
	public class MyHandler extends Handler {
		WeakReference<RepaymentActivity> mActivity;

		MyHandler(RepaymentActivity activity) {
			mActivity = new WeakReference<RepaymentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RepaymentActivity theActivity = mActivity.get();
			try {
              	// Dismissed before any parsing, so the loading dialog closes on every reply,
              	// including an empty or failed one.
              	if (theActivity.progressDialog != null
    					&& theActivity.progressDialog.isShowing())
    				theActivity.progressDialog.dismiss();
				// An empty string leaves the screen unchanged. A null obj, which MyThread sends
				// when the request throws, fails here and falls through to the catch block's
				// toast.
				if (!msg.obj.toString().equals("")) {
					String result = msg.obj.toString();
					Log.i("credit", result);
					// the first three characters carry the HTTP status
					String code = result.substring(0, 3);
					result = result.substring(3);
					if ("200".equals(code)) {
						
						Gson gson = new Gson();
						switch (msg.what) {
						case 1:// 账单详情
							RepaymentResp repayment = gson.fromJson(result, RepaymentResp.class);
							// The body carries its own code field, checked separately from the
							// HTTP status; a non-200 value shows the server's msg instead of
							// updating the views.
							if("200".equals(repayment.getCode())){
								RepaymentData repaymentData =repayment.getData();
								tv_repayment_date.setText("还款日："+repaymentData.getRepayment_date());
								repay_money=repaymentData.getNeed_amount_bill();
								tv_rest_repayment.setText("￥"+Util.formatMethod(repay_money));
								// An outstanding amount of zero or less hides the repay button; a
								// bill with need_amount_bill 0, for example, shows no button.
								if(repay_money<=0f){
									tv_repay_bt.setVisibility(View.GONE);
								}
								else
									tv_repay_bt.setVisibility(View.VISIBLE);
								tv_start_end_day.setText(repaymentData.getBill_cycle_name());
								acctLogDtlList.clear();
								acctLogDtlList.addAll(repaymentData.getAcctLog_list());
								acctLogDelListAdapter.notifyDataSetChanged();
								// The total is shown as received, while the outstanding amount
								// above goes through Util.formatMethod.
								tv_total_amount_bill.setText("￥"+repaymentData.getAll_amount_bill());
							}else{
								Toast.makeText(
										theActivity,
										repayment.getMsg() + "",
										Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				}

			} catch (Exception e) {
				Log.e("credit", "handle response failed", e);
				// Skips the toast when the weak reference has been cleared or the activity is
				// finishing.
				if (theActivity != null && !theActivity.isFinishing()) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Carries one request to a worker thread and posts exactly one message back, tagged with code
	 * in what.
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
			Log.i("credit", map.toString());
			// Obtained before the request so the finally block has a message to send whatever
			// happens.
			Message message = Message.obtain();
			message.what = code;
			try {
				String result;
				HttpUtil httpUtil = new HttpUtil();
				result = httpUtil.getContent(url, map);
				message.obj = result;
			} catch (Exception e) {
				Log.e("credit", "request failed", e);
				// The return still runs the finally block, so the handler receives the message
				// with obj left null.
				return;
			} finally {
				handler.sendMessage(message);
			}
		}
	}
}
