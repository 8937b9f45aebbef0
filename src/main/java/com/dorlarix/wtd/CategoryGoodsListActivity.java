/*
 * Shows the goods of one category as a sortable list and lets the user add an item to the cart or
 * open its detail page. The sort bar's four titles each call initNetwork with a sort number and
 * direction. initNetwork starts a MyThread worker that posts the raw response to MyHandler with
 * what 1. The handler parses it and builds a new CategoryGoodsListAdapter over the returned list.
 * A row's cart icon starts a second worker with what 2, whose reply only produces a toast.
 */
package com.dorlarix.wtd;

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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

/**
 * Screen class; the three click flags, the arrow icons and the indicator views together hold the
 * current sort column and the direction its next press will request.
 */
public class CategoryGoodsListActivity extends Activity implements View.OnClickListener{
	private ImageButton ib_back;
	private TextView tv_other;
	private TextView tv_search;
	private TextView title01,title02,title03,title04;
	/**
	 * Arrow icons for the sort bar: green marks the selected column's direction, gray marks the
	 * other columns.
	 */
	private Drawable drawable01;
	private Drawable drawable001;
	private Drawable drawable02;
	private Drawable drawable002;
	
	/**
	 * Indicator views under the four titles; exactly one is made visible, matching the selected
	 * column.
	 */
	private View v01,v02,v03,v04;
	private LinearLayout ll_menu;
	private LinearLayout ll01;
	private LinearLayout ll02;
	private LinearLayout ll03;
	
	private ListView list;
	private CategoryGoodsListAdapter mAdapter = null;
	
	/**
	 * True means the next press of that title requests "asc". clickOne starts false because the
	 * first load is already sales ascending, so pressing sales again switches to descending.
	 */
	private boolean clickOne = false;
	private boolean clickTwo = true;
	private boolean clickThree = true; 
	private boolean clickFour = true;
	
	/**
	 * Replaced, not filled, by each successful list response; the row click listener reads
	 * whichever list was loaded last.
	 */
	private ArrayList<ListGoods> goodsList = new ArrayList<ListGoods>();
	private String cat_id;
	
	/**
	 * Request parameters for the goods list, reused across calls; each call puts the same keys
	 * again, so earlier values are overwritten.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Receives the results of both worker types; created in inits before the first request so the
	 * worker has a target.
	 */
	private MyHandler myhandler = null;
	/**
	 * Cart request parameters, replaced by a fresh map on every cart click.
	 */
	private HashMap<String, String> map01 = new HashMap<String, String>();
	private Dialog progressDialog = null;
	private String guest_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_goods_list);
		inits();
	}
	
	/**
	 * Wires up views and listeners, sets the default sort bar (sales selected, up arrow), then
	 * shows the loading dialog and fires the first request for sort 1 ascending.
	 */
	public void inits(){
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		Bundle b = new Bundle();
		// The category id arrives as the "link_param" extra; the intent must carry extras or this
		// line throws before the screen is set up.
		cat_id = getIntent().getExtras().getString("link_param");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_other = (TextView) findViewById(R.id.tv_other);
		title01 = (TextView) findViewById(R.id.title01);
		title02 = (TextView) findViewById(R.id.title02);
		title03 = (TextView) findViewById(R.id.title03);
		title04 = (TextView) findViewById(R.id.title04);
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		
		ll01 = (LinearLayout) findViewById(R.id.ll01);
	    ll02 = (LinearLayout) findViewById(R.id.ll02);
	    ll03 = (LinearLayout) findViewById(R.id.ll03);
		// The overflow menu starts hidden; tv_other toggles it and tapping the menu background
		// hides it again.
		ll_menu.setVisibility(View.GONE);
		ll_menu.setOnClickListener(this);
		
		v01 = findViewById(R.id.v01);
		v02 = findViewById(R.id.v02);
		v03 = findViewById(R.id.v03);		
		v04 = findViewById(R.id.v04);
		
		title01.setTextColor(getResources().getColor(R.color.top_main_color));
		title01.setText("销量");
		title02.setText("价格");
		title03.setText("评论");
		title04.setText("最新");
		
		ib_back.setOnClickListener(this);
		title01.setOnClickListener(this);
		title02.setOnClickListener(this);
		title03.setOnClickListener(this);
		title04.setOnClickListener(this);
		tv_search.setOnClickListener(this);
	    tv_other.setOnClickListener(this);
	    ll01.setOnClickListener(this);
	    ll02.setOnClickListener(this);
	    ll03.setOnClickListener(this);
	    
		// setCompoundDrawables draws with each drawable's existing bounds, so every icon gets its
		// intrinsic size here first.
		drawable01 = getResources().getDrawable(R.drawable.arrow_green_up);
		drawable01.setBounds(0, 0, drawable01.getMinimumWidth(),drawable01.getMinimumHeight());
		drawable001 = getResources().getDrawable(R.drawable.arrow_gray_up);
		drawable001.setBounds(0, 0, drawable001.getMinimumWidth(),drawable001.getMinimumHeight());
		
		drawable02 = getResources().getDrawable(R.drawable.arrow_green_down);
		drawable02.setBounds(0, 0, drawable02.getMinimumWidth(), drawable02.getMinimumHeight());
		drawable002 = getResources().getDrawable(R.drawable.arrow_gray_down);
		drawable002.setBounds(0, 0, drawable002.getMinimumWidth(), drawable002.getMinimumHeight());
		
		// The initial arrows match the first request in this method: sales with the green up
		// arrow, the rest gray.
		title01.setCompoundDrawables(null, null, drawable01, null);
		title02.setCompoundDrawables(null, null, drawable001, null);
		title03.setCompoundDrawables(null, null, drawable001, null);
		title04.setCompoundDrawables(null, null, drawable001, null);
		
		//设置默认值
		v01.setVisibility(View.VISIBLE);
		v02.setVisibility(View.INVISIBLE);
		v03.setVisibility(View.INVISIBLE);
		v04.setVisibility(View.INVISIBLE);
		list = (ListView) findViewById(R.id.list);
		
		// Shown before the request starts; MyHandler dismisses whichever dialog progressDialog
		// refers to when a what 1 message arrives.
		progressDialog = ToolUtils.createLoadingDialog(this, "数据加载中...");
		progressDialog.show();
		initNetwork(1, "asc");
	}
	
	/**
	 * @category 商品分类列表
	 * @param sort==1:销量, sort==2:价格，sort==3:评论，sort==4:最新
	 * 		  order_by==desc:降序，order_by==asc:升序
	 **/
	public void initNetwork(int sort, String order_by){
		// Builds a signed goodsList request and runs it on a background thread. The result reaches
		// MyHandler as message what 1.
		long time = System.currentTimeMillis();
		// The signature is the MD5 of this exact string, so the field order and values must match
		// what the server expects. The timestamp is the same value placed in the map below.
		String dataString = "action=goodsList" + "&shop_id=" + ApplicationManager.getInstance().getShop_id()
				+ "&cat_id=" + cat_id + "&sort=" + sort + "&order_by=" + order_by + "&timestamp=" + time;
		Log.i("商品列表获取",""+dataString);
		String sign = Util.MD5(dataString);
		map.put("action", "goodsList");
		map.put("sign", sign);
		map.put("timestamp", ""+time);
		// token is sent empty and is not part of the signed string for this action.
		map.put("token", "");
		map.put("sort", ""+sort);
		map.put("order_by", order_by);
		map.put("cat_id", cat_id);
		map.put("shop_id", ""+ApplicationManager.getInstance().getShop_id());
		// The action goes in the query string as well as in the parameter map.
		Thread thread = new Thread(new MyThread(Constant.URL+ "?action=goodsList", map, 1, myhandler));
		thread.start();
	}
	
	@Override
	public void onClick(View v) {
		// Routes every click on this screen by comparing the clicked view with the stored view
		// references.
		if(v == ib_back){
			finish();
		}else if(v == tv_search){//search
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("from", 0);
			i.putExtras(b);
			i.setClass(this, SearchGoodsActivity.class);
			startActivity(i);
		}else if(v == tv_other){
			// Toggles the overflow menu between GONE and VISIBLE.
			if(ll_menu.getVisibility() == View.GONE){
				ll_menu.setVisibility(View.VISIBLE);
			}else if(ll_menu.getVisibility() == View.VISIBLE){
				ll_menu.setVisibility(View.GONE);
			}
		}else if(v == ll_menu){
			ll_menu.setVisibility(View.GONE);
		}else if(v == ll01){
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		}else if(v == ll02){
			// Sets the shared Constant.IN_LOGIN_ACTIVITY value before opening MainActivity; ll01
			// opens it without changing that value.
			Constant.IN_LOGIN_ACTIVITY = 2;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		}else if(v == ll03){
			Constant.IN_LOGIN_ACTIVITY = 3;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		}else if(v == title01){
			// Each title press makes a new dialog and points progressDialog at it, so only this
			// latest one is dismissed when the list reply arrives.
			progressDialog = ToolUtils.createLoadingDialog(this, "数据加载中...");
			progressDialog.show();
			// The arrow reflects the flag before it flips. After the first load clickOne is false,
			// so this press shows the down arrow and requests "desc" and sets the flag to true.
			// The next press shows the up arrow and requests "asc".
			titleClickPress(title01, clickOne);
			title01.setTextColor(getResources().getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.black));
			title03.setTextColor(getResources().getColor(R.color.black));
			title04.setTextColor(getResources().getColor(R.color.black));
			
			//bar切换，升降序枚举
			if(clickOne){
				clickOne = false;
				initNetwork(1, "asc");
				Log.i("升序","-------");
			}else{
				clickOne = true;
				initNetwork(1, "desc");
				Log.i("降序","-----");
			}
			// The other columns are reset to true, so switching to any of them starts at
			// ascending.
			clickTwo = true;
			clickThree = true;
			clickFour = true;
				
			//设置默认值
			v01.setVisibility(View.VISIBLE);
			v02.setVisibility(View.INVISIBLE);
			v03.setVisibility(View.INVISIBLE);
			v04.setVisibility(View.INVISIBLE);
		}else if(v == title02){
			progressDialog = ToolUtils.createLoadingDialog(this, "数据加载中...");
			progressDialog.show();
			// Same pattern as the sales column with sort 2. clickTwo starts true, so the first
			// press shows the up arrow and requests price ascending.
			titleClickPress(title02, clickTwo);
			title02.setTextColor(getResources().getColor(R.color.top_main_color));
			title01.setTextColor(getResources().getColor(R.color.black));
			title03.setTextColor(getResources().getColor(R.color.black));
			title04.setTextColor(getResources().getColor(R.color.black));
			
			//bar切换，升降序枚举
			if(clickTwo){
				initNetwork(2, "asc");
				clickTwo = false;
			}else{
				clickTwo = true;
				initNetwork(2, "desc");
			}
			clickOne = true;
			clickThree = true;
			clickFour = true;
				
			//设置默认值
			v01.setVisibility(View.INVISIBLE);
			v02.setVisibility(View.VISIBLE);
			v03.setVisibility(View.INVISIBLE);
			v04.setVisibility(View.INVISIBLE);
		}else if(v == title03){
			progressDialog = ToolUtils.createLoadingDialog(this, "数据加载中...");
			progressDialog.show();
			// Same pattern with sort 3 for reviews.
			titleClickPress(title03, clickThree);
			title03.setTextColor(getResources().getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.black));
			title01.setTextColor(getResources().getColor(R.color.black));
			title04.setTextColor(getResources().getColor(R.color.black));
			
			//bar切换，升降序枚举
			if(clickThree){
				initNetwork(3, "asc");
				clickThree = false;
			}else{
				clickThree = true;
				initNetwork(3, "desc");
			}
			clickOne = true;
			clickTwo = true;
			clickFour = true;
				
			//设置默认值
			v01.setVisibility(View.INVISIBLE);
			v02.setVisibility(View.INVISIBLE);
			v03.setVisibility(View.VISIBLE);
			v04.setVisibility(View.INVISIBLE);
		}else if(v == title04){
			progressDialog = ToolUtils.createLoadingDialog(this, "数据加载中...");
			progressDialog.show();
			// Same pattern with sort 4 for newest.
			titleClickPress(title04, clickFour);
			title04.setTextColor(getResources().getColor(R.color.top_main_color));
			title02.setTextColor(getResources().getColor(R.color.black));
			title03.setTextColor(getResources().getColor(R.color.black));
			title01.setTextColor(getResources().getColor(R.color.black));
			
			//bar切换，升降序枚举
			if(clickFour){
				clickFour = false;
				initNetwork(4, "asc");
			}else{
				clickFour = true;
				initNetwork(4, "desc");
			}
			clickOne = true;
			clickTwo = true;
			clickThree = true;
				
			//设置默认值
			v01.setVisibility(View.INVISIBLE);
			v02.setVisibility(View.INVISIBLE);
			v03.setVisibility(View.INVISIBLE);
			v04.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 所有标题箭头置灰，再给选中的标题设置升序或降序箭头
	 * @param v 选中的标题
	 * @param isTrue true为升序箭头，false为降序箭头
	 */
	private void titleClickPress(TextView v, boolean isTrue){
		// Grays all four titles first so only the selected title keeps a green arrow: up when
		// isTrue, down otherwise.
		if(isTrue){
			title01.setCompoundDrawables(null, null, drawable001, null);
			title02.setCompoundDrawables(null, null, drawable001, null);
			title03.setCompoundDrawables(null, null, drawable001, null);
			title04.setCompoundDrawables(null, null, drawable001, null);
			
			v.setCompoundDrawables(null, null, drawable01, null);
		}
		else {
			title01.setCompoundDrawables(null, null, drawable001, null);
			title02.setCompoundDrawables(null, null, drawable001, null);
			title03.setCompoundDrawables(null, null, drawable001, null);
			title04.setCompoundDrawables(null, null, drawable001, null);
			
			v.setCompoundDrawables(null, null, drawable02, null);
		}
	}
	
	/**
	 * Binds one row per ListGoods item. It is rebuilt for every successful list load rather than
	 * updated.
	 */
	class CategoryGoodsListAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;
		private ArrayList<ListGoods> goodsList;

		/**
		 * Keeps the list reference it is given, so getCount and getView read that same list.
		 */
		public CategoryGoodsListAdapter(Context context, ArrayList<ListGoods> goodsList) {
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
			// Row ids are just positions; the row click listener looks items up by position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder as its tag. A new row is inflated, its
			// child views are looked up once and the holder is stored on it.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.activity_goods_list_item, parent, false);
				holder = new ViewHolder();
				holder.rl = (LinearLayout) convertView.findViewById(R.id.layout);
	            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
	            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
	            holder.tv_points = (TextView) convertView.findViewById(R.id.tv_points);
	            holder.tv_ever_price = (TextView) convertView.findViewById(R.id.tv_ever_price);
	            holder.tv_now_price = (TextView) convertView.findViewById(R.id.tv_now_price);
	            holder.iv_cart = (ImageView) convertView.findViewById(R.id.iv_cart);
	            convertView.setTag(holder);
			}
			// Captured as final so the cart listener, which is replaced on every bind because rows
			// are reused, adds the item now shown in this row.
			final ListGoods data = goodsList.get(position);
			/**
			 * 加入购物车
			 */
			holder.iv_cart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the saved login state each time the icon is tapped.
					SharedPreferences sp = ApplicationManager.getInstance().getSp();
					boolean auto = sp.getBoolean("auto", false);
					// When "auto" is set, the saved guest id, mobile and token are copied into
					// ApplicationManager first, so the token read back below for the signature is
					// the saved one.
					if(auto){
						 guest_id = sp.getString("guest_id", "");
			             String mobile = sp.getString("mobile", "");
			             String token = sp.getString("token", "");
			             ApplicationManager.getInstance().setMobile(mobile);
			             ApplicationManager.getInstance().setGuest_id(guest_id);
			             ApplicationManager.getInstance().setToken(token);
					    long time = System.currentTimeMillis();
						// Signs action, guest, token, timestamp, shop, control=1 and goods_id with
						// a quantity of 1. The map below sends the same values plus the sign.
						String dataString = "action=cartManager" + "&guest_id=" + guest_id + "&token=" + ApplicationManager.getInstance().getToken()
								+ "&timestamp=" + time + "&shop_id=" + ApplicationManager.getInstance().getShop_id() + "&control=1"
								+ "&goods_id=" + data.getGoods_id()
								+ "&goods_number=1";	
						Log.i("添加购物车--------", "goods_id=" + data.getGoods_id());
						String sign = Util.MD5(dataString);
						map01 = new HashMap<String, String>();
						map01.put("action", "cartManager");
						map01.put("sign", sign);
						map01.put("timestamp", ""+time);
						map01.put("token", ""+ApplicationManager.getInstance().getToken());
						map01.put("guest_id", guest_id);
						map01.put("shop_id", ""+ApplicationManager.getInstance().getShop_id());
						map01.put("control", "1");
						map01.put("goods_id", ""+data.getGoods_id());
						map01.put("goods_number", "1");
						// Code 2 tells MyHandler to treat the reply as an add-to-cart result. No
						// loading dialog is shown for this request.
						Thread thread = new Thread(new MyThread(Constant.URL+ "?action=cartManager", map01, 2, myhandler));
						thread.start();
					}else{
						// Without a saved login, marks Constant.FROM_BUY_NOW_ACTIVITY as 8 and
						// opens the login screen instead of sending a request.
						Constant.FROM_BUY_NOW_ACTIVITY = 8;
						Intent i = new Intent();
						i.setClass(context, LoginActivity.class);
						startActivity(i);
					}
					
				}
			});
			holder.tv_name.setText(goodsList.get(position).getGoods_name() + "");
			holder.tv_points.setText(goodsList.get(position).getSelling_points() + "");
			// Both prices are shown with the currency sign in front of the value returned by
			// Util.formatMethod.
			holder.tv_now_price.setText("\u00A5" + Util.formatMethod(goodsList.get(position).getShop_price()));
			
			holder.tv_ever_price.setText("\u00A5" + Util.formatMethod(goodsList.get(position).getMarket_price()));
			// The struck-through market price appears only when it exceeds the shop price. For
			// example, market 99 and shop 79 show it, while equal prices hide it. INVISIBLE keeps
			// its space in the layout.
			if(goodsList.get(position).getMarket_price() > goodsList.get(position).getShop_price()){
				holder.tv_ever_price.setVisibility(View.VISIBLE);
			}else {
				holder.tv_ever_price.setVisibility(View.INVISIBLE);
			}
			holder.rl.setVisibility(View.VISIBLE);
			// Re-applied on every bind so recycled rows keep the strike-through.
			holder.tv_ever_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
			// The image path from the item is appended to Constant.img_url. ImageManager2 shows
			// ic_empty_big as the placeholder image.
			String imageUrl = Constant.img_url + goodsList.get(position).getGoods_img();
			ImageManager2.from(context).displayImage(holder.iv_head,
					imageUrl, R.drawable.ic_empty_big);
			
			return convertView;
		}
		
		/**
		 * Caches a row's child views so a recycled row skips the findViewById lookups.
		 */
		public class ViewHolder {
			public LinearLayout rl;
			public ImageView iv_head;
	        public TextView tv_name;
	        public TextView tv_points;
	        public TextView tv_ever_price;
	        public TextView tv_now_price;
	        public ImageView iv_cart;
		}
	}
	
	/**
	 * Turns worker replies into UI updates on the thread that owns this handler. what 1 is a
	 * goods-list reply and what 2 is a cart reply. goodsList, mAdapter and list are the enclosing
	 * activity's fields.
	 */
	public class MyHandler extends Handler{
		WeakReference <CategoryGoodsListActivity> mActivity;
		MyHandler(CategoryGoodsListActivity activity) {  
			mActivity = new WeakReference <CategoryGoodsListActivity>(activity);
        } 
		@Override
		public void handleMessage(Message msg) {
			// The activity is held weakly. theActivity is used for the dialog and the toasts.
			final CategoryGoodsListActivity theActivity = mActivity.get();
			try{
				// Only list replies close the loading dialog, because only list requests open one.
				if(msg.what == 1 && theActivity.progressDialog.isShowing()){
	    			theActivity.progressDialog.dismiss();
	    		}
				switch(msg.what){
				case 1 :
					 // An empty reply produces no update and no toast.
					 if (!msg.obj.toString().equals("")) {
			        	    String sb = msg.obj.toString();
			                // The reply starts with a three-character status followed by the body.
			                // For example, "200{...}" gives head "200" and body "{...}". Any other
			                // head shows the generic retry toast.
			                String head = sb.substring(0, 3);
			                sb = sb.substring(3);
			                Log.i("categoryGoodsList", sb);
			                if("200".equals(head)){
			                	Gson gson = new Gson();
			            		ListGoodsResp resp  = gson.fromJson(sb, ListGoodsResp.class);
			            		// The JSON code field is checked separately from the status
			            		// prefix; a non-200 code shows the server's msg.
			            		if("200".equals(resp.getCode())){
			            			ListGoodsData data = resp.getData();
			            			// The new list replaces the field, and a new adapter and row
			            			// click listener are attached. The listener reads the field
			            			// when a row is clicked, so it always uses the newest list.
			            			goodsList = data.getGoods_list();
			            			mAdapter = new CategoryGoodsListAdapter(CategoryGoodsListActivity.this, goodsList);
									list.setAdapter(mAdapter);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
											Intent i = new Intent();
											Bundle b = new Bundle();
											// arg2 is the clicked row's position; that item's
											// goods id is passed on as "link_param" to the detail
											// screen.
											b.putString("link_param", ""+goodsList.get(arg2).getGoods_id());
											i.putExtras(b);
											i.setClass(CategoryGoodsListActivity.this, GoodsDetailActivity.class);
											startActivity(i);
										}
									});
			            		}else{
			            			Toast.makeText(theActivity,resp.getMsg(), Toast.LENGTH_SHORT).show();
			            		}
			                }else{
			                	Toast.makeText(theActivity,"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			                }
				        }
					break;
				case 2:
					// Cart replies use the same status prefix and body layout as list replies,
					// parsed into DataResp.
					if (!msg.obj.toString().equals("")) {
	        	    String ssb = msg.obj.toString();
	                String heads = ssb.substring(0, 3);
	                ssb = ssb.substring(3);
	                Log.i("add in cart", ssb);
	                if("200".equals(heads)){
	                	Gson gson = new Gson();
	            		DataResp resp  = gson.fromJson(ssb, DataResp.class);
	            		if("200".equals(resp.getCode())){
	            			// A 200 code in the JSON confirms the item was added.
	            			Toast.makeText(theActivity,"添加成功，在购物车等亲!", Toast.LENGTH_SHORT).show();
	            		}else{
	            			Toast.makeText(theActivity,resp.getMsg(), Toast.LENGTH_SHORT).show();
	            		}
	                }else{
	                	Toast.makeText(theActivity,"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
	                }
		        }
					break;
				}
			}catch(Exception e){
				// Any exception while reading or parsing a reply ends here. The error is logged,
				// and the generic toast is shown only if the activity still exists and is not
				// finishing.
				Log.e("categoryGoodsList", "handle message failed", e);
				if(theActivity != null && !theActivity.isFinishing()){
					Toast.makeText(theActivity,"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
	}
	
	/**
	 * Background job that performs one HTTP request with HttpUtil. It always posts exactly one
	 * message whose what is the given code.
	 */
	class MyThread implements Runnable {
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
		private int code;
		private MyHandler handler;

		public MyThread(String url, Map<String, String> map, int code, MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		@Override
		public void run() {
			// The message's what is set before the request, so the handler can route it even when
			// no response arrives.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(url, map);
					msg.obj = resp;
				} catch (Exception e) {
					Log.e("MyThread", "request failed", e);
				} finally {
					// Sent in finally, so a failed request still reaches the handler, with obj
					// left unset.
					handler.sendMessage(msg);
				}
		}

	}
	
}
