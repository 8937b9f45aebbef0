/*
 * Lists the comments on one product, whose id arrives in the launching intent, filtered by five
 * tabs and fetched fifty per page. initNet signs each request and hands it to a MyThread worker,
 * which posts the raw reply to MyHandler on the main thread. The handler splits off a
 * three-character status, parses the JSON, appends the page to cList, rebuilds the adapter and
 * fills in the tab counts. The fields i (page), rank (filter) and MaxDataNum (server total) are
 * shared: a tab click resets page and list, reaching the footer fetches the next page after one
 * second, and message 5 removes the footer once all comments are loaded.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.RemarkOrdersSubListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Comment;
import com.dorlarix.wtd.entity.CommentData;
import com.dorlarix.wtd.entity.CommentResp;
import com.dorlarix.wtd.entity.Img;
import com.dorlarix.wtd.entity.ListGoods;
import com.dorlarix.wtd.entity.Order;
import com.dorlarix.wtd.entity.OrderData;
import com.dorlarix.wtd.entity.OrderResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.RoundImageView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 评论详情
 * 
 */
@SuppressLint("HandlerLeak")
public class RemarkInfoListActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener {
	
	/**
	 * Replaced by a new adapter on every comment reply and null until the first reply arrives; the
	 * scroll and load-more code read its count.
	 */
	private RemarkOrderListAdapter mAdapter = null;
	private ImageButton ib_back, ib_other;
	private TextView top_title ;
	private TextView title01, title02, title03, title04, title05;
	private View v01, v02, v03, v04, v05;
	private ListView list;
	private LinearLayout ll;
	private ImageView iv_big;
	private boolean clickOne = false, clickTwo = true, clickThree = true,
			clickFour = true;
	private Drawable drawable001, drawable01, drawable002, drawable02;

	/**
	 * Total comments the server reports for the current filter. The scroll code compares it plus
	 * one with the row count, because the footer view also counts as a row.
	 */
	private int MaxDataNum;
	private ArrayList<ListGoods> goodsList = new ArrayList<ListGoods>();
	private HashMap<String, String> map01 = new HashMap<String, String>();

	/**
	 * Receives every reply from MyThread and the "all loaded" message 5, holding the activity only
	 * through a weak reference.
	 */
	private MyHandler myhandler = null;
	private int order_status = 52;
	/**
	 * Request parameters, reused from one request to the next; each initNet call overwrites all
	 * seven keys.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private ArrayList<Order> orderList = new ArrayList<Order>();
	private Dialog progressDialog = null;
	private String guest_id;
	private LinearLayout ll_menu, ll01, ll02, ll03;
	private String goods_id = "";
	/**
	 * Comments shown so far for the current filter. Each reply is appended here, and a tab click
	 * swaps in an empty list so that the next reply starts fresh.
	 */
	private ArrayList<Comment> cList = new ArrayList<Comment>();
	private ArrayList<Comment> aList = new ArrayList<Comment>();
	/**
	 * Page number sent to the server, starting at 1; loadMoreDate raises it and every tab click
	 * resets it.
	 */
	private int i = 1;
	/**
	 * Filter sent as comment_rank_if: -1 for the first tab (all), then 3, 2, 1 and 4 for the
	 * second to fifth tabs.
	 */
	private int rank = -1;
	/**
	 * Index of the last visible row, set in onScroll; it equals the adapter count exactly when the
	 * footer, which sits after every comment, is on screen.
	 */
	private int lastVisibleIndex ;
	private TextView load_data,data_load;
	private ProgressBar pg;
	private Handler handler02;
	/**
	 * Footer row holding the load button, the loading text and the spinner; it is attached only
	 * while more comments remain.
	 */
	private View moreView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark_info_list);

		inits();
	}

	/**
	 * Finds the views, selects the first tab, wires every click and scroll listener and then
	 * requests page 1 of all comments. The launching intent must carry extras, because getExtras()
	 * is dereferenced directly.
	 */
	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		Bundle extra = new Bundle();		
		goods_id = getIntent().getExtras().getString("goods_id");		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title= (TextView) findViewById(R.id.top_title);
		title01 = (TextView) findViewById(R.id.title01);
		title02 = (TextView) findViewById(R.id.title02);
		title03 = (TextView) findViewById(R.id.title03);
		title04 = (TextView) findViewById(R.id.title04);
		title05 = (TextView) findViewById(R.id.title05);
		v01 = findViewById(R.id.v01);
		v02 = findViewById(R.id.v02);
		v03 = findViewById(R.id.v03);
		v04 = findViewById(R.id.v04);
		v05 = findViewById(R.id.v05);
		title01.setTextColor(getResources().getColor(R.color.top_main_color));
		title02.setTextColor(getResources().getColor(R.color.gray_new));
		title03.setTextColor(getResources().getColor(R.color.gray_new));
		title04.setTextColor(getResources().getColor(R.color.gray_new));
		title05.setTextColor(getResources().getColor(R.color.gray_new));
		top_title.setText("用户评论");
		// The counts start at zero and are replaced by the totals in each comment reply.
		title01.setText("全部评价\n0");
		title02.setText("好评\n0");
		title03.setText("中评\n0");
		title04.setText("差评\n0");
		title05.setText("有图\n0");

		ib_back.setOnClickListener(this);

		title01.setOnClickListener(this);
		title02.setOnClickListener(this);
		title03.setOnClickListener(this);
		title04.setOnClickListener(this);
		title05.setOnClickListener(this);

		v01.setVisibility(View.VISIBLE);
		v02.setVisibility(View.INVISIBLE);
		v03.setVisibility(View.INVISIBLE);
		v04.setVisibility(View.INVISIBLE);
		v05.setVisibility(View.INVISIBLE);

		list = (ListView) findViewById(R.id.list);
		ll = (LinearLayout) findViewById(R.id.ll);
		iv_big = (ImageView) findViewById(R.id.iv_big);

		// The full-size image overlay stays hidden until a picture inside a comment is tapped;
		// tapping the overlay hides it again.
		ll.setVisibility(View.GONE);
		ll.setOnClickListener(this);
		
		list.setOnScrollListener(this);

		// The footer is inflated once, and the handler adds and removes this same instance.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		load_data = (TextView) moreView.findViewById(R.id.bt_load);
		data_load =(TextView)moreView.findViewById(R.id.load_txt);
		pg =(ProgressBar) moreView.findViewById(R.id.pg);
		handler02 = new Handler();	
		load_data.setOnClickListener(this);
		data_load.setOnClickListener(this);
		moreView.setOnClickListener(this);

		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll01 = (LinearLayout) findViewById(R.id.ll01);
		ll02 = (LinearLayout) findViewById(R.id.ll02);
		ll03 = (LinearLayout) findViewById(R.id.ll03);
		ib_other = (ImageButton) findViewById(R.id.ib_other);

		ll_menu.setVisibility(View.GONE);

		ll_menu.setOnClickListener(this);
		ib_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);

		// First request: all ranks, page 1, fifty comments per page.
		initNet(goods_id, 50, i, rank);
		
	}

	/**
	 * With no network, only a toast is shown and nothing is sent, so no loading dialog appears.
	 * Otherwise it shows a loading dialog, which the handler dismisses on the next message, signs
	 * the parameters and passes them to a new MyThread with message code 2, the code the handler
	 * parses as a comment list.
	 */
	public void initNet(String goods_id, int pageSize, int page, int rank) {
		if (!ToolUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		} else {
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();
			guest_id = ApplicationManager.getInstance().getGuest_id();

			long time = System.currentTimeMillis();
			// The MD5 sign covers the fields in exactly this order, and it uses the same time
			// value as the timestamp entry below. Changing the order, a value or the time on one
			// side only makes the sign differ from the sent fields. For example, object_id 12,
			// page 2 and rank 3 give
			// "action=commentList&object_id=12&pageSize=50&timestamp=<time>&page=2&comment_rank_if=3".
			String str = "action=commentList&object_id=" + goods_id
					+"&pageSize="+pageSize+"&timestamp="+time+"&page="+page+"&comment_rank_if="+rank;
			Log.i("商品评论列表获取",""+str);
			String sign = Util.MD5(str);
			
			map.put("action", "commentList");
			map.put("sign", sign);
			map.put("timestamp", time+"");
			map.put("object_id", ""+goods_id);
			map.put("pageSize", ""+pageSize);
			map.put("page", ""+page);
			map.put("comment_rank_if", ""+rank);
		
			// The action is sent both in the URL query and in the parameter map.
			Thread thread = new Thread(new MyThread(Constant.URL+"?action=commentList", map, 2,myhandler));
			thread.start();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ll) {
			ll.setVisibility(View.GONE);
		} else if (v == ib_back) {
			finish();
		} else if (v == title01) {
			rank = -1;
			i = 1;
			// A new list rather than clear(), so the adapter built on the old list keeps its rows
			// until the reply replaces it.
			cList = new ArrayList<Comment>();	
			title01.setTextColor(getResources().getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.gray_new));
			title03.setTextColor(getResources().getColor(R.color.gray_new));
			title04.setTextColor(getResources().getColor(R.color.gray_new));
			title05.setTextColor(getResources().getColor(R.color.gray_new));
			v01.setVisibility(View.VISIBLE);
			v02.setVisibility(View.INVISIBLE);
			v03.setVisibility(View.INVISIBLE);
			v04.setVisibility(View.INVISIBLE);
			v05.setVisibility(View.INVISIBLE);	
			initNet(goods_id, 50, i, rank);
		} else if (v == title02) {
			rank = 3;
			i = 1;
			cList = new ArrayList<Comment>();
			title02.setTextColor(getResources().getColor(R.color.top_main_color));
			title01.setTextColor(getResources().getColor(R.color.gray_new));
			title03.setTextColor(getResources().getColor(R.color.gray_new));
			title04.setTextColor(getResources().getColor(R.color.gray_new));
			title05.setTextColor(getResources().getColor(R.color.gray_new));

			clickOne = true;
			clickThree = true;
			clickFour = true;
			v01.setVisibility(View.INVISIBLE);
			v02.setVisibility(View.VISIBLE);
			v03.setVisibility(View.INVISIBLE);
			v04.setVisibility(View.INVISIBLE);
			v05.setVisibility(View.INVISIBLE);

			initNet(goods_id, 50, i, rank);
		} else if (v == title03) {
			rank = 2;
			i = 1;
			cList = new ArrayList<Comment>();
			title03.setTextColor(getResources().getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.gray_new));
			title01.setTextColor(getResources().getColor(R.color.gray_new));
			title04.setTextColor(getResources().getColor(R.color.gray_new));
			title05.setTextColor(getResources().getColor(R.color.gray_new));
			clickOne = true;
			clickTwo = true;
			clickFour = true;
			v01.setVisibility(View.INVISIBLE);
			v02.setVisibility(View.INVISIBLE);
			v03.setVisibility(View.VISIBLE);
			v04.setVisibility(View.INVISIBLE);
			v05.setVisibility(View.INVISIBLE);
			initNet(goods_id, 50, i, rank);
		} else if (v == title04) {
			rank = 1;
			i = 1;
			cList = new ArrayList<Comment>();
			title04.setTextColor(getResources().getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.gray_new));
			title03.setTextColor(getResources().getColor(R.color.gray_new));
			title01.setTextColor(getResources().getColor(R.color.gray_new));
			title05.setTextColor(getResources().getColor(R.color.gray_new));
			clickOne = true;
			clickTwo = true;
			clickThree = true;
			v01.setVisibility(View.INVISIBLE);
			v02.setVisibility(View.INVISIBLE);
			v03.setVisibility(View.INVISIBLE);
			v04.setVisibility(View.VISIBLE);
			v05.setVisibility(View.INVISIBLE);
			initNet(goods_id, 50, i, rank);
		} else if (v == title05) {
			rank = 4;
			i = 1;
			cList = new ArrayList<Comment>();
			title05.setTextColor(getResources().getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.gray_new));
			title03.setTextColor(getResources().getColor(R.color.gray_new));
			title01.setTextColor(getResources().getColor(R.color.gray_new));
			title04.setTextColor(getResources().getColor(R.color.gray_new));
			clickOne = true;
			clickTwo = true;
			clickThree = true;
			v01.setVisibility(View.INVISIBLE);
			v02.setVisibility(View.INVISIBLE);
			v03.setVisibility(View.INVISIBLE);
			v04.setVisibility(View.INVISIBLE);
			v05.setVisibility(View.VISIBLE);
			initNet(goods_id, 50, i, rank);
		}else if (v ==load_data) {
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
			},1000);			
		} else if(v == data_load||v== moreView){
			
		}else if (v == ib_other) {
			// ib_other toggles the menu, and tapping the menu background (ll_menu) closes it.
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
			// ll02 and ll03 set the shared Constant.IN_LOGIN_ACTIVITY flag before opening
			// MainActivity; ll01 opens it and leaves the flag as it was.
			Constant.IN_LOGIN_ACTIVITY = 2;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ll03) {
			Constant.IN_LOGIN_ACTIVITY = 3;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} 
	}
	/**
	 * Requests the next page while the adapter count is below MaxDataNum+1. For example, with 120
	 * comments in total and 100 loaded, 121 - 100 = 21 > 0, so i goes from 2 to 3 and page 3 is
	 * requested with the current rank.
	 */
	private void loadMoreDate(){
		int count = mAdapter.getCount();
		
		if((MaxDataNum+1)-count>0)	{
			i++;
			if(count+50 < MaxDataNum+1){
				initNet(goods_id,50,i,rank);
			}else{
				initNet(goods_id,50,i,rank);
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount -1;		
		if(totalItemCount == MaxDataNum+1||totalItemCount > MaxDataNum+1){
			new Thread(new Runnable(){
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
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == mAdapter.getCount()){
			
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
			},1000);
		}		
	}


	/**
	 * Runs on the main thread. Every message first dismisses the loading dialog, then the reply
	 * text is split into a three-character status code and a JSON body.
	 */
	public class MyHandler extends Handler {
		WeakReference<RemarkInfoListActivity> mActivity;

		MyHandler(RemarkInfoListActivity activity) {
			mActivity = new WeakReference<RemarkInfoListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets the activity be collected while a request is pending; if it
			// already was, theActivity is null and the resulting exception ends in the catch
			// below.
			RemarkInfoListActivity theActivity = mActivity.get();
			try {
				if(theActivity.progressDialog!=null && theActivity.progressDialog.isShowing()) {
                    theActivity.progressDialog.dismiss();
                }
				// MyThread always sends the message, with a null obj when the request throws;
				// toString() then throws into the empty catch, so a failed request only dismisses
				// the dialog, with no toast. Message 5 (all loaded) carries no reply.
				if (msg.what == 5 || !msg.obj.toString().equals("")) {
					// Message 5 is given the text "200", so it passes the status check with an
					// empty body. A reply such as "200{...}" splits into code "200" and body
					// "{...}"; a reply shorter than three characters makes substring throw into
					// the catch.
					String result = msg.what == 5 ? "200" : msg.obj.toString();
					String code = result.substring(0, 3);
					result = result.substring(3);
					Log.i("remark",result);
					if ("200".equals(code)) {			
						Gson gson = new Gson();
						switch (msg.what) {
						// Code 1 parses an order-list reply into orderList, or toasts the server
						// message.
						case 1:
							OrderResp resp = gson.fromJson(result,
									OrderResp.class);
							if ("200".equals(resp.getCode())) {								
								//解析订单列表数据		
								OrderData data = resp.getData();
								orderList = data.getOrder_list();															
							} else {
								Toast.makeText(theActivity,new StringBuilder().append(resp.getMsg()).toString(),Toast.LENGTH_SHORT).show();
							}
							break;	
						// All comments are loaded: drop the footer and refresh. After more than
						// one page, jump to the first row of the last page (i = 3 selects row 100)
						// and say there is nothing more to load.
						case 5:
							list.removeFooterView(moreView);
							list.invalidate();	
							mAdapter.notifyDataSetChanged();
							if(i>1){
								list.setSelection((i-1)*50);
								Toast.makeText(theActivity,"数据已加载完，没有更多数据了",Toast.LENGTH_LONG).show();
							}
							break;
						case 2:
							CommentResp re = gson.fromJson(result,
									CommentResp.class);
							if ("200".equals(re.getCode())) {								
								//解析评论列表数据		
								CommentData data = re.getData();								
								// This is the total for the current filter, and both the footer
								// and the scroll checks compare against it.
								MaxDataNum = (int) data.getTotal();
								Log.i("---------max",""+MaxDataNum+"---------");
								aList = new ArrayList<Comment>();
								aList = data.getComment_list();
								// Appending to cList is what accumulates pages; a tab click has
								// already replaced cList, so page 1 of a new filter starts empty.
								cList.addAll(aList);
								// A new adapter is built for every reply over the same cList, and
								// rebinding it with setAdapter resets the list position.
								mAdapter = new RemarkOrderListAdapter(RemarkInfoListActivity.this, cList);	
								title01.setText("全部评价\n"
										+ data.getComment_count_1());
								title02.setText("好评\n"
										+ data.getComment_count_2());
								title03.setText("中评\n"
										+ data.getComment_count_3());
								title04.setText("差评\n"
										+ data.getComment_count_4());
								title05.setText("有图\n"
										+ data.getComment_count_5());
								// With no comments there is no footer. Otherwise the footer is
								// removed before it is added, so it never appears twice, and it is
								// skipped when the reply already holds the whole total.
								if(cList.size() == 0){
									list.removeFooterView(moreView);
									list.setAdapter(mAdapter);
								}else if(cList.size()!=0){
									if(MaxDataNum == cList.size() ) {
                                        
                                    } else {
                                        list.removeFooterView(moreView);
                                        list.addFooterView(moreView);
                                    }
									
									list.setAdapter(mAdapter);
									// When this page brings the count up to the total, message 5
									// removes the footer; for example, a total of 120 is reached
									// after pages of 50, 50 and 20.
									if(cList.size() == MaxDataNum){
										myhandler.sendEmptyMessage(5);
									}
								}								
							} else {
								Toast.makeText(theActivity,new StringBuilder().append(re.getMsg()).toString(),Toast.LENGTH_SHORT).show();
							}
							break;
						}
					} else {
						// A status other than 200 gets a generic "server is napping" toast.
						Toast.makeText(theActivity,"服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// thread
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
			// Runs on the worker thread. It fetches url with the parameters through HttpUtil and
			// tags the reply with the caller's code, which selects the handler's switch case.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil http = new HttpUtil();
				String info = http.getContent(this.url, this.map);

				msg.obj = info;

			} catch (Exception e) {

			} finally {
				handler.sendMessage(msg);

			}
		}

	}

	/**
	 * Shows one row per Comment in data, which is the activity's cList itself, so appending to
	 * cList changes what getCount returns.
	 */
	class RemarkOrderListAdapter extends BaseAdapter{
		private static final String tag = "RefundHolderAdapter";
		private final int MEX_ITEM_TYPE=4;
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<Comment> data;
		private RemarkOrdersSubListAdapter twoItemAdapter;
		
		public RemarkOrderListAdapter(Context context,ArrayList<Comment> data) {
			mContext =context;
			mInflater = LayoutInflater.from(context);
			this.data=data;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Comment getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return MEX_ITEM_TYPE;
		}

		public void cleanAll() {
			data.clear();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {	
			Log.d(tag+"getView","position:"+position);
			Comment co = data.get(position);
			ViewHolder holder ;
			if(convertView == null){			
					convertView = mInflater.inflate(R.layout.remark_info_list_item, null);
					holder = new ViewHolder();
					holder.iv_buyer = (RoundImageView) convertView.findViewById(R.id.iv_buyer);
					holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
					holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
					holder.rate = (RatingBar) convertView.findViewById(R.id.rate);
					holder.lv_contain = (GridView) convertView.findViewById(R.id.lv_contain);
					holder.tv_buy_date = (TextView) convertView.findViewById(R.id.tv_buy_date);
					holder.scroll = (HorizontalScrollView) convertView.findViewById(R.id.scroll);
					holder.v02 = (View) convertView.findViewById(R.id.v02);
					
					convertView.setTag(holder);
			}else{
					holder = (ViewHolder) convertView.getTag();			
			}			
				ArrayList<Img> goodsList = co.getImg_list();				
				Log.i("---图片",""+goodsList.size());
				// Each bind builds a new image-grid adapter over this comment's pictures. With no
				// pictures, the grid and its divider v02 are hidden; otherwise both are shown
				// again, because the row may have been recycled from a comment with no pictures.
				twoItemAdapter = new RemarkOrdersSubListAdapter(mContext,
						R.layout.remark_order_sub_list_item, goodsList);		
				holder.lv_contain.setAdapter(twoItemAdapter);
				if(goodsList.size()==0){
					holder.lv_contain.setVisibility(View.GONE);
					holder.v02.setVisibility(View.GONE);
				}else{
					holder.lv_contain.setVisibility(View.VISIBLE);
					holder.v02.setVisibility(View.VISIBLE);
				}
				
				// A null or empty nickname shows the generic label "买家" (buyer).
				if(co.getNickname()==null||"".equals(co.getNickname())){
					holder.tv_name.setText("买家");
				}else{
					holder.tv_name.setText(""+co.getNickname());
				}				
				holder.tv_time.setText(""+co.getCreate_time());
				holder.tv_content.setText(""+co.getContent());
				Log.i("---rate",""+co.getComment_rank());
				// The star count is taken straight from the comment's rank.
				holder.rate.setRating(co.getComment_rank());
				holder.tv_buy_date.setText("购买时间:"+co.getPay_time());
				
				// Avatar paths are relative to Constant.img_url, and ic_launcher is passed as the
				// default image.
				String imageUrl = Constant.img_url +data.get(position).getGuest_img();
				ImageManager2.from(mContext).displayImage(holder.iv_buyer, imageUrl, R.drawable.ic_launcher);		
				// Tapping a grid picture loads the full image into the activity's iv_big and shows
				// the overlay ll; arg2 indexes the image list captured for this row.
				holder.lv_contain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {									
							String image_Url = Constant.img_url+goodsList.get(arg2).getImg();
							ImageManager2.from(RemarkInfoListActivity.this).displayImage(iv_big, image_Url, R.drawable.ic_empty_mode_one);
							ll.setVisibility(View.VISIBLE);
					}

				});
			return convertView;
		}
		/**
		 * Sets the list height to fit every row, each measured without constraints, plus the
		 * dividers between rows. For example, three rows of 120 px with 2 px dividers give 360 + 2
		 * × 2 = 364 px. A list with no adapter is left unchanged.
		 */
		private void setListViewHeightBasedOnChildren(ListView listView) {  
	        // 获取ListView对应的Adapter  
	        ListAdapter listAdapter = listView.getAdapter();   
	        if (listAdapter == null) {  
	            return;  
	        }  
	  
	        int totalHeight = 0;  
	        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
	            View listItem = listAdapter.getView(i, null, listView);  
	            listItem.measure(0, 0); // 计算子项View 的宽高  
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
	        }  
	  
	        ViewGroup.LayoutParams params = listView.getLayoutParams();  
	        params.height = totalHeight+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));  
	        // listView.getDividerHeight()获取子项间分隔符占用的高度  
	        // params.height最后得到整个ListView完整显示需要的高度  
	        listView.setLayoutParams(params);  
	    }
		/**
		 * Caches a row's views in its tag, so getView skips findViewById when a row is reused.
		 */
		class ViewHolder implements Serializable  {	
            private static final long serialVersionUID = -4533547076190005167L;
			RoundImageView iv_buyer;			
			GridView lv_contain;
			TextView tv_name,tv_time,tv_buy_date;	
			TextView tv_content,tv_goods_info;			
			RatingBar rate;
			HorizontalScrollView scroll;
			View v01,v02;
		}
	}
}
