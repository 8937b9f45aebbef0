/*
 * Shows the signed-in guest's refund and after-sale orders and lets the user open one or call
 * customer service. onCreate wires the views through inits, and each onResume calls initNetwork,
 * which builds an MD5-signed request and runs it on a MyThread. That thread posts the raw reply to
 * MyHandler on the main thread, which parses it with Gson into orderList and binds a
 * RefundOrdersListAdapter. Each adapter row nests a goods list whose height is fixed to fit all of
 * its rows. The activity must be started with extras holding "page_tag", because inits reads it
 * before the first load.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.RefundOrdersSubListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Order;
import com.dorlarix.wtd.entity.OrderData;
import com.dorlarix.wtd.entity.OrderGoods;
import com.dorlarix.wtd.entity.OrderResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class FailedOrdersActivity extends Activity implements
		android.view.View.OnClickListener {

	private ImageButton ib_back = null;
	private TextView top_title = null;
	private LinearLayout ll_menu = null;
	private LinearLayout ll01 = null;
	private LinearLayout ll02 = null;
	private LinearLayout ll03 = null;

	private MyHandler myhandler = null;
	private ImageButton ib_other = null;
	private Button btn_go = null;

	/**
	 * Replaced in inits by the "page_tag" extra, so 52 is only seen before inits runs; this value
	 * is sent as order_status and is part of the signed text.
	 */
	private int order_status = 52;
	private String guest_id;
	/**
	 * Rebuilt on each load; the same instance is passed to the MyThread for that load.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	// 显示内容布局
	private ListView mListView1;
	private RefundOrdersListAdapter listAdapter;
	/**
	 * Replaced by each successful reply, and it is the list object handed to the adapter, so the
	 * row click handlers read the current reply's orders.
	 */
	private ArrayList<Order> orderList = new ArrayList<Order>();
	/**
	 * Shared between the load and MyHandler: initNetwork shows it and the handler dismisses it
	 * whatever the reply is.
	 */
	private Dialog progressDialog = null;
	private LinearLayout layout_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_failed_orders);
		inits();
	}

	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		// getExtras() must not be null here. A missing "page_tag" key gives 0, because
		// Bundle.getInt defaults to 0.
		order_status = getIntent().getExtras().getInt("page_tag");

		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("退款/售后");

		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll01 = (LinearLayout) findViewById(R.id.ll01);
		ll02 = (LinearLayout) findViewById(R.id.ll02);
		ll03 = (LinearLayout) findViewById(R.id.ll03);
		ib_other = (ImageButton) findViewById(R.id.ib_other);
		// The overflow menu starts hidden, and ib_other toggles it.
		ll_menu.setVisibility(View.GONE);
		ll_menu.setOnClickListener(this);
		ib_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);

		mListView1 = (ListView) findViewById(R.id.listView1);
		mListView1.setCacheColorHint(0);
		layout_empty = (LinearLayout) findViewById(R.id.layout_empty);
		// Stays hidden until a reply shows how many orders there are.
		layout_empty.setVisibility(View.GONE);
		btn_go = (Button) findViewById(R.id.bt_add);
		btn_go.setOnClickListener(this);
		ib_back.setOnClickListener(this);
	}

	/**
	 * Does nothing but show a toast when offline; otherwise it dismisses any dialog still showing
	 * so that only one loading dialog is open.
	 */
	public void initNetwork(int order_status) {
		if (!ToolUtils.isNetworkConnected(this)) {

			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT)
					.show();
		} else {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();

			guest_id = ApplicationManager.getInstance().getGuest_id();

			// The timestamp, token, guest_id, shop_id and order_status in the signed text must
			// match the values put in the map, in this key order, since only the MD5 of this text
			// is sent as "sign". For example, order_status 52 adds "&order_status=52" to the text
			// and "52" to the map.
			long time = System.currentTimeMillis();
			String sign_text = "action=" + "getOrderList" + "&guest_id="
					+ guest_id + "&token="
					+ ApplicationManager.getInstance().getToken()
					+ "&timestamp=" + time + "&shop_id="
					+ ApplicationManager.getInstance().getShop_id()
					+ "&order_status=" + order_status;
			String sign = Util.MD5(sign_text);
			map = new HashMap<String, String>();
			map.put("action", "getOrderList");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("token", "" + ApplicationManager.getInstance().getToken());
			map.put("guest_id", guest_id);
			map.put("shop_id", "" + ApplicationManager.getInstance().getShop_id());
			map.put("order_status", "" + order_status);
			// The request runs off the main thread, and its reply comes back as a Message with
			// what 1, which is the case MyHandler handles.
			Thread thread = new Thread(new MyThread(Constant.URL + "?action="
					+ "getOrderList", map, 1, myhandler));
			thread.start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads whenever the activity returns to the foreground, so the list is refreshed after
		// the user comes back from the detail screen.
		initNetwork(order_status);
	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		} else if (v == ib_other) {
			if (ll_menu.getVisibility() == View.GONE) {
				ll_menu.setVisibility(View.VISIBLE);
			} else if (ll_menu.getVisibility() == View.VISIBLE) {
				ll_menu.setVisibility(View.GONE);
			}
		} else if (v == ll_menu) {
			ll_menu.setVisibility(View.GONE);
		} else if (v == ll01) {
			Intent i = new Intent();
			i.setClass(FailedOrdersActivity.this, MainActivity.class);
			startActivity(i);
		} else if (v == ll02) {
			// ll02 and ll03 set Constant.IN_LOGIN_ACTIVITY to 2 and 3 before opening MainActivity;
			// ll01 and btn_go open it without setting that value.
			Constant.IN_LOGIN_ACTIVITY = 2;
			Intent i = new Intent();
			i.setClass(FailedOrdersActivity.this, MainActivity.class);
			startActivity(i);
		} else if (v == ll03) {
			Constant.IN_LOGIN_ACTIVITY = 3;
			Intent i = new Intent();
			i.setClass(FailedOrdersActivity.this, MainActivity.class);
			startActivity(i);
		} else if (v == btn_go) {
			Intent i = new Intent();
			i.setClass(FailedOrdersActivity.this, MainActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Receives replies on the main thread. Any exception while parsing or binding, including one
	 * from a null reply, ends in the catch, which logs it and shows the "server busy" toast.
	 */
	public class MyHandler extends Handler {
		WeakReference<FailedOrdersActivity> mActivity;

		MyHandler(FailedOrdersActivity activity) {
			mActivity = new WeakReference<FailedOrdersActivity>(activity);
		}

		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			FailedOrdersActivity theActivity = mActivity.get();
			try {
					if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.dismiss();
					}
					switch (msg.what) {
					case 1:
						// An empty reply only dismisses the dialog and leaves the list as it was.
						if (!msg.obj.toString().equals("")) {
							String sb = msg.obj.toString();
							// The reply begins with a three-character status code and the JSON
							// body follows it. For example, "200{...}" gives head "200" and sb
							// "{...}". A reply shorter than three characters throws here, and the
							// catch below shows the error toast.
							String head = sb.substring(0, 3);
							sb = sb.substring(3);
							Log.i("failed order ", sb);
							if ("200".equals(head)) {
								Gson gson = new Gson();
								OrderResp resp = gson.fromJson(sb,
										OrderResp.class);
								// Both the three-character prefix and the code in the JSON must be
								// "200" before the list is bound. A JSON code other than "200"
								// shows the server's own message.
								if ("200".equals(resp.getCode())) {
									OrderData data = resp.getData();
									orderList = data.getOrder_list();
									
									listAdapter = new RefundOrdersListAdapter(
											FailedOrdersActivity.this, orderList);
									mListView1.setAdapter(listAdapter);
									
									// Exactly one of the list and the empty layout is visible
									// after each successful load.
									if (orderList.size() > 0) {
										layout_empty.setVisibility(View.GONE);
										mListView1.setVisibility(View.VISIBLE);
									} else {
										layout_empty.setVisibility(View.VISIBLE);
										mListView1.setVisibility(View.GONE);
									}

									mListView1.setAdapter(listAdapter);

									mListView1
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													Intent i = new Intent();
													Bundle b = new Bundle();
													// Passes the order's return id under the key
													// "order_id", which is the id the detail screen
													// receives.
													b.putString(
															"order_id",
															""
																	+ orderList
																			.get(position)
																			.getReturn_id());
													i.putExtras(b);
													i.setClass(
															FailedOrdersActivity.this,
															FailedOrderDetailActivity.class);
													startActivity(i);
												}
											});

									break;
								}
								else{
									Toast.makeText(theActivity, ""+resp.getMsg(), Toast.LENGTH_SHORT).show();	
								}
							} else {
								Toast.makeText(
										theActivity,
										"服务器打盹了，请稍后重试！",
										Toast.LENGTH_SHORT).show();
							}
						}
						break;
					default:
						break;
					}
				
			} catch (Exception e) {
				Log.e("failed order ", "handle reply failed", e);
				Toast.makeText(FailedOrdersActivity.this,
						"服务器打盹了，请稍后重试！",
						Toast.LENGTH_SHORT).show();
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
			super();
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		@Override
		public void run() {
			// msg.what carries the request code given to the constructor, which is 1 for the order
			// list.
			Message msg = Message.obtain();
			msg.what = code;

			try {
				HttpUtil http = new HttpUtil();
				String message = http.getContent(url, map);
				msg.obj = message;
			} catch (Exception e) {
				Log.e("failed order ", "request failed", e);
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Binds one card per order. Each card nests a goods list, shows the order number, shipping fee
	 * and refund amount, and has two buttons.
	 */
	class RefundOrdersListAdapter extends BaseAdapter {
		private static final String tag = "RefundHolderAdapter";
		private final int MEX_ITEM_TYPE = 4;
		private LayoutInflater mInflater;
		private ArrayList<Order> data;
		private RefundOrdersSubListAdapter twoItemAdapter;
		private Context mContext;

		public RefundOrdersListAdapter(Context context, ArrayList<Order> data) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Order getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click handlers use positions, not ids.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return MEX_ITEM_TYPE;
		}

		/**
		 * data is the list passed in, not a copy, so this also empties the activity's orderList.
		 */
		public void cleanAll() {
			data.clear();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Log.d(tag + "getView", "position:" + position);
			// v是屏幕上显示的布局
			ViewHolder holder;
			Order order = data.get(position);
			// 加载布局item
			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.refund_orders_list_item, null);
				// 获取每一个item的布局的Item
				holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
				holder.lv_contain = (ListView) v.findViewById(R.id.lv_contain);
				holder.tv_refund_money = (TextView) v
						.findViewById(R.id.tv_refund_money);
				holder.tv_mail_money = (TextView) v
						.findViewById(R.id.tv_mail_money);
				holder.btn_remark = (Button) v.findViewById(R.id.btn_remark);
				holder.btn_delete = (Button) v.findViewById(R.id.btn_delete);
				// 将这一条目在ListView中的View设置tag
				v.setTag(holder);
			} else {
				// 如果view已经存在，则通过tag获取得到holder
				holder = (ViewHolder) v.getTag();
			}
			int order_status = order.getOrder_status();
			ArrayList<HashMap<String, Object>> data1 = new ArrayList<HashMap<String, Object>>();
			ArrayList<OrderGoods> goodsList = order.getGoods_list();

			holder.tv_title.setText("订单号：" + order.getOrder_no());
			holder.tv_mail_money.setText("运费:" + "¥"
					+ Util.formatMethod(order.getShipping_fee()));
			holder.tv_refund_money.setText("退款金额:" + "¥"
					+ Util.formatMethod(order.getReturn_money()));
			// A new goods adapter is made on each bind, because a recycled card may have shown a
			// different order's goods.
			twoItemAdapter = new RefundOrdersSubListAdapter(mContext,
					R.layout.refund_orders_sub_list_item, goodsList);
			holder.lv_contain.setAdapter(twoItemAdapter);
			setListViewHeightBasedOnChildren(holder.lv_contain);

			// The nested list's own position counts goods rows, so the outer row position is
			// captured to look up the order. Any goods row tapped opens that order's detail.
			final int pos = position;
			holder.lv_contain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("order_id",
							"" + data.get(pos).getReturn_id());
					i.putExtras(b);
					i.setClass(FailedOrdersActivity.this,
							FailedOrderDetailActivity.class);
					startActivity(i);
				}
			});
			holder.btn_remark.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(mContext, "暂不支持该功能，请联系客服!",
							Toast.LENGTH_SHORT).show();
				}
			});
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_CALL places the call directly to the service number instead of
					// opening the dialer.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ApplicationManager.getInstance().getService_mobile()));
					mContext.startActivity(intent);
				}
			});
			return v;
		}

		/**
		 * Fixes the nested list's height to the sum of all its rows plus the dividers between
		 * them, so every goods row shows inside the outer card. For example, three rows of 100 px
		 * with 2 px dividers give 300 + 2 × 2 = 304.
		 */
		private void setListViewHeightBasedOnChildren(ListView listView) {
			// 获取listview的adapter
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {// 遍历所有子项
				// Each row is built and measured with both measure specs set to 0 (unspecified),
				// which yields its natural height. An empty adapter gives height 0, and Math.max
				// keeps the divider count from going negative.
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 计算所有子项的高度
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}

		class ViewHolder implements Serializable {
			private static final long serialVersionUID = -4533547076190005167L;
			/**
			 * tv_msg is declared but never assigned by getView.
			 */
			TextView tv_title, tv_refund_money, tv_mail_money, tv_msg;
			ListView lv_contain;// 嵌套listview
			Button btn_remark, btn_delete;
		}
	}
}
