/*
 * Lets the user pick a coupon to apply to an order. The caller passes goods_list, goods_fee and
 * the currently chosen guest_coupon_id in the intent extras, and inits signs a getCouponList
 * request that includes the goods and total fee. The request runs on a MyThread, whose reply
 * MyHandler parses with Gson. Only coupons with can_use equal to 1 are listed, through the inner
 * ShopCardListAdapter, which marks the one already chosen. Tapping a coupon finishes with result
 * code 128 and that coupon's id, name, money and image path, or with empty values when it is the
 * one already chosen.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Coupon;
import com.dorlarix.wtd.entity.CouponData;
import com.dorlarix.wtd.entity.CouponResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 优惠券使用
 */
@SuppressLint("HandlerLeak")
public class ShopCardUseActivity extends Activity implements View.OnClickListener {

	private ImageButton ib_back;
	private TextView top_title;
	/**
	 * Rebuilt on each successful reply to hold only usable coupons; item clicks index into it, and
	 * the adapter holds this same list, so positions line up.
	 */
	private ArrayList<Coupon> aList = new ArrayList<Coupon>();
	private RelativeLayout layout_empty;
	private ListView list;
	private ShopCardListAdapter mAdapter = null;
	private Button btn_go;
	private String guest_id;
	/**
	 * Order contents and total from the caller; both go into the signed string and the request
	 * parameters.
	 */
	private String goods_list = "";
	private float goods_fee = 0;
	private HashMap<String, String> map = new HashMap<String, String>();
	/** handler对象 **/
	private MyHandler myhandler = null;
	private Dialog progressDialog = null;
	private int screenWidth;
	private int screenHeigh;
	/**
	 * Id of the coupon already applied, empty or null when none; used to mark the matching row and
	 * to treat a second tap on it as clearing the choice.
	 */
	private String guest_coupon_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_card_use);
		inits();
	}

	/**
	 * 初始化
	 */
	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		/** handler对初始 **/
		myhandler = new MyHandler(this);
		// Expects the extras bundle to be present; getFloat yields 0 if goods_fee is absent.
		Bundle b = this.getIntent().getExtras();
		goods_list = b.getString("goods_list");
		goods_fee = b.getFloat("goods_fee");
		guest_coupon_id = b.getString("guest_coupon_id");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		/* 检测屏幕分辩率 */
		Log.i("----px-------", "宽" + screenWidth + "高" + screenHeigh);

		Log.i("-----dp------", "宽---" + ToolUtils.Px2Dp(this, screenWidth) + "高----"
				+ ToolUtils.Px2Dp(this, screenHeigh));
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
		layout_empty.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.listView);
		btn_go = (Button) findViewById(R.id.btn_go);
		top_title.setText("优惠券");
		ib_back.setOnClickListener(this);
		btn_go.setOnClickListener(this);
		ImageButton ib_other = (ImageButton) findViewById(R.id.ib_other);
		ib_other.setVisibility(View.GONE);
		/* 检测网络连接 */
		if (!ToolUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！",
					Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();
			guest_id = ApplicationManager.getInstance().getGuest_id();

			// Unix seconds shared by the signed string and the timestamp parameter.
			long time = System.currentTimeMillis() / 1000;
			// Field order here defines the sign; total_fee is the float's string form, e.g. 12.5f
			// becomes "12.5", and the map uses the same concatenation so both sides carry
			// identical text.
			String data = "action=getCouponList&guest_id=" + guest_id + "&token="
					+ ApplicationManager.getInstance().getToken() + "&goods_list=" + goods_list
					+ "&timestamp=" + time + "&shop_id=" + ApplicationManager.getInstance().getShop_id()
					+ "&total_fee=" + goods_fee;
			String sign = Util.MD5(data);
			map.put("action", "getCouponList");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("token", ApplicationManager.getInstance().getToken() + "");
			map.put("guest_id", guest_id);
			map.put("goods_list", goods_list);
			map.put("shop_id", ApplicationManager.getInstance().getShop_id() + "");
			map.put("total_fee", goods_fee + "");
			/* 启动新的线程 */
			Thread thread = new Thread(new MyThread(Constant.URL + "?action=getCouponList", map, 1, myhandler));
			thread.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons close the screen without setting a result.
		if (v == ib_back) {
			finish();
		} else if (v == btn_go) {
			finish();
		}
	}

	public class MyHandler extends Handler {
		WeakReference<ShopCardUseActivity> mActivity;

		MyHandler(ShopCardUseActivity activity) {
			mActivity = new WeakReference<ShopCardUseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShopCardUseActivity theActivity = mActivity.get();
			try {
				// The loading dialog is dismissed first, whatever the reply holds.
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					if (!msg.obj.toString().equals("")) {
						String result = msg.obj.toString();
						// Reply format is a three-character status followed by the body, e.g.
						// "200{...}" gives code "200" and data "{...}"; a shorter reply throws and
						// lands in the catch below.
						String code = result.substring(0, 3);
						String data = result.substring(3);
						Log.i("shop card---", data);
						if ("200".equals(code)) {
							Gson gson = new Gson();
							CouponResp couponResp = gson.fromJson(data, CouponResp.class);
							if ("200".equals(couponResp.getCode())) {
								// A fresh list each time so coupons from an earlier reply do not
								// accumulate.
								aList = new ArrayList<Coupon>();
								CouponData couponData = couponResp.getData();
								ArrayList<Coupon> bList = new ArrayList<Coupon>();
								bList = couponData.getUser_coupon_list();
								// Keeps only coupons flagged can_use == 1, in server order; e.g.
								// flags [1, 0, 1] leave two rows.
								for (int i = 0; i < bList.size(); i++) {
									if (bList.get(i).getCan_use() == 1) {
										aList.add(bList.get(i));
									}
								}
								if (aList.size() > 0) {
									layout_empty.setVisibility(View.GONE);
									// Image area is the screen width minus 48 px at a 3:1 ratio,
									// e.g. a 720 px wide screen gives 672 × 224.
									mAdapter = new ShopCardListAdapter(ShopCardUseActivity.this, aList,
											(screenWidth - 48), (screenWidth - 48) / 3, guest_coupon_id);
									list.setAdapter(mAdapter);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											// The already-chosen test compares the coupon id as a
											// string with guest_coupon_id; both branches put the
											// same four keys in the result, finish with result
											// code 128 and close the screen.
											if (1 == aList.get(position).getCan_use()) {
												// 再次选中已选的券即取消使用
												if (guest_coupon_id != null && !"".equals(guest_coupon_id)
														&& guest_coupon_id.equals(aList.get(position)
																.getGuest_coupon_id().toString())) {
													Intent i = new Intent();
													Bundle b = new Bundle();
													b.putString("coupon_id", "");
													b.putString("coupon_name", "");
													b.putFloat("coupon_money", 0);
													b.putString("coupon_img_path", "");
													i.putExtras(b);
													setResult(128, i);
													finish();
												} else {
													Intent i = new Intent();
													Bundle b = new Bundle();
													b.putString("coupon_id", aList.get(position)
															.getGuest_coupon_id()
															+ "");
													b.putString("coupon_name", aList.get(position)
															.getCoupon_name()
															+ "");
													b.putFloat("coupon_money", aList.get(position)
															.getCoupon_money());
													b.putString("coupon_img_path", aList.get(position)
															.getCoupon_img_path()
															+ "");
													i.putExtras(b);
													setResult(128, i);
													finish();
												}
											} else {
												Toast.makeText(ShopCardUseActivity.this, "Sorry,此单商品，不支持该券使用!",
														Toast.LENGTH_SHORT).show();
											}
										}
									});
								} else {
									layout_empty.setVisibility(View.VISIBLE);
								}
							} else {
								Toast.makeText(theActivity, couponResp.getMsg() + "", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					} else {
						// An empty obj is what MyThread sends after a failed request, so it is
						// reported as a network problem.
						Toast.makeText(theActivity, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			} catch (Exception e) {
				Log.e("shop card---", "handle coupon list failed", e);
				Toast.makeText(ShopCardUseActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class MyThread implements Runnable {
		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private MyHandler handler;
		private int code;

		public MyThread(String url, Map<String, String> map, int code, MyHandler handler) {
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
				final String result = new HttpUtil().getContent(url, map);
				msg.obj = result;
			} catch (final Exception e) {
				// obj becomes an empty string so the handler shows the network toast; the return
				// still lets the finally block send the message.
				msg.obj = "";
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 优惠券列表
	 */
	class ShopCardListAdapter extends BaseAdapter {

		private String[] mFrom;
		private int mResource;
		private Context context;
		private ArrayList<Coupon> goodsList;
		private LayoutInflater mInflater;
		private int[] mTo;
		/**
		 * The activity's chosen coupon id, fixed when the adapter is built.
		 */
		private String guest_coupon_id = "";
		private int width;
		private int height;

		public ShopCardListAdapter(Context context, ArrayList<Coupon> imageAndTextList, int width, int height,
				String guest_coupon_id) {
			this.context = context;
			this.goodsList = imageAndTextList;
			mInflater = LayoutInflater.from(context);
			this.width = width;
			this.height = height;
			this.guest_coupon_id = guest_coupon_id;
		}

		public int getCount() {
			return goodsList.size();
		}

		public Object getItem(int position) {
			return goodsList.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a reused view carries its ViewHolder in the tag, so only new rows
			// are inflated and looked up.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.shop_card_use_list_item, parent, false);
				holder = new ViewHolder();
				holder.imageviewGoodsIcon = (ImageView) convertView.findViewById(R.id.ImageViewGoodsIcon);
				holder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
				convertView.setTag(holder);
			}
			// Visibility is set on every bind, since a recycled view may still show the mark from
			// another coupon.
			if (guest_coupon_id != null && !"".equals(guest_coupon_id)
					&& guest_coupon_id.equals(goodsList.get(position).getGuest_coupon_id().toString())) {
				holder.iv_tag.setVisibility(View.VISIBLE);
			} else {
				holder.iv_tag.setVisibility(View.GONE);
			}
			// The URL is the configured image base plus the coupon's relative path;
			// bg_shopcard_load and the width and height from the activity are passed to
			// ImageManager2 with it.
			String url = Constant.img_url + goodsList.get(position).getCoupon_img_path();
			ImageManager2.from(context).displayImage(holder.imageviewGoodsIcon, url, R.drawable.bg_shopcard_load,
					width, height);
			return convertView;
		}

		public class ViewHolder {
			ImageView imageviewGoodsIcon;
			ImageView iv_tag;
		}
	}
}
