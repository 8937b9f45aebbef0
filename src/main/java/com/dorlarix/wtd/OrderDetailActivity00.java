/*
 * Shows the details of one order, fetched once when the screen is created. inits reads order_id
 * from the launching intent and builds a getOrderInfo request signed with MD5 over the guest id,
 * order id, timestamp and token. It shows a loading dialog and runs the request on a MyThread,
 * which posts the raw reply to MyHandler. Case 1 of the handler strips the three-character status
 * prefix and parses an OrderDetailResp. It then sets the status text and the visible timestamps
 * from order_status, fills the amounts and the goods list, and caches the order's fees and goods
 * in fields. Cases 2 and 3 handle replies for confirming receipt and cancelling the order.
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
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class OrderDetailActivity00 extends Activity implements
		View.OnClickListener {
	private MyHandler myhandler = null;
	private ImageButton ib_back;
	private TextView top_title, tv_status;
	private TextView tv001,tv002, tv01, tv02,  tv04,
			  tv06, tv08,tv008, tv10, tv11, tv12,
			tv13, tv14,tv15;
	
	private LinearLayout ll_consignee;
	
	private ListView list;
	private HashMap<String, String> map = new HashMap<String, String>();
	private String order_id = "";

	/**
	 * The handler branches on status values 0, 1, 2, 3, 5, 10 and 12; any other value leaves
	 * tv_status as the layout set it.
	 */
	private int order_status = 0;//订单状态
	/**
	 * The goods strings are built in the handler as "id:number:price;" entries appended one per
	 * item.
	 */
	private String goods_list = "", goods_list02 ="", guest_coupon_id = "";
	private String guest_id;
	private int shipping_type = 1;//送货方式
	/**
	 * Fee fields are copied from the order detail reply so they remain available after the views
	 * are filled.
	 */
	private float goods_fee, shipping_fee, disc_fee, total_fee,
			integral_num, pay_fee, final_pay_fee, wallet_fee;
	private String consignee, mobile, user_desc;
	private int goods_total_numb, shipping_id;
	 
	private ArrayList<OrderGoods> goodsList;

	private Dialog progressDialog = null;
	private String order_no = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_order_detail);

		inits();
	}

	/**
	 * Runs on the UI thread and dispatches on msg.what, the request code that was given to
	 * MyThread.
	 */
	public class MyHandler extends Handler {
		WeakReference<OrderDetailActivity00> mActivity;

		MyHandler(OrderDetailActivity00 activity) {
			mActivity = new WeakReference<OrderDetailActivity00>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderDetailActivity00 theActivity = mActivity.get();

			try {
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}

				// MyThread leaves obj null when its request throws, so null is reported as a
				// server problem; an empty string produces no toast.
				if (msg.obj == null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				} else if (!msg.obj.toString().equals("")) {
					String resultJson = msg.obj.toString();
					// For a reply "200{...}", condition is "200" and resultJson is "{...}".
					String condition = resultJson.substring(0, 3);
					resultJson = resultJson.substring(3);

					Log.i("my order detail", resultJson);

					if ("200".equals(condition)) {
						switch (msg.what) {
						case 1:
							Gson gson = new Gson();
							OrderDetailResp goodsDetailResp = gson.fromJson(
									resultJson, OrderDetailResp.class);
							if ("200".equals(goodsDetailResp.getCode())) {
								OrderDetailData orderDetail = goodsDetailResp
										.getData();
								tv001.setText(orderDetail.getAddr()+"  已签收"+"\n签收人:"+orderDetail.getConsignee());
								tv002.setText(orderDetail.getSign_time()+"");
								
								order_status = orderDetail.getOrder_status();
								Log.i("订单状态", order_status + "---"
										+ orderDetail.getOrder_status());
								// Each later status reveals more rows. For status 2, the consignee
								// block plus the payment and shipping times are shown. For status
								// 10, the receipt time is also shown.
								if (order_status == 0) {
									tv_status.setText("等待买家付款");
									Log.i("订单状态", order_status + "---待付款");
								} else if (1 == order_status) 
								{
									tv_status.setText("买家已付款，等待卖家发货!");// 货款完成，待配货
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:"+orderDetail.getPay_time());
									Log.i("订单状态", order_status + "---待发货");
								} 
								else if (2 == order_status)
								{
									tv_status.setText("卖家已发货!");
									ll_consignee.setVisibility(View.VISIBLE);
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:"+orderDetail.getPay_time());
									tv14.setVisibility(View.VISIBLE);
									tv14.setText("发货时间:"+orderDetail.getShipping_time());
									Log.i("订单状态", order_status + "---待收货");
								} 
								else if (3 == order_status)
								{
									tv_status.setText("交易已关闭!");
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:"+orderDetail.getPay_time());
								} 
								else if (5 == order_status) {
									tv_status.setText("订单已审核，配货中!");
									ll_consignee.setVisibility(View.VISIBLE);
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:"+orderDetail.getPay_time());
								} 
								else if (10 == order_status) 
								{
									tv_status.setText("交易已成功!");// 已完成
									ll_consignee.setVisibility(View.VISIBLE);
									tv13.setVisibility(View.VISIBLE);
									tv13.setText("付款时间:"+orderDetail.getPay_time());
									tv14.setVisibility(View.VISIBLE);
									tv14.setText("发货时间:"+orderDetail.getShipping_time());
									tv15.setVisibility(View.VISIBLE);
									tv15.setText("收货时间:"+orderDetail.getSign_time());
									Log.i("订单状态", order_status + "---交易成功");
								} 
								else if (12 == order_status)
									
									tv_status.setText("交易失败!");

								order_no = orderDetail.getOrder_no();
								tv01.setText("收货人:" + orderDetail.getConsignee());
								tv02.setText("收货地址:" + orderDetail.getAddr());
								// Amounts are formatted with Util.formatMethod; the reduction and
								// wallet amounts get a leading minus because they are subtracted.
								tv04.setText("¥"+Util.formatMethod(orderDetail.getGoods_total_fee()));
								tv08.setText("-¥"+Util.formatMethod(orderDetail.getReduce_fee()));
								tv008.setText("-¥"+Util.formatMethod(orderDetail.getWallet_fee()));
								tv10.setText("¥"+Util.formatMethod(orderDetail.getFinal_fee()));
								tv11.setText("订单号:"+orderDetail.getOrder_no());
								tv12.setText("下单时间:"+orderDetail.getAdd_time());
									
								goodsList = new ArrayList<OrderGoods>();
								// The empty list created above is replaced by the list from the
								// reply, and the click listener below reads this field.
								goodsList = orderDetail.getOrder_goods();
								
								// The goods list is also stored in the ApplicationManager
								// singleton, where code outside this activity can read it.
								ApplicationManager.getInstance().setOrder_goodsList(goodsList);

								OrderDetailListAdapter mAdapter = new OrderDetailListAdapter(
										OrderDetailActivity00.this, goodsList);

								list.setAdapter(mAdapter);
								
								ToolUtils.setListViewHeightBasedOnChildren(list);

								// Tapping a row opens GoodsDetailActivity with that item's
								// goods_id, converted to a string, under "link_param".
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
								{
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString(
												"link_param", goodsList
														.get(position)
														.getGoods_id() + "");
										intent.putExtras(bundle);
										intent.setClass(
												OrderDetailActivity00.this,
												GoodsDetailActivity.class);
										startActivity(intent);
									}
								});

								goods_fee = orderDetail.getGoods_total_fee();
								// Each item appends one entry; an item with id 7, number 2 and
								// price 9.5 adds "7:2:9.5;". Entries are appended to whatever the
								// field already holds, and both strings receive identical text.
								for (int k = 0; k < goodsList.size(); k++) 
								{
									goods_list += goodsList.get(k).getGoods_id()
											+ ":"
											+ goodsList.get(k).getGoods_number()+":"
											+ goodsList.get(k).getShop_price()+";";
									goods_list02 += goodsList.get(k).getGoods_id()
											+ ":"
											+ goodsList.get(k).getGoods_number()+":"
											+ goodsList.get(k).getShop_price()+";";
								}
								
								wallet_fee = orderDetail.getWallet_fee();
								shipping_type = orderDetail.getShipping_type();
								shipping_fee = orderDetail.getShipping_fee();
								consignee = orderDetail.getConsignee();
								mobile = orderDetail.getMobile();
								
								disc_fee = orderDetail.getReduce_fee();
								// The total is the goods fee minus the reduction: a goods total of
								// 100 with a reduction of 15 gives 85. pay_fee keeps the goods
								// total unchanged.
								total_fee = goods_fee - orderDetail.getReduce_fee();
								pay_fee = goods_fee;
								final_pay_fee = orderDetail.getFinal_fee();
								} 
								else {
									Toast.makeText(
											theActivity,
											goodsDetailResp.getMsg() + "",
											Toast.LENGTH_SHORT).show();
								}
							break;
						// Code 2 shows a confirm-receipt message on success; otherwise it shows
						// the server's message.
						case 2:
							Gson gson2 = new Gson();
							DataResp wishResp = gson2.fromJson(resultJson, DataResp.class);
							if ("200".equals(wishResp.getCode())) 
							{
								Toast.makeText(theActivity, "确认收货!", Toast.LENGTH_SHORT).show();
							} 
							else 
							{
								Toast.makeText(
										theActivity,
										wishResp.getMsg() + "",
										Toast.LENGTH_SHORT).show();
							}
							break;
							
						// Code 3 closes the screen after a successful cancellation.
						case 3:
							Gson gson3 = new Gson();
							DataResp cancelResp = gson3.fromJson(resultJson, DataResp.class);
							if ("200".equals(cancelResp.getCode())) 
							{
								Toast.makeText(theActivity, "取消成功!", Toast.LENGTH_SHORT).show();
								finish();
							} 
							else 
							{
								Toast.makeText(
										theActivity,
										cancelResp.getMsg() + "",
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
				// Exceptions here, including parse failures, are only printed; the dialog has
				// already been dismissed above.
				e.printStackTrace();
			}
		}
	}

	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);

		// The launching intent must carry extras containing "order_id"; it is used both in the
		// signed string and in the request parameters.
		order_id = this.getIntent().getExtras().getString("order_id");

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		tv_status = (TextView) findViewById(R.id.tv_status);
		ll_consignee = (LinearLayout)findViewById(R.id.ll001);
		// The consignee block stays hidden unless the order status is 2, 5 or 10.
		ll_consignee.setVisibility(View.GONE);
		
		ib_back.setOnClickListener(this);

		top_title.setText("订单详情");
		
		tv001 = (TextView) findViewById(R.id.tv001);
		tv002 = (TextView) findViewById(R.id.tv002);
		list = (ListView) findViewById(R.id.list);
		tv01 = (TextView) findViewById(R.id.tv01);
		tv02 = (TextView) findViewById(R.id.tv02);
		tv04 = (TextView) findViewById(R.id.tv04);
		tv06 = (TextView) findViewById(R.id.tv06);
		tv08 = (TextView) findViewById(R.id.tv08);
		tv008 = (TextView) findViewById(R.id.tv008);
		tv10 = (TextView) findViewById(R.id.tv10);
		tv11 = (TextView) findViewById(R.id.tv11);
		tv12 = (TextView) findViewById(R.id.tv12);
		tv13= (TextView) findViewById(R.id.tv13);
		tv14= (TextView) findViewById(R.id.tv14);
		tv15= (TextView) findViewById(R.id.tv15);
		
		// These time rows stay hidden until a matching order status reveals them.
		tv13.setVisibility(View.GONE);
		tv14.setVisibility(View.GONE);
		tv15.setVisibility(View.GONE);

		if (ToolUtils.isNetworkConnected(this)) 
		{
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();

			guest_id = ApplicationManager.getInstance().getGuest_id();
			long t = System.currentTimeMillis() / 1000;
			// The token is part of the signature and is also sent as a parameter, so both must use
			// the same value.
			String sign_s = "action=getOrderInfo&guest_id=" + guest_id
					+ "&order_id=" + order_id + "&timestamp=" + t + "&token="
					+ ApplicationManager.getInstance().getToken();
			// the token is left out of the log
			Log.i("获取订单详情--------", "action=getOrderInfo&guest_id=" + guest_id
					+ "&order_id=" + order_id + "&timestamp=" + t);

			String sign = Util.MD5(sign_s);
			map.put("action", "getOrderInfo");
			map.put("sign", sign);
			map.put("timestamp", String.valueOf(t));
			// Appending "" turns a null token into the text "null" in the parameter, while the
			// signed string gets the same text through concatenation.
			map.put("token", ApplicationManager.getInstance().getToken()+"");
			map.put("guest_id", guest_id);
			map.put("order_id", order_id);
			// Request code 1 makes MyHandler run its order-detail branch.
			Thread thread = new Thread(new MyThread(Constant.URL
					+ "?action=getOrderInfo", map, 1,
					myhandler));
			thread.start();
		} else {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！",
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		}
	}

	/**
	 * Does the HTTP call off the UI thread and forwards the raw reply string, status prefix
	 * included, to MyHandler.
	 */
	class MyThread implements Runnable {
		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private int code;
		private MyHandler handler = null;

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
				String json = new HttpUtil().getContent(url, this.map);
				msg.obj = json;
			} catch (Exception e) {
				// On failure msg.obj stays null, which the handler's null branch reports.
				e.printStackTrace();
			} finally {
				// Sent from finally so the handler always runs and dismisses the loading dialog.
				handler.sendMessage(msg);
			}
		}
	}
}
