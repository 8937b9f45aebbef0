/*
 * Shows a hot-selling goods list and lets the user add items to the cart from each row. On
 * creation the activity reads the subject id from its intent, signs a goodsList request, and runs
 * it on a MyThread worker. The worker posts the raw reply to MyHandler, which parses it on the
 * main thread and installs a new CategoryGoodsListAdapter. Each row's cart button signs a
 * cartManager request the same way, and the handler reports that result with a toast. The message
 * code 1 or 2 passed to MyThread decides which handler branch parses the reply.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dorlarix.wtd.view.MyScrollView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 热销排行  ( 具体类似于商品列表显示)
 *
 */
public class AllHotGoodsActivity extends Activity implements View.OnClickListener {

	// 商品列表
	private CategoryGoodsListAdapter mAdapter = null;
	/**
	 * Replaced wholesale by the server's list when a goodsList reply succeeds, not appended to.
	 */
	private ArrayList<ListGoods> goodsList = new ArrayList<ListGoods>();
	/**
	 * Created in inits before any worker thread starts, because every MyThread posts its reply
	 * through it.
	 */
	private MyHandler myhandler = null;
	/**
	 * Filled from the "link_param" extra and sent both in the signed string and as a request
	 * field.
	 */
	private String subject_id = "";
	/**
	 * Parameters for the goodsList request, filled once in inits and handed by reference to its
	 * worker thread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> map01 = new HashMap<String, String>();

    private Dialog progressDialog = null; 
    
    private TextView top_title;
    private ImageButton ib_back;
    private ListView list;
    /**
     * Empty unless auto-login is on; refreshed from preferences each time a cart button is
     * pressed.
     */
    private String guest_id;
    
    /**
     * Hidden at start and toggled by ib_other; tapping the menu area itself hides it again.
     */
    private LinearLayout ll_menu;
    private ImageButton ib_other;
    
    /**
     * Receives the subject title image from a successful goodsList reply.
     */
    private ImageView iv;
    
    private LinearLayout ll01;
    private LinearLayout ll02;
    private LinearLayout ll03;
    
    /**
     * Declared but never bound in the methods here.
     */
    private MyScrollView scroll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hot_goods);

		inits();
	}

	/**
	 * 加载商品列表，并显示
	 */
	public void inits() {
        Bundle b = new Bundle();
        // Requires the launching intent to carry extras with "link_param"; the value becomes
        // subject_id.
        subject_id = getIntent().getExtras().getString("link_param");
		// Registers the activity with the application-wide manager.
		ApplicationManager.getInstance().addActivity(this);
        myhandler = new MyHandler(this);
        top_title = (TextView)findViewById(R.id.top_title);
        ib_back = (ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        top_title.setText("热销排行");
        
        list = (ListView) findViewById(R.id.list);
        ll_menu = (LinearLayout)findViewById(R.id.ll_menu);
        ll01 = (LinearLayout)findViewById(R.id.ll01);
        ll02 = (LinearLayout)findViewById(R.id.ll02);
        ll03 = (LinearLayout)findViewById(R.id.ll03);
        ib_other = (ImageButton)findViewById(R.id.ib_other);
        ll_menu.setVisibility(View.GONE);
        
        ll_menu.setOnClickListener(this);
        ib_other.setOnClickListener(this);
        ll01.setOnClickListener(this);
        ll02.setOnClickListener(this);
        ll03.setOnClickListener(this);
        
        iv = (ImageView)findViewById(R.id.iv);
        
        // guest_id is read only when the "auto" flag is true, so a user who is not auto-logged-in
        // sends an empty guest_id.
        SharedPreferences sp = ApplicationManager.getInstance().getSp();
		boolean auto = sp.getBoolean("auto", false);
		if (auto) {
			guest_id = sp.getString("guest_id", "");
		} else {
			guest_id = "";
		}
        
		// 请求商品列表
		if (!ToolUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		} else {
			long time = System.currentTimeMillis();
			// The signed string lists fields in a fixed order, and the same time value goes into
			// both this string and the "timestamp" field so both carry identical values.
			String dataString = "action=goodsList&shop_id="
					+ ApplicationManager.getInstance().getShop_id()
					+ "&subject_id=" + subject_id + "&sort=1&order_by=desc"
					+ "&timestamp=" + time + "&pageSize=30&page=1&guest_id="+guest_id;
			Log.i("商品列表获取", "" + dataString);
			// The MD5 of the string is sent as "sign" alongside the plain fields.
			String sign = Util.MD5(dataString);
			map.put("action", "goodsList");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("sort", "1");
			map.put("order_by", "desc");
			map.put("subject_id", subject_id);
			map.put("shop_id", ApplicationManager.getInstance().getShop_id()
					+ "");
			map.put("pageSize", "30");
			map.put("page", "1");
			map.put("guest_id", guest_id);
			// Message code 1 routes the reply to the goods-list branch of MyHandler.
			Thread thread = new Thread(new MyThread(Constant.URL
					+ "?action=goodsList", map, 1, myhandler));
			thread.start();
		}
	}
	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		}else if (v == ib_other) {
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
	 * Binds ListGoods entries to rows with quantity controls, a cart button, and a tap that opens
	 * the goods detail screen.
	 */
	class CategoryGoodsListAdapter extends BaseAdapter {
		private Context context;
		private int mResource;
		private ArrayList<ListGoods> goodsList;
		private LayoutInflater mInflater;

		public CategoryGoodsListAdapter(Context context,
				ArrayList<ListGoods> goodsList) {
			this.context = context;
			// Keeps the list passed in, so the adapter shows whatever list the handler gave it at
			// construction.
			this.goodsList = goodsList;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return goodsList.size();
		}

		public Object getItem(int position) {
			return goodsList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder stored as the view tag, and every listener is
		 * reattached on each call so it captures the current holder and goods entry.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final  ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(
						R.layout.activity_goods_list_item, parent, false);
				// 实例化各组件
				 holder = new ViewHolder();
				 holder.rl = (LinearLayout) convertView.findViewById(R.id.layout);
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
				 // Remembers the quantity text from the inflated layout so a reused row can be
				 // reset to it.
				 holder.defaultNumb = holder.et_buy_numb.getText().toString();
				 holder.ib_down = (ImageButton) convertView
						.findViewById(R.id.ib_down);
				 holder.ib_up = (ImageButton) convertView
						.findViewById(R.id.ib_up);
				convertView.setTag(holder);

			}
			
            // Decrements the quantity but never below 1: with "1" nothing changes, with "3" the
            // field becomes "2". An empty field shows a toast instead.
            holder.ib_down.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View v) {                    
                    if(holder.et_buy_numb.getText().toString() != null && !"".equals(holder.et_buy_numb.getText().toString())) {
                    	int buy_numb = Integer.valueOf(holder.et_buy_numb.getText().toString());
                    		if(buy_numb>1) {
                    			buy_numb--;
                    			holder.et_buy_numb.setText(""+buy_numb);
                    		}
                    }else {
                    	Toast.makeText(context, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Increments with no upper bound, so "5" becomes "6". An empty field shows a toast
            // instead.
            holder.ib_up.setOnClickListener(new View.OnClickListener() { 
				@Override
                public void onClick(View v) {
                    if(holder.et_buy_numb.getText().toString() != null && !"".equals(holder.et_buy_numb.getText().toString())) {
                    	int buy_numb = Integer.valueOf(holder.et_buy_numb.getText().toString());
                    		buy_numb++;
                    		holder.et_buy_numb.setText(""+buy_numb);
                    }else {
                    	Toast.makeText(context, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
			// A reused row moving to a new position gets its quantity reset to the default. For
			// example, a holder last bound to position 0 and now drawn at position 7 has its typed
			// quantity discarded, while redrawing the same position keeps it.
			if (holder.boundPosition != position) {
				holder.boundPosition = position;
				holder.et_buy_numb.setText(holder.defaultNumb);
			}
			// Captured as final so the cart listener adds the goods shown at this position.
			final ListGoods data = goodsList
					.get(position);
			holder.iv_cart.setOnClickListener(new View.OnClickListener() { 
				@Override
                public void onClick(View v) {
					// Rejects an empty field and a quantity of 0 with separate toasts; only a
					// nonzero number goes on.
					if(holder.et_buy_numb.getText().toString() != null && !"".equals(holder.et_buy_numb.getText().toString())) {
						int goods_number = Integer.parseInt(holder.et_buy_numb.getText().toString());
						if(goods_number == 0) {
							Toast.makeText(context, "购买数量不能为0，请填写!", Toast.LENGTH_SHORT).show();
						}else {
							//检查登录状态
							SharedPreferences sp = ApplicationManager.getInstance()
							.getSp();
							// A user who is not auto-logged-in is sent to LoginActivity with
							// FROM_BUY_NOW_ACTIVITY set to 8, and no request is made.
							boolean auto = sp.getBoolean("auto", false);
							// 如果没登录，调转到登录界面
							if(auto) {
								guest_id = sp.getString("guest_id", "");
								String mobile = sp.getString("mobile", "");
								String token = sp.getString("token", "");
								// Copies the stored login into the application manager before the
								// token is read back for the request.
								ApplicationManager.getInstance().setMobile(mobile);
								ApplicationManager.getInstance().setGuest_id(guest_id);
								ApplicationManager.getInstance().setToken(token);
								// 添加购物车
								long time = System.currentTimeMillis();
								String dataString = "action=cartManager"
										+ "&guest_id=" + guest_id
										+ "&token=" + ApplicationManager.getInstance().getToken()
										+ "&timestamp=" + time
										+ "&shop_id=" + ApplicationManager.getInstance().getShop_id()
										+ "&control=1&goods_id=" + data.getGoods_id() + "&goods_number=" + goods_number;
								// 日志中不输出token
								Log.i("添加购物车--------", "goods_id=" + data.getGoods_id() + "&goods_number=" + goods_number);
								
								// Signed like the goods-list request: MD5 over the ordered query
								// string, with the same time value also sent as "timestamp".
								String sign = Util.MD5(dataString);
								
								// Each click builds a new map01, so a running request keeps its
								// keys.
								map01 = new HashMap<String, String>();
								map01.put("action", "cartManager");
								map01.put("sign", sign);
								map01.put("timestamp", time+"");
								map01.put("token", ApplicationManager.getInstance().getToken()+"");
								map01.put("guest_id", guest_id);
								map01.put("shop_id", ApplicationManager.getInstance().getShop_id()+ "");
								map01.put("control", "1");
								map01.put("goods_id", data.getGoods_id()+"");
								map01.put("goods_number", String.valueOf(goods_number));
								
								// Message code 2 routes the reply to the add-to-cart branch of
								// MyHandler.
								Thread thread01 = new Thread(new MyThread(Constant.URL + "?action=cartManager",
										map01, 2, myhandler));
								thread01.start();
							}else {
								Constant.FROM_BUY_NOW_ACTIVITY = 8;
								Intent i = new Intent();
						        i.setClass(context, LoginActivity.class);
						        startActivity(i);
							}
						}
					}else {
						Toast.makeText(context, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
					}
					
                }
            });
			holder.tv_name.setText(goodsList.get(position)
					.getGoods_name()
					+ "");
			holder.tv_points.setText(goodsList.get(position)
					.getSelling_points() + "");
			holder.tv_now_price.setText("¥"+Util.formatMethod(goodsList.get(position).getShop_price()));
			holder.tv_ever_price.setText("¥"+Util.formatMethod(goodsList.get(position).getMarket_price()));
			// The strike-through old price appears only when it exceeds the current price. For
			// example, market 99 and shop 79 shows it, while equal prices make it INVISIBLE, which
			// keeps its layout space.
			if(goodsList.get(position).getMarket_price() > goodsList.get(position).getShop_price()) {
				
				holder.tv_ever_price.setVisibility(View.VISIBLE);
			}else {
				holder.tv_ever_price.setVisibility(View.INVISIBLE);
				
			}

			final ListGoods  goods = goodsList.get(position);
			
			// Tapping the row opens GoodsDetailActivity with the goods id passed as "link_param".
			holder.rl.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	Intent i = new Intent();
	            	Bundle b = new Bundle();
	            	b.putString("link_param",goods.getGoods_id()+"");
					i.putExtras(b);
	                i.setClass(AllHotGoodsActivity.this, com.dorlarix.wtd.GoodsDetailActivity.class);
	                startActivity(i);
	            }
	        });

			 holder.tv_ever_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			// The image path from the goods entry is appended to the shared image base URL; the
			// default drawable shows until it loads.
			String imageUrl = Constant.img_url
					+ goodsList.get(position).getGoods_img();
			ImageManager2.from(context).displayImage(
					holder.iv_head, imageUrl, R.drawable.bg_ic_default_mode);

			return convertView;
		}

		/**
		 * Caches a row's child views. boundPosition starts at -1, so the first bind always resets
		 * the quantity.
		 */
		public class ViewHolder {
			
			LinearLayout  rl;
			TextView tv_name;
			TextView tv_now_price;
			TextView tv_ever_price;
			TextView tv_points;
			ImageView iv_cart;
			ImageView iv_head;
			EditText et_buy_numb;
			ImageButton ib_down;
			ImageButton ib_up;
			String defaultNumb;
			int boundPosition = -1;
		}
	}
	/**
	 * Runs one HTTP request off the main thread and posts the reply string to the handler under
	 * the given message code.
	 */
	class MyThread implements Runnable {

		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private int code;
		private MyHandler handler;

		public MyThread(String url, Map<String, String> map, int code,
				MyHandler handler) {
			this.url = url;
			// Holds the caller's map itself; inits and each cart click each build their own map.
			this.map = map;
			// 发送消息类型
			this.code = code;
			// handler用于向活动界面工程中更新数据
			this.handler = handler;
		}

		public void run() {
			// The message is sent from finally even when getContent throws. In that case obj is
			// left unset, so the handler's toString call fails and its catch shows the server-busy
			// toast.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil hu = new HttpUtil();
				String shopStr = "";
				shopStr = hu.getContent(url, map);
				msg.obj = shopStr;
			} catch (Exception e) {
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 消息
	 */
	public class MyHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep a finished activity alive.
		 */
		WeakReference<AllHotGoodsActivity> mActivity;

		MyHandler(AllHotGoodsActivity activity) {
		    mActivity = new WeakReference<AllHotGoodsActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
		    // May be null once the activity is collected; the catch below then shows no toast.
		    AllHotGoodsActivity theActivity = mActivity.get();
			try {
				// Any showing progress dialog is dismissed before either reply is handled.
				if(theActivity.progressDialog!=null&&theActivity.progressDialog.isShowing()==true){
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				// 商品列表
				case 1:
					// An empty reply is dropped silently, with no toast.
					if (msg.obj.toString().equals("")) {
						return;
					}
					String sb = msg.obj.toString();
					// The reply is a three-character status prefix followed by the JSON body. For
					// example, "200{...}" splits into head "200" and body "{...}". A reply shorter
					// than three characters throws here, and the surrounding catch shows the error.
					String head = sb.substring(0, 3);
					String body = sb.substring(3);
					Log.i("hot goods", body);
					// Two checks are needed: the transport prefix must be "200", and the parsed
					// JSON's own code must also be "200". A mismatch in the prefix shows the
					// server-busy toast, and a mismatch in the JSON code shows the server's
					// message.
					if ("200".equals(head)) {
						Gson gson = new Gson();
						ListGoodsResp resp = gson.fromJson(body,
								ListGoodsResp.class);
						if ("200".equals(resp.getCode())) {
							ListGoodsData data = resp.getData();
							String imageUrl = Constant.img_url + data.getTitle_img();
							Log.i("---专题图片--", imageUrl);
					        ImageManager2.from(AllHotGoodsActivity.this).displayImage(iv, imageUrl,
					                R.drawable.bg_ic_default_mode);
							
							// A new adapter is set on every success, so a second reply fully
							// replaces the rows.
							goodsList = data.getGoods_list();
							mAdapter = new CategoryGoodsListAdapter(
									AllHotGoodsActivity.this, goodsList);
							AllHotGoodsActivity.this.list.setAdapter(mAdapter);
						} else {
							Toast.makeText(theActivity, resp.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(AllHotGoodsActivity.this,
								"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
					break;
				// 添加购物车
				case 2:
					if (msg.obj.toString().equals("")) {
						return;
					}
					String ssb = msg.obj.toString();
					// Same three-character prefix split as the goods-list reply.
					String heads = ssb.substring(0, 3);
					String bodys = ssb.substring(3);
					Log.i("add in cart", bodys);
					if ("200".equals(heads)) {
						Gson gson = new Gson();
						DataResp resp = gson.fromJson(bodys,
								DataResp.class);
						// Success only toasts; the list and the row quantity are left unchanged.
						if ("200".equals(resp.getCode())) {
							Toast.makeText(theActivity, "添加成功，在购物车等亲!", Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(theActivity, resp.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}
					break;
					
				default:
					break;
				}
			} catch (Exception e) {
				// Any parse or substring failure in either branch ends here with a generic toast.
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
}
