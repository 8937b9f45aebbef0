/*
 * Shows a signed-in user's goods waiting for home delivery as a checkable list, lets them submit
 * up to six of them as one delivery order, and can switch the same ListView to a history of past
 * deliveries. Each request builds an MD5-signed parameter map on the main thread, runs it through
 * MyThread on a background thread, and gets the raw response back in MyHandler keyed by a code: 1
 * loads the goods list, 2 submits the order, 3 loads the delivery log. The goods list is bound to
 * CartGoodsListAdapter, whose per-row check map is shared through isCbMap and kept in step with
 * the select-all box by the isSub flag. The log is bound to DeliveryLogListAdapter, which nests a
 * grid of goods inside each row.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.ZhaipeiLogSubGridAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Address;
import com.dorlarix.wtd.entity.CartGoods;
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.entity.DeliveryGoods;
import com.dorlarix.wtd.entity.DeliveryGoodsListData;
import com.dorlarix.wtd.entity.DeliveryGoodsListResp;
import com.dorlarix.wtd.entity.DeliveryGoodsLogData;
import com.dorlarix.wtd.entity.DeliveryGoodsLogResp;
import com.dorlarix.wtd.entity.DeliveryLog;
import com.dorlarix.wtd.entity.DeliveryLogGoods;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.MeGridView;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every tab, button and menu item through onClick, and as the
 * list's item listener so a tap anywhere on a goods row toggles that row's check box.
 */
public class ZhaipeiGoodsListShowActivity extends Activity implements OnClickListener,OnItemClickListener {
	private ImageButton ib_back;
	private ImageButton ib_other;
	private TextView tv_other;
	private CheckBox cb;
	private ListView list;
	private Button btn_ok;		//订单结算
	/**
	 * Adapter of the goods tab; rebuilt on every successful code-1 response and left in place when
	 * the log tab puts a different adapter on the list.
	 */
	private CartGoodsListAdapter adpAdapter = null;
	private boolean isEmpty = true;
	private RelativeLayout layout_empty;
	private ArrayList<Address> aList = new ArrayList<Address>();
	private ArrayList<CartGoods> goodsList = new ArrayList<CartGoods>();
	private ArrayList<DeliveryGoods> mList = new ArrayList<DeliveryGoods>();
	private float total_money;		//商品总金额
	/**
	 * map holds the parameters of the goods list request (code 1) and map01 those of the order
	 * request (code 2); each is reused and overwritten on every send.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> map01 = new HashMap<String, String>();
	
	private TextView tv_bar01;		//待配送商品
	private TextView tv_bar02;		//待配送商品记录
	
	private Button btn_go;		//左上角按钮
	
	private LinearLayout ll_window;				//弹出菜单
	private LinearLayout ll01;
	private LinearLayout ll02;
	private LinearLayout ll03;
	/**
	 * Built in inits on the main thread, so messages posted by MyThread are handled there and may
	 * touch views.
	 */
	private MyHandler myhandler = null;
	private String guest_id;		//用户id
	
	/**
	 * Delivery record id read from the "link_param" extra in inits; it is sent with the log and
	 * order requests but not with the goods list request.
	 */
	private String guest_delivery_id = "";
	
	private String goods_id = "";
	
	/**
	 * Parameters of the delivery log request (code 3), overwritten on every send.
	 */
	private HashMap<String, String> map02 = new HashMap<String, String>();

	private int buy_numb = 1;//购买数量
	private String goods_list02 = "";
	
	private TextView tv002;
	
	/**
	 * Replaced by each request; MyHandler dismisses whichever dialog is current when any response
	 * arrives.
	 */
	private Dialog progressDialog = null;
	
	/**
	 * Made visible by a code-1 response and hidden by a code-3 response, so it shows only while
	 * goods data is on the list.
	 */
	private LinearLayout frame02;
	
	/**
	 * Set just before the select-all box is unchecked from code, so that box's listener skips
	 * clearing every row; for example, unchecking one of three checked rows leaves the other two
	 * checked.
	 */
	private boolean isSub = false;

	/**
	 * Number of checked rows, recounted from zero inside each row's check listener.
	 */
	private int check_numb = 0;
	/**
	 * Refers to the latest goods adapter's own check map; a goods adapter built after the first
	 * copies it by index, so checks survive when the goods tab is reloaded.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> isCbMap = new HashMap<Integer, Boolean>();
	
	/**
	 * True until the first CartGoodsListAdapter is built; that first adapter starts with every row
	 * unchecked instead of copying isCbMap.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhaipei_goods_list_show);
		inits();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Called once from onCreate. Registers the activity, binds views and listeners, then reads the
	 * saved "auto" preference: without it the login screen opens and nothing is fetched; with it
	 * and a network connection the saved guest_id, mobile and token are copied into
	 * ApplicationManager and the goods list request is sent. The select-all listener is attached
	 * only on that last path.
	 */
	public void inits()
	{
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		//取出待配送商品详情ID
		guest_delivery_id = getIntent().getExtras().getString("link_param");
		
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		ib_other = (ImageButton)findViewById(R.id.ib_other);
		tv_bar01 = (TextView)findViewById(R.id.tv_bar01);
		tv_bar02 = (TextView)findViewById(R.id.tv_bar02);
		tv_bar01.setTextColor(Color.WHITE);
		tv_bar02.setTextColor(getResources().getColor(R.color.top_main_color));
		tv_bar01.setBackgroundResource(R.drawable.bg_btn_layout);
		tv_bar02.setBackgroundResource(0);
		
		tv_other = (TextView)findViewById(R.id.tv_other);
		cb = (CheckBox)findViewById(R.id.cb);
		cb.setText("全选");
		
		list = (ListView)findViewById(R.id.list);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		layout_empty = (RelativeLayout)findViewById(R.id.layout_empty);
		layout_empty.setVisibility(View.GONE);
		
		ll_window = (LinearLayout)findViewById(R.id.ll_window);
		ll01 = (LinearLayout)findViewById(R.id.ll01);
		ll02 = (LinearLayout)findViewById(R.id.ll02);
		ll03 = (LinearLayout)findViewById(R.id.ll03);
		
		btn_go = (Button)findViewById(R.id.btn_go);
		
		tv002 = (TextView)findViewById(R.id.tv002);
		tv002.setText("");
		tv002.setVisibility(View.INVISIBLE);
		
		frame02 = (LinearLayout)findViewById(R.id.frame02);
		
		tv_bar01.setOnClickListener(this);
		tv_bar02.setOnClickListener(this);
		
		list.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_go.setOnClickListener(this);
		tv_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
		ll_window.setOnClickListener(this);
	
		ToolUtils.ImagePressEffect(btn_go);
		ToolUtils.ImagePressEffect(btn_ok);
		ToolUtils.ImagePressEffect(ib_back);
		ToolUtils.ImagePressEffect(ib_other);
		
		
		
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		boolean auto = sp.getBoolean("auto", false);
		if (!auto) {
			// Constant.IN_LOGIN_ACTIVITY and the "tag" extra are both set to 3 before
			// LoginActivity opens; this activity is not finished and stays underneath.
			Constant.IN_LOGIN_ACTIVITY = 3;
			Intent i = new Intent();
			Bundle bb = new Bundle();
			bb.putInt("tag", 3);
			i.putExtras(bb);
			i.setClass(this, LoginActivity.class);
			startActivity(i);
		} else {
			if (!ToolUtils.isNetworkConnected(this)) //判断手机网络是否连接
			{
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			} else {
				progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
				progressDialog.show();
				
				guest_id = sp.getString("guest_id", "");
				String mobile = sp.getString("mobile", "");
				String token = sp.getString("token", "");
				//保存全局变量
				ApplicationManager.getInstance().setMobile(mobile);
				ApplicationManager.getInstance().setGuest_id(guest_id);
				ApplicationManager.getInstance().setToken(token);
				
				long time = System.currentTimeMillis();
				
				
				// The sign is the MD5 of the parameters joined in this fixed order, so changing
				// the order, a name or a value changes the hash; this string and the map below
				// must stay in step. The timestamp is read once so both use the same value.
				String dataString = "action=getDeliveryGoodsList&"
						+ "shop_id=" + ApplicationManager.getInstance().getShop_id() + "&"
						+ "guest_id=" + guest_id + "&"
						+ "token=" + ApplicationManager.getInstance().getToken()
						+ "&timestamp=" + time;
				String sign = Util.MD5(dataString);
				
				map.put("action", "getDeliveryGoodsList");
				map.put("sign", sign);
				map.put("timestamp", time + "");
				map.put("token", ApplicationManager.getInstance().getToken() + "");
				map.put("guest_id", guest_id);
				map.put("shop_id", ApplicationManager.getInstance().getShop_id() + "");
				new Thread(new MyThread(Constant.URL + "?action=getDeliveryGoodsList", map, 1, myhandler)).start();
			
				// Checking the box checks every row. Unchecking it clears every row only when
				// isSub is false; when a row listener unchecked it, isSub is true, the flag is
				// just consumed and the rows keep their own states.
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							adpAdapter.configCheckMap(true);
							adpAdapter.notifyDataSetChanged();
							isSub = false;
						} else {
							if (isSub) {
								isSub = false;
							} else {
								if(!isSub && !isChecked) {
									adpAdapter.configCheckMap(false);
									adpAdapter.notifyDataSetChanged();
									isSub = true;
								}
							}
						}
					}
				});
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		// Goods tab: restyles both tabs and sends the same signed goods list request as inits,
		// using the guest_id already stored in ApplicationManager.
		if (v == tv_bar01) {
			tv_bar01.setTextColor(Color.WHITE);
			tv_bar02.setTextColor(getResources().getColor(R.color.top_main_color));
			tv_bar01.setBackgroundResource(R.drawable.bg_btn_layout);
			tv_bar02.setBackgroundResource(0);
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();
			
			guest_id = ApplicationManager.getInstance().getGuest_id();
			long time = System.currentTimeMillis();
			String dataString = "action=getDeliveryGoodsList&"
					+ "shop_id=" + ApplicationManager.getInstance().getShop_id() + "&"
					+ "guest_id=" + guest_id + "&"
					+ "token=" + ApplicationManager.getInstance().getToken()
					+ "&timestamp=" + time;
			String sign = Util.MD5(dataString);
			
			map.put("action", "getDeliveryGoodsList");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("token", ApplicationManager.getInstance().getToken() + "");
			map.put("guest_id", guest_id);
			map.put("shop_id", ApplicationManager.getInstance().getShop_id() + "");
			new Thread(new MyThread(Constant.URL + "?action=getDeliveryGoodsList", map, 1, myhandler)).start();
		} else if (v == tv_bar02) {
			// Log tab: restyles both tabs and requests the delivery log for guest_delivery_id; its
			// response swaps the list's adapter.
			tv_bar02.setTextColor(Color.WHITE);
			tv_bar01.setTextColor(getResources().getColor(R.color.top_main_color));
			tv_bar02.setBackgroundResource(R.drawable.bg_btn_layout);
			tv_bar01.setBackgroundResource(0);
			progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
			progressDialog.show();
			
			guest_id = ApplicationManager.getInstance().getGuest_id();
			long time = System.currentTimeMillis();
			// Signed the same way as the goods request, with guest_delivery_id last and no
			// shop_id.
			String dataString = "action=getDeliveryLogList&"
					+ "guest_id=" + guest_id + "&"
					+ "token=" + ApplicationManager.getInstance().getToken() + "&"
					+ "timestamp=" + time + "&"
					+ "guest_delivery_id=" + guest_delivery_id;
			String sign = Util.MD5(dataString);
			
			map02.put("action", "getDeliveryLogList");
			map02.put("sign", sign);
			map02.put("timestamp", time + "");
			map02.put("token", ApplicationManager.getInstance().getToken() + "");
			map02.put("guest_id", guest_id);
			map02.put("guest_delivery_id", guest_delivery_id + "");
			new Thread(new MyThread(Constant.URL + "?action=getDeliveryLogList", map02, 3, myhandler)).start();
		} else if (v == btn_ok) {					//提交宅配订单
			// Collects the delivery_goods_id of each checked row into a ";"-terminated string,
			// e.g. checked ids 12 and 15 give "12;15;". count is read just before the loop, so
			// position always equals i.
			Map<Integer, Boolean> map = adpAdapter.getCheckMap();
			int select_size = 0;
			String goods_list = "";
			String goods_list02 = "";
			int count = adpAdapter.getCount();
			for (int i = 0; i < count; i++) {
				int position = i - (count - adpAdapter.getCount());
				if (map.get(i) != null && map.get(i)) {
					DeliveryGoods bean = (DeliveryGoods) adpAdapter.getItem(position);
					select_size++;
					goods_list += (bean.getDelivery_goods_id() + ";");
					goods_list02 += (bean.getDelivery_goods_id() + ";");
					Log.i("my goods_list info-----", goods_list + "---" + goods_list02);
				}
			}
			// An empty string means nothing is checked and only a toast is shown. More than six
			// checked rows, e.g. seven, are rejected before any dialog or request.
			if (!"".equals(goods_list02) && goods_list02 != null) {
				Log.i("传送之前goods_list", goods_list02 + "");
				if (select_size > 6) {
					Toast.makeText(this, "您好，最多可以选择6件宅配产品!", Toast.LENGTH_SHORT).show();
					return;
				}
				progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
				progressDialog.show();
				guest_id = ApplicationManager.getInstance().getGuest_id();
				long time = System.currentTimeMillis();
				// Signed over the id string exactly as built, trailing ";" included; the same
				// string goes into map01.
				String dataString = "action=getDeliveryOrder&"
						+ "guest_id=" + guest_id + "&"
						+ "token=" + ApplicationManager.getInstance().getToken() + "&"
						+ "timestamp=" + time + "&"
						+ "shop_id=" + ApplicationManager.getInstance().getShop_id() + "&"
						+ "guest_delivery_id=" + guest_delivery_id + "&"
						+ "delivery_goods_list=" + goods_list;
				String sign = Util.MD5(dataString);
				
				map01.put("action", "getDeliveryOrder");
				map01.put("sign", sign);
				map01.put("timestamp", time + "");
				map01.put("token", ApplicationManager.getInstance().getToken() + "");
				map01.put("guest_id", guest_id);
				map01.put("shop_id", ApplicationManager.getInstance().getShop_id() + "");
				map01.put("guest_delivery_id", guest_delivery_id + "");
				map01.put("delivery_goods_list", goods_list);
				new Thread(new MyThread(Constant.URL + "?action=getDeliveryOrder", map01, 2, myhandler)).start();
			} else {
				Toast.makeText(this, "请选择要宅配的商品!", Toast.LENGTH_SHORT).show();
			}
		} else if (v == btn_go) {					//跳转到首页
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ll_window) {			//其它
			if (ll_window.getVisibility() == View.GONE) {
				ll_window.setVisibility(View.VISIBLE);
			} else if (ll_window.getVisibility() == View.VISIBLE) {
				ll_window.setVisibility(View.GONE);
			}
			
		} else if (v == tv_other) {		//弹出窗口
			if (ll_window.getVisibility() == View.GONE) {
				ll_window.setVisibility(View.VISIBLE);
			} else if (ll_window.getVisibility() == View.VISIBLE) {
				ll_window.setVisibility(View.GONE);
			}
		} else if (v == ll01) {	//返回首页
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ll02) {
			Constant.IN_LOGIN_ACTIVITY = 2;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ll03) {
			Constant.IN_LOGIN_ACTIVITY = 1;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ib_back) {
			finish();
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> listView, View itemLayout, int position, long id) {
		// Only goods rows carry CartGoodsListAdapter.ViewHolder as their tag, so on the log tab
		// nothing happens. Toggling the box runs its change listener, which records the state and
		// updates the select-all box.
		Object tag = itemLayout.getTag();
	    if ((tag instanceof CartGoodsListAdapter.ViewHolder))
	    {
	      CartGoodsListAdapter.ViewHolder holder = (CartGoodsListAdapter.ViewHolder)itemLayout.getTag();
	      holder.cbCheck.toggle();
	    }
	}
	
	/**
	 * 动态设置ListView的高度
	 * @param listView
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
	    // 获取ListView对应的Adapter
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter == null) {
	        return;
	    }

	    // Measures every row with unspecified size specs and sums their heights, then adds one
	    // divider per gap: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. A
	    // null adapter leaves the height as it was.
	    int totalHeight = 0;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        View listItem = listAdapter.getView(i, null, listView);
	        listItem.measure(0, 0); // 计算子项View 的宽高
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // 加上子项间分隔符占用的高度
	    params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	    listView.setLayoutParams(params);
	}
	
	/**
	 * Adapter of the goods tab. Row check states live in isCheckMap keyed by position; the adapter
	 * also reads and writes the activity's isFirst, isCbMap, isSub, check_numb, cb and mList.
	 */
	@SuppressLint("UseSparseArrays")
	class CartGoodsListAdapter extends BaseAdapter
	{
		private Context context = null;
		private ArrayList<DeliveryGoods> datas = null;
	    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	    
		/**
		 * The first adapter unchecks every row; later ones copy isCbMap for indexes 0 to size-1,
		 * so an index missing there is stored as null, which getView turns into false.
		 */
		public CartGoodsListAdapter(Context context, ArrayList<DeliveryGoods> datas)
		{
			this.datas = datas;
			this.context = context;
			if (isFirst) {
				this.configCheckMap(false);
				isFirst = false;
			} else{
				for (int i=0; i<datas.size(); i++) {
					isCheckMap.put(i, isCbMap.get(i));
				}
			}
		}
	    
		/**
		 * Overwrites positions 0 to size-1 only; entries for higher positions are kept.
		 */
		public void configCheckMap(boolean bool) {
			// 设置所有条目的选中状态
			for(int i = 0; i < datas.size(); i++) {
				isCheckMap.put(i, bool);
			}
		}
		
		@Override
		public int getCount()
		{
			return datas==null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return datas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Inflates a row or reuses convertView, binds name, selling_points and stock, loads the
		 * image and wires listeners again, replacing those left on a reused view. A new ViewHolder
		 * is tagged on each call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup layout = null;
			if (null == convertView)
			{
				layout = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.zhaipei_goods_select_list_item, parent, false);
			}
			else {
				layout = (ViewGroup) convertView;
			}
			
			//绑定数据
			final DeliveryGoods bean = datas.get(position);
			TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
			TextView tv_price = (TextView) layout.findViewById(R.id.tv_price);
			TextView tv_remain = (TextView) layout.findViewById(R.id.tv_remain);
			tvTitle.setText(bean.getDelivery_goods_name());
			tv_price.setText(bean.getSelling_points() + "");
			tv_remain.setText("库存" + bean.getGoods_number() + "份");
			
			ImageView iv_head = (ImageView) layout.findViewById(R.id.iv_head);
			final CheckBox cbCheck = (CheckBox)layout.findViewById(R.id.cbCheckBox);
			TextView tv_empty = (TextView)layout.findViewById(R.id.tv_empty);
			
			String imageUrl = Constant.img_url + datas.get(position).getGoods_img();
			Log.i("------图片", imageUrl);
			ImageManager2.from(context).displayImage(iv_head, imageUrl, R.drawable.bg_ic_default_mode);
			
			// Attached before the stored state is applied below, so applying it to a reused row
			// fires this listener with the stored value: the map receives the same value back and
			// the select-all box is resynced.
			cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Records this row, then recounts the checked entries across all rows. If
					// every row is checked the select-all box is checked; otherwise isSub is set
					// first so the box's listener leaves the other rows alone, e.g. 2 of 3 checked
					// unchecks only the header box.
					check_numb = 0;
					isCbMap = new HashMap<Integer, Boolean>();
					// 将CheckBox的选中状况记录下来
					isCheckMap.put(position, isChecked);
					
					Map<Integer, Boolean> map = adpAdapter.getCheckMap();
					// isCbMap becomes the adapter's own map object, so later changes to the
					// adapter's states show in it as well.
					isCbMap = adpAdapter.getCheckMap();
					int count = adpAdapter.getCount();
					for (int i = 0; i < count; i++) {
						int position = i - (count - adpAdapter.getCount());
						if (map.get(i) != null && map.get(i)) {
							DeliveryGoods bean = (DeliveryGoods) adpAdapter.getItem(position);
							check_numb++;
						}
					}
					if (check_numb == datas.size()) {
						cb.setChecked(true);
					} else {
						isSub = true;
						cb.setChecked(false);
					}
				}

			});
	
			cbCheck.setVisibility(View.VISIBLE);
			
			// A position with no entry defaults to unchecked, so setChecked below never receives
			// null.
			if(isCheckMap.get(position) == null) {
				isCheckMap.put(position, false);
			}
	
			cbCheck.setChecked(isCheckMap.get(position));
			ViewHolder holder = new ViewHolder();
			holder.cbCheck = cbCheck;
			holder.tvTitle = tvTitle;
			
			// The detail screen gets the goods_id from mList at this position; mList is the list
			// this adapter was built with, so the image, title, price and tv_empty all open the
			// same product.
			final int pos = position;
			tv_empty.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", mList.get(pos).getGoods_id() + "");
					i.putExtras(b);
					i.setClass(ZhaipeiGoodsListShowActivity.this, GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			
			iv_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", mList.get(pos).getGoods_id() + "");
					i.putExtras(b);
					i.setClass(ZhaipeiGoodsListShowActivity.this, GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			tvTitle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", mList.get(pos).getGoods_id() + "");
					i.putExtras(b);
					i.setClass(ZhaipeiGoodsListShowActivity.this, GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			tv_price.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", mList.get(pos).getGoods_id() + "");
					i.putExtras(b);
					i.setClass(ZhaipeiGoodsListShowActivity.this, GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			
			layout.setTag(holder);
			
			return layout;
		}
		
		/**
		 * Inserts at the top, then unchecks every row, because states keyed by position would
		 * otherwise stay put while the items move down one.
		 */
		public void add(DeliveryGoods bean)
		{
			this.datas.add(0,bean);
			this.configCheckMap(false);
		}
		
		/**
		 * Drops the item but leaves isCheckMap unchanged.
		 */
		public void remove(int position) {
			this.datas.remove(position);
		}
		public Map<Integer, Boolean> getCheckMap()
		{
			return isCheckMap;
		}
		public ArrayList<DeliveryGoods> getDatas()
		{
			return datas;
		}
	    
		/**
		 * getView fills only cbCheck and tvTitle; onItemClick uses cbCheck to toggle the row.
		 */
		public class ViewHolder {
			public ImageView iv_head;		//商品显示图片
			public TextView tv_price;		//商品价格
			public TextView tv_remain;		//商品剩余
			public TextView tvTitle = null;		//商品名称
			public CheckBox cbCheck = null;	//选中状态
			public Object data = null;
		}
		
	}
	
	
	
	/******************************** 网络请求线程  Begin  ************************************/
	class MyThread implements Runnable	{
		private String url;
		private MyHandler handler;		
		private int code;			//发送数据的标识
		private Map<String, String> map = new HashMap<String, String>();		//服务器接口参数信息

		public MyThread(String url, Map<String, String> map, int code, MyHandler handler)
		{
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		/**
		 * Makes one blocking HttpUtil.getContent call off the main thread and posts a Message
		 * whose what is the request code and whose obj is the raw response string.
		 */
		@Override
		public void run() 
		{
			// 定义消息
			Message msg = Message.obtain();
			msg.what = code;
			try
			{
				String resp = new HttpUtil()
				.getContent(url, map);
				msg.obj = resp;
				
			} catch (Exception e) {	
				// The finally block still runs after this return. So on failure a message is sent
				// with obj unset, and the handler's catch shows the error toast.
				return;
			}finally {
				handler.sendMessage(msg);
			}
		}
	}
	 
	/******************************** 网络请求线程  End  ************************************/
	
	/******************************** 消息处理类  ************************************/
	public class MyHandler extends Handler {
		/**
		 * Holds the activity weakly; handleMessage reads it back on each message.
		 */
		WeakReference<ZhaipeiGoodsListShowActivity> mActivity;

		MyHandler(ZhaipeiGoodsListShowActivity activity) {
			mActivity = new WeakReference<ZhaipeiGoodsListShowActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Every response first dismisses the current loading dialog. Any exception below,
			// including a null obj from a failed request, ends in the generic toast.
			ZhaipeiGoodsListShowActivity theActivity = mActivity.get();
			
			try {
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				case 1://商品列表
					// An empty response is ignored once the dialog is closed. Success needs both
					// the prefix "200" and a code of "200" in the JSON; another prefix shows the
					// generic toast, another JSON code shows the server's msg.
					if (!msg.obj.toString().equals("")) {
						String sb = msg.obj.toString();
						
						// The first three characters hold a status code and the rest is the JSON
						// body. A response shorter than three characters throws here and is
						// reported by the catch below.
						String head = sb.substring(0, 3);
						sb = sb.substring(3);
						Log.i("Zhaipei Goods List", sb);
						if ("200".equals(head)) {
							Gson gson = new Gson();
							DeliveryGoodsListResp resp = gson.fromJson(sb, DeliveryGoodsListResp.class);
						
							if ("200".equals(resp.getCode())) {
								
								DeliveryGoodsListData data = resp.getData();
								// mList is replaced by the server's list and wrapped in a new
								// adapter; once isFirst is false, that adapter restores checks
								// from isCbMap by index.
								mList = data.getDelivery_goods_list();
								
								ib_other.setVisibility(View.GONE);
								
								layout_empty.setVisibility(View.GONE);
								
								frame02.setVisibility(View.VISIBLE);
								adpAdapter = new CartGoodsListAdapter(ZhaipeiGoodsListShowActivity.this, mList);
								list.setAdapter(adpAdapter);
							
							} else {
								Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
						} 
						
						
					}
					break;
				case 2://下单
					// On success the order is complete: the success screen opens and this activity
					// finishes, so the list is not refreshed.
					if (!msg.obj.toString().equals("")) {
						String ssb = msg.obj.toString();
						String heads = ssb.substring(0, 3);
						ssb = ssb.substring(3);
						Log.i("zhaipei order submit-----------", ssb);
						if ("200".equals(heads)) {
							Gson gson = new Gson();
							DataResp resp = gson.fromJson(ssb, DataResp.class);
						
							if ("200".equals(resp.getCode())) {
								Intent i = new Intent();
								i.setClass(ZhaipeiGoodsListShowActivity.this, ZhaipeiSelectSuccActivity.class);
								startActivity(i);
								finish();
							} else {
								Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
						} 
						
						
					}
					break;
				case 3://配送记录列表
					
					if (!msg.obj.toString().equals("")) {
						String sssb = msg.obj.toString();
						String headss = sssb.substring(0, 3);
						sssb = sssb.substring(3);
						Log.i("delivery goods log", sssb);
						if ("200".equals(headss)) {
							Gson gson = new Gson();
							DeliveryGoodsLogResp resp = gson.fromJson(sssb, DeliveryGoodsLogResp.class);
						
							if ("200".equals(resp.getCode())) {
								DeliveryGoodsLogData data = resp.getData();
								// Replaces the goods adapter with a log adapter on the same
								// ListView and hides frame02; adpAdapter still refers to the goods
								// adapter until the next goods load replaces it.
								ArrayList<DeliveryLog> dList = data.getDelivery_log_list();
								Log.i("-------------log list", dList.size() + "---------");
							
								frame02.setVisibility(View.GONE);
								
								DeliveryLogListAdapter logAdapter = new DeliveryLogListAdapter(ZhaipeiGoodsListShowActivity.this, dList);
						    	list.setAdapter(logAdapter);
							
							} else {
								Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
						} 
						
						
					}
		        	break;
				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(ZhaipeiGoodsListShowActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Adapter of the log tab: each row shows one DeliveryLog's add_time and a MeGridView of the
	 * goods delivered with it.
	 */
	class DeliveryLogListAdapter extends BaseAdapter {
		private static final String tag = "ZhaipeiLogHolderAdapter";
		private ZhaipeiLogSubGridAdapter twoItemAdapter;
		private Context mContext;
		private LayoutInflater mInflater;
		private final int MEX_ITEM_TYPE = 4;
		
		private ArrayList<DeliveryLog> data;

		public DeliveryLogListAdapter(Context c, ArrayList<DeliveryLog> data) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public DeliveryLog getItem(int position) {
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

		/**
		 * Empties the backing list, which is the list taken from the response; the ListView is not
		 * notified here.
		 */
		public void cleanAll() {
			data.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			Log.d(tag + "getView", "position:" + position);

			// A new row inflates zhaipei_log_list_item and caches its two views in a ViewHolder; a
			// reused row takes its holder from the tag.
			DeliveryLog co = data.get(position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.zhaipei_log_list_item,
						null);

				holder = new ViewHolder();
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.lv_contain = (MeGridView) convertView
						.findViewById(R.id.lv_contain);
				

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ArrayList<DeliveryLogGoods> goodsList = co.getDelivery_goods_list();
			
			Log.i("zhaipeilog_sub_list---图片", goodsList.size() + "");
			// A new grid adapter is built for every bound row, so the grid always shows this row's
			// goods, and twoItemAdapter ends up holding the last one built. An empty goods list
			// hides the grid.
			twoItemAdapter = new ZhaipeiLogSubGridAdapter(mContext,
					R.layout.zhaipei_log_sub_grid_item, goodsList);
			holder.lv_contain.setAdapter(twoItemAdapter);
			
			if(goodsList.size() == 0) {
				holder.lv_contain.setVisibility(View.GONE);
			} else {
				holder.lv_contain.setVisibility(View.VISIBLE);
			}
			
			holder.tv_time.setText((co.getAdd_time() + ""));

			// Grid items get an empty click listener, so tapping them does nothing.
			holder.lv_contain.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
				}
			});

			return convertView;
		}

		/**
		 * Holds the time label and the nested goods grid of one log row.
		 */
		class ViewHolder implements Serializable {
			private static final long serialVersionUID = -4533547076190005167L;
			TextView tv_time;
			MeGridView lv_contain;
		}
	}
}
