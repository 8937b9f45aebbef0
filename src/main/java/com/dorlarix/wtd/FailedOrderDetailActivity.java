/*
 * Loads and shows the details of one refund request. inits reads the id passed as "order_id" and,
 * when a network is present, shows a loading dialog and sends a signed getReturnInfo request on a
 * MyThread. MyHandler gets the reply on the main thread as message 1, closes the dialog and fills
 * six text fields and the status bar from the parsed ReturnOrderData, reporting failures with
 * toasts.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.OrderGoods;
import com.dorlarix.wtd.entity.ReturnOrderData;
import com.dorlarix.wtd.entity.ReturnOrderResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 失败   退款订单   详情
 */
@SuppressLint("HandlerLeak")
public class FailedOrderDetailActivity extends Activity implements View.OnClickListener {
	
	private TextView top_title, tv_bar;
	private TextView tv01, tv02, tv03, tv04, tv05, tv06;
	private ImageButton ib_back;
	private String guest_id;
	private MyHandler myhandler = null;
	private HashMap<String, String> map = new HashMap<String, String>();
	private String mobile, consignee, user_desc, order_id = "";
	private ArrayList<OrderGoods> goodsList;
	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_failed_order_detail);
		inits();
	}

	public void inits(){
		
		top_title = (TextView) findViewById(R.id.top_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);

		tv_bar = (TextView) findViewById(R.id.tv_bar);
		tv01 = (TextView) findViewById(R.id.tv01);
		tv02 = (TextView) findViewById(R.id.tv02);
		tv03 = (TextView) findViewById(R.id.tv03);
		tv04 = (TextView) findViewById(R.id.tv04);
		tv05 = (TextView) findViewById(R.id.tv05);
		tv06 = (TextView) findViewById(R.id.tv06);
		
		((ImageButton)findViewById(R.id.ib_other)).setVisibility(View.GONE);
		top_title.setText("退款详情");
		ib_back.setOnClickListener(this);
		
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(FailedOrderDetailActivity.this);
		Bundle bundle = this.getIntent().getExtras();
		// The extra named order_id is sent to the server as return_id.
		order_id = bundle.getString("order_id");
		
		if (!ToolUtils.isNetworkConnected(FailedOrderDetailActivity.this)) {
			Toast.makeText(FailedOrderDetailActivity.this, "亲，您的手机网络不太顺畅喔！",Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ToolUtils.createLoadingDialog(FailedOrderDetailActivity.this, "加载中...");
			progressDialog.show();
			guest_id = ApplicationManager.getInstance().getGuest_id();
			// The timestamp is in seconds here and goes into both the signed string and the map.
			long time = System.currentTimeMillis() / 1000;
			String dataString = "action=getReturnInfo&guest_id="
					+ guest_id + "&return_id=" + order_id + "&timestamp="+ time
					+ "&token=" +ApplicationManager.getInstance().getToken();
			// the token is left out of the log
			Log.i("获取退款订单详情--------", "action=getReturnInfo&guest_id="
					+ guest_id + "&return_id=" + order_id + "&timestamp=" + time);
			// The sign is the MD5 of dataString, so the fields and their order there must stay as
			// they are for the same signature.
			String sign = Util.MD5(dataString);
			map.put("action", "getReturnInfo");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			// Appending "" sends the text "null" if no token is stored.
			map.put("token", ApplicationManager.getInstance().getToken() + "");
			map.put("guest_id", guest_id);
			map.put("return_id", order_id);
			// The reply arrives in MyHandler with what = 1.
			Thread thread = new Thread(new MyThread(Constant.URL +"?action=getReturnInfo", map, 1, myhandler));
			thread.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		}
	}

	public class MyHandler extends Handler {
		WeakReference<FailedOrderDetailActivity> mActivity;
		MyHandler(FailedOrderDetailActivity activity) {
			mActivity = new WeakReference<FailedOrderDetailActivity>(activity);
		}
		public void handleMessage(Message msg) {
			FailedOrderDetailActivity theActivity = mActivity.get();
			String code = "";
			try {
				// The dialog is closed on any reply, before the content is checked.
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				// The reply starts with a three-character status, e.g. "200{...}"; only a "200"
				// head is parsed as JSON.
				if (!msg.obj.toString().equals("")) {
					String sb = msg.obj.toString();
					String head = sb.substring(0, 3);
					sb = sb.substring(3);
					Log.i("my failed order detail", sb);
					if ("200".equals(head)) {
						Gson gson = new Gson();
						switch (msg.what) {
						case 1:
							ReturnOrderResp resp = gson.fromJson(sb,
									ReturnOrderResp.class);
							code = resp.getCode();
							if ("200".equals(code)) {
								ReturnOrderData data = resp.getData();
								String return_id = data.getReturn_id();
								String return_no = data.getReturn_no();
								float return_money = data.getReturn_money();
								String title = data.getTitle();
								String status = data.getStatus();
								String content = data.getContent();
								String apply_time = data.getApply_time();
								// Appending "" shows "null" rather than throwing when a field is
								// missing.
								tv01.setText(title+"");
								tv02.setText(status+"");
								// While the status is "待审核" the amount shows "审核中"; otherwise it
								// shows the formatted refund money.
								if("待审核".equals(status)) {
									tv03.setText("审核中");
								} else {
									tv03.setText("¥" + Util.formatMethod(return_money));
								}
								tv04.setText(content+"");
								tv05.setText(return_no+"");
								tv06.setText(apply_time+"");
								// The status text appears both in its own field and in the top
								// bar.
								tv_bar.setText(status+"");
							} else {
								Toast.makeText(theActivity, resp.getMsg() + "",
										Toast.LENGTH_SHORT).show();
							}
							break;
						}

					} else {
						// Any head other than "200" gets the same retry toast as a thrown
						// exception.
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	class MyThread implements Runnable {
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
			// The message is sent in finally, so the handler always hears back, with obj left null
			// if the request threw.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(this.url, this.map);
				msg.obj = resp;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				this.handler.sendMessage(msg);
			}
		}
	}
}
