/*
 * Shows the current user's orders for one status and lets each row start payment, a review or a
 * refund request. Both onResume and the status tabs call initNetwork. initNetwork highlights the
 * tab whose STATUS entry matches order_status, then posts a signed getOrderList request on a
 * worker thread. MyHandler parses the reply on the main thread, replaces orderList and sets a new
 * OrderListAdapter. The refund tab never loads here: it opens FailedOrdersActivity instead, and a
 * start with page_tag 52 forwards there and finishes this screen.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Order;
import com.dorlarix.wtd.entity.OrderGoods;
import com.dorlarix.wtd.entity.OrderResp;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的订单: the user's orders of the chosen status tab. The starting intent's int "page_tag" picks the
 * tab: -1 all, 0 unpaid, 1 to ship, 2 to receive, 52 refunds/after-sale.
 */
@SuppressLint("HandlerLeak")
public class MyOrdersActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Status codes sent to the server, index-aligned with titles and lines, so tab i requests
	 * STATUS[i].
	 */
	private static final int[] STATUS = { -1, 0, 1, 2, 52 };

	private ImageButton ib_back;
	private TextView[] titles;
	private View[] lines;
	private ListView mListView1;
	private LinearLayout layout_empty;
	private int order_status = -1;
	private ArrayList<Order> orderList = new ArrayList<Order>();
	private Dialog progressDialog = null;
	private MyHandler myhandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		// getExtras() must be non-null; a missing page_tag yields 0, which is the unpaid tab.
		order_status = getIntent().getExtras().getInt("page_tag");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		findViewById(R.id.ib_other).setVisibility(View.GONE);
		((TextView) findViewById(R.id.top_title)).setText("我的订单");
		titles = new TextView[] { (TextView) findViewById(R.id.title01), (TextView) findViewById(R.id.title02),
				(TextView) findViewById(R.id.title03), (TextView) findViewById(R.id.title04),
				(TextView) findViewById(R.id.title05) };
		lines = new View[] { findViewById(R.id.v01), findViewById(R.id.v02), findViewById(R.id.v03),
				findViewById(R.id.v04), findViewById(R.id.v05) };
		for (TextView title : titles) {
			title.setOnClickListener(this);
		}
		mListView1 = (ListView) findViewById(R.id.listView1);
		layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
		if (order_status == 52) {
			refunds();
			finish();
		}
	}

	/** The refund list is its own screen, which reads page_tag as its status. */
	private void refunds() {
		startActivity(new Intent(this, FailedOrdersActivity.class).putExtra("page_tag", 52));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after coming back from the payment, review
		// or refund screens.
		initNetwork();
	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		}
		// A tap on ib_back also reaches this loop but matches no title, so only finish() acts.
		for (int i = 0; i < titles.length; i++) {
			if (v == titles[i] && STATUS[i] == 52) {
				refunds();
			} else if (v == titles[i]) {
				order_status = STATUS[i];
				initNetwork();
			}
		}
	}

	public void initNetwork() {
		for (int i = 0; i < titles.length; i++) {
			// Tab i is highlighted when STATUS[i] equals order_status; with order_status -1, only
			// title01 and v01 stand out.
			titles[i].setTextColor(STATUS[i] == order_status ? getResources().getColor(R.color.top_main_color) : Color.BLACK);
			lines[i].setVisibility(STATUS[i] == order_status ? View.VISIBLE : View.INVISIBLE);
		}
		if (!ToolUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
		progressDialog.show();
		ApplicationManager am = ApplicationManager.getInstance();
		// The timestamp is in milliseconds, and the same value goes into both the signature and
		// the timestamp field.
		long time = System.currentTimeMillis();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "getOrderList");
		// The MD5 covers these key=value pairs in this fixed order, with the same values sent
		// below, so the fields and the signed string must change together.
		map.put("sign", Util.MD5("action=getOrderList&guest_id=" + am.getGuest_id() + "&token=" + am.getToken()
				+ "&timestamp=" + time + "&shop_id=" + am.getShop_id() + "&order_status=" + order_status));
		map.put("timestamp", time + "");
		map.put("token", "" + am.getToken());
		map.put("guest_id", "" + am.getGuest_id());
		map.put("shop_id", "" + am.getShop_id());
		map.put("order_status", "" + order_status);
		// The reply is tagged with what 1, but this handler does not read msg.what.
		new Thread(new MyThread(Constant.URL + "?action=getOrderList", map, 1, myhandler)).start();
	}

	public class MyHandler extends BaseActivity.MyHandler {
		/**
		 * Held weakly so that a pending reply does not keep the activity alive.
		 */
		WeakReference<MyOrdersActivity> mActivity;

		MyHandler(MyOrdersActivity activity) {
			mActivity = new WeakReference<MyOrdersActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MyOrdersActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				// The body is expected to be a three-character HTTP status followed by JSON, e.g.
				// 200{"code":"200",...}; an empty body ends quietly.
				String body = msg.obj.toString();
				if ("".equals(body)) {
					return;
				}
				// A body shorter than three characters throws here and lands in the catch, which
				// shows the same toast.
				if (!"200".equals(body.substring(0, 3))) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					return;
				}
				OrderResp resp = new Gson().fromJson(body.substring(3), OrderResp.class);
				// The JSON carries its own code; any code other than "200" shows the server's msg
				// as a toast.
				if (!"200".equals(resp.getCode())) {
					Toast.makeText(theActivity, "" + resp.getMsg(), Toast.LENGTH_SHORT).show();
					return;
				}
				// The whole list is replaced. The item listener reads orderList at tap time, so it
				// always uses the latest load.
				orderList = resp.getData().getOrder_list();
				mListView1.setAdapter(new OrderListAdapter());
				mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						startActivity(new Intent(MyOrdersActivity.this, OrderDetailActivity.class).putExtra("order_id",
								orderList.get(position).getOrder_id()));
					}
				});
				// Exactly one of the empty layout and the list is shown; a null order list throws
				// and ends in the catch.
				layout_empty.setVisibility(orderList.size() > 0 ? View.GONE : View.VISIBLE);
				mListView1.setVisibility(orderList.size() > 0 ? View.VISIBLE : View.GONE);
			} catch (Exception e) {
				Toast.makeText(MyOrdersActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** A row an order: its number, status, goods and the sum to pay. */
	class OrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderList.size();
		}

		@Override
		public Order getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// Rows are recycled through v, so every child and every button state is set below for
			// this order instead of being left from another one.
			LayoutInflater inflater = LayoutInflater.from(MyOrdersActivity.this);
			if (v == null) {
				v = inflater.inflate(R.layout.my_order_list_item, null);
			}
			final Order order = orderList.get(position);
			((TextView) v.findViewById(R.id.tv_title)).setText("订单号：" + order.getOrder_no());
			((TextView) v.findViewById(R.id.tv_status)).setText(statusName(order.getOrder_status()));
			((TextView) v.findViewById(R.id.tv_total)).setText("合计：¥" + Util.formatMethod(order.getFinal_fee()));
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll);
			// Removes the goods of a recycled row before adding this order's goods.
			ll.removeAllViews();
			for (OrderGoods goods : order.getGoods_list()) {
				View sub = inflater.inflate(R.layout.my_order_sub_list_item, ll, false);
				((TextView) sub.findViewById(R.id.tv_name)).setText(goods.getGoods_name());
				((TextView) sub.findViewById(R.id.tv_numb)).setText("×" + goods.getGoods_number());
				((TextView) sub.findViewById(R.id.tv_price)).setText("¥" + Util.formatMethod(goods.getShop_price()));
				ll.addView(sub);
			}
			int status = order.getOrder_status();
			Button pay = (Button) v.findViewById(R.id.btn_ok);
			// Pay appears only for status 0, and its extras are the five keys ConfirmPayActivity
			// reads.
			pay.setVisibility(status == 0 ? View.VISIBLE : View.GONE);
			pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View b) {
					startActivity(new Intent(MyOrdersActivity.this, ConfirmPayActivity.class).putExtra("order_no", order.getOrder_no())
							.putExtra("total_fee", order.getGoods_total_fee()).putExtra("disc_fee", order.getReduce_fee())
							.putExtra("wallet_fee", order.getWallet_fee()).putExtra("final_pay_fee", order.getFinal_fee()));
				}
			});
			Button remark = (Button) v.findViewById(R.id.btn_remark);
			// Review appears only for status 10. The goods list is stored in ApplicationManager
			// before the review screen starts.
			remark.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
			remark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View b) {
					// The review screen reads the order's goods from ApplicationManager.
					ApplicationManager.getInstance().setOrder_goodsList(order.getGoods_list());
					startActivity(new Intent(MyOrdersActivity.this, RemarkOrdersActivity.class)
							.putExtra("order_id", order.getOrder_id()).putExtra("order_no", order.getOrder_no()));
				}
			});
			Button refund = (Button) v.findViewById(R.id.btn_other);
			// Refund appears for statuses 1, 2 and 10 only while getReturn_id() is null; e.g. a
			// status-2 order that already has a return id shows no button.
			refund.setVisibility((status == 1 || status == 2 || status == 10) && order.getReturn_id() == null ? View.VISIBLE : View.GONE);
			refund.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View b) {
					startActivity(new Intent(MyOrdersActivity.this, DealFailedOrderActivity.class)
							.putExtra("order_id", order.getOrder_id()).putExtra("total_fee", order.getFinal_fee()));
				}
			});
			return v;
		}
	}

	/**
	 * Maps order status codes to labels; codes without a case, such as 4 or 52, show empty text.
	 */
	static String statusName(int status) {
		switch (status) {
		case 0:
			return "待付款";
		case 1:
			return "待发货";
		case 2:
			return "待收货";
		case 3:
			return "交易已关闭";
		case 5:
			return "配货中";
		case 10:
			return "已完成";
		case 12:
			return "交易失败";
		default:
			return "";
		}
	}
}
