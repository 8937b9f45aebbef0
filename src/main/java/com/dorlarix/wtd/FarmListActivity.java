/*
 * Fetches the related farms of the current shop and shows them in a list that opens each farm's
 * detail page. `inits` wires the views and, when a network is available, builds a signed request.
 * It runs that request on a new thread through `MyThread`, which passes the raw response to
 * `MyHandler` on the main thread. The handler dismisses the loading dialog, splits off the status
 * prefix and parses the JSON into `ShopResp`. It then binds the farm list to the `ListView`, and
 * the item click reads the same `aList` field to launch `FarmShowActivity`. A pop-up menu toggled
 * by `ib_other` offers three shortcuts into `MainActivity`.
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

import com.dorlarix.wtd.adapter.FarmListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Shop;
import com.dorlarix.wtd.entity.ShopData;
import com.dorlarix.wtd.entity.ShopResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FarmListActivity extends Activity implements View.OnClickListener {

	/**
	 * Replaced by the server's list in `handleMessage`; the item click listener indexes this
	 * field, so it must stay the same list that was handed to the adapter.
	 */
	private ArrayList<Shop> aList = new ArrayList<Shop>();
	private ImageButton ib_back,ib_other;
	private LinearLayout ll_menu,ll01,ll02,ll03;
	private ListView list;
	// 列表适配器
	private FarmListAdapter mAdapter = null;

	private Dialog progressDialog = null;
	private String guest_id = "";
	/**
	 * Request parameters; the same map instance is handed to `MyThread` and read on the background
	 * thread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyHandler myhandler=null;
	private TextView top_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farm_goods_list);
		inits();
	}

	/**
	 * 初始化
	 */
	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		// The handler must exist before the request thread starts, because `MyThread` posts its
		// result to it; creating it here on the main thread makes `handleMessage` run on the UI
		// thread.
		myhandler=new MyHandler(FarmListActivity.this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		list=(ListView) findViewById(R.id.list);
		top_title.setText("优质农场");
		ll_menu=(LinearLayout) findViewById(R.id.ll_menu);
		ll01=(LinearLayout) findViewById(R.id.ll01);
		ll02=(LinearLayout) findViewById(R.id.ll02);
		ll03=(LinearLayout) findViewById(R.id.ll03);
		ib_other = (ImageButton)findViewById(R.id.ib_other);
		ll_menu.setVisibility(View.GONE);
		ll_menu.setOnClickListener(this);
		ib_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
		ib_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FarmListActivity.this.finish();
			}
		});
		// When offline only a toast is shown: no request is sent, the list stays empty and
		// `progressDialog` stays null.
		if (!ToolUtils.isNetworkConnected(FarmListActivity.this)) {
			Toast.makeText(FarmListActivity.this, "亲，您的手机网络不太顺畅喔！",
					Toast.LENGTH_SHORT).show();
		} else {

			progressDialog = ToolUtils.createLoadingDialog(FarmListActivity.this,
					"加载中...");
			progressDialog.show();
			// The signed string joins action, timestamp and shop_id in this order, and the same
			// timestamp goes into the map so the two agree. Example: time 1000 and shop_id 7 sign
			// "action=shopRelaList&timestamp=1000&shop_id=7".
			long time = System.currentTimeMillis();
			String str = "action=shopRelaList&timestamp=" + time
					+ "&shop_id=" + ApplicationManager.getInstance().getShop_id();
			Log.i("农场", "" + str);
			String sign = Util.MD5(str);
			map.put("action", "shopRelaList");
			map.put("sign", sign);
			map.put("timestamp",time+"");
			map.put("shop_id", ApplicationManager.getInstance().getShop_id()+"");
			// The code 1 becomes `msg.what` and selects the `case 1` branch in `handleMessage`.
			Thread thread = new Thread(new MyThread(Constant.URL
					+ "?action=shopRelaList", map, 1, myhandler));
			thread.start();
		}
	}

	public class MyHandler extends Handler {

		/**
		 * The weak reference lets the activity be collected while a response is still pending.
		 */
		WeakReference<FarmListActivity> mActivity;

		MyHandler(FarmListActivity activity) {
			mActivity = new WeakReference<FarmListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FarmListActivity theActivity = mActivity.get();

			try {
				// The dialog is closed first, so it disappears whatever the outcome of parsing.
				if (theActivity.progressDialog != null) {
					if (theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.dismiss();
					}
				}

				if (!msg.obj.toString().equals("")) {

					// 前三位是状态码，其后为响应内容
					String s = msg.obj.toString();
					// Example: "200{\"code\":\"200\",...}" gives sHead "200" and leaves the JSON
					// text in s.
					String sHead = s.substring(0, 3);
					s = s.substring(3);
					Log.i("shop", s);
					if ("200".equals(sHead)) {

						Gson gson = new Gson();

						switch (msg.what) {

						case 1:

							ShopResp responseObj = gson.fromJson(s,
									ShopResp.class);
							// Success needs both the three-character prefix and the JSON `code`
							// field to be "200"; otherwise the server's `msg` is shown.
							if ("200".equals(responseObj.getCode())) {
								ShopData data = responseObj.getData();
								aList = data.getShop_rela_list();
								Log.i("shop size", aList.size()+"");
								// A new adapter is built for each response rather than updating an
								// existing one.
								mAdapter=new FarmListAdapter(FarmListActivity.this, aList);
								list.setAdapter(mAdapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View view,
											int position, long arg3) {
										Intent intent=new Intent();
										Bundle bundle=new Bundle();
										// `FarmShowActivity` reads "name" as its title and
										// "content" as the rela_shop_id it requests; a from value
										// of 8 would switch it to landscape, 2 does not.
										bundle.putInt("from", 2);
										bundle.putString("name", ""+aList.get(position).getRela_shop_name());
										bundle.putString("content", ""+aList.get(position).getRela_shop_id());
										intent.putExtras(bundle);
										intent.setClass(FarmListActivity.this, FarmShowActivity.class);
										startActivity(intent);
									}
								});
							} else {
								Toast.makeText(theActivity,
										responseObj.getMsg() + "",
										Toast.LENGTH_SHORT).show();
							}

							break;

						default:
							break;
						}

					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				// Any exception while handling the response is logged, and the toast is shown only
				// if the activity is still alive and not finishing.
				Log.e("农场", "handleMessage", e);
				if (theActivity != null && !theActivity.isFinishing()) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Views are told apart by identity; `ib_other` toggles the menu between GONE and VISIBLE,
		// and tapping the menu itself hides it.
		if(v==ib_other){
			if(ll_menu.getVisibility()==View.GONE){
				ll_menu.setVisibility(View.VISIBLE);
			}else if(ll_menu.getVisibility()==View.VISIBLE){
				ll_menu.setVisibility(View.GONE);
			}
		}else if(v==ll_menu){
			ll_menu.setVisibility(View.GONE);
		}else if(v==ll01){
			Intent intent=new Intent();
			intent.setClass(FarmListActivity.this, MainActivity.class);
			startActivity(intent);
		}else if(v==ll02){
			// The static flag is set before `MainActivity` starts; `ll01` leaves it at whatever
			// value it already holds.
			Constant.IN_LOGIN_ACTIVITY=2;
			Intent intent=new Intent();
			intent.setClass(FarmListActivity.this, MainActivity.class);
			startActivity(intent);
		}else if(v==ll03){
			Constant.IN_LOGIN_ACTIVITY=3;
			Intent intent=new Intent();
			intent.setClass(FarmListActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Runs one blocking HTTP call off the main thread and reports the result through the handler.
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
			// Taken from the message pool; `what` carries the request code back to the handler.
			Message msg = Message.obtain();

			msg.what = code;

			try {
				HttpUtil httputil = new HttpUtil();
				String s = httputil.getContent(url, map);
				msg.obj = s;
			} catch (Exception e) {
				Log.e("农场", "getContent", e);
			} finally {
				// Sent in `finally`, so the handler is always called; when `getContent` throws,
				// `msg.obj` is left unset.
				handler.sendMessage(msg);
			}
		}
	}

}
