/*
 * Shows the signed-in guest's coupons for the current shop. inits builds a request whose sign is
 * the MD5 of a fixed query string and hands the shared parameter map to a MyThread. That thread
 * posts the HTTP reply to MyHandler on the main thread, and pull-to-refresh repeats the same
 * request. MyHandler splits the reply into a three-character status and a JSON body and parses the
 * body with Gson. It then either fills the list through ShopCardListAdapter or shows the empty
 * layout, and failures along that path end in a toast.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.ShopCardListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.common.RefreshableView;
import com.dorlarix.wtd.entity.Coupon;
import com.dorlarix.wtd.entity.CouponData;
import com.dorlarix.wtd.entity.CouponResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的优惠券 管理
 */
@SuppressLint("HandlerLeak")
public class ShopCardActivity extends Activity implements View.OnClickListener {

	private ImageButton ib_back;
	private TextView top_title;
	/**
	 * Replaced wholesale by the parsed coupon list on each successful reply; a new adapter is
	 * built around the new list rather than updating the old one.
	 */
	private ArrayList<Coupon> aList = new ArrayList<Coupon>();
	private RelativeLayout layout_empty;
	private ListView list;
	private ShopCardListAdapter mAdapter = null;
	private Button btn_go;
	private String guest_id;
	/**
	 * Request parameters shared by the first load and every refresh; the same instance is passed
	 * by reference to each MyThread and overwritten in place before a new request.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/** handler对象 **/
	private MyHandler myhandler = null;
	private Dialog progressDialog = null;
	private RefreshableView refreshableView;
	/**
	 * Display width in pixels; the adapter's image size is derived from it.
	 */
	private int screenWidth;
	private int screenHeigh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_card);
		inits();
	}

	/**
	 * 初始化
	 */
	public void inits() {
		// Registers the activity with the app-wide manager, wires the views, and only when the
		// network is up shows the loading dialog, starts the first request and installs the
		// refresh listener; with no network only a toast appears and pull-to-refresh is left
		// unwired.
		ApplicationManager.getInstance().addActivity(this);
		/** handler对初始 **/
		myhandler = new MyHandler(this);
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
		// Hidden until a reply reports an empty coupon list.
		layout_empty.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.listView);
		btn_go = (Button) findViewById(R.id.btn_go);
		top_title.setText("我的优惠券");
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
			// Unix time in seconds; the same value goes into both the signed string and the
			// timestamp parameter, so both must come from this one variable.
			long time = System.currentTimeMillis() / 1000;
			// The signed string lists the fields in a fixed order and the map below carries the
			// same values plus the sign, so a field changed in one place must be changed in the
			// other.
			String data = "action=getCouponList&guest_id=" + guest_id + "&token=" + ApplicationManager.getInstance().getToken()
					+ "&timestamp=" + time + "&shop_id=" + ApplicationManager.getInstance().getShop_id()
					+ "&total_fee=0";
			String sign = Util.MD5(data);
			map.put("action", "getCouponList");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("token", ApplicationManager.getInstance().getToken() + "");
			map.put("guest_id", guest_id);
			map.put("shop_id", ApplicationManager.getInstance().getShop_id() + "");
			map.put("total_fee", "0");
			/* 启动新的线程 */
			Thread thread = new Thread(new MyThread(Constant.URL + "?action=getCouponList", map, 1, myhandler));
			thread.start();
			/* 刷新数据 */
			refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
			// Re-signs and re-sends the same request with a new timestamp, then closes the pull
			// indicator right after the thread starts, before the reply arrives.
			refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
				@Override
				public void onRefresh() {
					try {
						long time = System.currentTimeMillis();
						String data = "action=getCouponList&guest_id=" + guest_id + "&token="
								+ ApplicationManager.getInstance().getToken() + "&timestamp=" + time
								+ "&shop_id=" + ApplicationManager.getInstance().getShop_id() + "&total_fee=0";
						String sign = Util.MD5(data);
						map.put("action", "getCouponList");
						map.put("sign", sign);
						map.put("timestamp", time + "");
						map.put("token", ApplicationManager.getInstance().getToken() + "");
						map.put("guest_id", guest_id);
						map.put("shop_id", ApplicationManager.getInstance().getShop_id() + "");
						map.put("total_fee", "0");
						/* 启动新的线程 */
						Thread thread = new Thread(new MyThread(Constant.URL + "?action=getCouponList", map, 1,
								myhandler));
						thread.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
					/* 通知刷新完成 */
					refreshableView.finishRefreshing();
				}
			}, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// btn_go opens MainActivity and finishes this screen so it is not left behind on the back
		// stack.
		if (v == ib_back) {
			finish();
		} else if (v == btn_go) {
			Intent i = new Intent();
			i.setClass(ShopCardActivity.this, MainActivity.class);
			startActivity(i);
			finish();
		}
	}

	public class MyHandler extends Handler {
		/**
		 * Weak so a pending message does not keep a finished activity reachable.
		 */
		WeakReference<ShopCardActivity> mActivity;

		MyHandler(ShopCardActivity activity) {
			mActivity = new WeakReference<ShopCardActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ShopCardActivity theActivity = mActivity.get();
			try {
				// The loading dialog is dismissed first, whatever the reply holds.
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					// An empty reply is ignored here without any message.
					if (!msg.obj.toString().equals("")) {
						String result = msg.obj.toString();
						// Reply format is a three-character status followed by the body, e.g.
						// "200{...}" gives code "200" and data "{...}"; a reply shorter than three
						// characters throws and lands in the catch below.
						String code = result.substring(0, 3);
						String data = result.substring(3);
						Log.i("shop card---", data);
						if ("200".equals(code)) {
							Gson gson = new Gson();
							CouponResp couponResp = gson.fromJson(data, CouponResp.class);
							// The JSON carries its own code; only "200" there means the coupon
							// list is usable, otherwise the server's msg is shown.
							if ("200".equals(couponResp.getCode())) {
								CouponData couponData = couponResp.getData();
								aList = couponData.getUser_coupon_list();
								if (aList.size() > 0) {
									layout_empty.setVisibility(View.GONE);
									// Image area is the screen width minus 48 px at a 3:1 ratio,
									// e.g. a 1080 px wide screen gives 1032 × 344.
									mAdapter = new ShopCardListAdapter(ShopCardActivity.this, aList, list, (screenWidth - 48),
											(screenWidth - 48) / 3);
									list.setAdapter(mAdapter);
								} else {
									layout_empty.setVisibility(View.VISIBLE);
								}
							} else {
								Toast.makeText(theActivity, couponResp.getMsg() + "", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(ShopCardActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				}
			} catch (Exception e) {
				// Parse and UI errors, including a null obj from a failed request, end in the
				// generic retry toast.
				Log.e("shop card---", "handle coupon list failed", e);
				Toast.makeText(ShopCardActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Performs one blocking HTTP call with the given URL and parameters and delivers the result to
	 * the handler as a Message whose what is the given code.
	 */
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
				Log.e("shop card---", "request coupon list failed", e);
				return;
			} finally {
				// Runs even when the request threw and the catch returned; obj is then still null,
				// which the handler's exception path turns into the retry toast.
				handler.sendMessage(msg);
			}
		}
	}
}
