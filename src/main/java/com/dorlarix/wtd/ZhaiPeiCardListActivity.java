/*
 * Lists the user's delivery cards from the server and routes taps on them. inits binds the views
 * and loads guest_id and token once. Each onResume signs a getDeliveryList request and runs it on
 * a MyThread, which posts the raw reply to MyHandler with what = 1. MyHandler runs on the UI
 * thread: it strips a three-character status prefix, parses the JSON with Gson, and installs a
 * ZhaipeiCardListAdapter plus an item click listener. Active cards (status 1) open
 * ZhaipeiGoodsListShowActivity, and inactive cards (status 0) show an activate button that opens
 * ZhaipeiActionConfirmDialog.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.entity.UserDelivery;
import com.dorlarix.wtd.entity.UserDeliveryData;
import com.dorlarix.wtd.entity.UserDeliveryResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.MyScrollView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZhaiPeiCardListActivity extends Activity implements
		View.OnClickListener {
	/**
	 * ll01 to ll03 each open MainActivity from onClick; ll_menu starts hidden and is shown or
	 * hidden only through ib_other or a tap on itself.
	 */
	private LinearLayout ll01, ll02, ll03, ll_menu;
	private ZhaipeiCardListAdapter mAdapter = null;
	private ImageButton ib_back, ib_other;
	private TextView top_title;
	private ListView list;
	private ImageView iv;
	/**
	 * MyHandler replaces this whole list with each parsed reply. The item click listener reads
	 * this field, while the adapter keeps the reference it was given when it was built.
	 */
	private ArrayList<UserDelivery> goodsList = new ArrayList<UserDelivery>();
	private MyHandler myhandler = null;
	private String subject_id = "";
	/**
	 * Parameters for getDeliveryList. The same map instance is refilled on every onResume, with
	 * put overwriting the previous keys, and is then handed to the worker thread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * guest_id and token are loaded only when the stored "auto" flag is true; otherwise both stay
	 * empty strings and are sent that way.
	 */
	private String guest_id = "";
	private String token = "";
	private String shop_id = "";
	private HashMap<String, String> map01 = new HashMap<String, String>();

	/** 数据加载中对话框 */
	private Dialog progressDialog = null;
	private MyScrollView scroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_list);
		inits();
	}

	/** 初始化 */
	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		// The handler is created here on the main thread, so it binds to the main looper and
		// handleMessage can touch views and show Toasts directly.
		myhandler = new MyHandler(this);
		top_title = (TextView) findViewById(R.id.top_title);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		top_title.setText("宅配卡券");
		list = (ListView) findViewById(R.id.list);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll01 = (LinearLayout) findViewById(R.id.ll01);
		ll02 = (LinearLayout) findViewById(R.id.ll02);
		ll03 = (LinearLayout) findViewById(R.id.ll03);
		ib_other = (ImageButton) findViewById(R.id.ib_other);
		// Both ib_other and ll_menu start GONE, so the menu stays hidden unless one of them is
		// made visible elsewhere.
		ib_other.setVisibility(View.GONE);
		ll_menu.setVisibility(View.GONE);

		ll_menu.setOnClickListener(this);
		ib_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);

		iv = (ImageView) findViewById(R.id.iv);

		// The stored "auto" flag decides whether the saved guest_id and token are used for
		// requests from this screen.
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		boolean auto = sp.getBoolean("auto", false);
		if (auto) {
			guest_id = sp.getString("guest_id", "");
			token = sp.getString("token", "");
		} else {
			guest_id = "";
		}
		shop_id = ApplicationManager.getInstance().getShop_id();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断是否存在网络连接
		if (!ToolUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT)
					.show();
		} else {
			// A single currentTimeMillis value feeds both the signed string and the timestamp
			// parameter, so the two always match.
			long time = System.currentTimeMillis();
			// The signed text lists action, guest_id, shop_id, token and timestamp in that order.
			// sign is the MD5 of exactly this text, so changing any value or the order changes the
			// signature.
			String dataString = "action=getDeliveryList&guest_id=" + guest_id
					+ "&shop_id="
					+ ApplicationManager.getInstance().getShop_id() + "&token="
					+ token + "&timestamp=" + time;
			// The log line leaves out token and shop_id and shows only the action, guest_id and
			// timestamp.
			Log.i("宅配卡列表获取", "action=getDeliveryList&guest_id=" + guest_id
					+ "&timestamp=" + time);
			String sign = Util.MD5(dataString);

			map.put("action", "getDeliveryList");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("token", token + "");
			map.put("shop_id", ApplicationManager.getInstance().getShop_id()
					+ "");
			map.put("guest_id", guest_id);
			Log.i("------------URL", Constant.URL);
			// The action is sent both in the URL query and in the map. Code 1 tells MyHandler to
			// parse the reply as the card list.
			Thread thread = new Thread(new MyThread("" + Constant.URL
					+ "?action=getDeliveryList", map, 1, myhandler));
			thread.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in inits; clicks from any other
		// view are ignored.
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
			i.setClass(this, MainActivity.class); // 先跳转到主页
			startActivity(i);
		} else if (v == ll02) {
			// ll02 and ll03 set Constant.IN_LOGIN_ACTIVITY to 2 or 3 before opening MainActivity,
			// while ll01 leaves it unchanged.
			Constant.IN_LOGIN_ACTIVITY = 2;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class); // 先跳转到主页
			startActivity(i);
		} else if (v == ll03) {
			Constant.IN_LOGIN_ACTIVITY = 3;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class); // 先跳转到主页
			startActivity(i);
		}
	}

	/**
	 * Receives MyThread results on the UI thread. msg.what picks the parser (1 for the card list,
	 * 2 for a cart add), and any exception thrown while handling ends in a generic "server busy"
	 * Toast.
	 */
	public class MyHandler extends Handler {
		WeakReference<ZhaiPeiCardListActivity> mActivity;

		MyHandler(ZhaiPeiCardListActivity activity) {
			mActivity = new WeakReference<ZhaiPeiCardListActivity>(activity);
		}

		public void handleMessage(Message msg) {
			ZhaiPeiCardListActivity theActivity = mActivity.get();
			try {
				// Any loading dialog that is showing is dismissed before the reply is handled,
				// whichever branch follows.
				if (theActivity.progressDialog != null) {
					// 如果处于显示状态
					if (theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.dismiss();
					}
				}
				switch (msg.what) {
				case 1: // 宅配卡列表
					// In case 1 an empty reply is dropped without any message to the user.
					if (!msg.obj.toString().equals("")) {
						StringBuilder sb = new StringBuilder(msg.obj.toString());
						// Reply format: the first three characters are a status compared with
						// "200", and the rest is JSON. For example "200{...}" gives head "200" and
						// a body starting at "{". A reply shorter than three characters throws
						// here and ends in the catch below.
						String head = sb.substring(0, 3);
						sb = sb.delete(0, 3);
						Log.i("宅配卡", sb.toString());
						if ("200".equals(head)) {// 交易状态
							Gson gson = new Gson();
							UserDeliveryResp resp = gson.fromJson(
									sb.toString(), UserDeliveryResp.class);
							// Success needs both the prefix and the JSON code field to equal
							// "200"; if the code differs, the server's msg is shown as a Toast.
							if ("200".equals(resp.getCode())) {
								// 成功
								UserDeliveryData data = resp.getData();
								goodsList = data.getUser_delivery_list();
								// A new adapter and click listener are installed for each
								// successful reply instead of refreshing the existing adapter.
								mAdapter = new ZhaipeiCardListAdapter(
										ZhaiPeiCardListActivity.this, goodsList);
								list.setAdapter(mAdapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// Status 1 opens the goods list and passes
										// guest_delivery_id as the "link_param" extra. Status 0
										// shows an "activate first" Toast. A tap on a card with
										// any other status does nothing.
										if (1 == goodsList.get(position)
												.getStatus()) {
											Intent i = new Intent();
											Bundle b = new Bundle();
											b.putString(
													"link_param",
													goodsList
															.get(position)
															.getGuest_delivery_id()
															+ "");
											i.putExtras(b);
											i.setClass(
													ZhaiPeiCardListActivity.this,
													ZhaipeiGoodsListShowActivity.class);
											startActivity(i);
										} else if (goodsList.get(position)
												.getStatus() == 0) {
											// 未激活的卡
											Toast.makeText(
													ZhaiPeiCardListActivity.this,
													"该卡尚未激活，请先激活再使用!",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
							} else {
								Toast.makeText(theActivity, resp.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ZhaiPeiCardListActivity.this,
									"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// Case 2 parses a DataResp for adding to the cart; the request sent from onResume
				// in this class uses only code 1.
				case 2: // 将商品加入到购物车
					if (!msg.obj.toString().equals("")) {
						StringBuilder ssb = new StringBuilder(msg.obj
								.toString());
						String heads = ssb.substring(0, 3);
						ssb = ssb.delete(0, 3);
						Log.i("add in cart", ssb.toString());
						if ("200".equals(heads)) {// 交易状态
							Gson gson = new Gson();
							DataResp resp = gson.fromJson(ssb.toString(),
									DataResp.class);
							if ("200".equals(resp.getCode())) {
								// 成功
								Toast.makeText(theActivity, "添加成功，在购物车等亲!",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(theActivity, resp.getMsg(),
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
				Log.e("宅配卡", "handleMessage failed", e);
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/** 请求远程数据线程类 */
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

		/**
		 * Runs the blocking HTTP call off the UI thread. The finally block posts exactly one
		 * message per run with what = code, whether getContent returned or threw.
		 */
		public void run() {
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil hru = new HttpUtil();
				String content = hru.getContent(url, map);
				msg.obj = content;
			} catch (Exception e) {
				Log.e("MyThread", "request failed", e);
				// 错误时也要发送消息
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Adapter over the list given at construction. Each row keeps a ViewHolder in its tag, so
	 * recycled rows skip the findViewById lookups.
	 */
	class ZhaipeiCardListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<UserDelivery> goodsList;
		private LayoutInflater mInflater;

		public ZhaipeiCardListAdapter(Context context,
				ArrayList<UserDelivery> goodsList) {
			this.context = context;
			this.goodsList = goodsList;
			mInflater = LayoutInflater.from(context);
		}

		public class ViewHolder {
			TextView tv01, tv02, tv03;
			Button btn_action;
			LinearLayout ll_tip, layout;
		}

		/** 获取商品数量 */
		public int getCount() {
			return goodsList.size();
		}

		/** 根据position获取商品在List中的实体对象 */
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		/** 某些操作方法需要获取数据的唯一标识(position,id) */
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		/** 根据position获取数据渲染后的view */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A non-null convertView is a recycled row that was built in the else branch, so its
			// tag already holds a ViewHolder.
			if (convertView != null) {
				// 可以使用convertedView做一些事情
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(
						R.layout.zhaipei_card_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv01 = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv02 = (TextView) convertView.findViewById(R.id.tv_tip);
				holder.tv03 = (TextView) convertView.findViewById(R.id.tv_numb);
				holder.btn_action = (Button) convertView
						.findViewById(R.id.btn_action);
				holder.ll_tip = (LinearLayout) convertView
						.findViewById(R.id.ll_tip);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.layout);
				convertView.setTag(holder);
			}

			holder.tv01.setText("" + goodsList.get(position).getGoods_name());
			// Status 0 shows the activate button, hides the usage tip and uses background 02.
			// Status 1 hides the button and shows counts: for example, use_number 3 and
			// remains_number 7 give "已配送次数：3次" in tv02 and "7次" in tv03.
			if (goodsList.get(position).getStatus() == 0) {
				// 未激活
				holder.tv02.setText("未激活");
				holder.ll_tip.setVisibility(View.GONE);
				holder.btn_action.setVisibility(View.VISIBLE);
				holder.layout
						.setBackgroundResource(R.drawable.bg_zhaipei_card_layout02);
			} else if (1 == goodsList.get(position).getStatus()) {
				holder.tv02.setText("已配送次数："
						+ goodsList.get(position).getUse_number() + "次");
				holder.ll_tip.setVisibility(View.VISIBLE);
				holder.btn_action.setVisibility(View.GONE);
				holder.tv03.setText(goodsList.get(position).getRemains_number()
						+ "次");
				holder.layout
						.setBackgroundResource(R.drawable.bg_zhaipei_card_layout01);
			}

			// The listener is rebound on every getView so it captures this call's position, not
			// the one a recycled row first showed. It passes guest_delivery_id as the
			// "guest_delivery_id" extra, which ZhaipeiActionConfirmDialog reads in its inits.
			holder.btn_action.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("guest_delivery_id", goodsList.get(position)
							.getGuest_delivery_id()
							+ "");
					i.putExtras(b);
					i.setClass(ZhaiPeiCardListActivity.this,
							ZhaipeiActionConfirmDialog.class);
					startActivity(i);
				}
			});

			return convertView;
		}

	}

}
