/*
 * Shows a guest's used and available credit and an account-log list, fetched again from the server
 * each time the screen resumes. onCreate wires the views and adapter, then either reads the saved
 * login from preferences or redirects to the login screen. onResume checks connectivity, shows a
 * loading dialog and starts MyThread with a signed request. MyThread posts the raw reply to
 * MyHandler, which sets the two amounts and replaces the list contents in place. The adapter and
 * acctLogList share one list, so the handler changes that list and notifies the adapter instead of
 * assigning a new one.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.AcctLogListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.AcctLogItem;
import com.dorlarix.wtd.entity.CreditData;
import com.dorlarix.wtd.entity.CreditResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.MyListView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CreditActivity extends Activity {
	
	private Dialog progressDialog = null;
	private MyHandler myHandler;
	private MyListView lvAcctlogList;
	/**
	 * The adapter holds this same list, so it must be changed in place and never reassigned, or
	 * the adapter keeps showing the old items.
	 */
	private ArrayList<AcctLogItem> acctLogList = new ArrayList<AcctLogItem>();
	/**
	 * Set only when logged in; otherwise guest_id and shop_id stay null.
	 */
	private String guest_id,token,shop_id;
	private AcctLogListAdapter acctLogListAdapter;
	private TextView tvUsedCredit,tvTotalCredit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit);
		initView();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Without a network no dialog is shown and no request is sent; the list keeps what it last
		// showed.
		if(!ToolUtils.isNetworkConnected(this)){
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Any dialog left from an earlier resume is dismissed before a new one is created, so at
		// most one is showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ToolUtils.createLoadingDialog(CreditActivity.this, "加载中...");
		progressDialog.show();
		long time = System.currentTimeMillis()/1000;
		// The signed string lists action, guest_id, shop_id and timestamp in that order, while the
		// map carries action, sign, timestamp and guest_id.
		String dataString = "action=creditAcctDtl&guest_id="+guest_id+"&shop_id="+shop_id
	    +"&timestamp="+time;
		String sign = Util.MD5(dataString);
		Map<String,String> map = new HashMap<String,String>();
		map.put("action", "creditAcctDtl");
		map.put("sign", sign);
		map.put("timestamp", time+"");
		map.put("guest_id", guest_id);
		// Code 1 matches the only case in handleMessage.
		Thread thread = new Thread(new MyThread(Constant.URL, map, 1, myHandler));
		thread.start();
	}
	
	public void back(View view){
		finish();
	}
	
	private void initView(){
		tvUsedCredit = (TextView)findViewById(R.id.tv_used_credit);
		tvTotalCredit = (TextView)findViewById(R.id.tv_available_credit);
		lvAcctlogList = (MyListView)findViewById(R.id.lv_acctLog_list);
		LinearLayout ll_no_bill = (LinearLayout)findViewById(R.id.ll_no_bill);
		// The empty view shows whenever the adapter has no items, including before the first reply
		// arrives.
		lvAcctlogList.setEmptyView(ll_no_bill);
	}
	
	private void initData(){
		// The adapter must exist before any reply can be delivered, which is why initView runs
		// first and initData before onResume.
		acctLogListAdapter = new AcctLogListAdapter(CreditActivity.this, acctLogList);
		lvAcctlogList.setAdapter(acctLogListAdapter);
		myHandler = new MyHandler(CreditActivity.this);
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		boolean auto =  sp.getBoolean("auto", false);
		if(auto){
			guest_id = sp.getString("guest_id", "");
			token = sp.getString("token", "");
			shop_id = sp.getString("shop_id", "");
			Constant.URL = sp.getString("url", "http://203.0.113.10:8551/farmplan/api/mobile.do");
		}else {
			Constant.FROM_BUY_NOW_ACTIVITY = 0;
			Constant.IN_LOGIN_ACTIVITY = 0;
			Intent intent = new Intent();
			intent.setClass(CreditActivity.this, LoginActivity.class);
			startActivity(intent);
			// finish() drops this screen, so it is not left under the login screen.
			finish();
		}
	}

	public class MyHandler extends Handler {
		WeakReference<CreditActivity> mActivity;

		MyHandler(CreditActivity activity) {
			mActivity = new WeakReference<CreditActivity>(activity);
		}

		public void handleMessage(Message msg) {
			CreditActivity theActivity = mActivity.get();
			CreditResp resp;
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// A null obj from a failed request throws here and reaches the catch, which shows
				// the server-busy toast.
				if (!msg.obj.toString().equals("")) {
					String respString = msg.obj.toString();
					Log.i("credit", respString);
					// the first three characters carry the HTTP status code
					String code = respString.substring(0, 3);
					respString = respString.substring(3);
					// A non-200 status only dismisses the dialog and shows no toast.
					if ("200".equals(code)) {
						Gson gson = new Gson();
						switch (msg.what) {
						case 1:
							resp = gson.fromJson(respString, CreditResp.class);
							if ("200".equals(resp.getCode())) {
								CreditData data = resp.getData();
								// Both amounts go through Util.formatMethod and get the currency
								// sign prefixed.
								tvUsedCredit.setText("￥"+ Util.formatMethod(data.getUsed_credit()));
								tvTotalCredit.setText("￥"+Util.formatMethod(data.getAvailable_credit()));
								// Clearing and then adding keeps the adapter's list object; a null
								// log list from the server makes addAll throw, and the catch
								// reports it.
								acctLogList.clear();
								acctLogList.addAll(data.getAcctLogList());
								acctLogListAdapter.notifyDataSetChanged();
							}else {
								Toast.makeText(theActivity, resp.getMsg()+"",Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				Log.e("credit", "failed to handle response", e);
				Toast.makeText(CreditActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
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
			Log.i("credit", map.toString());
			// The message is sent from finally so the handler always dismisses the dialog; when
			// the request throws, obj stays null.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(this.url, map);
				msg.obj = resp;
			} catch (Exception e) {
				Log.e("credit", "request failed", e);
			} finally {
				handler.sendMessage(msg);
			}
			
		}
	}
}
