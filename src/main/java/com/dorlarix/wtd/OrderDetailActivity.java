/*
 * Shows one order's details and offers the actions its status allows. inits reads order_id from
 * the starting intent, binds the views and, when the network is up, starts a MyThread that sends a
 * signed getOrderInfo request. The reply comes back to MyHandler as message 1, which fills the
 * views, sets order_status and caches the fee fields and goods list. onClick then branches on
 * order_status: it opens payment, review or logistics screens, or sends a confirm-receipt request
 * (message 2) or a cancel request (message 3). Every request signs an MD5 of a query string built
 * from the same values that go into its parameter map.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.OrderDetailListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.entity.OrderDetailData;
import com.dorlarix.wtd.entity.OrderDetailResp;
import com.dorlarix.wtd.entity.OrderGoods;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情类
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Filled from the fetched order and passed as a string to the payment and review screens.
	 */
	private String order_no = ""; 
	private ImageButton ib_back;
	private TextView top_title, tv_status, tv001, tv002, tv01, tv02, tv04, tv06,
			tv08, tv008, tv10, tv11, tv12, tv13, tv14, tv15;
	private ListView list;
	private MyHandler myhandler = null;
	/**
	 * Each request has its own parameter map: map for the fetch, map01 for confirming receipt and
	 * map02 for cancelling. put replaces existing keys, so a repeated click overwrites the earlier
	 * values.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> map01 = new HashMap<String, String>();
	private HashMap<String, String> map02 = new HashMap<String, String>();
	private HashMap<String, String> map03 = new HashMap<String, String>();
	private String order_id = "";
	private int order_status = 0;// 0=待付款 1=已付款待发货 2=已发货 3=已关闭
									// 5=配货中 10=交易成功 12=交易失败
	private String guest_id, goods_list = "", goods_list02 = "", addr_id = "",
			guest_coupon_id = "";
	/**
	 * Set from the fetched order. It is shared through ApplicationManager, not the intent, when
	 * the logistics screen opens.
	 */
	private ArrayList<OrderGoods> goodsList;
	/**
	 * goods_total_numb starts at 0 and is summed from the goods quantities in message 1.
	 * shipping_type's default of 1 is overwritten by the fetched value.
	 */
	private int goods_total_numb, shipping_id, shipping_type = 1;
	/**
	 * Money fields copied or derived in message 1 and later handed to ConfirmPayActivity when the
	 * user pays.
	 */
	private float goods_fee, shipping_fee, disc_fee,
			total_fee, final_pay_fee, wallet_fee, pay_fee, integral_num;
	private String consignee, mobile, user_desc;
	private LinearLayout ll00, ll_consignee, ll01, ll02, ll_addr;
	private Button btn_ok, btn_look, btn_delete;
	private RelativeLayout rl_bottom;
	/**
	 * Created only when the network check passes, which is why the handler tests it for null
	 * before dismissing it.
	 */
	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail03);
		// inits must follow setContentView, because its findViewById calls need the inflated
		// layout.
		inits();
	}

	/**
	 * Dispatches first on the clicked view, then on order_status. The button labels set in message
	 * 1 are meant to line up with these branches, so a status change here needs a matching change
	 * there.
	 */
	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			this.finish();
		} else if (v == btn_ok) {
			// Status 0 (label 付款) opens ConfirmPayActivity with a snapshot of the fetched amounts
			// and from set to 1.
			if (order_status == 0) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("from", 1);
				b.putInt("goods_total_numb", goods_total_numb);
				b.putFloat("shipping_fee", shipping_fee);
				b.putFloat("disc_fee", disc_fee);
				b.putFloat("wallet_fee", wallet_fee);
				b.putFloat("pay_fee", pay_fee);
				// The "total_fee" key carries goods_fee, the goods total before discount, not the
				// total_fee field.
				b.putFloat("total_fee", goods_fee);
				b.putFloat("final_pay_fee", final_pay_fee);
				b.putString("order_id", order_id);
				b.putString("order_no", order_no+"");
				i.putExtras(b);
				i.setClass(OrderDetailActivity.this, ConfirmPayActivity.class);
				startActivity(i);
			} else if (order_status == 1) {

			} else if (order_status == 2) {
				// Seconds since the epoch. It is computed once so that the signed string and the
				// map carry the same timestamp.
				long time = System.currentTimeMillis() / 1000;
				// sign is the MD5 of this exact string. The same values go separately into map01,
				// so a change to one side must be made on the other too.
				String dataString = "action=orderStatusChange&guest_id="
						+ guest_id + "&token="
						+ ApplicationManager.getInstance().getToken()
						+ "&timestamp=" + time + "&control=2&order_id="
						+ order_id;
				Log.i("确认收货", "order_id=" + order_id);
				String sign = Util.MD5(dataString);
				map01.put("action", "orderStatusChange");
				map01.put("sign", sign);
				map01.put("timestamp", time + "");
				map01.put("token", "" + ApplicationManager.getInstance().getToken());
				map01.put("guest_id", guest_id);
				map01.put("control", "2");
				map01.put("order_id", order_id+"");
				// Code 2 sends the reply to the handler's case 2, which switches the screen to the
				// success state.
				Thread thread = new Thread(new MyThread(Constant.URL
						+ "?action=orderStatusChange", map01, 2, myhandler));
				thread.start();
			} else if (order_status == 3) {
				btn_ok.setVisibility(View.GONE);
				btn_look.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
			} else if (order_status == 5) {

			} else if (order_status == 10) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("order_id", order_id + "");
				b.putString("order_no", order_no+"");
				i.putExtras(b);
				i.setClass(OrderDetailActivity.this,
						RemarkOrdersActivity.class);
				startActivity(i);
			} else if (order_status == 12) {
				btn_ok.setVisibility(View.GONE);
				btn_look.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
			}
		} else if (v == btn_look) {
			if (order_status == 0) {
				// Status 0 (label 取消订单) cancels the order. guest_id is reread from
				// ApplicationManager before signing, and shop_id is included in both the signed
				// string and map02.
				guest_id = ApplicationManager.getInstance().getGuest_id();
				long time = System.currentTimeMillis() / 1000;
				String dataString = "action=orderManager&guest_id=" + guest_id
						+ "&token="
						+ ApplicationManager.getInstance().getToken()
						+ "&timestamp=" + time + "&control=2&shop_id="
						+ ApplicationManager.getInstance().getShop_id()
						+ "&order_id=" + order_id;
				Log.i("取消订单--------", "order_id=" + order_id);
				String sign = Util.MD5(dataString);
				map02.put("action", "orderManager");
				map02.put("sign", sign);
				map02.put("timestamp", time + "");
				map02.put("token", "" + ApplicationManager.getInstance().getToken());
				map02.put("guest_id", guest_id);
				map02.put("shop_id", ApplicationManager.getInstance()
						.getShop_id() + "");
				map02.put("control", "2");
				map02.put("order_id", order_id+"");
				Thread thread = new Thread(new MyThread(Constant.URL
						+ "?action=orderManager", map02, 3, myhandler));
				thread.start();
			} else if (order_status == 1) {

			} else if (order_status == 2) {
				// For status 2 (label 查看物流), the goods list is handed over through
				// ApplicationManager, and only order_id travels in the intent.
				ApplicationManager.getInstance().setmGoodsList(goodsList);
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("order_id", order_id);
				i.putExtras(b);
				i.setClass(OrderDetailActivity.this, MailInfoActivity.class);
				startActivity(i);
			} else if (order_status == 3) {
				btn_ok.setVisibility(View.GONE);
				btn_look.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
			} else if (order_status == 5) {

			} else if (order_status == 10) {
				ApplicationManager.getInstance().setmGoodsList(goodsList);
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("order_id", order_id);
				i.putExtras(b);
				i.setClass(OrderDetailActivity.this, MailInfoActivity.class);
				startActivity(i);
			} else if (order_status == 12) {
				btn_ok.setVisibility(View.GONE);
				btn_look.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
			}
		} else if (v == btn_delete) {
			// This branch repeats btn_look's handling for statuses 0 and 2, sending the same
			// cancel request or opening the logistics screen.
			if (order_status == 0) {
				guest_id = ApplicationManager.getInstance().getGuest_id();
				long time = System.currentTimeMillis() / 1000;
				String dataString = "action=orderManager&guest_id=" + guest_id
						+ "&token="
						+ ApplicationManager.getInstance().getToken()
						+ "&timestamp=" + time + "&control=2&shop_id="
						+ ApplicationManager.getInstance().getShop_id()
						+ "&order_id=" + order_id;
				Log.i("取消订单--------", "order_id=" + order_id);
				String sign = Util.MD5(dataString);
				map02.put("action", "orderManager");
				map02.put("sign", sign);
				map02.put("timestamp", time + "");
				map02.put("token", "" + ApplicationManager.getInstance().getToken());
				map02.put("guest_id", guest_id);
				map02.put("shop_id", ApplicationManager.getInstance()
						.getShop_id() + "");
				map02.put("control", "2");
				map02.put("order_id", order_id+"");
				Thread thread = new Thread(new MyThread(Constant.URL
						+ "?action=orderManager", map02, 3, myhandler));
				thread.start();
			} else if (order_status == 1) {

			} else if (order_status == 2) {
				ApplicationManager.getInstance().setmGoodsList(goodsList);
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("order_id", order_id);
				i.putExtras(b);
				i.setClass(OrderDetailActivity.this, MailInfoActivity.class);
				startActivity(i);
			} else if (order_status == 3) {
				btn_ok.setVisibility(View.GONE);
				btn_look.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
			} else if (order_status == 5) {

			} else if (order_status == 10) {
				Toast.makeText(OrderDetailActivity.this, "删除成功！",
						Toast.LENGTH_SHORT).show();
			} else if (order_status == 12) {

			}
		}
	}

	/**
	 * 初始化
	 */
	public void inits() {
		// The handler is created before any request thread starts, so each MyThread gets a
		// non-null handler bound to the main thread's looper.
		ApplicationManager.getInstance().addActivity(OrderDetailActivity.this);
		myhandler = new MyHandler(OrderDetailActivity.this);
		// The starting intent must carry extras containing order_id. Without them getExtras
		// returns null and this line throws.
		order_id = this.getIntent().getExtras().getString("order_id");
		ib_back = (ImageButton) this.findViewById(R.id.ib_back);
		top_title = (TextView) this.findViewById(R.id.top_title);
		tv_status = (TextView) this.findViewById(R.id.tv_status);
		ll00 = (LinearLayout) this.findViewById(R.id.ll00);
		ll_consignee = (LinearLayout) this.findViewById(R.id.ll001);
		// The consignee block and the three time lines stay hidden until message 1 reveals them
		// for the statuses that have those details.
		ll_consignee.setVisibility(View.GONE);
		ll01 = (LinearLayout) this.findViewById(R.id.ll01);
		ll02 = (LinearLayout) this.findViewById(R.id.ll02);
		ib_back.setOnClickListener(this);
		top_title.setText("订单详情");
		tv001 = (TextView) this.findViewById(R.id.tv001);
		tv002 = (TextView) this.findViewById(R.id.tv002);
		list = (ListView) this.findViewById(R.id.list);
		tv01 = (TextView) this.findViewById(R.id.tv01);
		tv02 = (TextView) this.findViewById(R.id.tv02);
		tv04 = (TextView) this.findViewById(R.id.tv04);
		tv06 = (TextView) this.findViewById(R.id.tv06);
		tv08 = (TextView) this.findViewById(R.id.tv08);
		tv008 = (TextView) this.findViewById(R.id.tv008);
		tv10 = (TextView) this.findViewById(R.id.tv10);
		tv11 = (TextView) this.findViewById(R.id.tv11);
		tv12 = (TextView) this.findViewById(R.id.tv12);
		tv13 = (TextView) this.findViewById(R.id.tv13);
		tv14 = (TextView) this.findViewById(R.id.tv14);
		tv15 = (TextView) this.findViewById(R.id.tv15);
		tv13.setVisibility(View.GONE);
		tv14.setVisibility(View.GONE);
		tv15.setVisibility(View.GONE);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
		btn_look = (Button) this.findViewById(R.id.btn_look);
		btn_delete = (Button) this.findViewById(R.id.btn_delete);
		rl_bottom = (RelativeLayout) this.findViewById(R.id.rl_bottom);
		btn_ok.setOnClickListener(this);
		btn_look.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		// With no network the user sees only a toast: no dialog or request is made, and the views
		// keep their layout defaults.
		if (!ToolUtils.isNetworkConnected(OrderDetailActivity.this)) {
			Toast.makeText(OrderDetailActivity.this, "亲，您的手机网络不太顺畅喔！",
					Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ToolUtils.createLoadingDialog(
					OrderDetailActivity.this, "加载中...");
			progressDialog.show();
			guest_id = ApplicationManager.getInstance().getGuest_id();
			long time = System.currentTimeMillis() / 1000;
			// Fields are signed in this order: action, guest_id, order_id, timestamp, token.
			String dataString = "action=getOrderInfo&guest_id=" + guest_id
					+ "&order_id=" + order_id + "&timestamp=" + time
					+ "&token="
					+ ApplicationManager.getInstance().getToken();
			Log.i("获取订单详情--------", "order_id=" + order_id);
			String sign = Util.MD5(dataString);
			map.put("action", "getOrderInfo");
			map.put("sign", sign);
			map.put("timestamp", "" + time);
			map.put("token", "" + ApplicationManager.getInstance().getToken());
			map.put("guest_id", guest_id);
			map.put("order_id", order_id);
			Thread thread = new Thread(new MyThread(Constant.URL
					+ "?action=getOrderInfo", map, 1, myhandler));
			thread.start();
		}
	}

	/**
	 * 本handler用于进行通信。
	 */
	public class MyHandler extends Handler {
		WeakReference<OrderDetailActivity> mActivity;

		MyHandler(OrderDetailActivity activity) {
			mActivity = new WeakReference<OrderDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderDetailActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null)
					if (theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.dismiss();
					}

				// A null obj means the request threw in MyThread, so this is treated as a network
				// failure.
				if (msg.obj == null) {
					Toast.makeText(theActivity, "亲，您的手机网络不太顺畅喔！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!msg.obj.toString().equals("")) {

					String sb = msg.obj.toString();
					// The reply's first three characters are read as a status head and the rest as
					// JSON. For "200{...}", head is "200" and sb becomes "{...}". A reply shorter
					// than three characters throws here and is absorbed by the catch below.
					String head = sb.substring(0, 3);
					sb = sb.substring(3);
					Log.i("my order detail", sb);
					if ("200".equals(head)) {
						Gson gson = new Gson();
						// msg.what is the code passed to MyThread: 1 for fetch, 2 for confirm
						// receipt, 3 for cancel.
						switch (msg.what) {
						case 1:
							OrderDetailResp resp = gson.fromJson(sb,
									OrderDetailResp.class);
							// Two checks must pass: the outer head above and the code field inside
							// the JSON body.
							if ("200".equals(resp.getCode())) {
								OrderDetailData data = resp.getData();
								// The first line joins the address with a signed-for label once the
								// order is signed for (status 10), and the consignee goes on the next line.
								boolean signed = data.getOrder_status() == 10;
								tv001
										.setText(data.getAddr() + (signed ? "  已签收"
												+ "\n签收人:" : "\n收货人:")
												+ data.getConsignee());
								// The second line shows the sign time only for a signed-for order;
								// otherwise it is cleared.
								tv002.setText(signed ? data.getSign_time() + "" : "");
								order_status = data.getOrder_status();
								Log.i("订单状态", order_status + "---"
										+ data.getOrder_status());
								// Each status branch sets the status text, the button labels and
								// the visibility that onClick relies on. Statuses 1, 3, 5 and 12
								// also hide the bottom bar.
								if (order_status == 0) {
									tv_status.setText("等待买家付款");
									btn_ok.setText("付款");
									btn_look.setText("取消订单");
									btn_ok.setVisibility(View.VISIBLE);
									btn_look.setVisibility(View.VISIBLE);
									btn_delete.setVisibility(View.GONE);
									Log.i("订单状态", order_status + "---待付款");
								} else if (1 == order_status) {
									tv_status.setText("买家已付款，等待卖家发货!");
									rl_bottom.setVisibility(View.GONE);
									btn_ok.setVisibility(View.GONE);
									btn_look.setVisibility(View.GONE);
									btn_delete.setVisibility(View.GONE);
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:" + data.getPay_time());
									Log.i("订单状态", order_status + "---待发货");
								} else if (2 == order_status) {
									tv_status.setText("卖家已发货!");
									btn_ok.setText("确认收货");
									btn_look.setText("查看物流");
									btn_ok.setVisibility(View.VISIBLE);
									btn_look.setVisibility(View.VISIBLE);
									btn_delete.setVisibility(View.GONE);
									ll_consignee.setVisibility(View.VISIBLE);
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:" + data.getPay_time());
									tv14.setVisibility(View.VISIBLE);
									tv14.setText("发货时间:"
											+ data.getShipping_time());
									Log.i("订单状态", order_status + "---待收货");
								} else if (3 == order_status) {
									tv_status.setText("交易已关闭!");
									btn_ok.setVisibility(View.GONE);
									btn_look.setVisibility(View.GONE);
									btn_delete.setVisibility(View.GONE);
									rl_bottom.setVisibility(View.GONE);
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:" + data.getPay_time());
								} else if (5 == order_status) {
									tv_status.setText("订单已审核，配货中!");
									rl_bottom.setVisibility(View.GONE);
									ll_consignee.setVisibility(View.VISIBLE);
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:" + data.getPay_time());
								} else if (10 == order_status) {
									tv_status.setText("交易已成功!");
									btn_ok.setText("立即评价");
									btn_look.setText("查看物流");
									btn_delete.setText("删除订单");
									btn_ok.setVisibility(View.VISIBLE);
									btn_look.setVisibility(View.VISIBLE);
									btn_delete.setVisibility(View.GONE);
									ll_consignee.setVisibility(View.VISIBLE);
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:" + data.getPay_time());
									tv14.setVisibility(View.VISIBLE);
									tv14.setText("发货时间:"
											+ data.getShipping_time());
									tv15.setVisibility(View.VISIBLE);
									tv15.setText("收货时间:"
											+ data.getSign_time());
									Log.i("订单状态", order_status + "---交易成功");
								} else if (12 == order_status) {
									tv_status.setText("交易失败!");
									btn_ok.setVisibility(View.GONE);
									btn_look.setVisibility(View.GONE);
									btn_delete.setVisibility(View.GONE);
									rl_bottom.setVisibility(View.GONE);
								}
								order_no = data.getOrder_no();
								tv01.setText("收货人:" + data.getConsignee());
								tv02.setText("收货地址:" + data.getAddr());
								// Amounts are formatted by Util.formatMethod. The reduction and
								// wallet amounts get a leading minus sign because they are
								// subtracted from the total.
								tv04.setText("¥"
										+ Util.formatMethod(data.getGoods_total_fee()));
								tv06.setText("¥"
										+ Util.formatMethod(data.getShipping_fee()));
								tv08.setText("-¥"
										+ Util.formatMethod(data.getReduce_fee()));
								tv008.setText("-¥"
										+ Util.formatMethod(data.getWallet_fee()));
								tv10.setText("¥"
										+ Util.formatMethod(data.getFinal_fee()));
								tv11.setText("订单号:" + data.getOrder_no());
								tv12.setText("下单时间:" + data.getAdd_time());
								goodsList = new ArrayList<OrderGoods>();
								goodsList = data.getOrder_goods();
								// Sums quantities across the goods, so items with quantities 2 and
								// 3 give 5. The sum adds onto the field's current value, which is
								// 0 on the single fetch inits sends.
								for (int i = 0; i < goodsList.size(); i++) {
									goods_total_numb += goodsList.get(i)
											.getGoods_number();
								}
								ApplicationManager.getInstance().setOrder_goodsList(
										goodsList);
								OrderDetailListAdapter mAdapter = new OrderDetailListAdapter(
										OrderDetailActivity.this, goodsList);
								list.setAdapter(mAdapter);
								// This must come after setAdapter, since the height is measured
								// from the adapter's rows. The list can then sit inside the detail
								// page at full height.
								ToolUtils.setListViewHeightBasedOnChildren(list);
								// A tap opens GoodsDetailActivity with that row's goods_id as
								// link_param, read from goodsList at click time.
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View v, int position, long id) {
										Intent i = new Intent();
										Bundle b = new Bundle();
										b.putString("link_param", goodsList
												.get(position).getGoods_id() + "");
										i.putExtras(b);
										i.setClass(OrderDetailActivity.this,
												GoodsDetailActivity.class);
										startActivity(i);
									}
								});

								goods_fee = data.getGoods_total_fee();
								// Both strings are built the same way, one "id:quantity:price;"
								// entry per item. For example, goods 7 with quantity 2 at price
								// 9.5 appends "7:2:9.5;".
								for (int i = 0; i < goodsList.size(); i++) {
									goods_list += goodsList.get(i).getGoods_id()
											+ ":"
											+ goodsList.get(i).getGoods_number()
											+ ":"
											+ goodsList.get(i).getShop_price()
											+ ";";
									goods_list02 += goodsList.get(i).getGoods_id()
											+ ":"
											+ goodsList.get(i).getGoods_number()
											+ ":"
											+ goodsList.get(i).getShop_price()
											+ ";";
								}
								wallet_fee = data.getWallet_fee();
								shipping_type = data.getShipping_type();
								shipping_fee = data.getShipping_fee();
								consignee = data.getConsignee();
								mobile = data.getMobile();
								disc_fee = data.getReduce_fee();
								// Derived values: total_fee is goods minus reduction, so 100 goods
								// with 10 off gives 90. pay_fee and the payment bundle's
								// "total_fee" key both use the undiscounted goods_fee.
								total_fee = goods_fee - data.getReduce_fee();
								pay_fee = goods_fee;
								final_pay_fee = data.getFinal_fee();
							} else {
								Toast.makeText(theActivity,
										resp.getMsg() + "", Toast.LENGTH_SHORT)
										.show();
							}
							break;
						// On success the status is set to 10 locally without fetching again, so
						// the next btn_ok tap opens the review screen. Times and visibility are
						// left as they were.
						case 2:
							DataResp re = gson.fromJson(sb, DataResp.class);
							if ("200".equals(re.getCode())) {
								Toast.makeText(theActivity, "确认收货!",
										Toast.LENGTH_SHORT).show();
								order_status = 10;
								tv_status.setText("交易已成功!");
								btn_ok.setText("立即评价");
								btn_look.setText("查看物流");
							} else {
								Toast.makeText(theActivity, re.getMsg() + "",
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 3:
							DataResp r = gson.fromJson(sb, DataResp.class);
							if ("200".equals(r.getCode())) {
								Toast.makeText(theActivity, "取消成功!",
										Toast.LENGTH_SHORT).show();
								// A successful cancel closes the detail screen. The calling screen
								// gets no result from here.
								OrderDetailActivity.this.finish();
							} else {
								Toast.makeText(theActivity, r.getMsg() + "",
										Toast.LENGTH_SHORT).show();
							}
							break;

						default:
							break;
						}
					} else {
						// A head other than "200" means the request went through but the server
						// side failed, so a server-busy toast is shown instead of a network one.
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// Any exception, from a bad substring, a JSON parse failure or a null field, is
				// printed and dropped, leaving the screen as it was.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs one blocking HttpUtil.getContent call off the main thread with the given url and
	 * parameters. It then posts a Message whose what is the code and whose obj is the response
	 * string.
	 */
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

		@Override
		public void run() {
			// Message.obtain takes a message from the framework's pool rather than allocating a
			// new one.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;

			} catch (Exception e) {
			} finally {
				// The message is sent from finally, so the handler hears back even when the
				// request throws. In that case obj stays null, and the handler dismisses the
				// loading dialog and shows a network error.
				handler.sendMessage(msg);
			}
		}

	}
}
