/*
 * Shows the user's shopping cart and lets them select rows, change quantities, delete items or
 * move the selection on to checkout. Each resume checks the saved "auto" login flag, then fetches
 * the cart on a background MyThread and binds the result through CartGoodsListAdapter, which keeps
 * per-position check and quantity maps. Every request builds a parameter map plus an MD5 sign, and
 * MyThread posts the raw response to MyHandler under a code: 1 loads, 2 deletes, 3 changes a
 * quantity. A successful delete or change starts a fresh load. The adapter's check map is mirrored
 * into isCbMap so that a rebuilt adapter restores checks by position.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Address;
import com.dorlarix.wtd.entity.CartGoods;
import com.dorlarix.wtd.entity.CartGoodsData;
import com.dorlarix.wtd.entity.CartGoodsResp;
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.DeleteHintDialog;
import com.dorlarix.wtd.view.HintDialog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class GoodsCartActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static long lastClickTime;
	private ImageButton ib_back,ib_other;
	// tv002 holds the summed price of checked rows: it starts at ¥0.00, each row check change
	// rewrites it and a successful delete resets it.
	private TextView top_title,tv002;
	private Button btn_ok,btn_go;
	private CheckBox cb;
	private ListView list;
	private CartGoodsListAdapter adpAdapter = null;
	private boolean isEmpty = true;
	private ArrayList<Address> aList = new ArrayList<Address>();
	private ArrayList<CartGoods> goodsList = new ArrayList<CartGoods>();
	private String guest_id = "",goods_id = "";
	// Request parameter maps that are reused: map for cart loads, map01 for deletes, map03 for
	// quantity changes. Each call overwrites the same keys and then hands the map itself to
	// MyThread.
	private HashMap<String, String> map = new HashMap<String, String>();
    private HashMap<String, String> map01 = new HashMap<String, String>();
    private HashMap<String, String> map03 = new HashMap<String, String>();
	// Created in onCreate, so its messages are handled on the main thread's looper and may touch
	// views.
	private MyHandler myhandler = null;
	// Quantity being edited in the quantity dialog. It is seeded from the row's goods_number and
	// updated from HintDialog.et on each button press.
	private int buy_numb = 1;
	private String goods_list02 = "";
	private RelativeLayout layout_empty;
	private Dialog progressDialog = null;
	// Number of checked rows, recounted from zero on every row toggle and compared with the row
	// count to drive cb.
	private int check_numb = 0;
	// Set before a row listener unchecks cb, so cb's listener only clears the flag and leaves
	// every row's check alone.
	private boolean isSub = false;
	// Points at the current adapter's check map after the first row toggle. A later adapter copies
	// checks from it by index.
	private Map<Integer, Boolean> isCbMap = new HashMap<Integer, Boolean>();
	// True only until the first adapter is built; that one starts with every row unchecked instead
	// of copying isCbMap.
	private boolean isFirst = true;
	// Sum of price × quantity over the checked rows, recomputed from zero on each row toggle.
	private float total_money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_cart);
		// Registers this activity with ApplicationManager alongside the other screens.
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		ib_other = (ImageButton)findViewById(R.id.ib_other);
		top_title = (TextView)findViewById(R.id.top_title);
		cb = (CheckBox)findViewById(R.id.cb);
		cb.setChecked(false);
		cb.setText("全选");
		list = (ListView)findViewById(R.id.list);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		layout_empty = (RelativeLayout)findViewById(R.id.layout_empty);
		layout_empty.setVisibility(View.GONE);
		btn_go = (Button)findViewById(R.id.btn_go);
		tv002 = (TextView)findViewById(R.id.tv002);
		tv002.setText("¥0.00");
		list.setOnItemClickListener(this);		
		btn_ok.setOnClickListener(this);
		btn_go.setOnClickListener(this);
		top_title.setText("购物车");
		ToolUtils.ImagePressEffect(btn_go);
		ToolUtils.ImagePressEffect(btn_ok);
		ToolUtils.ImagePressEffect(ib_other);
		// The back button is hidden; leaving is handled by the double back press in onKeyDown.
		ib_back.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means the cart is fetched again after returning from login,
		// product detail or checkout.
		inits();
	}
	
	public void inits(){	
		final SharedPreferences sp = ApplicationManager.getInstance().getSp();
		// Without the "auto" flag the user is sent to LoginActivity with tag 3 and the Constant
		// flags set first, and nothing is loaded. When they come back, onResume runs this check
		// again.
		boolean auto = sp.getBoolean("auto", false);
		if(!auto){
			Constant.FROM_BUY_NOW_ACTIVITY = 0;
			Constant.IN_LOGIN_ACTIVITY = 3;
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("tag", 3);
			i.putExtras(b);
			i.setClass(GoodsCartActivity.this, LoginActivity.class);
			startActivity(i);
		}else if (!ToolUtils.isNetworkConnected(GoodsCartActivity.this)) {
			Toast.makeText(GoodsCartActivity.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		}else{
				// The handler dismisses this dialog when the next message arrives, whether the
				// request succeeded or not.
				progressDialog = ToolUtils.createLoadingDialog(GoodsCartActivity.this,"加载中...");
				progressDialog.show();
				//初始化数据			
				guest_id = sp.getString("guest_id", "");
				String mobile = sp.getString("mobile", "");
				String token = sp.getString("token", "");
				ApplicationManager.getInstance().setMobile(mobile);
				ApplicationManager.getInstance().setGuest_id(guest_id);
				ApplicationManager.getInstance().setToken(token);
				
				// Seconds, not milliseconds: 12345 ms becomes 12.
				long time = System.currentTimeMillis()/1000;
				
				// The sign is the MD5 of these parameters joined in this fixed order. The map
				// below carries the same values, so a field changed in one place and not the other
				// makes the two disagree.
				String dataString = "action=getCartList&shop_id=" + sp.getString("shop_id", "")
	    						+ "&guest_id=" + guest_id + "&token=" + ApplicationManager.getInstance().getToken()
	    						+ "&timestamp=" + time;
	    				String sign = Util.MD5(dataString);
	    				map.put("action", "getCartList");
		        		map.put("sign", sign);
		        		map.put("timestamp", time+"");
		        		map.put("token", ApplicationManager.getInstance().getToken()+"");
		                map.put("guest_id",guest_id);
		                map.put("shop_id",sp.getString("shop_id", ""));
		                
		                
		        // Code 1 routes the response to the list-loading case in MyHandler.
		        Thread thread = new Thread(new MyThread( Constant.URL+"?action=getCartList",map,1,myhandler));
		        thread.start();
		        
		        
		        // Reinstalled on every resume and replaces the previous listener. Before the first
		        // response arrives adpAdapter is null and toggling does nothing.
		        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		            @Override
		            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	

		    			if (adpAdapter == null) {
		    				return;
		    			}
		    			// Checking cb marks every row checked and rebinds. The row listeners then
		    			// recount the rows and the total.
		    			if (isChecked) {
		    				adpAdapter.configCheckMap(true);
			                adpAdapter.notifyDataSetChanged();	
			                isSub = false;
		    			}else if(isSub){	    				
		    				isSub = false;
		    			}else if(!isSub&&!isChecked){
		    				// A direct uncheck by the user, with isSub false, clears every row and
		    				// sets isSub.
		    				adpAdapter.configCheckMap(false);
			                adpAdapter.notifyDataSetChanged();
			                isSub = true;
		    			}
		            }
				});
		
		// Deletes all checked rows in one request whose goods ids are joined by semicolons.
		ib_other.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (ToolUtils.isNetworkConnected(GoodsCartActivity.this)) {
						//----删除购物车---------------	
						goods_id = "";
						if (adpAdapter == null) {
							return;
						}
						// This local map is the adapter's check map and hides the field of the
						// same name.
						Map<Integer, Boolean> map = adpAdapter.getCheckMap();	
						int count = adpAdapter.getCount();
    					for(int i=0; i<count; i++) {
    						// No row is removed here; the list is rebuilt by the reload that
    						// follows a successful delete.
    						if(map.get(i) != null && map.get(i)) {
    							CartGoods bean = (CartGoods) adpAdapter.getItem(i);
    				    		// The check entry for the row being collected is dropped as the
    				    		// loop goes.
    				    		adpAdapter.getCheckMap().remove(i);
    							// Checked rows with ids 12 and 15 give goods_id "12;15;".
    							goods_id += bean.getGoods_id()+";";
    						}
    					}
   			
   					// An empty id string means no row was checked, so no request is sent.
   					if(!"".equals(goods_id)&&goods_id!=null){
   					Log.i("删除购物车","-----"+goods_id);
   					
   					progressDialog = ToolUtils.createLoadingDialog(GoodsCartActivity.this,"删除中...");
       				progressDialog.show();
       				guest_id = ApplicationManager.getInstance().getGuest_id();
       				long time = System.currentTimeMillis()/1000;    				
       				
       				String dataString = "action=cartDelete&guest_id=" + guest_id
   							+ "&token=" + ApplicationManager.getInstance().getToken()
   							+ "&timestamp=" + time+"&goods_id="+goods_id;
       			    				String sign = Util.MD5(dataString);
       			    				map01.put("action", "cartDelete");
       			    				map01.put("sign", sign);
       			    				map01.put("timestamp", time+"");
       			    				map01.put("token", ApplicationManager.getInstance().getToken()+"");
       			    				map01.put("guest_id",guest_id);
       			    				map01.put("goods_id",goods_id+"");

       				// Code 2 routes the result to the delete case, which reloads the cart on
       				// success.
       				Thread thread = new Thread(new MyThread( Constant.URL+"?action=cartDelete",map01,2,myhandler));
       				thread.start();

   					}else{
   						Toast.makeText(GoodsCartActivity.this, "请先选择要删除的商品！", Toast.LENGTH_SHORT).show();
   					}
   					
   					}else{
   						Toast.makeText(GoodsCartActivity.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
   					}
				}
			});
		}
	}
	
	
	// Asks for confirmation and then deletes the single goods_id with the same signed cartDelete
	// request as the bulk delete. Its ok and cancel buttons are reached through static fields of
	// DeleteHintDialog.
	public void delDialog(final String goods_id,int numb) {
		final DeleteHintDialog delDialog = new DeleteHintDialog(this,R.style.mailDialog);
		delDialog.show();
		DeleteHintDialog.ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delDialog.dismiss();
				
				progressDialog = ToolUtils.createLoadingDialog(GoodsCartActivity.this,"删除中...");
				progressDialog.show();
				guest_id = ApplicationManager.getInstance().getGuest_id();
				long time = System.currentTimeMillis()/1000;    				
				
				String dataString = "action=cartDelete&guest_id=" + guest_id
						+ "&token=" + ApplicationManager.getInstance().getToken()
						+ "&timestamp=" + time+"&goods_id="+goods_id;
			    				String sign = Util.MD5(dataString);
			    				map01.put("action", "cartDelete");
			    				map01.put("sign", sign);
			    				map01.put("timestamp", time+"");
			    				map01.put("token", ApplicationManager.getInstance().getToken()+"");
			    				map01.put("guest_id",guest_id);
			    				map01.put("goods_id",goods_id+"");

				// The response arrives as message 2, just like a bulk delete.
				Thread thread = new Thread(new MyThread( Constant.URL+"?action=cartDelete",map01,2,myhandler));
				thread.start();

			}
		});
		DeleteHintDialog.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
			}
		});
    }

	// Shows the item count in the title, as in 购物车(3). An empty list shows layout_empty and hides
	// ib_other. Both branches build a new adapter, so old row state exists only through isCbMap.
	private void initData(ArrayList<CartGoods> goodsList) {
		top_title.setText("购物车("+goodsList.size()+")");
		if(goodsList.size()==0){
			layout_empty.setVisibility(View.VISIBLE);
			ib_other.setVisibility(View.GONE);
			adpAdapter = new CartGoodsListAdapter(GoodsCartActivity.this, goodsList);
			list.setAdapter(adpAdapter);
		}else{
			layout_empty.setVisibility(View.GONE);
			ib_other.setVisibility(View.VISIBLE);
			adpAdapter = new CartGoodsListAdapter(GoodsCartActivity.this, goodsList);
    		list.setAdapter(adpAdapter);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Checkout: collects the checked rows with their current quantities and hands them to
		// ConfirmOrdersActivity.
		if (v == btn_ok) {
			//结算选中的商品			
			if (adpAdapter == null) {
				Toast.makeText(this, "请选择要结算的商品!", Toast.LENGTH_SHORT).show();
			} else if (ToolUtils.isNetworkConnected(this)) {
				Map<Integer, Boolean> map = adpAdapter.getCheckMap();
				// Quantities keyed by row position, filled from each item's goods_number when the
				// adapter was built.
				Map<Integer, Integer> mapNum = adpAdapter.getNumbMap();
				String goods_list = "";
				String goods_list02 = "";
				int count = adpAdapter.getCount();
				for (int i = 0; i < count; i++) {
					// count was just read from getCount(), so this works out to i.
					int position = i - (count - adpAdapter.getCount());
					if (map.get(i) != null && map.get(i)) {
						CartGoods bean = (CartGoods) adpAdapter.getItem(position);
						// A buy_num_limit of 0 means no limit. With a limit of 3 and a quantity of
						// 4, a toast is shown and checkout stops before any extras are built.
						if(bean.getBuy_num_limit()!=0){
							if(mapNum.get(i)>bean.getBuy_num_limit()){					
								Toast.makeText(GoodsCartActivity.this, bean.getGoods_name()+" 每个用户限购"+bean.getBuy_num_limit()+"份,请重新确定!", Toast.LENGTH_SHORT).show();
								return;
							}
			
						}
						// Ids 12 (qty 2, price 9.9) and 15 (qty 1, price 5.0) give goods_list
						// "12:2;15:1;" and goods_list02 "12:2:9.9;15:1:5.0;".
						goods_list = goods_list+bean.getGoods_id()+":"+mapNum.get(i)+";";
						goods_list02 += bean.getGoods_id() + ":" + mapNum.get(i) + ":"+ bean.getGoods_price() + ";";				
					}
				}
				Log.i("my goods_list info-----", goods_list);

				// An empty goods_list02 means nothing was checked.
				if (!"".equals(goods_list02) && goods_list02 != null) {
					Log.i("传送之前goods_list", "" + goods_list02);
					Intent intent = new Intent();
					Bundle b = new Bundle();
					// The from and goods_from values of 1 are read by ConfirmOrdersActivity.
					b.putInt("from", 1);
					b.putString("goods_list", goods_list);
					b.putString("goods_list02", goods_list02);
					b.putInt("goods_from", 1);
					intent.putExtras(b);
					intent.setClass(GoodsCartActivity.this,
							ConfirmOrdersActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(this, "请选择要结算的商品!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			}
		}else if(v==btn_go){
			Intent i = new Intent();
			i.setClass(GoodsCartActivity.this, MainActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemLayout, int position, long id) {
		// Toggling the row's checkbox through its ViewHolder tag fires the row's check listener,
		// which updates the total and cb.
		if(itemLayout.getTag() instanceof CartGoodsListAdapter.ViewHolder){
			CartGoodsListAdapter.ViewHolder holder = (CartGoodsListAdapter.ViewHolder) itemLayout.getTag();
			holder.cbCheck.toggle();
		}	
	}

	/**
	 * Data adapter of checkBox list.
	 */
	class CartGoodsListAdapter extends BaseAdapter {
		
		/**
		 * Row state lives in maps keyed by position, not on the CartGoods objects. Each reload
		 * builds a new adapter, so the maps are rebuilt too.
		 */
		private Context context = null;
		private ArrayList<CartGoods> datas = null;
		/**
		 * Position to checked. Rows with no entry are filled in as false when bound.
		 */
		private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
		/**
		 * Position to quantity, taken from goods_number at construction. The quantity dialog
		 * changes the server value, and the reload rebuilds this map.
		 */
		private Map<Integer, Integer> numbMap = new HashMap<Integer, Integer>();
		/**
		 * Position of the row whose quantity field was last touched. On rebind that row's field
		 * requests focus.
		 */
		private int index = -1;
		

		/**
		 * Check state comes either from a full reset (the first adapter only) or from isCbMap by
		 * index. Quantities always come from the data.
		 */
		public CartGoodsListAdapter(Context context,ArrayList<CartGoods> datas) {
			this.datas = datas;
			this.context = context;
			
			if(isFirst){
				configCheckMap(false);
				isFirst = false;
			}else{
				for(int i=0;i< datas.size();i++){
					isCheckMap.put(i, isCbMap.get(i));
				}
			}
			configNumbMap(datas);
		}
		
		/**
		 * Sets every position from 0 to size-1 to the given value. It does not notify; callers
		 * call notifyDataSetChanged.
		 */
		public void configCheckMap(boolean bool) {
	    	for(int i=0; i< datas.size(); i++) {
	    		isCheckMap.put(i, bool);
	    	}
	    }
		
		/**
		 * Overwrites quantities for the positions present. Keys above the new size are left in
		 * place.
		 */
		public void configNumbMap(ArrayList<CartGoods> datas) {
	    	for(int i=0; i< datas.size(); i++) {
	    		numbMap.put(i, datas.get(i).getGoods_number());
	    	}
	    }

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * getView fills only cbCheck and tvTitle, and onItemClick uses only cbCheck.
		 */
		public class ViewHolder {
			public TextView tvTitle = null;
			public CheckBox cbCheck = null;
			public Object data = null;			
			public LinearLayout ll;
			public ImageView iv_head;
			public ImageButton ib_up,ib_down;
			public EditText et;
			public TextView tv_price;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			
			final ViewGroup layout;
			// Recycled rows are reused as they are, and every view's text and listener is set
			// again below.
			if (convertView == null) {
				layout = (ViewGroup) LayoutInflater.from(context).inflate(
						R.layout.goods_cart_list_item_layout, parent, false);
			} else {
				layout = (ViewGroup) convertView;
			}

			final int pos =position;
			final CartGoods bean = datas.get(position);
			int numb = numbMap.get(position);
			TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
			TextView tv_price = (TextView) layout.findViewById(R.id.tv_price);
			
			tvTitle.setText(bean.getGoods_name());
			tv_price.setText("¥"+Util.formatMethod(bean.getGoods_price()));
			ImageView iv_head = (ImageView)layout.findViewById(R.id.iv_head);
			CheckBox cbCheck = (CheckBox) layout.findViewById(R.id.cbCheckBox);
			ImageButton ib_up = (ImageButton)layout.findViewById(R.id.ib_up);
			ImageButton ib_down = (ImageButton)layout.findViewById(R.id.ib_down);
			final EditText et = (EditText)layout.findViewById(R.id.tv_buy_numb);
			TextView tv_empty = (TextView)layout.findViewById(R.id.tv_empty);
			et.setGravity(Gravity.CENTER);
			// DigitsKeyListener(false, true) accepts digits and a decimal point but no sign.
			et.setKeyListener(new DigitsKeyListener(false, true));//输入类型
			et.setMaxLines(1);

			// Input is capped at 10 characters.
			InputFilter[] filters={new InputFilter.LengthFilter(10)};  //数字长度
			et.setFilters(filters);
			et.setMaxWidth(80);
			et.setTextSize(12);
			et.setText(numb+"");
			// Relative image paths are joined to Constant.img_url, and a default drawable shows
			// until the image loads.
			String imageUrl = Constant.img_url+ datas.get(position).getGoods_img(); 
			Log.i("图片URL",imageUrl);
			
			ImageManager2.from(context).displayImage(iv_head, imageUrl, R.drawable.bg_ic_default_mode);
			
			
			// Recounts from the check map rather than adjusting the old total. For example,
			// checked rows priced 9.9×2 and 5.0×1 give 24.8.
			cbCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            	check_numb = 0;
            	// isCbMap ends up as the live check map, so the next adapter can restore these
            	// checks.
            	isCbMap = new HashMap<Integer, Boolean>();
            	isCheckMap.put(position, isChecked);
            	Map<Integer, Boolean> map = adpAdapter.getCheckMap();
				isCbMap = adpAdapter.getCheckMap();
				Map<Integer, Integer> mapNum = adpAdapter.getNumbMap();
				int count = adpAdapter.getCount();
				total_money = 0;
				for(int i=0; i<count; i++) {
					int position  = i - (count - adpAdapter.getCount());
					if(map.get(i) != null && map.get(i)) {
						CartGoods bean = (CartGoods) adpAdapter.getItem(position);
						total_money += bean.getGoods_price()*mapNum.get(i);
						check_numb = check_numb + 1;
					}
				}				
				tv002.setText("¥"+Util.formatMethod(total_money));
				
				// When every row is checked, cb is set checked, which runs cb's select-all branch.
				// Otherwise isSub is raised first, so unchecking cb does not clear the other rows.
				if(check_numb == datas.size()){
        			cb.setChecked(true);
        		}else{
        			isSub = true;
        			cb.setChecked(false);
        			
        		}
            }
			});
			cbCheck.setVisibility(View.VISIBLE);			
			// A missing entry is stored as false so later counts see every bound row.
			Boolean isCheck = isCheckMap.get(position);
			if (isCheck == null) {
				isCheck = false;
				isCheckMap.put(position, isCheck);
			}
			// Both stepper buttons only open the quantity dialog; the change happens there.
			ib_up.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delDialogShow(datas.get(position).getGoods_id(),datas.get(position).getGoods_number(),datas.get(position).getStock_number());
				}
			});
			ib_down.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delDialogShow(datas.get(position).getGoods_id(),datas.get(position).getGoods_number(),datas.get(position).getStock_number());
				}
			});

			// The listener is installed before this call, so a change of state here runs it and
			// recomputes the total.
			cbCheck.setChecked(isCheck);
			ViewHolder holder = new ViewHolder();
			holder.cbCheck = cbCheck;
			holder.tvTitle = tvTitle;
			
			// On finger up, the touched row is remembered, the keyboard is hidden and the quantity
			// dialog opens instead of typing in the row.
			et.setOnTouchListener(new View.OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View view, MotionEvent event) {  
	                switch(event.getAction()) {  
	                case MotionEvent.ACTION_UP:  
	                    index = position;                        
	                    ToolUtils.hideInput(GoodsCartActivity.this, view); 
	                    delDialogShow(datas.get(position).getGoods_id(),datas.get(position).getGoods_number(),datas.get(position).getStock_number());
	                    break;  
	                }  
	                // Returning false leaves the touch to the EditText's own handling.
	                return false;  
	            }  
	        });
	 
	        et.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View arg0) {  
	            }  
	        });  
			et.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable arg0) {					
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {					
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {	
				}
				
			});
			et.clearFocus();
			
			 // Only the row last touched through its quantity field regains focus on rebind.
			 if(index != -1 && index == position) { 
		    	et.requestFocus(); 
		       }
			 et.setEnabled(true);
			 et.setVisibility(View.VISIBLE);
			 // Title, price, image and tv_empty each open GoodsDetailActivity with the item's id
			 // as link_param. goodsList is the same list given to this adapter in initData, so pos
			 // indexes the same item as datas.
			 tv_empty.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putString("link_param", goodsList.get(pos).getGoods_id()+"");
						i.putExtras(b);					
						i.setClass(GoodsCartActivity.this, GoodsDetailActivity.class);
						startActivity(i);
					}
			 });
			 iv_head.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putString("link_param", goodsList.get(pos).getGoods_id()+"");
						i.putExtras(b);					
						i.setClass(GoodsCartActivity.this, GoodsDetailActivity.class);
						startActivity(i);
					}
			 });
			 tvTitle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putString("link_param", goodsList.get(pos).getGoods_id()+"");
						i.putExtras(b);					
						i.setClass(GoodsCartActivity.this, GoodsDetailActivity.class);
						startActivity(i);
					}
			 });
			 tv_price.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putString("link_param", goodsList.get(pos).getGoods_id()+"");
						i.putExtras(b);					
						i.setClass(GoodsCartActivity.this, GoodsDetailActivity.class);
						startActivity(i);
					}
			 });
			
		    layout.setTag(holder);
			return layout;
		}

		/**
		 * Inserts at the top, which shifts every position, so all checks are reset to false and
		 * quantities are rebuilt.
		 */
		public void add(CartGoods bean) {
			datas.add(0, bean);
			configCheckMap(false);
			configNumbMap(datas);
		}

		/**
		 * Removes the item and the quantity entry for that position. The check map is left as it
		 * is.
		 */
		public void remove(int position) {
			datas.remove(position);
			numbMap.remove(position);
		}

		/**
		 * Returns the live map, so callers that write to it change what the adapter binds.
		 */
		public Map<Integer, Boolean> getCheckMap() {
			return isCheckMap;
		}

		public Map<Integer, Integer> getNumbMap() {
			return numbMap;
		}

		public void setNumbMap(Map<Integer, Integer> numbMap) {
			this.numbMap = numbMap;
		}

		public ArrayList<CartGoods> getDatas() {
			return datas;
		}
		

	}
	
	// Opens the quantity dialog for one item. Its stepper buttons change only HintDialog.et and
	// buy_numb. The ok button sends the new quantity as cartManager with control=2, and the reload
	// that follows a success refreshes the row.
	public void delDialogShow(final String goods_id,int numb,int stock_numb) {
		final HintDialog delDialog = new HintDialog(this,R.style.mailDialog);
		// A new LayoutParams replaces the window's attributes, with the x and y offsets set here.
		Window win = delDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x=0;
		params.y=-60;
		win.setAttributes(params);		
		delDialog.show();
		// The listeners below are set on static fields of HintDialog, so each new dialog rebinds
		// them to this goods_id.
		HintDialog.et.setText(""+numb);
		buy_numb = numb;
		// Reads the value back each time, so typed edits count. It never goes below 1: at 1 the
		// same value is written back.
		HintDialog.ib_down.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {				
				if(HintDialog.et.getText().toString()!=null&&!"".equals(HintDialog.et.getText().toString())){
					buy_numb = Integer.valueOf(HintDialog.et.getText().toString());
					if(buy_numb>1){
						buy_numb = buy_numb - 1;
						HintDialog.et.setText(""+buy_numb);
						Log.i("购物车数量",buy_numb+"--");
					}else{
						HintDialog.et.setText(""+buy_numb);
					}
				}else{
					Toast.makeText(GoodsCartActivity.this, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Adds one to the current value with no upper check here.
		HintDialog.ib_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(HintDialog.et.getText().toString()!=null&&!"".equals(HintDialog.et.getText().toString())){
					buy_numb = Integer.valueOf(HintDialog.et.getText().toString());
					buy_numb = buy_numb + 1;
					HintDialog.et.setText(""+buy_numb);
					Log.i("购物车数量",buy_numb+"--");
				}else{
					Toast.makeText(GoodsCartActivity.this, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// An empty value and a value of 0 are both rejected and the dialog stays open. Any other
		// value is signed and sent, and the dialog closes straight away.
		HintDialog.ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(HintDialog.et.getText().toString()!=null&&!"".equals(HintDialog.et.getText().toString())){
					buy_numb = Integer.valueOf(HintDialog.et.getText().toString());
					if(buy_numb==0){
						Toast.makeText(GoodsCartActivity.this, "购买数量不能为0，否则请直接删除!", Toast.LENGTH_SHORT).show();
					}else{
						Log.i("购物车数量",buy_numb+"--");
						guest_id = ApplicationManager.getInstance().getGuest_id();
			    		long time = System.currentTimeMillis()/1000;    				
			    		
			    		String dataString = "action=cartManager&guest_id=" + guest_id
								+ "&token=" + ApplicationManager.getInstance().getToken()
								+ "&timestamp=" + time+"&shop_id="+ApplicationManager.getInstance().getShop_id()+"&control=2"+"&goods_id="+goods_id+"&goods_number="+buy_numb;
									String sign = Util.MD5(dataString);
									map03.put("action", "cartManager");
									map03.put("sign", sign);
									map03.put("timestamp", time+"");
									map03.put("token", ApplicationManager.getInstance().getToken()+"");
									map03.put("guest_id",guest_id);
									map03.put("shop_id",ApplicationManager.getInstance().getShop_id()+"");
									map03.put("control","2");
									map03.put("goods_id",goods_id);
									map03.put("goods_number",""+buy_numb);

						// Code 3 routes the response to the update case, which reloads the list on
						// success.
						Thread thread = new Thread(new MyThread( Constant.URL+"?action=cartManager",map03,3,myhandler));
						thread.start();
						delDialog.dismiss();
					}
				}else{
					Toast.makeText(GoodsCartActivity.this, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		HintDialog.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
			}
		});
    }
	// Runs one POST-style request through HttpUtil.getContent off the main thread and returns the
	// body in msg.obj under the given code.
	class MyThread implements Runnable {
        private String url;
        private Map<String, String> map = new HashMap<String, String>();
        private int code;
        private MyHandler handler;
 
        public MyThread(String url,Map<String, String> map,int code,MyHandler handler) {
            this.url = url;
            this.map = map;
            this.code = code;
            this.handler = handler;
        }
        
        @Override
        public void run() {
            // msg.what is set before the request, so even a failed call reaches the right case.
            Message msg = Message.obtain();
            msg.what = code;
            try {
            	HttpUtil util = new  HttpUtil();
                // The handler reads the first three characters of this string as a status and the
                // rest as JSON.
                String resp = util.getContent(url,map);
                msg.obj = resp;
            } catch (Exception e) {
            	
            } finally {
                // The message is sent even after an exception. msg.obj is then null, so the
                // handler's toString throws into its catch, which logs and shows the retry toast.
                handler.sendMessage(msg);
            }
        }
    }
	
	// Holds the activity weakly and dispatches on msg.what. Each case parses the status prefix,
	// then the JSON code, and only then acts.
	public class MyHandler extends Handler {

		WeakReference<GoodsCartActivity> mActivity;

		MyHandler(GoodsCartActivity activity) {
			mActivity = new WeakReference<GoodsCartActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every later access goes through theActivity or the enclosing activity's fields,
			// inside the try.
			GoodsCartActivity theActivity = mActivity.get();
			
			try{
				// Any message, including code 10 from onKeyDown, first dismisses a showing
				// progress dialog.
				if (theActivity.progressDialog != null
						&& theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
			switch (msg.what) {
			case 1:				
				//加载购物车商品列表
				if (!msg.obj.toString().equals("")) {
					String sb = msg.obj.toString();
					// "200{...}" splits into head "200" and body "{...}". A response shorter than
					// three characters throws here and falls into the catch.
					String head = sb.substring(0, 3);
					sb = sb.substring(3);
					Log.i("GoodsCart", sb);
					if ("200".equals(head)) {
						Gson gson = new Gson();
						CartGoodsResp resp = gson.fromJson(sb,CartGoodsResp.class);
						// The JSON code field is a string and must also be "200"; otherwise the
						// server's msg is shown.
						if ("200".equals(resp.getCode())) {
							CartGoodsData data = resp.getData();
							
					//绑定数据				
							goodsList = data.getGoods_list();
							initData(goodsList);
						} else {
							Toast.makeText(theActivity, resp.getMsg(),Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 2:				
				//删除购物车操作
				if (!msg.obj.toString().equals("")) {
					String sbb = msg.obj.toString();
					String headss = sbb.substring(0, 3);
					sbb = sbb.substring(3);
					Log.i("add in cart", sbb);
					if ("200".equals(headss)) {
						Gson gson = new Gson();
						DataResp resp = gson.fromJson(sbb,DataResp.class);
						if ("200".equals(resp.getCode())) {
							// Deleted rows can no longer be in the total, so it is cleared before
							// the reload recomputes checks.
							tv002.setText("¥0.00");
							Toast.makeText(theActivity, "删除成功!",Toast.LENGTH_SHORT).show();
						//------刷新数据--------------
							guest_id = ApplicationManager.getInstance().getGuest_id();
							// The reload reuses the shared map and takes shop_id from
							// ApplicationManager, not from preferences as inits does.
							long time = System.currentTimeMillis()/1000;
							String dataString = "action=getCartList&shop_id=" + ApplicationManager.getInstance().getShop_id()
		    						+ "&guest_id=" + guest_id + "&token=" + ApplicationManager.getInstance().getToken()
		    						+ "&timestamp=" + time;
            		String sign = Util.MD5(dataString);
            		map.put("action", "getCartList");
            		map.put("sign", sign);
            		map.put("timestamp", time+"");
            		map.put("token", ApplicationManager.getInstance().getToken()+"");
            		map.put("guest_id",guest_id);
            		map.put("shop_id",ApplicationManager.getInstance().getShop_id()+"");
            		// The result returns as code 1 and rebuilds the adapter, restoring checks from
            		// isCbMap by index.
            		Thread thread = new Thread(new MyThread( Constant.URL+"?action=getCartList",map,1,myhandler));
            		thread.start();
						
						} else {
							Toast.makeText(theActivity, resp.getMsg(),Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case 3:				
				//修改购物车操作
				if (!msg.obj.toString().equals("")) {
					String sbbb = msg.obj.toString();
					String headsss = sbbb.substring(0, 3);
					sbbb = sbbb.substring(3);
					Log.i("add in cart", sbbb);
					if ("200".equals(headsss)) {
						Gson gson = new Gson();
						DataResp resp = gson.fromJson(sbbb,DataResp.class);
						// After a successful quantity change the cart is loaded again, so numbMap
						// picks up the server's new goods_number.
						if ("200".equals(resp.getCode())) {
							Toast.makeText(theActivity, "修改成功!",Toast.LENGTH_SHORT).show();
						//------刷新数据--------------
							guest_id = ApplicationManager.getInstance().getGuest_id();
							long time = System.currentTimeMillis()/1000;
							String dataString = "action=getCartList&shop_id="+ ApplicationManager.getInstance().getShop_id()
		    						+ "&guest_id=" + guest_id + "&token="+ ApplicationManager.getInstance().getToken()
		    						+ "&timestamp=" + time;
            		String sign = Util.MD5(dataString);
            		map.put("action", "getCartList");
            		map.put("sign", sign);
            		map.put("timestamp", time+"");
            		map.put("token", ApplicationManager.getInstance().getToken()+"");
            		map.put("guest_id",guest_id);
            		map.put("shop_id",ApplicationManager.getInstance().getShop_id()+"");
            		Thread thread = new Thread(new MyThread( Constant.URL+"?action=getCartList",map,1,myhandler));
            		thread.start();
						
						} else {
							Toast.makeText(theActivity, resp.getMsg(),Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
					}
				}

				break;
			}
			}catch(Exception e){
				// Also reached on null or short responses and JSON parse errors. The null check
				// keeps the toast from running without an activity.
				Log.e("GoodsCart", "handleMessage", e);
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	//双击退出
	private long waitTime = 2000;
	// Time of the last back press that showed the exit hint; 0 means the first press always shows
	// it.
	private long touchTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// No case matches message 10, so its only effect in the handler is dismissing a
			// showing progress dialog.
			myhandler.sendEmptyMessage(10);
			long currentTime = System.currentTimeMillis();
			// A second back press within waitTime (2000 ms) finishes the activity. Returning true
			// consumes the back key; other keys go to the default handling.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(GoodsCartActivity.this, "再按一次退出!", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
