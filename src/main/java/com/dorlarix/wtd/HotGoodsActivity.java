/*
 * Loads and shows a recommended goods list for the subject id passed in the "link_param" intent
 * extra, and lets the user add any listed item to the cart. On start, inits builds a signed
 * goodsList request and runs it on a background MyThread. The thread posts the raw reply to
 * MyHandler with what=1, and the handler parses it with Gson, shows the subject image and binds
 * the goods to CategoryGoodsListAdapter. Each row's cart icon sends a signed cartManager request
 * through the same thread and handler path with what=2, or opens LoginActivity when auto-login is
 * off. The activity fields guest_id, goodsList and the two request maps are shared by the click
 * callbacks and the handler.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorlarix.wtd.view.MyListView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 为你推荐（热卖商品在此）
 */
@SuppressLint("HandlerLeak")
public class HotGoodsActivity extends Activity implements View.OnClickListener{
	private TextView top_title;	
	private ImageButton ib_back;
	private MyListView list;
	private ImageView iv;//专题图片
	private ImageButton ib_other;
	private LinearLayout ll_menu;//菜单
	private LinearLayout ll01;//首页
	private LinearLayout ll02;//购物车
	private LinearLayout ll03;//我的
	
	/**
	 * Stays null until the first goodsList reply with code "200" arrives; the handler then builds
	 * a new adapter.
	 */
	private CategoryGoodsListAdapter mAdapter=null;	
	/**
	 * The handler replaces this with the list from the reply. The item click listener indexes this
	 * field, so it must stay the same list the adapter shows.
	 */
	private ArrayList<ListGoods> goodsList=new ArrayList<ListGoods>();
	/**
	 * Empty unless the "auto" preference is true. A cart click overwrites it from preferences.
	 */
	private String guest_id;
	private MyHandler myhandler=null;
	private String subject_id="";
	/**
	 * Parameters for the single goodsList request. They mirror the values in its signed string,
	 * plus an empty token that the string leaves out.
	 */
	private HashMap<String, String> map=new HashMap<String, String>();//产品列表
	/**
	 * Reused by every cart click but copied before it is handed to a thread, so a later click does
	 * not change a request already queued.
	 */
	private HashMap<String, String> map01=new HashMap<String, String>();//添加商品到购物车
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_goods);
		inits();
	}
	
	/**
	 * Must run after setContentView, because every findViewById here needs the inflated layout.
	 * The launching intent must carry extras, since getExtras() is read without a check.
	 */
	public void inits(){
		Bundle b=new Bundle();
		subject_id=this.getIntent().getExtras().getString("link_param");		
		ApplicationManager.getInstance().addActivity(this);
		
		// Created on the main thread, so handleMessage runs there and may touch views. It is
		// created before the request thread starts, so that thread has a target.
		myhandler=new MyHandler(this);
		top_title=(TextView) findViewById(R.id.top_title);
		
		ib_back=(ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		top_title.setText("为你推荐");
		
		list=(MyListView) findViewById(R.id.list);
		
		iv=(ImageView) findViewById(R.id.iv);
		
		ll_menu=(LinearLayout) findViewById(R.id.ll_menu);
		ll01=(LinearLayout) findViewById(R.id.ll01);
		ll02=(LinearLayout) findViewById(R.id.ll02);
		ll03=(LinearLayout) findViewById(R.id.ll03);
		ib_other=(ImageButton) findViewById(R.id.ib_other);
		 
		// The menu starts hidden; ib_other toggles it and a tap on the menu itself hides it again.
		ll_menu.setVisibility(View.GONE);		
		ll_menu.setOnClickListener(this);
		ib_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
						
		//取得sharedpreference的引用
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		boolean auto = sp.getBoolean("auto", false);
		if(auto){
			guest_id = sp.getString("guest_id", "");
		}else{
			guest_id = "";
		}
		
		// With no network only a toast is shown: no request is made and the list stays without an
		// adapter.
		if(!ToolUtils.isNetworkConnected(HotGoodsActivity.this)){
			Toast.makeText(HotGoodsActivity.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();			
		}else{
			long time = System.currentTimeMillis();
			String dataString;
			// The signed string lists the same values as the map in a fixed order, and its digest
			// goes in "sign". For example, with shop id 5, subject "12", time 1000 and no guest it
			// is
			// "action=goodsList&shop_id=5&subject_id=12&sort=1&order_by=asc&timestamp=1000&pageSize=30&page=1&guest_id=".
			dataString = "action=goodsList&shop_id="+ApplicationManager.getInstance().getShop_id()
					+"&subject_id="+subject_id+"&sort=1&order_by=asc&timestamp="+time+"&pageSize=30&page=1&guest_id="+guest_id;
			Log.i("商品列表获取",""+dataString);
			String sign = Util.MD5(dataString);
			map.put("action", "goodsList");
			map.put("sign", sign);
			map.put("timestamp", time+"");	
			map.put("token", "");
			map.put("sort", "1");	
			map.put("order_by", "asc");	
			map.put("subject_id", subject_id);
			map.put("shop_id", ApplicationManager.getInstance().getShop_id()+"");
			map.put("pageSize", "30");
			map.put("page", "1");
			map.put("guest_id", guest_id);
			// Code 1 becomes msg.what, which routes the reply to the goods-list branch of the
			// handler.
			Thread thread=new Thread(new MyThread(Constant.URL+"?action=goodsList",map,1,myhandler));//标识1，属于商品列表请求
			thread.start();
		}
	}

	@Override
	public void onClick(View v) {
		  if(v==ib_back){
			  finish();
		  }else if(v==ib_other){
			  	// Only GONE and VISIBLE are ever set, so the toggle covers every state this code
			  	// produces.
			  	if (ll_menu.getVisibility() ==View.GONE) {
					ll_menu.setVisibility(View.VISIBLE);			
				} else if (ll_menu.getVisibility() ==View.VISIBLE) {
					ll_menu.setVisibility(View.GONE);
				}
		  }else if(v==ll_menu){			  
			  ll_menu.setVisibility(View.GONE);
		  }else if(v==ll01){
			  Intent i=new Intent();
			  i.setClass(HotGoodsActivity.this , MainActivity.class);
			  startActivity(i);
		  }else if(v==ll02){
			  Constant.IN_LOGIN_ACTIVITY=2;
			  Intent i=new Intent();
			  i.setClass(HotGoodsActivity.this , MainActivity.class);
			  startActivity(i);
		  }else if(v==ll03){
			  Constant.IN_LOGIN_ACTIVITY=3;
			  Intent i=new Intent();
			  i.setClass(HotGoodsActivity.this , MainActivity.class);
			  startActivity(i);
		  }
	}
	
	// 分类 商品列表适配器
	class CategoryGoodsListAdapter extends BaseAdapter{
		private LayoutInflater mInflater=null;
		/**
		 * The handler passes the same list object it stores in the activity's goodsList field.
		 */
		private ArrayList<ListGoods> goodsList;
		private Context context;
		
		// 构造方法
		public CategoryGoodsListAdapter(Context context,ArrayList<ListGoods> goodsList) {
			this.context=context;
			this.goodsList=goodsList;
			this.mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Built once per inflated row and stored with setTag, so recycled rows skip the
		 * findViewById calls.
		 */
		public class ViewHolder{
			LinearLayout rl;
			ImageView iv_head;//商品主图
			TextView tv_name;//商品名字
			TextView tv_points;//卖点
			TextView tv_ever_price;//原价
			TextView tv_now_price;//现价
			ImageView iv_cart;//加入购物车
			ImageButton ib_down;//下
			EditText et_buy_numb;//数量
			ImageButton ib_up;//上
		}
		
		//数据源中单条数据的数量
		@Override
		public int getCount() {
			return goodsList.size();
		}

		//取得第position项数据
		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		//取得第position项数据ID
		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; goods ids are read from the list instead.
			return position;
		}

		//填充单条数据
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	        // Reuses convertView's holder when one is offered and only inflates otherwise.
	        // Listeners and texts are then rebound for this position either way.
	        ViewHolder currentHolder;  
	        if(convertView!=null){//缓冲里有，直接复用
	        	currentHolder=(ViewHolder) convertView.getTag();
	        }else{//第一次当缓冲里面没有数据
	        	convertView=mInflater.inflate(R.layout.activity_goods_list_item, parent, false);
	        	currentHolder=new ViewHolder();
	        	currentHolder.rl=(LinearLayout) convertView.findViewById(R.id.layout);
	        	currentHolder.iv_head=(ImageView) convertView.findViewById(R.id.iv_head);
	        	currentHolder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
	        	currentHolder.tv_points=(TextView) convertView.findViewById(R.id.tv_points);
	        	currentHolder.tv_ever_price=(TextView) convertView.findViewById(R.id.tv_ever_price);
	            currentHolder.tv_now_price=(TextView) convertView.findViewById(R.id.tv_now_price);
	            currentHolder.iv_cart=(ImageView) convertView.findViewById(R.id.iv_cart);
	            
	            currentHolder.et_buy_numb=(EditText) convertView.findViewById(R.id.et_buy_numb);	            
	            currentHolder.ib_down=(ImageButton) convertView.findViewById(R.id.ib_down);
	            currentHolder.ib_up=(ImageButton) convertView.findViewById(R.id.ib_up);
	            
	            convertView.setTag(currentHolder);
	        }
	       //每次都为当前行重新设置监听器
	        currentHolder.ib_down.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// getText().toString() never yields null, so only the empty case matters
						// here. The count stops at 1: 3 becomes 2, but 1 stays 1.
						if(currentHolder.et_buy_numb.getText().toString() != null && !"".equals(currentHolder.et_buy_numb.getText().toString())){
							int buy_numb=Integer.valueOf(currentHolder.et_buy_numb.getText().toString());
							if(buy_numb>1){
								buy_numb=buy_numb-1;
								currentHolder.et_buy_numb.setText(buy_numb+"");
							}					
						}else{
							Toast.makeText(context, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
						}
						
					}
		        });
	        currentHolder.ib_up.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						if(currentHolder.et_buy_numb.getText().toString() != null && !"".equals(currentHolder.et_buy_numb.getText().toString())){
							// Each tap adds one, so 5 becomes 6.
							int buy_numb=Integer.valueOf(currentHolder.et_buy_numb.getText().toString());					
								buy_numb=buy_numb+1;
								currentHolder.et_buy_numb.setText(buy_numb+"");
							
						}else{
							Toast.makeText(context, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
						}
						
					}
	        });
	        // Captured as final so the cart listener sends the goods id of this row's position.
	        final ListGoods data=goodsList.get(position);
	        
	        currentHolder.iv_cart.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//取得sharedpreference的引用
					SharedPreferences sp = ApplicationManager.getInstance().getSp();				
					// Preferences are read at click time, so a login made after the list loaded
					// counts. mobile, guest_id and token are copied into ApplicationManager before
					// the request is built.
					boolean auto = sp.getBoolean("auto", false);

					if(auto){
					
						guest_id = sp.getString("guest_id", "");
						String mobile=sp.getString("mobile", "");
						String token=sp.getString("token", "");
						ApplicationManager.getInstance().setMobile(mobile);
						ApplicationManager.getInstance().setGuest_id(guest_id);
						ApplicationManager.getInstance().setToken(token);
						
						long time = System.currentTimeMillis();
						String dataString;
						// Checked before parseInt, which would throw on empty text.
						if("".equals(currentHolder.et_buy_numb.getText().toString())){
							Toast.makeText(context, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
							return;
						}
						int goods_number=Integer.parseInt(currentHolder.et_buy_numb.getText().toString());
						
						// Same scheme as the list request, with control=1 and the row's goods id
						// and count. For example, guest "g", token "t", time 1000, shop 5, goods 7
						// and count 2 give
						// "action=cartManager&guest_id=g&token=t&timestamp=1000&shop_id=5&control=1&goods_id=7&goods_number=2".
						dataString = "action=cartManager&guest_id="+guest_id+"&token="+ApplicationManager.getInstance().getToken()
								+"&timestamp="+time+"&shop_id="+ApplicationManager.getInstance().getShop_id()+"&control=1&goods_id="+data.getGoods_id()+"&goods_number="
								+goods_number;
						
						Log.i("添加购物车--------","goods_id="+data.getGoods_id()+"&goods_number="+goods_number);
						String sign = Util.MD5(dataString);
						map01.put("action", "cartManager");
						map01.put("sign", sign);
						map01.put("timestamp", time+"");	
						map01.put("token",ApplicationManager.getInstance().getToken()+"");	
						map01.put("guest_id",guest_id);
						map01.put("shop_id",ApplicationManager.getInstance().getShop_id()+"");
						map01.put("control","1");
						map01.put("goods_id",data.getGoods_id()+"");
						map01.put("goods_number",goods_number+"");		
						// Code 2 routes the reply to the cart branch of the handler.
						Thread thread=new Thread(new MyThread(Constant.URL+"?action=cartManager",new HashMap<String, String>(map01),2,myhandler));//标识2，属于添加商品到购物车请求
						thread.start();
					
					}else{//不是记住密码
						
			          	// The flag is written before LoginActivity starts.
			          	Constant.FROM_BUY_NOW_ACTIVITY=8;//商品列表跳转过去登录
			          	Intent i=new Intent();
						i.setClass(context, LoginActivity.class);
						startActivity(i);
						
					}
						
				}
			});
	                       
	        currentHolder.tv_name.setText(goodsList.get(position).getGoods_name()+"");
	        currentHolder.tv_points.setText(goodsList.get(position).getSelling_points()+"");
	        currentHolder.tv_now_price.setText("¥"+Util.formatMethod(goodsList.get(position).getShop_price()));
	        currentHolder.tv_ever_price.setText("¥"+Util.formatMethod(goodsList.get(position).getMarket_price()));
	        
	        // The struck-through original price shows only when it is above the current price. For
	        // example, 99 against 79 shows it; 79 against 79 makes it INVISIBLE, which still keeps
	        // its space in the row.
	        if(goodsList.get(position).getMarket_price()>goodsList.get(position).getShop_price()){
	        	currentHolder.tv_ever_price.setVisibility(View.VISIBLE);
	        }else{
	        	currentHolder.tv_ever_price.setVisibility(View.INVISIBLE);
	        }
	        // Set on every bind because rows are recycled.
	        currentHolder.rl.setVisibility(View.VISIBLE);
	        // setFlags replaces the paint's flags rather than adding to them. It runs on every
	        // bind, so each reused row keeps the strike-through.
	        currentHolder.tv_ever_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
	        // The relative image path is joined to Constant.img_url, and the default drawable
	        // stands in while the image loads.
	        String imageUrl=Constant.img_url+goodsList.get(position).getGoods_img();
	        ImageManager2.from(context).displayImage(currentHolder.iv_head, imageUrl, R.drawable.bg_ic_default_mode);
			
			return convertView;
		}
		
	}
	
	// 用于处理回传消息，更新主线程UI
	public class MyHandler extends Handler{
		/**
		 * A weak reference does not keep the activity from being collected; get() then returns
		 * null.
		 */
		WeakReference<HotGoodsActivity> mActivity;  
	    MyHandler(HotGoodsActivity activity) {
	        mActivity = new WeakReference<HotGoodsActivity>(activity);
	    }
		@Override
		public void handleMessage(android.os.Message msg) {	
			HotGoodsActivity theActivity = mActivity.get();
		    
			try {
				switch(msg.what){
					case 1:	//取商品列表
						if(!msg.obj.toString().equals("")){
							String sb = msg.obj.toString();
							String head=sb.substring(0, 3);
							sb=sb.substring(3);
							Log.i("hot goods", sb);
							// Two checks apply: the transport status prefix first, then the "code"
							// field inside the JSON. Both are compared as strings.
							if("200".equals(head)){
								Gson gson=new Gson();	
								ListGoodsResp resp=gson.fromJson(sb, ListGoodsResp.class);			
								
								if("200".equals(resp.getCode())){
									ListGoodsData data=resp.getData();
									
									String	imageUrl=Constant.img_url+data.getTitle_img();
									Log.i("---专题图片--",imageUrl);
									ImageManager2.from(HotGoodsActivity.this).displayImage(iv, imageUrl, R.drawable.bg_ic_default_mode);
									
									// The field and the adapter get the same new list, so the item
									// click listener below indexes exactly the rows shown.
									goodsList=data.getGoods_list();
									mAdapter = new CategoryGoodsListAdapter(HotGoodsActivity.this, goodsList);
									list.setAdapter(mAdapter);
									// Called after setAdapter, so the rows it works from are
									// already supplied.
									ToolUtils.setListViewHeightBasedOnChildren(list);
									list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

										@Override
										public void onItemClick(AdapterView<?> arg0,
												View arg1, int arg2, long arg3) {
										        Intent i=new Intent();
										        Bundle b=new Bundle();
										        // The goods id travels under the same "link_param"
										        // key this activity reads for its subject id.
										        b.putString("link_param", goodsList.get(arg2).getGoods_id()+"");
										        i.putExtras(b);
												i.setClass(HotGoodsActivity.this, GoodsDetailActivity.class);
												startActivity(i);
										}
										
									});
								}else{
									Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(HotGoodsActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
							}																								
						}
						break;
					case 2:	//添加商品到购物车						
						if(!msg.obj.toString().equals("")){
							String ssb = msg.obj.toString();
							String heads=ssb.substring(0, 3);
							ssb=ssb.substring(3);
							Log.i("add in cart", ssb);
							if("200".equals(heads)){
								Gson gson=new Gson();	
								// Only code and msg of the reply are used.
								DataResp resp=gson.fromJson(ssb, DataResp.class);								
								if("200".equals(resp.getCode())){
									Toast.makeText(theActivity, "添加成功，在购物车等亲!", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
							}																								
						}
						break;					
				}
			} catch (Exception e) {	}			
		}
		
	};
	
	// 用于处理网络请求
	class MyThread implements Runnable{
		private String url;
		private int code;
		/**
		 * The initial map is replaced by the constructor argument.
		 */
		private Map<String, String > map=new HashMap<String, String>();
		private MyHandler handler;
		
		public MyThread(String url,Map<String, String > map,int code,MyHandler handler) {
			this.url=url;
			this.map=map;
			this.code=code;
			this.handler=handler;
		}
		@Override
		public void run() {
			
			// obtain() takes a Message from the shared pool; its what is fixed here, before the
			// request runs.
			Message msg = Message.obtain();
			msg.what=code;
			String resp="";
			try {
				HttpUtil httpUtil=new HttpUtil();
				// The HttpUtil reply is passed on unchanged, so it must already carry the
				// three-character status prefix the handler strips.
				resp=httpUtil.getContent(url, map);
				msg.obj=resp;
				}
			catch(Exception e){
				// On an exception, finally still sends msg before the return completes. msg.obj
				// carries the exception text, which the handler reports as a server error.
				msg.obj=String.valueOf(e);
				return;
			}
			finally{
			   // Runs on both the success and exception paths, so every request ends in one
			   // handler message.
			   handler.sendMessage(msg);
			}
		}
	}
}
