/*
 * Shows a sortable, paged list of goods fetched from the shop server and lets the user add an item
 * to the cart. inits reads the launch mode `from`, wires the views and asks for page 1.
 * initNetwork builds a signed parameter map and runs a MyThread worker, which posts the raw HTTP
 * reply to MyHandler on the UI thread. MyHandler parses the reply with Gson, appends the goods to
 * allList, rebuilds the adapter and adds or removes the "load more" footer. Sort taps reset
 * allList and the page counter i before asking for page 1 again, and requestSeq makes replies from
 * an older query get ignored.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.entity.ListGoods;
import com.dorlarix.wtd.entity.ListGoodsData;
import com.dorlarix.wtd.entity.ListGoodsResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AllGoodsListActivity extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	private ImageButton ib_back;
	private TextView tv_search, tv_other;
	private TextView title01, title02, title04, load_data;
	private LinearLayout ll_menu, ll01, ll02, ll03;
	private View v01, v02, v04, moreView;
	private ImageView iv_empty;
	private ListView list;
	private ProgressBar pg;
	/**
	 * Arrow icons for the sort tabs: 01 is green up, 02 green down, 002 gray down. Their bounds
	 * are set in inits because setCompoundDrawables draws nothing without bounds.
	 */
	private Drawable drawable01, drawable02, drawable001, drawable002;
	private CategoryGoodsListAdapter mAdapter = null;
	/**
	 * Per-tab direction flags. A true flag means the next tap on that tab asks for "desc"; tapping
	 * one tab resets the others to true.
	 */
	private boolean clickOne = false;
	private boolean clickTwo = true;
	private boolean clickThree = true;
	private boolean clickFour = true;
	private TextView data_load;
	private Handler handler02;
	/**
	 * Holds only the page most recently parsed; allList below holds every page loaded so far and
	 * backs the adapter.
	 */
	private ArrayList<ListGoods> goodsList = new ArrayList<ListGoods>();
	private ArrayList<ListGoods> allList = new ArrayList<ListGoods>();
	private String cat_id = "";
	private String content = "";
	/**
	 * Reused on every list request. It is copied before it goes to the worker thread, so a later
	 * call cannot change a request that is already running.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyHandler myhandler = null;
	private String guest_id;
	private HashMap<String, String> map01 = new HashMap<String, String>();
	private Dialog progressDialog = null;
	/**
	 * Position of the last visible row, footer included, kept by onScroll and read by
	 * onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	/**
	 * Total goods count reported by the server. Comparisons against it add 1 for the footer row.
	 */
	private long MaxDataNum = 0;
	/**
	 * i is the page number of the list request, starting at 1 and raised by loadMoreDate.
	 */
	private int i = 1, j = 1, k = 1, m = 1;
	/**
	 * rank and sort keep the current order direction and sort code, so loadMoreDate asks for the
	 * next page in the same order.
	 */
	private String rank = "desc";
	private int sort = 1;
	/**
	 * Launch mode from the intent extras. It decides which filter parameter (cat_id, rela_shop_id,
	 * search_string, goods_property, or none) the list request carries.
	 */
	private int from = 0;
	private String goods_property = "";
	/**
	 * Raised only for page-1 requests and copied into each MyThread. MyHandler drops list replies
	 * whose tag no longer matches.
	 */
	private int requestSeq = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_goods_list);
		inits();
	}

	/**
	 * Must run after setContentView, since it looks up views by id. The request is sent only when
	 * a network is available; otherwise a toast is shown and the list stays empty.
	 */
	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		Bundle b = new Bundle();
		b = getIntent().getExtras();
		from = b.getInt("from");
		// from 1 reads no extra value and lists the whole shop. Values 2 and 3 both read
		// "content", but initNetwork sends it under different keys.
		if (from == 0) {
			cat_id = b.getString("link_param");
		} else if (from == 1) {

		} else if (from == 2) {
			content = b.getString("content");
		} else if (from == 3) {
			content = b.getString("content");
		} else if (from == 9) {
			goods_property = b.getString("link_param");
		}
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_other = (TextView) findViewById(R.id.tv_other);
		title01 = (TextView) findViewById(R.id.title01);
		title02 = (TextView) findViewById(R.id.title02);
		title04 = (TextView) findViewById(R.id.title04);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll01 = (LinearLayout) findViewById(R.id.ll01);
		ll02 = (LinearLayout) findViewById(R.id.ll02);
		ll03 = (LinearLayout) findViewById(R.id.ll03);
		ll_menu.setVisibility(View.GONE);
		ll_menu.setOnClickListener(this);
		v01 = (View) findViewById(R.id.v01);
		v02 = (View) findViewById(R.id.v02);
		v04 = (View) findViewById(R.id.v04);

		title01.setTextColor(getResources().getColor(R.color.top_main_color));
		title01.setText("  销量");
		title02.setText("  价格");
		title04.setText("  最新");
		ib_back.setOnClickListener(this);
		title01.setOnClickListener(this);
		title02.setOnClickListener(this);
		title04.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
		iv_empty = (ImageView) findViewById(R.id.iv_empty);

		drawable01 = getResources().getDrawable(R.drawable.arrow_green_up);
		drawable01.setBounds(0, 0, drawable01.getMinimumWidth(),
				drawable01.getMinimumHeight());

		drawable001 = getResources().getDrawable(R.drawable.arrow_gray_up);
		drawable001.setBounds(0, 0, drawable001.getMinimumWidth(),
				drawable001.getMinimumHeight());

		drawable02 = getResources().getDrawable(R.drawable.arrow_green_down);
		drawable02.setBounds(0, 0, drawable02.getMinimumWidth(),
				drawable02.getMinimumHeight());

		drawable002 = getResources().getDrawable(R.drawable.arrow_gray_down);
		drawable002.setBounds(0, 0, drawable002.getMinimumWidth(),
				drawable002.getMinimumHeight());

		title01.setCompoundDrawables(null, null, drawable02, null);
		title02.setCompoundDrawables(null, null, drawable002, null);
		title04.setCompoundDrawables(null, null, drawable002, null);

		v01.setVisibility(View.VISIBLE);
		v02.setVisibility(View.INVISIBLE);
		v04.setVisibility(View.INVISIBLE);

		list = (ListView) findViewById(R.id.list);
		list.setOnScrollListener(this);

		// Footer row for "load more" holding the button, a loading text and a progress bar. It is
		// attached to the list only in MyHandler.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);

		load_data = (TextView) moreView.findViewById(R.id.bt_load);
		data_load = (TextView) moreView.findViewById(R.id.load_txt);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handler02 = new Handler();

		load_data.setOnClickListener(this);
		data_load.setOnClickListener(this);
		moreView.setOnClickListener(this);
		if (!ToolUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();
			initNetwork(sort, rank, 50, i);
			title01.setTextColor(getResources()
					.getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.black));
			title04.setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Builds the request for one page. The sign is the MD5 of a query string whose fields are in a
	 * fixed order. The map then carries the same values as separate entries, so the two must stay
	 * in step when a field is added.
	 */
	public void initNetwork(int sort, String order_by, int pageSize, int page) {
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		// guest_id is sent only when the "auto" preference is true; otherwise an empty id goes in
		// both the signed string and the map.
		boolean auto = sp.getBoolean("auto", false);
		if (auto) {
			guest_id = sp.getString("guest_id", "");
		} else {
			guest_id = "";
		}
		// If from matches none of the branches, an empty string is signed.
		String dataString = "";
		long time = System.currentTimeMillis();
		if (from == 1) {
			dataString = "action=" + "goodsList" + "&shop_id="
					+ sp.getString("shop_id", "") + "&sort=" + sort
					+ "&order_by=" + order_by + "&timestamp=" + time
					+ "&pageSize=" + pageSize + "&page=" + page + "&guest_id="
					+ guest_id;
		} else if (from == 0) {
			dataString = "action=" + "goodsList" + "&shop_id="
					+ sp.getString("shop_id", "") + "&cat_id=" + cat_id
					+ "&sort=" + sort + "&order_by=" + order_by
					+ "&timestamp=" + time + "&pageSize=" + pageSize + "&page="
					+ page + "&guest_id=" + guest_id;
		} else if (from == 2) {
			dataString = "action=" + "goodsList" + "&shop_id="
					+ sp.getString("shop_id", "") + "&rela_shop_id=" + content
					+ "&sort=" + sort + "&order_by=" + order_by
					+ "&timestamp=" + time + "&pageSize=" + pageSize + "&page="
					+ page + "&guest_id=" + guest_id;
		} else if (from == 3) {
			dataString = "action=" + "goodsList" + "&shop_id="
					+ sp.getString("shop_id", "") + "&search_string=" + content
					+ "&sort=" + sort + "&order_by=" + order_by
					+ "&timestamp=" + time + "&pageSize=" + pageSize + "&page="
					+ page + "&guest_id=" + guest_id;
		} else if (from == 9) {
			dataString = "action=" + "goodsList" + "&shop_id="
					+ sp.getString("shop_id", "") + "&goods_property="
					+ goods_property + "&sort=" + sort + "&order_by="
					+ order_by + "&timestamp=" + time + "&pageSize=" + pageSize
					+ "&page=" + page + "&guest_id=" + guest_id;
		}
		Log.i("goodsList", "" + dataString);
		String sign = Util.MD5(dataString);
		map.put("action", "goodsList");
		map.put("sign", sign);
		map.put("timestamp", "" + time);
		map.put("sort", "" + sort);
		map.put("order_by", order_by);
		// The filter key added here must match the field placed in dataString above for the same
		// from value, or the sign will not cover it.
		if (from == 0) {
			map.put("cat_id", cat_id);
		} else if (from == 2) {
			map.put("rela_shop_id", content);
		} else if (from == 3) {
			map.put("search_string", content);
		} else if (from == 9) {
			map.put("goods_property", goods_property + "");
		}
		map.put("shop_id", sp.getString("shop_id", ""));
		map.put("pageSize", "" + pageSize);
		map.put("page", "" + page);
		map.put("guest_id", guest_id);

		// Example: the user taps a sort tab while page 2 is loading. requestSeq goes from 3 to 4,
		// the page-2 reply still carries 3, and MyHandler ignores it. Later pages reuse the
		// current value so their replies are accepted.
		if (page == 1) {
			requestSeq++;
		}
		// Code 1 sends the reply to the list branch of MyHandler.
		MyThread task = new MyThread(Constant.URL,
				new HashMap<String, String>(map), 1, myhandler);
		task.seq = requestSeq;
		Thread thread = new Thread(task);
		thread.start();
	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		} else if (v == tv_search) {
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("from", 0);
			i.putExtras(b);
			i.setClass(AllGoodsListActivity.this, SearchGoodsActivity.class);
			startActivity(i);
		} else if (v == tv_other) {
			// The overflow menu toggles between GONE and VISIBLE; tapping the menu area itself
			// closes it.
			if (ll_menu.getVisibility() == View.GONE) {
				ll_menu.setVisibility(View.VISIBLE);
			} else if (ll_menu.getVisibility() == View.VISIBLE) {
				ll_menu.setVisibility(View.GONE);
			}
		} else if (v == ll_menu) {
			ll_menu.setVisibility(View.GONE);
		} else if (v == ll01) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ll02) {
			// Sets a shared static flag before opening MainActivity; ll01 opens it without setting
			// the flag.
			Constant.IN_LOGIN_ACTIVITY = 2;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ll03) {
			Constant.IN_LOGIN_ACTIVITY = 3;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == title01) {
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();
			titleClickPress(title01, clickOne);
			title01.setTextColor(getResources()
					.getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.black));
			title04.setTextColor(getResources().getColor(R.color.black));
			allList = new ArrayList<ListGoods>();
			i = 1;
			sort = 1;
			if (clickOne) {
				clickOne = false;
				rank = "desc";
				initNetwork(1, "desc", 50, i);
				Log.i("降序", "-------");
			} else {
				clickOne = true;
				rank = "asc";
				initNetwork(1, "asc", 50, i);
				Log.i("升序", "-----");
			}
			// Resetting the other tabs means a switch to a new tab always starts with "desc".
			clickTwo = true;
			clickThree = true;
			clickFour = true;
			v01.setVisibility(View.VISIBLE);
			v02.setVisibility(View.INVISIBLE);
			v04.setVisibility(View.INVISIBLE);
		} else if (v == title02) {
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();
			titleClickPress(title02, clickTwo);
			title02.setTextColor(getResources()
					.getColor(R.color.top_main_color));
			title01.setTextColor(getResources().getColor(R.color.black));
			title04.setTextColor(getResources().getColor(R.color.black));
			allList = new ArrayList<ListGoods>();
			i = 1;
			sort = 2;
			if (clickTwo) {
				rank = "desc";
				initNetwork(2, "desc", 50, i);
				clickTwo = false;
			} else {
				rank = "asc";
				clickTwo = true;
				initNetwork(2, "asc", 50, i);
			}
			clickOne = true;
			clickThree = true;
			clickFour = true;
			v01.setVisibility(View.INVISIBLE);
			v02.setVisibility(View.VISIBLE);
			v04.setVisibility(View.INVISIBLE);
		} else if (v == title04) {
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();
			titleClickPress(title04, clickFour);
			title04.setTextColor(getResources()
					.getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.black));
			title01.setTextColor(getResources().getColor(R.color.black));
			allList = new ArrayList<ListGoods>();
			i = 1;
			sort = 4;
			if (clickFour) {
				rank = "desc";
				clickFour = false;
				initNetwork(4, "desc", 50, i);
			} else {
				rank = "asc";
				clickFour = true;
				initNetwork(4, "asc", 50, i);
			}
			clickOne = true;
			clickTwo = true;
			clickThree = true;
			v01.setVisibility(View.INVISIBLE);
			v02.setVisibility(View.INVISIBLE);
			v04.setVisibility(View.VISIBLE);
		} else if (v == load_data) {
			pg.setVisibility(View.VISIBLE);
			load_data.setVisibility(View.GONE);
			data_load.setVisibility(View.VISIBLE);
			handler02.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMoreDate();
					load_data.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
					data_load.setVisibility(View.GONE);
				}
			}, 1000);
		} else if (v == data_load) {

		}
	}

	/**
	 * Uses the adapter count (the size of allList) as the loaded amount. It asks for the next
	 * page, with the current sort and rank, while the count is at most MaxDataNum. Example: total
	 * 120 and 50 shown gives 121 - 50 = 71 > 0, so i becomes 2 and page 2 is requested. Assumes
	 * mAdapter was created by a first reply.
	 */
	private void loadMoreDate() {
		int count = mAdapter.getCount();// 获取当前listshow的总条数;
		if (MaxDataNum + 1 - count > 0) {
			i++;
			if ((count + 50 < MaxDataNum + 1)) {
				initNetwork(sort, rank, 50, i);
			} else {
				initNetwork(sort, rank, 50, i);
			}
		}
	}

	/**
	 * Fires on each scroll callback. Once totalItemCount, which counts the footer, reaches
	 * MaxDataNum + 1, it posts message 5 to drop the footer. Example: 120 goods plus the footer
	 * make 121, which triggers it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		if (totalItemCount == MaxDataNum + 1 || totalItemCount > MaxDataNum + 1) {// 数据已全部加载，移除加载更多
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						myhandler.sendEmptyMessage(5);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * Starts the same delayed load as the button, when scrolling stops with the footer in view.
	 * Goods fill positions 0 to count - 1, so a lastVisibleIndex equal to count means the footer
	 * row is visible; with 50 goods, that is position 50.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mAdapter.getCount()) {
			pg.setVisibility(View.VISIBLE);
			data_load.setVisibility(View.VISIBLE);
			load_data.setVisibility(View.GONE);
			handler02.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMoreDate();
					load_data.setVisibility(View.VISIBLE);
					pg.setVisibility(View.GONE);
					data_load.setVisibility(View.GONE);
				}
			}, 1000);
		}
	}

	/**
	 * Resets all three tabs to the gray down arrow, then gives the tapped tab a green arrow: down
	 * when isTrue, up otherwise.
	 */
	private void titleClickPress(TextView v, boolean isTrue) {
		if (isTrue) {
			title01.setCompoundDrawables(null, null, drawable002, null);
			title02.setCompoundDrawables(null, null, drawable002, null);
			title04.setCompoundDrawables(null, null, drawable002, null);
			v.setCompoundDrawables(null, null, drawable02, null);
		} else {
			title01.setCompoundDrawables(null, null, drawable002, null);
			title02.setCompoundDrawables(null, null, drawable002, null);
			title04.setCompoundDrawables(null, null, drawable002, null);
			v.setCompoundDrawables(null, null, drawable01, null);
		}
	}

	/**
	 * Runs on the main thread, which is the only place these views are changed. Every message
	 * first closes the loading dialog. Code 1 handles list pages, 2 the cart reply and 5 the end
	 * of the list.
	 */
	public class MyHandler extends Handler {
		WeakReference<AllGoodsListActivity> mActivity;

		MyHandler(AllGoodsListActivity activity) {
			mActivity = new WeakReference<AllGoodsListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AllGoodsListActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				case 1: {
					// Drops list replies tagged with an older requestSeq, so a slow reply for an
					// old sort order is not appended to the new list.
					if (msg.arg1 != requestSeq) {
						break;
					}
					// The reply text starts with a 3-character status, then the JSON body.
					// Example: "200{...}" splits into head "200" and body "{...}". An empty reply
					// does nothing apart from closing the dialog.
					if (!msg.obj.toString().equals("")) {
						StringBuilder sb = new StringBuilder(msg.obj.toString());
						String head = sb.substring(0, 3);
						sb.delete(0, 3);
						Log.i("goodsList", sb.toString());
						if ("200".equals(head)) {
							Gson gson = new Gson();
							ListGoodsResp resp = gson.fromJson(sb.toString(),
									ListGoodsResp.class);
							if ("200".equals(resp.getCode())) {

								ListGoodsData data = resp.getData();
								// The server total drives all footer decisions. The new page is
								// appended to allList, so pages add up until a sort tap replaces
								// the list.
								MaxDataNum = data.getTotal();
								Log.i("---------max", MaxDataNum + "------");
								goodsList = new ArrayList<ListGoods>();
								goodsList = data.getGoods_list();
								for (int k = 0; k < goodsList.size(); k++) {
									allList.add(goodsList.get(k));
									Log.i("-----商品名", goodsList.get(k).getGoods_name() + "");
								}

								// A new adapter is made over allList on each page, and setAdapter
								// below rebinds it; case 5 then moves the view back to the latest
								// page.
								mAdapter = new CategoryGoodsListAdapter(
										AllGoodsListActivity.this, allList);

								if (allList.size() == 0) {
									iv_empty.setVisibility(View.VISIBLE);
								} else {
									iv_empty.setVisibility(View.GONE);
								}

								// 50 matches the page size used by every request. A total of 50 or
								// less fits on one page, so no footer is needed.
								if (allList.size() == 0 || MaxDataNum <= 50) {
									list.removeFooterView(moreView);
									list.setAdapter(mAdapter);
								} else {
									// The footer is added only while allList is shorter than the
									// total. When the last page makes the sizes equal, message 5
									// removes it and shows the "no more data" toast.
									if (allList.size() == 0
											|| MaxDataNum == allList.size()) {

									} else {
										list.addFooterView(moreView);
									}
									list.setAdapter(mAdapter);
									if (allList.size() == MaxDataNum) {
										myhandler.sendEmptyMessage(5);
									}
								}
							} else {
								Toast.makeText(theActivity, resp.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}
					break;
				// Cart reply: same status prefix and double "200" check as the list. Any other
				// code shows the server's message; it is not checked against requestSeq.
				case 2: {
					if (!msg.obj.toString().equals("")) {
						StringBuilder sb = new StringBuilder(msg.obj.toString());
						String heads = sb.substring(0, 3);
						sb.delete(0, 3);
						Log.i("add in cart", sb.toString());
						if ("200".equals(heads)) {
							Gson gson = new Gson();
							DataResp resp = gson.fromJson(sb.toString(),
									DataResp.class);
							if ("200".equals(resp.getCode())) {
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
				}
					break;
				// End of data: removes the footer and, after more than one page, moves to the
				// first row of the last page loaded. Example: i = 3 selects row (3 - 1) * 50 =
				// 100.
				case 5: {
					list.removeFooterView(moreView);
					list.invalidate();
					mAdapter.notifyDataSetChanged();
					if (i > 1) {
						list.setSelection((i - 1) * 50);
						Toast.makeText(theActivity, "数据已加载完，没有更多数据了",
								Toast.LENGTH_LONG).show();
					}
				}
					break;
				}

			} catch (Exception e) {
				// Any failure in parsing or UI updates ends here, with a log entry and a generic
				// toast.
				Log.e("goodsList", "handle message failed", e);
				Toast.makeText(AllGoodsListActivity.this, "服务器打盹了，请稍后重试！",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runnable that performs one HTTP call off the main thread and always reports back through the
	 * handler. seq is set by the caller after construction; the cart path leaves it at 0.
	 */
	class MyThread implements Runnable {
		int seq;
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
			Message msg = Message.obtain();
			msg.what = code;
			msg.arg1 = seq;
			// If getContent throws, the finally block still posts the message with obj unset.
			// toString in handleMessage then throws, and its catch shows the error toast.
			try {
				String resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;
			} catch (Exception e) {
				return;
			} finally {
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * The adapter keeps the list it was given (allList from MyHandler), so getCount follows that
	 * list's size.
	 */
	class CategoryGoodsListAdapter extends BaseAdapter {
		private ArrayList<ListGoods> goodsList;
		private LayoutInflater mInflater;
		private Context context;

		public CategoryGoodsListAdapter(Context context,
				ArrayList<ListGoods> goodsList) {
			this.context = context;
			this.goodsList = goodsList;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row's ViewHolder when there is one. Listeners are set again on every
		 * bind so they act on the item at the current position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(
						R.layout.activity_goods_list_item, parent, false);
				holder = new ViewHolder();

				holder.rl = (LinearLayout) convertView
						.findViewById(R.id.layout);
				holder.iv_head = (ImageView) convertView
						.findViewById(R.id.iv_head);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_points = (TextView) convertView
						.findViewById(R.id.tv_points);
				holder.tv_ever_price = (TextView) convertView
						.findViewById(R.id.tv_ever_price);
				holder.tv_now_price = (TextView) convertView
						.findViewById(R.id.tv_now_price);
				holder.iv_cart = (ImageView) convertView
						.findViewById(R.id.iv_cart);
				holder.et_buy_numb = (EditText) convertView
						.findViewById(R.id.et_buy_numb);
				// Saves the layout's default quantity text in the tag so each bind can restore it.
				// Without this, a recycled row would show the quantity typed for another item.
				holder.et_buy_numb.setTag(holder.et_buy_numb.getText()
						.toString());
				holder.ib_down = (ImageButton) convertView
						.findViewById(R.id.ib_down);
				holder.ib_up = (ImageButton) convertView
						.findViewById(R.id.ib_up);
				convertView.setTag(holder);
			}
			final ViewHolder finalHolder = holder;
			holder.et_buy_numb.setText((String) holder.et_buy_numb.getTag());
			holder.ib_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalHolder.et_buy_numb.getText().toString() != null
							&& !"".equals(finalHolder.et_buy_numb.getText()
									.toString())) {
						int buy_numb = Integer.valueOf(finalHolder.et_buy_numb
								.getText().toString());
						// The decrease button stops at 1; the increase button has no upper limit.
						// Both reject an empty field with a toast.
						if (buy_numb > 1) {
							buy_numb--;
							finalHolder.et_buy_numb.setText(buy_numb + "");
						}
					} else {
						Toast.makeText(context, "购买数量不能为空，请填写!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.ib_up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (finalHolder.et_buy_numb.getText().toString() != null
							&& !"".equals(finalHolder.et_buy_numb.getText()
									.toString())) {
						int buy_numb = Integer.valueOf(finalHolder.et_buy_numb
								.getText().toString());
						buy_numb++;
						finalHolder.et_buy_numb.setText(buy_numb + "");
					} else {
						Toast.makeText(context, "购买数量不能为空，请填写!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			final ListGoods data = goodsList.get(position);
			holder.iv_cart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (finalHolder.et_buy_numb.getText().toString() != null
							&& !"".equals(finalHolder.et_buy_numb.getText()
									.toString())) {
						int goods_number = Integer
								.parseInt(finalHolder.et_buy_numb.getText()
										.toString());
						// A quantity of 0 is rejected; an empty field is rejected in the outer
						// else.
						if (goods_number == 0) {
							Toast.makeText(context, "购买数量不能为0，请填写!",
									Toast.LENGTH_SHORT).show();
						} else {
							SharedPreferences sp = ApplicationManager
									.getInstance().getSp();
							boolean auto = sp.getBoolean("auto", false);
							// With auto login on, the stored mobile, guest_id and token are copied
							// into ApplicationManager before signing. Otherwise the user is sent
							// to LoginActivity with a static marker set.
							if (auto) {
								guest_id = sp.getString("guest_id", "");
								String mobile = sp.getString("mobile", "");
								String token = sp.getString("token", "");
								ApplicationManager.getInstance()
										.setMobile(mobile);
								ApplicationManager.getInstance().setGuest_id(
										guest_id);
								ApplicationManager.getInstance().setToken(token);
								// The cart timestamp is in seconds, while the list request uses
								// milliseconds. The same value goes into both the signed string
								// and the map.
								long time = System.currentTimeMillis() / 1000;
								String dataString = "action=" + "cartManager"
										+ "&guest_id=" + guest_id + "&token="
										+ ApplicationManager.getInstance()
												.getToken() + "&timestamp="
										+ time + "&shop_id="
										+ ApplicationManager.getInstance()
												.getShop_id() + "&control=1"
										+ "&goods_id=" + data.getGoods_id()
										+ "&goods_number=" + goods_number;
								Log.i("添加购物车--------", "" + dataString);
								String sign = Util.MD5(dataString);
								map01.put("action", "cartManager");
								map01.put("sign", sign);
								map01.put("timestamp", time + "");
								map01.put("token",
										ApplicationManager.getInstance()
												.getToken() + "");
								map01.put("guest_id", guest_id);
								map01.put("shop_id",
										ApplicationManager.getInstance()
												.getShop_id() + "");
								map01.put("control", "1");
								map01.put("goods_id", data.getGoods_id() + "");
								map01.put("goods_number", "" + goods_number);
								// Code 2 sends the reply to the cart branch of MyHandler. The
								// action is in the query string and also in the posted map.
								Thread thread = new Thread(new MyThread(
										Constant.URL + "?action=cartManager",
										new HashMap<String, String>(map01), 2, myhandler));
								thread.start();
							} else {
								Constant.FROM_BUY_NOW_ACTIVITY = 8;
								Intent i = new Intent();
								i.setClass(context, LoginActivity.class);
								startActivity(i);
							}
						}
					} else {
						Toast.makeText(context, "购买数量不能为空，请填写!",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			holder.tv_name.setText(goodsList.get(position).getGoods_name()
					+ "");
			holder.tv_points.setText(goodsList.get(position)
					.getSelling_points() + "");
			holder.tv_now_price.setText("¥"
					+ Util.formatMethod(goodsList.get(position).getShop_price()));
			holder.tv_ever_price.setText("¥"
					+ Util.formatMethod(goodsList.get(position)
							.getMarket_price()));
			// The market price is shown only when it is above the shop price. INVISIBLE keeps its
			// space in the row so the layout does not shift.
			if (goodsList.get(position).getMarket_price() > goodsList.get(
					position).getShop_price()) {
				holder.tv_ever_price.setVisibility(View.VISIBLE);
			} else {
				holder.tv_ever_price.setVisibility(View.INVISIBLE);
			}
			final ListGoods goods = goodsList.get(position);
			holder.rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goods.getGoods_id() + "");
					i.putExtras(b);
					i.setClass(AllGoodsListActivity.this,
							GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			// setFlags replaces all paint flags with the strike-through flag.
			holder.tv_ever_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			// The image URL is the configured prefix plus the item's image path. The default
			// drawable is shown until the image loads.
			String imageUrl = Constant.img_url + goodsList.get(position).getGoods_img();
			ImageManager2.from(context).displayImage(holder.iv_head, imageUrl, R.drawable.bg_ic_default_mode);
			
			return convertView;
		}

		/**
		 * Caches a row's child views so findViewById runs only when a row is first inflated.
		 */
		public class ViewHolder {
			LinearLayout rl;
			TextView tv_name;
			TextView tv_points;
			TextView tv_ever_price;
			TextView tv_now_price;
			ImageView iv_head;
			ImageView iv_cart;
			EditText et_buy_numb;
			ImageButton ib_down;
			ImageButton ib_up;
		}
	}
}
