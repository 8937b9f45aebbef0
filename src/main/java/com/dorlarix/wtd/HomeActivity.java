/*
 * Runs the shop's home screen: it loads signed home-page data from the server and fills an ad
 * gallery, a quick-menu icon grid and a paged three-column goods grid. Requests run on plain
 * threads through MyThread, which always posts a Message to MyHandler; the handler splits a
 * three-character status prefix from a JSON body and branches on msg.what (1 home page, 2 version
 * check, 3 add to cart). The ad gallery advances through a Timer task that blocks while paused. A
 * separate thread wakes that task about 1.5 seconds after each resume, so onResume, onPause and
 * onDestroy must keep toggling timeFlag, timeCondition and isExit. Pull-down and load-more
 * gestures change pageNum and repeat the same request.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.GoodsGridAdapter;
import com.dorlarix.wtd.adapter.ImageAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.entity.Home;
import com.dorlarix.wtd.entity.HomeData;
import com.dorlarix.wtd.entity.HomeDataResp;
import com.dorlarix.wtd.entity.Link;
import com.dorlarix.wtd.entity.ListGoods;
import com.dorlarix.wtd.entity.VersionInfo;
import com.dorlarix.wtd.entity.VersionInfoResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.GuideGallery;
import com.dorlarix.wtd.view.MeGridView;
import com.dorlarix.wtd.view.OnRefreshListener;
import com.dorlarix.wtd.view.RefreshScrollView;
import com.dorlarix.wtd.view.RollViewPager2;
import com.dorlarix.wtd.view.ScrollViewListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @参考：This activity is app home page.
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends Activity implements View.OnClickListener {

	/************************ 初始化 ************************/
	private static long lastClickTime;

	public List<String> urls;

	Uri uri;

	private GoodsGridAdapter mAdapter;
	private SharedPreferences sp;
	private boolean auto;
	private String guest_id;
	/**
	 * Parameters for the home-page request, reused and overwritten on every getData call.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Shared by the version check and add-to-cart requests, so each request overwrites the keys it
	 * sets and keeps keys left from the other.
	 */
	private HashMap<String, String> map01 = new HashMap<String, String>();
	/**
	 * Created in onCreate before any request thread starts, because every MyThread posts its
	 * result here.
	 */
	private MyHandler myhandler = null;
	private ArrayList<Home> homeList = new ArrayList<Home>();
	private ArrayList<Home> homeList01 = new ArrayList<Home>();
	private ArrayList<Home> homeList02 = new ArrayList<Home>();
	private ArrayList<Link> linkList01 = new ArrayList<Link>();
	private ArrayList<Link> linkList02 = new ArrayList<Link>();
	private ArrayList<Link> linkList06 = new ArrayList<Link>();

	private Dialog progressDialog = null;
	private int screenWidth;
	private int screenHeigh;

	/**
	 * Request timestamp in seconds, written by getData just before it is signed.
	 */
	private long time;
	/**
	 * 二次退出程序
	 */
	private long waitTime = 2000;
	/**
	 * Time of the last back press that showed the exit hint; 0 makes the first press always show
	 * the hint.
	 */
	private long touchTime = 0;

	/**
	 * 图片广告
	 */
	private RollViewPager2 rollViewPager2;
	private String[] titles;
	private ArrayList<View> dots;
	private ArrayList<String> uriList;

	/**
	 * Makes onResume show the loading dialog and fetch data only on the first resume after
	 * creation.
	 */
	private boolean isFirstLoad = true;
	public GuideGallery images_ga;

	private List<ImageView> imageViewList01 = new ArrayList<ImageView>();

	/**
	 * Index of the dot currently drawn as focused; changePointView reads and updates it.
	 */
	private int positon = 0;

	/**
	 * Started at most once, when the first ad list arrives in MyHandler.
	 */
	private Thread timeThread = null;// 广告滚动的线程
	/**
	 * Set to false by onResume; timeThread then wakes the ad task and sets it back to true.
	 */
	public boolean timeFlag = true;
	/**
	 * Ends the timeThread loop once onDestroy sets it.
	 */
	private boolean isExit = false;
	/**
	 * Its monitor is shared by timeThread, onDestroy and the task's own run method.
	 */
	public ImageTimerTask timeTaks = null;// 计时器

	/**
	 * Next gallery index that ImageTimerTask computed and posts to autoGalleryHandler.
	 */
	int gallerypisition = 0;
	private boolean isFirst = true;

	private BDLocationReceiver locationReceiver;

	/**
	 * Sent as shop_id on home requests; it stays empty here, so the server's reply decides the
	 * shop.
	 */
	private String shop_id = "";

	private RelativeLayout lt_locate;
	private RelativeLayout lt_msg;
	private TextView tv_search;

	LinearLayout.LayoutParams value_numb01;

	private LinearLayout ll_menu01;

	private LinearLayout ll_menu02;

	private ImageView iv_icon01;
	private ImageView iv_icon02;
	private ImageView iv_icon03;
	private ImageView iv_icon04;
	private ImageView iv_icon05;
	private ImageView iv_icon06;
	private ImageView iv_icon07;
	private ImageView iv_icon08;

	private LinearLayout ll_menu;

	private TextView tv_location;

	private ImageView iv_location;
	private String location = "";

	private String shop_name = "";

	private List<ListGoods> hotSellingGoods = new ArrayList<ListGoods>();

	private String bdLocation;

	/**
	 * Page requested by getData: 1 rebuilds the header sections and the goods list, and higher
	 * values append goods.
	 */
	private int pageNum = 1;
	// 添加MeGridView控件
	private MeGridView list;
	private LinearLayout top_bar;

	private DisplayImageOptions options;

	private RefreshScrollView scroll;
	/**
	 * Scroll offset in pixels past which the top bar gets its background; set from 150 dp in
	 * onCreate.
	 */
	private int changeColorHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Registers this activity with the application-wide manager, which also supplies the
		// SharedPreferences used below.
		ApplicationManager.getInstance().addActivity(this);

		myhandler = new MyHandler(this);

		// 获得屏幕分辩率
		DisplayMetrics dm = new DisplayMetrics();
		// screenWidth must be read before initMode, which sizes each menu icon from it.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;

		top_bar = (LinearLayout) findViewById(R.id.top_bar);
		tv_location = (TextView) findViewById(R.id.tv_location);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		lt_locate = (RelativeLayout) findViewById(R.id.ll);
		lt_msg = (RelativeLayout) findViewById(R.id.lr);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		lt_locate.setOnClickListener(this);
		lt_msg.setOnClickListener(this);

		sp = ApplicationManager.getInstance().getSp();
		// Constant.URL and Constant.img_url fall back to stored values only while still empty, so
		// a value set earlier in the process wins.
		if ("".equals(Constant.URL)) {
			Constant.URL = sp.getString("url",
					"http://203.0.113.10:8551/farmplan/api/mobile.do");
		}
		if ("".equals(Constant.img_url)) {
			Constant.img_url = sp.getString("img_url", "");
		}

		// 定位城市（第一次进入默认杭州）
		location = sp.getString("location", "");
		// On first use the default city is both shown and saved, so later launches take the else
		// branch.
		if ("".equals(location)) {
			tv_location.setText("杭州");
			location = "杭州";
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("location", "杭州");
			editor.commit();
		} else {
			tv_location.setText(location);
		}

		initMode();

		// The static flag makes the version check run once per process, not once per activity
		// creation.
		if (!Constant.isFirstLoad) {
			long time = System.currentTimeMillis();
			String param = "action=checkAppVersion&app_key=CAIGOU&app_type=android"
					+ "&timestamp=" + time;
			Log.i("--------", "" + param);
			// The MD5 of the plain parameter string is sent as "sign"; the field order in param is
			// part of what gets signed.
			String sign = Util.MD5(param);

			map01.put("action", "checkAppVersion");
			map01.put("sign", sign);
			map01.put("timestamp", time + "");
			map01.put("app_key", "CAIGOU");
			map01.put("app_type", "android");

			Log.i("后台URL", "" + Constant.URL);

			// Code 2 routes the reply to the version-check branch of MyHandler.
			Thread thread = new Thread(new MyThread(Constant.URL
					+ "?action=checkAppVersion", map01, 2, myhandler));

			thread.start();
			Constant.isFirstLoad = true;
		}

		// 滚动广告
		timeTaks = new ImageTimerTask();

		// 设置广告滚动时间
		autoGallery.scheduleAtFixedRate(timeTaks, 5000, 5000);

		// Polls every 1.5 s. When onResume has cleared timeFlag, it sets timeCondition and calls
		// notifyAll on the task's monitor, which releases ImageTimerTask from its wait, then
		// restores timeFlag. It is started later, when ad data first arrives.
		timeThread = new Thread() {
			@Override
			public void run() {
				while (!isExit) {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					synchronized (timeTaks) {
						if (!timeFlag) {
							timeTaks.timeCondition = true;
							timeTaks.notifyAll();
						}
					}
					timeFlag = true;
				}
			}
		};

		// Example: on a screen with a density of 2, 150 dp gives 300 px, so the bar gets its
		// background once the view scrolls 300 px down.
		changeColorHeight = ToolUtils.Dp2Px(this, 150);
		scroll = (RefreshScrollView) findViewById(R.id.scroll);
		scroll.initHeaderView(this);
		scroll.initFooterView(this);
		scroll.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onDownPullRefresh() {
				Log.i("home", "refreshing");
				// Resetting to page 1 makes the handler clear hotSellingGoods and rebuild the menu
				// and ads before adding goods.
				pageNum = 1;
				getData();
			}

			@Override
			public void onLoadingMore() {
				Log.i("home", "loading more");
				// The page number is raised before the request, so the reply for the next page is
				// appended to the current list.
				pageNum++;
				getData();
			}
		});
		scroll.setScrollViewListener(new ScrollViewListener() {

			@Override
			public void onScrollChanged(int x, int y, int oldx, int oldy) {
				int scrollY = scroll.getScrollY();
				// The getScrollY value is read instead of the y argument; below the threshold,
				// resource 0 removes the background.
				if (scrollY >= changeColorHeight) {
					top_bar.setBackgroundResource(R.drawable.bg_home_top_bar);
				} else {
					top_bar.setBackgroundResource(0);
				}
			}
		});

		// Listens for the custom action string below; the receiver is registered here for the
		// activity's lifetime.
		locationReceiver = new BDLocationReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.dorlarix.wtd.BDLoacationService");
		registerReceiver(locationReceiver, intentFilter);

		// Must run after location is loaded above, because it compares the stored located city
		// with it.
		getBDLocationResult();
		
		// Shows a placeholder for empty or failed image URLs and caches images in memory and on
		// disk; these options apply to the quick-menu icons.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_place_top)
				.showImageOnFail(R.drawable.bg_place_top).cacheInMemory().cacheOnDisc()
				.build();
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		// guest_id is sent only when the user chose automatic login; otherwise requests go out
		// with an empty guest_id.
		auto = sp.getBoolean("auto", false);
		if (auto) {
			guest_id = sp.getString("guest_id", "");
		} else {
			guest_id = "";
		}

		// 首页布局
		if (isFirstLoad) {
			// The dialog is dismissed in MyHandler when any reply message arrives.
			progressDialog = ToolUtils.createLoadingDialog(HomeActivity.this,
					"加载中...");
			progressDialog.show();
			getData();
			isFirstLoad = false;
		}
		// Lets timeThread restart the ad rotation that onPause suspended.
		timeFlag = false;
	}

	/**
	 * Builds and signs the home-page request for the current pageNum with a page size of 9 (three
	 * rows of three) and sends it with code 1. Without a network connection it only shows a toast.
	 */
	private void getData() {
		if (ToolUtils.isNetworkConnected(HomeActivity.this)) {
			time = System.currentTimeMillis() / 1000;

			// The city in the signed string and the parameter is a fixed value, independent of the
			// location the user picked.
			String param = "action=home" + "guest_id=" + guest_id
					+ "&location=" + "hangzhou" + "&version=0" + "&timestamp="
					+ time + "&shop_id=" + shop_id + "&pageNum=" + pageNum
					+ "&pageSize=9";
			String sign = Util.MD5(param);

			map.put("action", "home");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("location", "hangzhou");// 定位的城市
			map.put("version", "0");
			map.put("shop_id", shop_id);
			map.put("guest_id", guest_id);
			map.put("pageNum", String.valueOf(pageNum));
			map.put("pageSize", "9");

			Thread thread = new Thread(new MyThread(Constant.URL, map, 1,
					myhandler));

			thread.start();
		} else {
			Toast.makeText(HomeActivity.this, "亲，您的手机网络不太顺畅喔！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @参考：itinit the items of Main Activity interface.
	 */

	public void initMode() {

		// The three menu containers start hidden; MyHandler shows them only after the server
		// returns menu links.
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_menu01 = (LinearLayout) findViewById(R.id.ll_menu01);
		ll_menu02 = (LinearLayout) findViewById(R.id.ll_menu02);

		ll_menu.setVisibility(View.GONE);
		ll_menu01.setVisibility(View.GONE);
		ll_menu02.setVisibility(View.GONE);

		// Eight icons in fixed order: icons 1–4 go in the first row and 5–8 in the second.
		// MyHandler loads the image of link i into child i of each row.
		iv_icon01 = new ImageView(HomeActivity.this);
		iv_icon02 = new ImageView(HomeActivity.this);
		iv_icon03 = new ImageView(HomeActivity.this);
		iv_icon04 = new ImageView(HomeActivity.this);
		iv_icon05 = new ImageView(HomeActivity.this);
		iv_icon06 = new ImageView(HomeActivity.this);
		iv_icon07 = new ImageView(HomeActivity.this);
		iv_icon08 = new ImageView(HomeActivity.this);

		// One LayoutParams object is shared by all eight icons, each a square a quarter of the
		// screen wide (for example 270×270 px on a 1080 px wide screen).
		value_numb01 = new LinearLayout.LayoutParams(screenWidth / 4,
				screenWidth / 4);
		iv_icon01.setLayoutParams(value_numb01);
		iv_icon02.setLayoutParams(value_numb01);
		iv_icon03.setLayoutParams(value_numb01);
		iv_icon04.setLayoutParams(value_numb01);
		iv_icon05.setLayoutParams(value_numb01);
		iv_icon06.setLayoutParams(value_numb01);
		iv_icon07.setLayoutParams(value_numb01);
		iv_icon08.setLayoutParams(value_numb01);

		ll_menu01.addView(iv_icon01);
		ll_menu01.addView(iv_icon02);
		ll_menu01.addView(iv_icon03);
		ll_menu01.addView(iv_icon04);

		ll_menu02.addView(iv_icon05);
		ll_menu02.addView(iv_icon06);
		ll_menu02.addView(iv_icon07);
		ll_menu02.addView(iv_icon08);

		// Only icons 1–4 get click handlers, and their targets are fixed here, whatever menu links
		// the server sends.
		iv_icon01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("from", 1);
				b.putString("link_param", "");
				i.putExtras(b);
				i.setClass(HomeActivity.this, AllGoodsListActivity.class);
				startActivity(i);
			}
		});

		iv_icon02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rereads the login flag at click time and copies the stored credentials into the
				// application manager before opening the orders screen.
				auto = sp.getBoolean("auto", false);
				if (auto) {
					guest_id = sp.getString("guest_id", "");
					String mobile = sp.getString("mobile", "");
					String token = sp.getString("token", "");
					ApplicationManager.getInstance().setMobile(mobile);
					ApplicationManager.getInstance().setGuest_id(guest_id);
					ApplicationManager.getInstance().setToken(token);
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putInt("page_tag", -1);
					i.putExtras(b);
					i.setClass(HomeActivity.this, MyOrdersActivity.class);
					startActivity(i);
				} else {
					// This static value records where the login screen was opened from; each entry
					// point here uses a different number (11, 8, 9).
					Constant.FROM_BUY_NOW_ACTIVITY = 11;
					Intent i = new Intent();
					i.setClass(HomeActivity.this, LoginActivity.class);
					startActivity(i);
				}
			}
		});

		iv_icon03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						DairlyGoodsListActivity.class);
				startActivity(intent);
			}
		});

		iv_icon04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dials the service number that MyHandler stored from the home-page reply.
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:"
								+ ApplicationManager.getInstance()
										.getService_mobile()));
				startActivity(intent);
			}
		});

		// 通过findViewById方法得到我们在界面定义的myGrid
		list = (MeGridView) findViewById(R.id.list);
		list.setSelected(false);
		// Filler cells added to complete the last grid row have goods_id 0, so taps on them are
		// ignored.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (hotSellingGoods.get(position).getGoods_id() != 0) {
					Intent intent = new Intent(HomeActivity.this,
							GoodsDetailActivity.class);
					intent.putExtra("link_param", String.valueOf(hotSellingGoods
							.get(position).getGoods_id()));
					HomeActivity.this.startActivity(intent);
				}
			}
		});

		mAdapter = new GoodsGridAdapter(this, hotSellingGoods);
		// Add to cart needs a logged-in user; otherwise it opens the login screen instead of
		// sending a request.
		mAdapter.setOnAddCartListener(new GoodsGridAdapter.OnAddCartListener() {

			@Override
			public void onAddCart(ListGoods goods) {
				SharedPreferences sp = ApplicationManager.getInstance().getSp();
				boolean auto = sp.getBoolean("auto", false);
				if (auto) {
					String guest_id = sp.getString("guest_id", "");
					String mobile = sp.getString("mobile", "");
					String token = sp.getString("token", "");
					ApplicationManager.getInstance().setMobile(mobile);
					ApplicationManager.getInstance().setGuest_id(guest_id);
					ApplicationManager.getInstance().setToken(token);

					// Cart requests use a timestamp in seconds, like the home request, while the
					// version check uses milliseconds.
					long time = System.currentTimeMillis() / 1000;
					String param = "action=cartManager" + "&guest_id="
							+ guest_id + "&token="
							+ ApplicationManager.getInstance().getToken()
							+ "&timestamp=" + time + "&shop_id="
							+ ApplicationManager.getInstance().getShop_id()
							+ "&control=1" + "&goods_id=" + goods.getGoods_id() + "&goods_number=1";
					Log.i("添加购物车--------", "goods_id=" + goods.getGoods_id());
					String sign = Util.MD5(param);

					map01.put("action", "cartManager");
					map01.put("sign", sign);
					map01.put("timestamp", time + "");
					map01.put("token",
							"" + ApplicationManager.getInstance().getToken());
					map01.put("guest_id", guest_id);
					map01.put("shop_id", ApplicationManager.getInstance()
							.getShop_id() + "");
					map01.put("control", "1");
					map01.put("goods_id", goods.getGoods_id() + "");
					map01.put("goods_number", "1");

					// Code 3 routes the reply to the cart branch of MyHandler.
					Thread thread = new Thread(new MyThread(Constant.URL
							+ "?action=cartManager", map01, 3, myhandler));
					thread.start();
				} else {
					Constant.FROM_BUY_NOW_ACTIVITY = 8;
					Intent i = new Intent();
					i.setClass(HomeActivity.this, LoginActivity.class);
					startActivity(i);
				}
			}
		});
		list.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		if (v == lt_locate) {
			// Request code 186 is matched in onActivityResult.
			startActivityForResult(new Intent(this, LocateDisplayActivity.class), 186);
		} else if (v == tv_search) {
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("from", 0);
			i.putExtras(b);
			i.setClass(this, SearchGoodsActivity.class);
			startActivity(i);
		} else if (v == lt_msg) {
			boolean auto = ApplicationManager.getInstance().getSp()
					.getBoolean("auto", false);
			if (!auto) {
				Constant.FROM_BUY_NOW_ACTIVITY = 9;
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("tag", 3);
				i.putExtras(b);
				i.setClass(this, LoginActivity.class);
				startActivity(i);
			} else {
				Intent i = new Intent();
				i.setClass(this, MessageCenterActivity.class);
				startActivity(i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 城市选择返回
		if (requestCode == 186 && resultCode == 186) {
			location = data.getExtras().getString("location");
			tv_location.setText(location);
		}
	}

	/**
	 * @参考：Handler objects for processes the return information from Asynchronous thread mobile transfer.
	 */

	public class MyHandler extends Handler {

		/**
		 * Holds the activity weakly so queued messages do not keep it alive.
		 */
		WeakReference<HomeActivity> mActivity;

		MyHandler(HomeActivity activity) {
			mActivity = new WeakReference<HomeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeActivity theActivity = mActivity.get();
			/*********** 判断从服务器约定返回码 ***********/
			try {
				// Every message, including the empty message 10 sent on back presses, first
				// dismisses the loading dialog and hides the refresh header and footer.
				if (theActivity.progressDialog != null
						&& theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				scroll.hideHeaderView();
				scroll.hideFooterView();
				// A reply looks like "200{...}": the first three characters are the HTTP status
				// and the rest is JSON. When the request threw, obj is null, so toString throws
				// and the outer catch ends handling without a message.
				if (!msg.obj.toString().equals("")) {
					StringBuilder sb = new StringBuilder(msg.obj.toString());
					String head = sb.substring(0, 3);
					sb = new StringBuilder(sb.substring(3));
					Log.i("home", sb.toString());
					if ("200".equals(head)) {
						Gson gs = new Gson();
						switch (msg.what) {
						/******************************************** 首页信息 */
						case 1:
							HomeDataResp homeInfo = gs.fromJson(
									sb.toString(), HomeDataResp.class);

							// Besides the HTTP status, the JSON body has its own code; anything
							// other than "200" shows the server's msg.
							if ("200".equals(homeInfo.getCode())) {
								// Only page 1 rebuilds the shop data, menu and ads; later pages
								// only append goods.
								if (pageNum == 1) {
									top_bar.setVisibility(View.VISIBLE);
									HomeData data = homeInfo.getData();
									homeList = data.getHome_list();

									// An empty home list means the shop has no online store; the
									// toast is shown and break skips adding goods.
									if (homeList.size() != 0) {
										ApplicationManager.getInstance()
												.setShop_id(data.getShop_id());
										// Saves shop_id and service_mobile so other screens and
										// later launches can read them.
										SharedPreferences.Editor editor = sp.edit();
										editor.putString("shop_id",
												data.getShop_id());
										editor.putString("service_mobile", data.getService_mobile());
										editor.commit();
										// A fixed fallback number is used when the reply has no
										// service number.
										if(data.getService_mobile()!=null){
											ApplicationManager.getInstance()
												.setService_mobile(data.getService_mobile());
										}else{
											ApplicationManager.getInstance()
												.setService_mobile("12345678");
										}

										homeList01 = new ArrayList<Home>();
										homeList02 = new ArrayList<Home>();
										linkList01 = new ArrayList<Link>();
										linkList02 = new ArrayList<Link>();
										linkList06 = new ArrayList<Link>();
										

										// Sorts sections by content_type: 1 is ads, 2 is the quick
										// menu, and any other type is dropped.
										for (Home home : homeList) {

											// 广告图片
											if (home.getContent_type() == 1) {
												homeList01.add(home);
											}
											// 快捷菜单
											else if (home.getContent_type() == 2) {
												homeList02.add(home);
											}
										}

										// Only the first menu section's links are used.
										if (homeList02.size() > 0) {
											linkList02 = homeList02.get(0)
													.getLink_list();
											int menuSize = linkList02.size();
											// 有快捷菜单
											if (menuSize > 0) {
												ll_menu.setVisibility(View.VISIBLE);
												// 一行显示
												if (menuSize <= 4) {
													ll_menu01
															.setVisibility(View.VISIBLE);
													ll_menu02
															.setVisibility(View.GONE);
													for (int i = 0; i < menuSize
															&& i < 4; i++) {
														ImageView icon = (ImageView) ll_menu01
																.getChildAt(i);
														String uri = Constant.img_url
																+ linkList02.get(
																		i)
																		.getImg();
														ImageLoader
																.getInstance()
																.displayImage(
																		uri,
																		icon,
																		options);
													}

												}
												// 两行显示控件使用网络图片
												if (menuSize > 4) {
													ll_menu01
															.setVisibility(View.VISIBLE);
													ll_menu02
															.setVisibility(View.VISIBLE);
													for (int i = 0; i < 4; i++) {
														ImageView icon = (ImageView) ll_menu01
																.getChildAt(i);
														String uri = Constant.img_url
																+ linkList02.get(
																		i)
																		.getImg();
														ImageLoader
																.getInstance()
																.displayImage(
																		uri,
																		icon,
																		options);
													}
													for (int i = 4; i < menuSize
															&& i < 8; i++) {
														ImageView icon = (ImageView) ll_menu02
																.getChildAt(i - 4);
														String uri = Constant.img_url
																+ linkList02.get(
																		i)
																		.getImg();
														ImageLoader
																.getInstance()
																.displayImage(
																		uri,
																		icon,
																		options);
													}
												}
											} else {
												ll_menu
														.setVisibility(View.GONE);
												ll_menu01
														.setVisibility(View.GONE);
												ll_menu02
														.setVisibility(View.GONE);
											}
										}
										
										// Only the first ad section is shown; it rebuilds the
										// gallery and its dots.
										if (homeList01.size() > 0) {
											Home home = homeList01.get(0);
											linkList01 = home.getLink_list();
											initTopList(linkList01);
											// 开始播放计时
											if (!timeThread.isAlive()) {
												timeThread.start();
											}
										}
										
										// Page 1 replaces the goods list; the addAll below then
										// fills it.
										hotSellingGoods.clear();
									} else {
										Toast.makeText(
												HomeActivity.this,
												"该店尚未开通网上商城！",
												Toast.LENGTH_SHORT).show();
										break;
									}
								}
								
								hotSellingGoods.addAll(homeInfo.getData().getGoods_list());
								// 添加补充空白item
								int lastColNum = hotSellingGoods.size() % 3;
								if (lastColNum > 0) {
									for (int j = 0; j < 3 - lastColNum; j++) {
										ListGoods goods = new ListGoods(0, 0, "", 0.0f, 0.0f, 0, 0, 0, "", "", "");
										hotSellingGoods.add(goods);
									}
								}
								mAdapter.notifyDataSetChanged();
								
								// After a refresh the view returns to the top.
								if (pageNum == 1) {
									scroll.smoothScrollTo(0, 0);
								}
							} else {
								Toast.makeText(theActivity,
										"" + homeInfo.getMsg(),
										Toast.LENGTH_SHORT).show();
								break;
							}
							break;
						case 2:
							VersionInfoResp versionResp = gs.fromJson(sb
									.toString(), VersionInfoResp.class);
							if ("200".equals(versionResp.getCode())) {
								VersionInfo versionInfo = versionResp.getData();
								// UpdateManager receives the server's version data; it compares
								// versions and offers the update.
								UpdateManager manager = new UpdateManager(
										theActivity, versionInfo);
								manager.isUpdate(versionInfo);
								manager.checkUpdate(versionInfo);
							}
							break;
						case 3:
							// Parses msg.obj again with the same status-prefix rule; the outer
							// check has already required "200".
							if (!msg.obj.toString().equals("")) {
								StringBuilder ssb = new StringBuilder(msg.obj
										.toString());
								String heads = ssb.substring(0, 3);
								ssb = new StringBuilder(ssb.substring(3));
								Log.i("add in cart", ssb.toString());
								if ("200".equals(heads)) {
									gs = new Gson();
									DataResp dataResp = gs.fromJson(
											ssb.toString(), DataResp.class);
									if ("200".equals(dataResp.getCode())) {
											Toast.makeText(theActivity,
													"添加成功，在购物车等亲!", Toast.LENGTH_SHORT).show();
									
									} else {
										Toast.makeText(theActivity, dataResp.getMsg(), Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
								}
							}
							break;
						}
					} else {
						// Any status other than "200" gets a generic server-busy toast.
						Toast.makeText(HomeActivity.this, "服务器打盹了，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	Intent intent;

	/*********** 退出程序 *************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Sends an empty message so the handler dismisses any loading dialog and refresh
			// views.
			myhandler.sendEmptyMessage(10);
			long currentTime = System.currentTimeMillis();
			// Two presses within waitTime (2000 ms) exit. For example, a press at t=10000 with
			// touchTime 0 shows the hint and stores 10000, and a press at t=11500 finishes the
			// activity.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(HomeActivity.this, "再按一次退出!",
						Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Returning true consumes the back key, so the system does not finish the activity on the
		// first press.
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	/**
	 * @参考：This method is for picture.
	 * @param linkList
	 */
	private void initTopList(final ArrayList<Link> linkList) {
		BitmapFactory.decodeResource(getResources(),
				R.drawable.ic_launcher);
		images_ga = (GuideGallery) findViewById(R.id.image_wall_gallery);
		// Gives the gallery a reference back to this activity.
		images_ga.setImageActivity(HomeActivity.this);
		ImageAdapter imageAdapter = new ImageAdapter(linkList, this);
		images_ga.setAdapter(imageAdapter);

		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		pointLinear.setVisibility(View.GONE);
		// Rebuilds one dot per link, with the first one focused, so positon should match index 0
		// after a new list.
		pointLinear.removeAllViews();
		for (int i = 0; i < linkList.size(); i++) {
			ImageView pointView = new ImageView(this);
			if (i == 0) {
				pointView.setBackgroundResource(R.drawable.dot_focus);
			} else {
				pointView.setBackgroundResource(R.drawable.dot_normal);
			}
			pointLinear.addView(pointView);
		}
		/*******************************************************************
		 * 图片点击跳转
		 */
		images_ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The gallery position can exceed the list size, so it is reduced modulo the link
				// count; for example, position 7 with 3 links selects link 1.
				int position = arg2 % linkList.size();
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putString("link_param", "" + linkList.get(position).getLink_param());
				i.putExtras(b);
				// Link types: 1 opens goods detail, 2 the goods list, 3 hot goods, and 4 does
				// nothing.
				if ("1".equals(linkList.get(position).getLink_type() + "")) {
					i.setClass(HomeActivity.this, GoodsDetailActivity.class);
				} else if ("2".equals(linkList.get(position).getLink_type() + "")) {
					b.putInt("from", 0);
					i.setClass(HomeActivity.this, AllGoodsListActivity.class);
				} else if ("3".equals(linkList.get(position).getLink_type() + "")) {
					i.setClass(HomeActivity.this, HotGoodsActivity.class);
				} else if ("4".equals(linkList.get(position).getLink_type() + "")) {
					return;
				}
				startActivity(i);
			}
		});

		pointLinear.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves the focused dot from the last focused index to cur. If either index has no dot,
	 * nothing changes and positon keeps its old value.
	 */
	public void changePointView(int cur) {
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);

		if (view == null || curView == null)
			return;

		ImageView pointView = (ImageView) view;
		ImageView curPointView = (ImageView) curView;

		pointView.setBackgroundResource(R.drawable.dot_normal);
		curPointView.setBackgroundResource(R.drawable.dot_focus);

		positon = cur;
	}

	/**
	 * @参考： Asynchronous thread for the implementation of Http transferring data to server.
	 */
	class MyThread implements Runnable {
		/**
		 * Runs one POST-style request and reports its result to MyHandler with the code as
		 * msg.what.
		 */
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
			// Message.obtain takes a pooled message; obj stays null if the request throws.
			Message msg = Message.obtain();
			msg.what = this.code;
			try {
				String resp = new HttpUtil().getContent(url, map);
				Log.i("home", url);
				Log.i("home", map.keySet().toString());
				msg.obj = resp;
			} catch (Exception e) {
			} finally {
				// Sent in finally, so the handler always gets a reply and can dismiss the loading
				// dialog even when the request fails.
				handler.sendMessage(msg);
			}
		}
	}

	// 滚动广告的线程
	public class ImageTimerTask extends TimerTask {
		/**
		 * Volatile so that writes from the main thread and from timeThread are seen by the timer
		 * thread.
		 */
		public volatile boolean timeCondition = true;

		public void run() {
			// Blocks the timer thread while the rotation is paused; it waits on this task's
			// monitor until timeThread or onDestroy sets the flag and calls notifyAll.
			synchronized (this) {
				while (!timeCondition) {
					try {
						Thread.sleep(100);
						wait();
					} catch (InterruptedException iex) {
						Thread.interrupted();
					}
				}
			}
			try {
				// Views cannot be changed from the timer thread, so the next index is read here
				// and the selection is posted to autoGalleryHandler.
				gallerypisition = images_ga.getSelectedItemPosition() + 1;
				System.out.println(gallerypisition + "");

				Message msg = new Message();
				Bundle date = new Bundle();
				date.putInt("pos", gallerypisition);
				msg.setData(date);
				msg.what = 1;
				autoGalleryHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Makes the next timer tick wait, so the ads stop advancing while the screen is not in the
		// foreground.
		timeTaks.timeCondition = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the polling loop, cancels further ticks and wakes a task blocked in wait so the
		// timer thread can finish its current run.
		isExit = true;
		autoGallery.cancel();
		synchronized (timeTaks) {
			timeTaks.timeCondition = true;
			timeTaks.notifyAll();
		}
	}

	/**
	 * 设置指示条件同步
	 */
	final Handler autoGalleryHandler = new Handler() {
		// Created during field initialization on the main thread, so it applies gallery selections
		// on the UI thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				images_ga.setSelection(msg.getData().getInt("pos"));
				break;
			}
		}
	};

	/**
	 * Field initializers run before onCreate, so the timer already exists when onCreate schedules
	 * the ad task with a 5 s delay and period.
	 */
	Timer autoGallery = new Timer();

	/**
	 * Builds the rotation pager's titles and image URLs from the links, using the homepage_url
	 * prefix. The loop runs only while the list has fewer than 10 links; for example, 12 links
	 * give arrays of size 12 with nothing filled.
	 */
	public void initData(final ArrayList<Link> linkList) {
		if (linkList == null || linkList.size() == 0)
			return;
		int size = linkList.size();
		titles = new String[size];
		dots = new ArrayList<View>();
		uriList = new ArrayList<String>();
		for (int i = 0; i < linkList.size() && linkList.size() < 10; i++) {
			titles[i] = linkList.get(i).getLink_param();
			uriList.add(Constant.homepage_url + linkList.get(i).getImg());
		}
		// The dots list handed to the pager is newly created and empty.
		rollViewPager2.setUriList(uriList);

		rollViewPager2.setDot(dots, R.drawable.dot_focus, R.drawable.dot_normal);

		rollViewPager2
				.setPagerCallback(new RollViewPager2.OnPagerClickCallback() {

					@Override
					public void onPagerClick(int position) {
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putString("link_param", "" + linkList.get(position).getLink_param());
						i.putExtras(b);
						// Uses the same link-type routing as the gallery click in initTopList.
						if ("1".equals(linkList.get(position).getLink_type()+"")){
							i.setClass(HomeActivity.this, GoodsDetailActivity.class);
						} else if ("2".equals(linkList.get(position).getLink_type()+"")) {
							b.putInt("from", 0);
							i.setClass(HomeActivity.this, AllGoodsListActivity.class);
						} else if ("3".equals(linkList.get(position).getLink_type()+"")) {
							i.setClass(HomeActivity.this, HotGoodsActivity.class);
						} else if ("4".equals(linkList.get(position).getLink_type()+"")) {
							return;
						}
						startActivity(i);
					}

				});
	};

	/**
	 * Sets the list's height from its items: it sums the measured heights of every item except the
	 * last and adds (count − 2) divider heights. For example, 5 items give the heights of items
	 * 0–3 plus 3 dividers.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount() - 1; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			// measure(0, 0) passes unspecified specs, so each item reports its natural size.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 2)); // listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setLayoutParams(params);
	}

	// 测试方法

	private void test() {
		// Fills the grid with nine sample goods (9 % 3 = 0, so no fillers are added) and installs
		// a new adapter and a toast-only click handler.
		hotSellingGoods.clear();
		for (int i = 0; i < 9; i++) {
			ListGoods goods = new ListGoods(1, 1, "测试商品", 100.0f, 80f, 10000,
					1111, 1, "http://pic.cnblogs.com/face/sample_face.gif",
					"2016/3/8", "测试测试");
			hotSellingGoods.add(goods);
		}

		int lastColNum = hotSellingGoods.size() % 3;
		if (lastColNum > 0) {
			for (int j = 0; j < 3 - lastColNum; j++) {
				ListGoods goods = new ListGoods(0, 0, "", 0.0f, 0f, 0, 0, 0,
						"", "", "");
				hotSellingGoods.add(goods);
			}
		}

		mAdapter = new GoodsGridAdapter(this, hotSellingGoods);
		list.setAdapter(mAdapter);

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (hotSellingGoods.get(position).getGoods_id() > 0)
					Toast.makeText(HomeActivity.this,
							"item" + position + "click", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Registered in onCreate for the location action; its onReceive body is empty.
	 */
	public class BDLocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Takes a city found by location lookup from preferences and clears it at once, so the prompt
	 * below is offered only once per stored result.
	 */
	private void getBDLocationResult() {
		bdLocation = sp.getString("bd_location", "");
		if (bdLocation != null && !"".equals(bdLocation)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("bd_location", "");
			editor.commit();
			Log.i("BD Location", "新定位城市：" + bdLocation);
			// The prompt appears only when the located city differs from the current one; "yes"
			// saves the new city and updates the label.
			if (!location.equals(bdLocation)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("定位到您所在的城市为" + bdLocation + "，是否切换？");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("location", bdLocation);
								editor.commit();
								tv_location.setText(bdLocation);
								dialog.dismiss();
							}
						});

				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}
}
