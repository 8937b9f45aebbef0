/*
 * Shows one product's detail page and lets the user buy it, add it to the cart or share it.
 * onResume sends a signed getGoodsInfo request on a MyThread worker, and MyHandler receives the
 * reply as message code 1. The handler parses it with Gson and fills in the prices, the image
 * carousel, the comment list and a grid of related goods; tapping a related item reloads this same
 * screen for that goods id. The add-to-cart button sends a second signed request that returns as
 * code 2, and buy-now passes the id, quantity and price to order confirmation. Users without the
 * saved "auto" login flag are sent to LoginActivity instead. A popup offers sharing to WeChat
 * friends or moments, or through a separate Weibo activity.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.GroupGridAdapter;
import com.dorlarix.wtd.adapter.RemarkOrdersSubListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.common.RollViewPager;
import com.dorlarix.wtd.entity.Address;
import com.dorlarix.wtd.entity.Comment;
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.entity.Goods;
import com.dorlarix.wtd.entity.GoodsDetailResp;
import com.dorlarix.wtd.entity.GoodsGroup;
import com.dorlarix.wtd.entity.Goods_Imgs;
import com.dorlarix.wtd.entity.Img;
import com.dorlarix.wtd.entity.ListGoods;
import com.dorlarix.wtd.util.FileLog;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.MyListView;
import com.dorlarix.wtd.view.MyScrollGridView;
import com.dorlarix.wtd.view.RoundImageView;
import com.dorlarix.wtd.weiboapi.AccessTokenKeeper;
import com.dorlarix.wtd.wxapi.WXShareUrlThread;
import com.dorlarix.wtd.wxapi.WXUtil;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class GoodsDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Image carousel for the product; initData gives it the full image URLs and the dot
	 * indicators, then starts it rolling.
	 */
	private RollViewPager rollViewPager2;

	private ImageButton ib_back, ib_incart, ib_share;
	private ImageButton ib_dec, ib_add;
	private RelativeLayout rl01, rl02, rl03;
	private Button btn_addincart, btn_buy_now;

	private LinearLayout ll_dots;//图片轮播区域
	/**
	 * One indicator view per carousel image. It is rebuilt on every successful load, and the first
	 * dot starts focused.
	 */
	private ArrayList<View> dots;

	private TextView tv_now_price, tv_ever_price, tv_sale_numb,
			tv_remain_numb, title;
	private TextView tv_info002;
	private ImageView iv_goods_empty;
	/**
	 * The quantity field is what the plus, minus, cart and buy-now handlers read; each of them
	 * parses it again into buy_numb before using it.
	 */
	private EditText tv_buy_numb;
	private ImageButton ib_func01, ib_func02, ib_func03;
	private MyListView list;

	/**
	 * ll_info holds the related-goods grid. It stays hidden until a response carries a non-empty
	 * goods group.
	 */
	private LinearLayout ll_info, ll_service, ll_home,ll_comment;
	private View line_below_info, v_line;
	private MyScrollGridView grid;


	/**
	 * WeChat API handle, created and registered in inits; the two WeChat share buttons check it
	 * before sharing.
	 */
	private IWXAPI api;

	// 分享弹出框
	private View popupViewGoodsList = null;
	/**
	 * Share popup, built once in initPopupWindow. Its buttons send their clicks to this activity's
	 * onClick.
	 */
	private PopupWindow popupWindowGoodsList = null;
	private Button buttonPopCancel = null;
	private Button buttonPopShareSina = null;
	private Button buttonPopShareQQ = null;
	private Button buttonPopShareFriends = null;

	/**
	 * Full image URLs made by prefixing Constant.img_url to each image path. initData clears the
	 * list and refills it on every load.
	 */
	private ArrayList<String> uriList = new ArrayList<String>();

	/**
	 * Cached purchase quantity. It starts at 1, which is shown in the field, and is overwritten
	 * from the field before every use.
	 */
	private int buy_numb = 1;
	/**
	 * Set from the response's goods_number when the goods info loads.
	 */
	private int max_numb = 0;// 最大购买数量

	private boolean isNullAdd = true;// 默认加入true

	private ArrayList<Address> aList = new ArrayList<Address>();

	private ArrayList<ListGoods> goodsList = new ArrayList<ListGoods>();
	/**
	 * Taken from the "link_param" extra at start. It is replaced when a related item is tapped, so
	 * later reloads, cart requests and buy-now use the new id.
	 */
	private String goods_id = "";
	/**
	 * Parameter map for getGoodsInfo, reused across requests; entries are only ever overwritten,
	 * never removed. Callers copy it into a new HashMap before handing it to a worker thread, so
	 * later puts on the UI thread don't touch a request in flight.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Created in inits before onResume can send a request. Every MyThread posts its result here.
	 */
	private MyHandler myhandler = null;

	/**
	 * Parsed goods record, null until the first successful response. Share and buy-now check it
	 * before reading prices, names or images.
	 */
	private Goods data = null;

	private ArrayList<Goods_Imgs> goods_imgsList = new ArrayList<Goods_Imgs>();

	private String guest_id = "";
	/**
	 * Parameter map for cartManager. It is passed to the worker thread directly, not copied.
	 */
	private HashMap<String, String> map01 = new HashMap<String, String>();

	private String goods_name = "";
	/**
	 * Shown before each getGoodsInfo request; MyHandler dismisses it when any message arrives.
	 */
	private Dialog progressDialog = null;
	/**
	 * Related goods from the latest response; the grid's click listener looks up the tapped
	 * position in this list.
	 */
	private ArrayList<GoodsGroup> group = new ArrayList<GoodsGroup>();
	private GroupGridAdapter gAdapter = null;
	private ArrayList<Comment> cList = new ArrayList<Comment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inits must run before onResume so that goods_id and myhandler are set when the first
		// request is built.
		setContentView(R.layout.activity_goods_detail);
		inits();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs each time the screen returns to the foreground, so the goods info is
		// fetched again each time, for example after coming back from LoginActivity.
		if (ToolUtils.isNetworkConnected(GoodsDetailActivity.this)) {
			SharedPreferences sp = ApplicationManager.getInstance().getSp();
			// With the saved "auto" flag, the stored guest_id, mobile and token are copied into
			// ApplicationManager, and guest_id joins both the signed string and the request.
			boolean auto = sp.getBoolean("auto", false);
			if (auto) {
				guest_id = sp.getString("guest_id", "");
				String mobile = sp.getString("mobile", "");
				String token = sp.getString("token", "");
				ApplicationManager.getInstance().setMobile(mobile);
				ApplicationManager.getInstance().setGuest_id(guest_id);
				ApplicationManager.getInstance().setToken(token);

				progressDialog = ToolUtils
						.createLoadingDialog(GoodsDetailActivity.this, "加载中...");
				progressDialog.show();
				// Timestamp in seconds here, while the cart and related-item requests use
				// milliseconds. Example: the signed string is
				// "action=getGoodsInfo&goods_id=12&timestamp=T&guest_id=G", and its MD5 becomes
				// "sign".
				long time = System.currentTimeMillis() / 1000;
				String dataString = "action=getGoodsInfo&goods_id=" + goods_id
						+ "&timestamp=" + time + "&guest_id=" + guest_id;
				String sign = Util.MD5(dataString);
				map.put("action", "getGoodsInfo");
				map.put("sign", sign);
				map.put("timestamp", time + "");
				// token is sent empty and is not part of the signed string.
				map.put("token", "");
				map.put("goods_id", goods_id);
				map.put("guest_id", guest_id);
				// Code 1 sends the reply to the goods-detail branch of MyHandler. The copied map
				// keeps later changes to map out of this request.
				Thread thread = new Thread(new MyThread(Constant.URL,
						new HashMap<String, String>(map), 1, myhandler));
				thread.start();

			} else {
				progressDialog = ToolUtils
						.createLoadingDialog(GoodsDetailActivity.this, "加载中...");
				progressDialog.show();
				// Without a saved login, only action, goods_id and timestamp are signed. Any
				// guest_id entry put by an earlier auto load stays in map and is sent as well.
				long time = System.currentTimeMillis() / 1000;
				String dataString = "action=getGoodsInfo&goods_id=" + goods_id
						+ "&timestamp=" + time;
				String sign = Util.MD5(dataString);
				map.put("action", "getGoodsInfo");
				map.put("sign", sign);
				map.put("timestamp", time + "");
				map.put("token", "");
				map.put("goods_id", goods_id);
				Thread thread = new Thread(new MyThread(Constant.URL,
						new HashMap<String, String>(map), 1, myhandler));
				thread.start();

			}

		} else {
			// With no network, no dialog is shown and no request is sent, so the page keeps its
			// layout defaults.
			Toast.makeText(GoodsDetailActivity.this, "亲，您的手机网络不太顺畅喔！",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void inits() {
		api = WXAPIFactory.createWXAPI(getApplicationContext(),
				"YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
		ApplicationManager.getInstance().addActivity(this);

		myhandler = new MyHandler(this);

		Bundle b = new Bundle();
		// The starting Intent must carry extras holding "link_param"; getExtras() returns null for
		// an Intent with no extras.
		goods_id = getIntent().getExtras().getString("link_param");
		title = (TextView) findViewById(R.id.title);

		rollViewPager2 = (RollViewPager) findViewById(R.id.viewpager);
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_incart = (ImageButton) findViewById(R.id.ib_incart);
		ib_share = (ImageButton) findViewById(R.id.ib_share);
		ib_dec = (ImageButton) findViewById(R.id.ib_down);
		ib_add = (ImageButton) findViewById(R.id.ib_up);
		rl01 = (RelativeLayout) findViewById(R.id.rl01);
		rl02 = (RelativeLayout) findViewById(R.id.rl02);
		rl03 = (RelativeLayout) findViewById(R.id.rl03);
		ib_func03 = (ImageButton) findViewById(R.id.ib_func03);

		btn_addincart = (Button) findViewById(R.id.btn_addin_cart);
		btn_buy_now = (Button) findViewById(R.id.btn_buy_now);

		tv_now_price = (TextView) findViewById(R.id.tv_now_price);
		tv_ever_price = (TextView) findViewById(R.id.tv_ever_price);
		tv_sale_numb = (TextView) findViewById(R.id.tv_sale_numb);
		tv_buy_numb = (EditText) findViewById(R.id.tv_buy_numb);

		tv_remain_numb = (TextView) findViewById(R.id.tv_remain_numb);

		// The field starts at 1, matching buy_numb.
		tv_buy_numb.setText(buy_numb + "");// 默认购买数量为1
		// Strikes through the market price, which is shown as the former price.
		tv_ever_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_info002 = (TextView) findViewById(R.id.tv_info002);
		iv_goods_empty = (ImageView) findViewById(R.id.iv_goods_empty);
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
		line_below_info = findViewById(R.id.line_belowe_info);
		

		// All three callbacks are empty, so typing changes nothing until a button reads the field.
		tv_buy_numb.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ll_info = (LinearLayout) findViewById(R.id.ll_info);
		// The related-goods section and its divider start hidden; MyHandler shows them when the
		// group list is not empty.
		ll_info.setVisibility(View.GONE);
		line_below_info.setVisibility(View.GONE);
		grid = (MyScrollGridView) findViewById(R.id.grid);
		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		list = (MyListView) findViewById(R.id.list);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		v_line = findViewById(R.id.v_line);
		v_line.setVisibility(View.GONE);
		

		// Every clickable view below is handled by this activity's single onClick, which tells
		// them apart by identity.
		ll_service.setOnClickListener(this);
		ll_home.setOnClickListener(this);
		ll_comment.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		ib_incart.setOnClickListener(this);
		ib_share.setOnClickListener(this);
		ib_dec.setOnClickListener(this);
		ib_add.setOnClickListener(this);
		rl01.setOnClickListener(this);
		rl02.setOnClickListener(this);
		rl03.setOnClickListener(this);
		ib_func03.setOnClickListener(this);

		btn_addincart.setOnClickListener(this);
		btn_buy_now.setOnClickListener(this);

		ToolUtils.ImagePressEffect(ib_back);
		ToolUtils.ImagePressEffect(ib_incart);
		ToolUtils.ImagePressEffect(ib_share);
		ToolUtils.ImagePressEffect(ib_dec);
		ToolUtils.ImagePressEffect(ib_add);
		ToolUtils.ImagePressEffect(rl03);
		ToolUtils.ImagePressEffect(ib_func03);
		ToolUtils.ImagePressEffect(btn_addincart);
		ToolUtils.ImagePressEffect(btn_buy_now);
		// Builds the share popup once; the share button only shows it.
		initPopupWindow();
	}

	/**
	 * Runs on each successful goods load. An empty list removes the old dots and leaves the pager
	 * untouched. Example: three images give three 5dp dots with 2dp side margins and three URLs,
	 * and the first dot gets the focus drawable.
	 */
	private void initData(ArrayList<Goods_Imgs> imgList) {
		ll_dots.removeAllViews();
		if (imgList.size() != 0) {
			dots = new ArrayList<View>();
			uriList.clear();
			for (int i = 0; i < imgList.size(); i++) {
				uriList.add(Constant.img_url + imgList.get(i).getGoods_img());
				Log.i("goods_dtl", Constant.img_url
						+ imgList.get(i).getGoods_img());
				
				View view = new View(GoodsDetailActivity.this);
				LayoutParams lp = new LayoutParams(
						ToolUtils.Dp2Px(GoodsDetailActivity.this, 5),
						ToolUtils.Dp2Px(GoodsDetailActivity.this, 5));
				lp.setMargins(ToolUtils.Dp2Px(GoodsDetailActivity.this, 2),
						0, ToolUtils.Dp2Px(GoodsDetailActivity.this, 2), 0);
				view.setLayoutParams(lp);
				view.setBackgroundResource(R.drawable.dot_normal);
				ll_dots.addView(view);
				dots.add(view);
			}
			// The list is non-empty here, so index 0 exists.
			dots.get(0).setBackgroundResource(R.drawable.dot_focus);
			rollViewPager2.setUriList(uriList);
			// When the pager already reports an adapter, its flag is cleared before the new dots
			// are set and rolling starts again.
			if (rollViewPager2.hasSetAdapter()) {
				rollViewPager2.setHasSetAdapter(false);
			}
			rollViewPager2.setDot(dots, R.drawable.dot_focus,
					R.drawable.dot_normal);
			rollViewPager2.startRoll();
		}
	}

	/**
	 * Dispatches on the clicked view. The share-popup buttons and the service, home and comment
	 * rows all arrive here too.
	 */
	@Override
	public void onClick(View v) {
		if (v == ib_back) { // 退出
			finish();
		} else if (v == ib_incart) { // 查看购物车
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("from", 0);
			i.putExtras(b);
			i.setClass(this, GoodsCartTwoActivity.class);
			startActivity(i);
		} else if (v == ib_share) { // 分享
			// Until goods data has loaded, the share button does nothing, so the popup's share
			// handlers can rely on data being non-null.
			if (data != null)
				popupWindowGoodsList.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		} else if (v == ib_dec) { // 减
			// An empty quantity field shows a toast and leaves buy_numb as it was.
			if (tv_buy_numb.getText().toString() == null
					|| "".equals(tv_buy_numb.getText().toString())) {
				Toast.makeText(GoodsDetailActivity.this, "购买数量不能为空，请填写!",
						Toast.LENGTH_SHORT).show();
			} else {
				buy_numb = Integer.valueOf((tv_buy_numb.getText().toString()));
				// The minus button stops at 1: with 1 in the field, nothing changes.
				if (buy_numb > 1) {
					buy_numb--;
					tv_buy_numb.setText("" + buy_numb);
				}
			}
		} else if (v == ib_add) { // 加
			if (tv_buy_numb.getText().toString() == null
					|| "".equals(tv_buy_numb.getText().toString())) {
				Toast.makeText(GoodsDetailActivity.this, "购买数量不能为空，请填写!",
						Toast.LENGTH_SHORT).show();
			} else {
				buy_numb = Integer.valueOf((tv_buy_numb.getText().toString()));
				// The plus button has no upper bound; the purchase limit is only checked when
				// adding to the cart or buying.
				buy_numb++;
				tv_buy_numb.setText("" + buy_numb);
			}
		} else if (v == rl01) {// 图文详情
			// Opens the graphic-detail web page with an empty "web" value; the page is identified
			// only by goods_id.
			Intent i = new Intent(this, GoodsDetailWeb.class);
			Bundle b = new Bundle();
			b.putString("web", "");
			b.putString("name", "图文详情");
			b.putString("goods_id", goods_id + "");
			i.putExtras(b);
			startActivity(i);
		} else if (v == rl02) {// 评价信息
			Intent i = new Intent(this, RemarkInfoListActivity.class);
			Bundle b = new Bundle();
			b.putString("goods_id", goods_id + "");
			i.putExtras(b);
			startActivity(i);
		} else if (v == ll_comment){
			Intent i = new Intent(this, RemarkInfoListActivity.class);
			Bundle b = new Bundle();
			b.putString("goods_id", goods_id + "");
			i.putExtras(b);
			startActivity(i);
		} else if (v == rl03) {// 产品详情

		} else if (v == ib_func01) {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ ApplicationManager.getInstance().getService_mobile()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else if (v == ib_func02) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ib_func03) {
			// Shows a toast only; no request is sent.
			Toast.makeText(this, "收藏成功!", Toast.LENGTH_SHORT).show();
		} else if (v == btn_addincart) {
			// Adding to the cart needs the network; buy-now does not check it.
			if (!ToolUtils.isNetworkConnected(GoodsDetailActivity.this)) {
				Toast.makeText(GoodsDetailActivity.this, "亲，您的手机网络不太顺畅喔！",
						Toast.LENGTH_SHORT).show();
			} else {
				SharedPreferences sp = ApplicationManager.getInstance().getSp();
				boolean auto = sp.getBoolean("auto", false);
				if (tv_buy_numb.getText().toString() == null
						|| "".equals(tv_buy_numb.getText().toString())) {
					Toast.makeText(GoodsDetailActivity.this, "购买数量不能为空，请填写!",
							Toast.LENGTH_SHORT).show();
				} else {
					buy_numb = Integer
							.valueOf((tv_buy_numb.getText().toString()));
					// Checks run in this order: empty field, zero, purchase limit, then login. A
					// limit of 0 means no limit. Example: with limit 3, a quantity of 5 is
					// refused; with limit 0, a quantity of 50 passes.
					if (buy_numb == 0)
						Toast.makeText(GoodsDetailActivity.this,
								"购买数量不能为0，请重新确认!", Toast.LENGTH_SHORT).show();
					else if (limit_numb != 0 && buy_numb > limit_numb)
						Toast.makeText(GoodsDetailActivity.this,
								"该商品每名用户限购数量为" + limit_numb + "份，请重新确认!",
								Toast.LENGTH_SHORT).show();
					else if (auto) {
						// Reloads the saved credentials into ApplicationManager before signing, so
						// the signed token matches the one sent.
						guest_id = sp.getString("guest_id", "");
						String mobile = sp.getString("mobile", "");
						String token = sp.getString("token", "");
						ApplicationManager.getInstance().setMobile(mobile);
						ApplicationManager.getInstance().setGuest_id(guest_id);
						ApplicationManager.getInstance().setToken(token);
						// 加入购物车
						long time = System.currentTimeMillis();
						// control=1 goes with cartManager in this request. The signed string
						// includes the token and shop_id, in the same order each time, and the
						// timestamp is in milliseconds.
						String dataString = "action=cartManager"
								+ "&guest_id="
								+ guest_id
								+ "&token="
								+ ApplicationManager.getInstance().getToken()
								+"&timestamp="
								+time
								+"&shop_id="
								+ ApplicationManager.getInstance()
										.getShop_id() + "&control="
								+ 1 + "&goods_id=" + goods_id+"&goods_number="
								+buy_numb;
						Log.i("添加购物车--------", "goods_id=" + goods_id
								+ "&goods_number=" + buy_numb);
						String sign = Util .MD5(dataString);
						map01.put("action", "cartManager");
						map01.put("sign", sign);
						map01.put("timestamp", time+"");
						map01.put("token", ApplicationManager.getInstance().getToken()+"");
						map01.put("guest_id", guest_id);
						map01.put(	"shop_id",ApplicationManager.getInstance().getShop_id() + "");
						map01.put("control", 1 + "");
						map01.put( "goods_id", goods_id);
						map01.put("goods_number",	buy_numb + "");
						// "?action=cartManager" is appended to the URL here. Code 2 sends the
						// reply to the cart branch of MyHandler.
						new Thread(new MyThread(Constant.URL
								+ "?action=cartManager", map01, 2, myhandler))
								.start();
						
					} else {
						// Without a saved login nothing is added. Constant.FROM_BUY_NOW_ACTIVITY
						// is set to 8 and LoginActivity opens; onResume fetches the goods again on
						// return.
						Constant.FROM_BUY_NOW_ACTIVITY = 8;
						Intent intent = new Intent();
						intent.setClass(GoodsDetailActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
			}
			
		} else if (v == btn_buy_now) {
			// Buy-now checks in this order: empty field, zero, purchase limit, data still null,
			// then login.
			SharedPreferences sp = ApplicationManager.getInstance().getSp();
			boolean auto = sp.getBoolean("auto", false);
			if (tv_buy_numb.getText().toString() == null
					|| "".equals(tv_buy_numb.getText().toString())) {
				Toast.makeText(GoodsDetailActivity.this, "购买数量不能为空，请填写!",
						Toast.LENGTH_SHORT).show();
			} else {
				buy_numb = Integer.valueOf((tv_buy_numb.getText().toString()));
				if (buy_numb == 0)
					Toast.makeText(GoodsDetailActivity.this,
							"购买数量不能为0，请重新确认!", Toast.LENGTH_SHORT).show();
				else if (limit_numb != 0 && buy_numb > limit_numb)
					Toast.makeText(GoodsDetailActivity.this,
							"该商品每名用户限购数量为" +limit_numb + "份，请重新确认!",
							Toast.LENGTH_SHORT).show();
				else if (data == null)
					Toast.makeText(GoodsDetailActivity.this,
							"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				else if (auto) {
					guest_id = sp.getString("guest_id", "");
					String mobile = sp.getString("mobile", "");
					String token = sp.getString("token", "");
					ApplicationManager.getInstance().setMobile(mobile);
					ApplicationManager.getInstance().setGuest_id(guest_id);
					ApplicationManager.getInstance().setToken(token);
					// 跳转
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("from", 0);
					// goods_list is "id:qty;" and goods_list02 adds the shop price. Example: goods
					// 12, quantity 2, price 9.5 gives "12:2;" and "12:2:9.5;". goods_from is 2.
					b.putString("goods_list", goods_id + ":" + buy_numb + ";");
					b.putString("goods_list02", goods_id + ":" + buy_numb + ":"
							+ data.getShop_price() + ";");
					b.putInt("goods_from", 2);
					intent.putExtras(b);
					intent.setClass(GoodsDetailActivity.this,
							ConfirmOrdersActivity.class);
					startActivity(intent);
				} else {
					Constant.FROM_BUY_NOW_ACTIVITY = 8;
					Intent intent = new Intent();
					intent.setClass(GoodsDetailActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}

			}
		} else if (buttonPopShareQQ == v) {
			// If WeChat is not installed or not supported, nothing happens and the popup stays
			// open.
			if (WXUtil.isWXAppInstalledAndSupported(getBaseContext(), api)) {
				String shareTitle = data.getGoods_name() + "";
				// The WeChat link is built from the goods id, while the Weibo branch below uses
				// getGoods_url.
				String shareUrl = Constant.GOODS_URL + data.getGoods_id();
				String shareGoodsName = "微土地  从田间到餐桌，从都市到田野";
				String shareImg = Constant.PIC_MIN_URL + data.getGoods_img();
				Log.i("-----------分享给微信好友", Constant.PIC_MIN_URL
						+ data.getGoods_img());
				// The share runs in a WXShareUrlThread on its own thread. Its last argument is
				// false here and true in the moments branch below.
				new Thread(new WXShareUrlThread(api, shareUrl, shareTitle,
						shareGoodsName, shareImg, false)).start();
				if (popupWindowGoodsList.isShowing()) {
					popupWindowGoodsList.dismiss();
				}
			}

		} else if (buttonPopShareFriends == v) {
			if (WXUtil.isWXAppInstalledAndSupported(getBaseContext(), api)) {
				String shareTitle = data.getGoods_name() + "";
				String shareUrl = Constant.GOODS_URL + data.getGoods_id();
				String shareGoodsName = "微土地  从田间到餐桌，从都市到田野";
				String shareImg = Constant.PIC_MIN_URL + data.getGoods_img();
				Log.i("-----------分享到朋友圈", Constant.PIC_MIN_URL
						+ data.getGoods_img());
				new Thread(new WXShareUrlThread(api, shareUrl, shareTitle,
						shareGoodsName, shareImg, true)).start();
				if (popupWindowGoodsList.isShowing()) {
					popupWindowGoodsList.dismiss();
				}
			}
		} else if (buttonPopShareSina == v) {// 分享微博
				// This branch does not check for an installed client. It hands the title, text,
				// link and image URL to activity_weibo and closes the popup.
				String shareTitle = data.getGoods_name() + "";
				String shareUrl = Constant.GOODS_URL + data.getGoods_url();
				String shareGoodsName = "微土地  从田间到餐桌，从都市到田野";
				String shareImg = Constant.PIC_MIN_URL + data.getGoods_img();
				Intent intent = new Intent(this, activity_weibo.class);
				intent.putExtra("title", shareTitle);
				intent.putExtra("desc", shareGoodsName);
				intent.putExtra("weburl", shareUrl);
				intent.putExtra("imgurl", shareImg);
				startActivity(intent);
				if (popupWindowGoodsList.isShowing()) {
					popupWindowGoodsList.dismiss();
				}
		} else if (buttonPopCancel == v) {
			popupWindowGoodsList.dismiss();
		} else if (v == ll_service){// 客服服务
			// Asks before calling, because ACTION_CALL places the call at once instead of opening
			// the dialer.
			AlertDialog.Builder builder = new AlertDialog.Builder(GoodsDetailActivity.this); 
			builder.setMessage("温馨提醒，是否要拨打电话"+ ApplicationManager.getInstance().getService_mobile());
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() { 
			    @Override 
			public void onClick(DialogInterface dialog, int which) { 
					      Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ ApplicationManager.getInstance().getService_mobile()));  
					      
						 startActivity(intent); 
						 dialog.dismiss(); 
			    } 
			}); 
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() { 
				    @Override 
				public void onClick(DialogInterface dialog, int which) { 
					dialog.dismiss(); 
				} 
			}); 
			builder.create().show();
			
		} else if (v == ll_home){// 去首页
			// Finishes this screen, opens MainActivity and switches it to tab 0;
			// MainActivity.getInstance() must return a live instance.
			finish();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			MainActivity.getInstance().setCurrentTab(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, outside any view that consumes them, close the share
		// popup.
		if (popupWindowGoodsList != null && popupWindowGoodsList.isShowing()) {
			popupWindowGoodsList.dismiss();
		}
		return super.onTouchEvent(event);
	}

	private void initPopupWindow() {
		popupViewGoodsList = getLayoutInflater().inflate(
				R.layout.popupwindow_list, null);
		// The popup fills the screen and takes focus. A background drawable, even one wrapping a
		// null bitmap, is what lets a PopupWindow close on outside touches on older platform
		// versions.
		popupWindowGoodsList = new PopupWindow(popupViewGoodsList,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		popupWindowGoodsList.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		popupWindowGoodsList.setTouchable(true);
		popupWindowGoodsList.setOutsideTouchable(true);
		buttonPopCancel = (Button) popupViewGoodsList
				.findViewById(R.id.ButtonCancel);
		buttonPopShareQQ = (Button) popupViewGoodsList
				.findViewById(R.id.ButtonShareQQ);
		buttonPopShareSina = (Button) popupViewGoodsList
				.findViewById(R.id.ButtonShareSina);
		buttonPopShareFriends = (Button) popupViewGoodsList
				.findViewById(R.id.ButtonShareFriends);
		RelativeLayout rl_layout = (RelativeLayout) popupViewGoodsList
				.findViewById(R.id.layout);
		buttonPopShareQQ.setOnClickListener(this);
		buttonPopShareSina.setOnClickListener(this);
		buttonPopShareFriends.setOnClickListener(this);
		buttonPopCancel.setOnClickListener(this);
		ToolUtils.ImagePressEffect(buttonPopCancel);
		ToolUtils.ImagePressEffect(buttonPopShareFriends);
		ToolUtils.ImagePressEffect(buttonPopShareSina);
		ToolUtils.ImagePressEffect(buttonPopShareQQ);
		// Tapping the popup's backdrop layout closes it.
		rl_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindowGoodsList.dismiss();
			}
		});
	}

	// 微博

	/** 微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	/** 微博 Web 授权类，提供登陆等功能 */
	private WeiboAuth mWeiboAuth;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	/** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能 */
	private Oauth2AccessToken mAccessToken;

	/**
	 * Reads the stored Weibo token. An invalid session starts SSO authorization, whose result
	 * comes back through onActivityResult to AuthListener. A valid session sends a text message
	 * straight away.
	 */
	private void initWeibo() {
		// 创建微博实例
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://203.0.113.10/app/download.jsp",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		// SSO 授权, ALL IN ONE
		// 如果手机安装了微博客户端则使用客户端授权,没有则进行网页授权
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// isSessionValid is false when the stored token is empty or expired, and that starts
		// authorization.
		if (!mAccessToken.isSessionValid()) {
			mSsoHandler = new SsoHandler(this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
		} else {
			// 未安装微博客户端时注册下载取消回调
			if (!mWeiboShareAPI.isWeiboAppInstalled()) {
				// When the Weibo client is missing, a download-cancel listener is registered so
				// cancelling the download shows a toast.
				mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
					
					@Override
					public void onCancel() {
						Toast.makeText(GoodsDetailActivity.this, "下载已取消",
								Toast.LENGTH_SHORT).show();
						
					}
				});				

			}
			sendMultiMessage("分享我的店铺", "示例店主",
					"http://h.hiphotos.baidu.com/album/w%3D2048/sign=730e7fdf95eef01f4d141fc5d4c69825/94cad1c8a786c917b8bf9482c83d70cf3ac757c9.jpg");
		}
	}

	/**
	 * 微博认证授权回调类
	 */
	class AuthListener implements WeiboAuthListener {

		/**
		 * Parses the token from the bundle. A valid one is saved through AccessTokenKeeper, so the
		 * next initWeibo skips authorization. Otherwise the returned "code", if present, is added
		 * to the failure toast.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 1. 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 2. 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(GoodsDetailActivity.this,
						mAccessToken);
				Toast.makeText(GoodsDetailActivity.this, "微博注册成功",
						Toast.LENGTH_SHORT).show();
			} else {
				String code = values.getString("code");
				String message = "failed";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(GoodsDetailActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(GoodsDetailActivity.this, "微博取消注册",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(GoodsDetailActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * SSO authorization returns as an activity result. It has to be passed to the SsoHandler, or
	 * AuthListener is never called. This only happens after initWeibo has created the handler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 发送一条文本消息
	 * 
	 * @param title
	 *            消息标题
	 * @param desc
	 *            消息描述
	 * @param url
	 *            链接
	 */
	private void sendMultiMessage(String title, String desc, String url) {
		// 1. 初始化微博的分享消息
		String text = title + "\n" + desc + "\n" + url;
		// The message carries only a text object, made of title, description and URL joined by
		// newlines. The transaction string is the current time in milliseconds, so each request
		// gets its own id.
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = getTextObj(text);

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj(String text) {
		// Wraps plain text in a Weibo TextObject for sendMultiMessage.
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */

	private ImageObject getImageObj(String url) {
		ImageObject imageObject = new ImageObject();
		Bitmap bmp = null;
		try {
			// Downloads the image on the calling thread. Any failure, including the exception the
			// platform throws for network access on the main thread, is caught, and the launcher
			// icon becomes the thumbnail.
			bmp = BitmapFactory.decodeStream(new URL(url).openStream());
		} catch (Exception e) {
			FileLog.e("", e.toString());
			e.printStackTrace();
		}
		if (bmp != null) {
			imageObject.setThumbImage(bmp);
		} else {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.ic_launcher);
			imageObject.setThumbImage(bitmapDrawable.getBitmap());
		}
		return imageObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj(String title, String desc,
			String imgUrl, String url, String defaultText) {
		// Each web-page object gets a fresh GUID. The thumbnail is downloaded in the same way as
		// getImageObj, with the launcher icon as fallback.
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = desc;

		// 设置缩略图，下载失败时使用应用图标
		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeStream(new URL(imgUrl).openStream());
		} catch (Exception e) {
			FileLog.e("", e.toString());
			e.printStackTrace();
		}
		if (bmp != null) {
			mediaObject.setThumbImage(bmp);
		} else {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources()
					.getDrawable(R.drawable.ic_launcher);
			mediaObject.setThumbImage(bitmapDrawable.getBitmap());
		}

		mediaObject.actionUrl = url;
		mediaObject.defaultText = defaultText;
		return mediaObject;
	}

	/**
	 * Per-user purchase limit from buy_num_limit. 0 means no limit, and it stays 0 until the goods
	 * load.
	 */
	private int limit_numb = 0;

	/**
	 * Sends one POST with the given map on a worker thread, then posts the reply string to
	 * MyHandler with "what" set to the caller's code.
	 */
	class MyThread implements Runnable {
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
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
			Log.i("goods_dtl", url);
			Log.i("goods_dtl", map.keySet().toString());
			// The message is sent from finally, even on failure. A failed request leaves obj null,
			// and the handler's toString call then throws into its catch, which shows the "server
			// dozing" toast.
			Message msg = Message.obtain();
			msg.what = code;
			String resp;
			try {
				// The reply is expected to start with a three-character status followed by the
				// JSON body, which the handler splits apart.
				resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;
			} catch (Exception e) {
				Log.e("goods_dtl", "request failed", e);
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Holds the activity weakly so queued messages don't keep a finished screen alive. It still
	 * reads and writes the outer activity's fields directly.
	 */
	public class MyHandler extends Handler {
		WeakReference<GoodsDetailActivity> mActivity;

		MyHandler(GoodsDetailActivity activity) {
			mActivity = new WeakReference<GoodsDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GoodsDetailActivity theActivity = mActivity.get();
			try {
				// The dialog is dismissed for every message, including cart replies, for which no
				// dialog was shown.
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					if (!msg.obj.toString().equals("")) {
						String sb = msg.obj.toString();
						// Example: "200{...}" splits into head "200" and the JSON body. A reply
						// shorter than three characters throws, and the catch below handles it.
						String head = sb.substring(0, 3);
						sb = sb.substring(3);
						Log.i("goods_dtl", sb);
						if ("200".equals(head)) {
							Gson gson = new Gson();
							GoodsDetailResp resp = gson.fromJson(sb,
									GoodsDetailResp.class); // 产品详情
							// After the transport status, the JSON's own code must also be "200"
							// before any field is used.
							if ("200".equals(resp.getCode())) {
								data = resp.getData();
								goods_name = data.getGoods_name();
								group = data.getGoods_group();
								tv_now_price.setText("¥"
										+ Util.formatMethod(data.getShop_price()));
								tv_ever_price.setText("¥"
										+ Util.formatMethod(data
												.getMarket_price()));
								tv_ever_price.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);
								// The crossed-out price is hidden only when the shop price is
								// above the market price; equal prices still show it.
								if (data.getShop_price() > data
										.getMarket_price()) {
									tv_ever_price.setVisibility(View.GONE);
								} else {
									tv_ever_price.setVisibility(View.VISIBLE);
								}
								title.setText(data.getGoods_name() + "");
								goods_imgsList = data.getGoods_imgs();
								// The limit and the image list are set here, so purchase checks
								// and the carousel use the newest goods.
								limit_numb = data.getBuy_num_limit();
								initData(goods_imgsList);
								tv_sale_numb.setText("销量:"
										+ data.getSales_number());
								max_numb = data.getGoods_number();
								iv_goods_empty.setVisibility(View.GONE);
								tv_info002.setText("(" + data.getComment_count()
										+ ")");
								
								// 评论列表
								cList = data.getComment_list();
								// The separator line appears only when there is at least one
								// comment.
								if (cList.size() == 0){
									v_line.setVisibility(View.GONE);
								} else {
									v_line.setVisibility(View.VISIBLE);
								}
								
								// A new adapter over the response's comment list is built on every
								// load.
								RemarkOrderListAdapter cAdapter = new RemarkOrderListAdapter(
										GoodsDetailActivity.this, cList);
								list.setAdapter(cAdapter);

								// With related goods, the grid and its section are shown. A tap
								// reloads this activity with the chosen id instead of starting a
								// new screen.
								if (group.size() > 0) {
									gAdapter = new GroupGridAdapter(
											GoodsDetailActivity.this, group,
											goods_id);
									grid.setAdapter(gAdapter);
									ll_info.setVisibility(View.VISIBLE);
									line_below_info.setVisibility(View.VISIBLE);
									grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position, long id) {
											if (ToolUtils
													.isNetworkConnected(GoodsDetailActivity.this)) {
												// Replaces goods_id, so the reload and any later
												// cart or buy-now action use the tapped item.
												goods_id = group.get(position)
														.getGoods_id();
												progressDialog = ToolUtils
														.createLoadingDialog(
																GoodsDetailActivity.this,
																"数据加载中...");
												progressDialog.show();
												// This reload signs the timestamp in milliseconds
												// and leaves guest_id out of the signed string. An
												// earlier guest_id entry still stays in map, and the
												// URL has "?action=getGoodsInfo" appended.
												long time = System
														.currentTimeMillis();
												String dataString = "action=getGoodsInfo"
														+ "&goods_id="
														+ goods_id
														+ "&timestamp=" + time;
												Log.i("商品详情", dataString + "");
												String sign = Util
														.MD5(dataString);
												map.put("action",
														"getGoodsInfo");
												map.put("sign", sign);
												map.put("timestamp",
														time + "");
												map.put("token", "");
												map.put("goods_id", goods_id);
												Thread thread = new Thread(
														new MyThread(
																Constant.URL
																		+ "?action=getGoodsInfo",
																new HashMap<String, String>(map), 1,
																myhandler));
												thread.start();
											} else {
												Toast.makeText(
														GoodsDetailActivity.this,
														"亲，您的手机网络不太顺畅喔！",
														Toast.LENGTH_SHORT)
														.show();
											}

										}
									});
								} else {
									ll_info.setVisibility(View.GONE);
									line_below_info.setVisibility(View.GONE);
								}
							} else {
								// A server-level failure disables cart, buy-now, share and
								// cart-view buttons; nothing in this class enables them again.
								Toast.makeText(theActivity, resp.getMsg(),
										Toast.LENGTH_SHORT).show();
								btn_addincart.setEnabled(false);
								btn_buy_now.setEnabled(false);
								ib_share.setEnabled(false);
								ib_incart.setEnabled(false);
							}
						} else {
							Toast.makeText(GoodsDetailActivity.this,
									"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT)
									.show();
							btn_addincart.setEnabled(false);
							btn_buy_now.setEnabled(false);
							ib_share.setEnabled(false);
							ib_incart.setEnabled(false);
						}

					}
					break;
				// Cart replies are parsed the same way as goods replies but only produce a toast.
				case 2:// 添加购物车
					if (!msg.obj.toString().equals("")) {
						String ssb = msg.obj.toString();
						String heads = ssb.substring(0, 3);
						ssb = ssb.substring(3);
						Log.i("add in cart", ssb);
						if ("200".equals(heads)) {
							Gson gson = new Gson();
							DataResp resp = gson.fromJson(ssb, DataResp.class);
							if ("200".equals(resp.getCode())) {
								Toast.makeText(GoodsDetailActivity.this,
										"添加成功，在购物车等亲!", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(theActivity, resp.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(GoodsDetailActivity.this,
									"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				}
			} catch (Exception e) {
				Log.e("goods_dtl", "handleMessage failed", e);
				Toast.makeText(GoodsDetailActivity.this,
						"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Binds each comment to a row with avatar, name, time, text, rating and a sub-grid of attached
	 * images. It reads the same list object the activity holds in cList.
	 */
	class RemarkOrderListAdapter extends BaseAdapter {

		private static final String tag = "GoodsHolderAdapter";
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<Comment> data;
		/**
		 * getItemViewType is not overridden, so every row uses BaseAdapter's default type 0, even
		 * though four types are declared.
		 */
		final int MEX_ITEM_TYPE = 4;

		private RemarkOrdersSubListAdapter twoItemAdapter;

		public RemarkOrderListAdapter(Context context, ArrayList<Comment> apps) {
			this.mContext = context;
			mInflater = LayoutInflater.from(context);
			this.data = apps;
		}

		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Comment getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return MEX_ITEM_TYPE;
		}

		/**
		 * 清除所有数据
		 */
		public void cleanAll() {
			// Clears the shared list itself, which also empties the activity's cList.
			this.data.clear();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parentView) {
			Log.d(tag + "getView", "position:" + position);
			final ViewHolder holder;
			final Comment co = data.get(position);
			// A recycled row reuses the holder stored in its tag; only a new row inflates and
			// looks up its views.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.goods_detail_comment_list_item, null);
				holder = new ViewHolder();

				holder.iv_buyer = (RoundImageView) convertView
						.findViewById(R.id.iv_buyer);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.rate = (RatingBar) convertView.findViewById(R.id.rate);
				holder.lv_contain = (GridView) convertView
						.findViewById(R.id.lv_contain);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A new image-grid adapter is made for every bind; the field keeps only the last one.
			// With no images, the grid is hidden.
			ArrayList<Img> goodsList = co.getImg_list();
			Log.i("---图片",  goodsList.size()+"");
			twoItemAdapter = new RemarkOrdersSubListAdapter(mContext,
					R.layout.remark_order_sub_list_item, goodsList);
			holder.lv_contain.setAdapter(twoItemAdapter);
			if (goodsList.size() == 0){
				holder.lv_contain.setVisibility(View.GONE);
			} else {
				holder.lv_contain.setVisibility(View.VISIBLE);
			}

			// A null or empty nickname falls back to the default buyer label.
			if (!"".equals(co.getNickname()) && co.getNickname() != null)
				holder.tv_name.setText("" + co.getNickname());
			else
				holder.tv_name.setText("买家");
			holder.tv_time.setText("" + co.getCreate_time());
			holder.tv_content.setText("" + co.getContent());
			Log.i("---rate", co.getComment_rank()+"");
			// The comment rank is passed straight to the RatingBar as the star value.
			holder.rate.setRating(co.getComment_rank());

			// The avatar URL is Constant.img_url plus the guest image path, loaded by
			// ImageManager2 with the launcher icon as placeholder.
			String imageUrl = Constant.img_url + data.get(position).getGuest_img();
			ImageManager2.from(mContext).displayImage(holder.iv_buyer,
					imageUrl, R.drawable.ic_launcher);

			return convertView;
		}
		
		/**
		 * Sets the list height to the sum of every item's measured height plus the dividers
		 * between them. Example: items of 40, 50 and 60 pixels with a 2 pixel divider give 150 +
		 * 2×2 = 154. Measuring with (0, 0) uses unspecified specs.
		 */
		private void setListViewHeightBasedOnChildren(ListView list){
			ListAdapter listAdapter = list.getAdapter();

		        if (listAdapter == null) {

		            return ;

		        }

		       

		        int totalHeight = 0;

		        for (int i = 0; i < listAdapter.getCount(); i++) {

		            View listItem = listAdapter.getView(i, null, list);

		            listItem.measure(0, 0);

		            totalHeight += listItem.getMeasuredHeight();

		        }

		       

		        ViewGroup.LayoutParams params = list.getLayoutParams();

		        params.height = totalHeight + (list.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

		       

		        list.setLayoutParams(params); 
		}

		/**
		 * Caches one row's views. tv_goods_info is declared but never bound in getView.
		 */
		class ViewHolder implements Serializable {
			private static final long serialVersionUID = -4533547076190005167L;

			TextView tv_goods_info, tv_name, tv_content, tv_time;

			RoundImageView iv_buyer;

			GridView lv_contain;

			RatingBar rate;

		}
	}
}
