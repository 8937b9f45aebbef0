/*
 * Shows the signed-in user's usual-goods list, lets them tick rows, change quantities and send the
 * ticked goods to order confirmation. inits checks the stored auto flag and, when it is set, signs
 * a request with an MD5 of its query string and starts a MyThread, which posts through HttpUtil
 * and passes the raw reply to MyHandler under a code: 1 for the list, 2 for delete and 3 for a
 * quantity change. MyHandler strips a three-character status prefix, parses the JSON body with
 * Gson and, for code 1, rebuilds the adapter through initData. CartGoodsListAdapter keeps check
 * state and quantity in maps keyed by row position. The checkout button, the select-all box and
 * the total label all read those maps.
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
import com.dorlarix.wtd.view.HintDialog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DairlyGoodsListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private LinearLayout ll_window,ll01,ll02,ll03;
	private LinearLayout ll_bottom;
	private TextView top_title,tv_other;
	private ImageView iv_empty_tip;
	private CheckBox cb;
	private TextView tv_empty_tip,tv002;
	private ListView list;
	private Button btn_ok,btn_go;// 结算按钮
	private RelativeLayout layout_empty;
	private ImageButton ib_back,ib_other;
	private CartGoodsListAdapter adpAdapter = null;
	private boolean isEmpty = true;
	private ArrayList<Address> aList = new ArrayList<Address>();
	private ArrayList<CartGoods> goodsList = new ArrayList<CartGoods>();
	private String guest_id;
	/**
	 * Parameters for code 1 requests: the first list load, the reload after a delete and the
	 * reload after a quantity change. The map is never cleared, so a key put by one request (such
	 * as shop_id) is still there for the next.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> map01 = new HashMap<String, String>();
	private MyHandler myhandler = null;
	private String goods_id = "";
	private HashMap<String, String> map03 = new HashMap<String, String>();
	private int buy_numb = 1;
	private String goods_list02 = "";
	private Dialog progressDialog = null;
	/**
	 * Lets a row's checkbox uncheck the select-all box without the select-all listener clearing
	 * every row in response.
	 */
	private boolean isSub = false;
	/**
	 * Count of ticked rows, rebuilt by each row checkbox change and compared with the row count to
	 * decide the select-all state.
	 */
	private int check_numb = 0;
	/**
	 * Sum of quantity times shop price over ticked rows, recomputed from scratch by each row
	 * checkbox change and each plus or minus press.
	 */
	private float total_money;
	/**
	 * After any row checkbox change this points at the current adapter's live check map. An
	 * adapter built after the first one copies its check states from here by position.
	 */
	private Map<Integer, Boolean> isCbMap = new HashMap<Integer, Boolean>();
	/**
	 * Only the first adapter starts with all rows unchecked. Later adapters take their states from
	 * isCbMap instead.
	 */
	private boolean isFirst = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodscart_two);
		inits();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Binds views and listeners, then either sends the user to login or starts the first list
	 * request. The checkbox and delete listeners are attached only on the path where that request
	 * is started.
	 */
	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_other = (ImageButton) findViewById(R.id.ib_other);
    	ib_other.setVisibility(View.GONE);
    	top_title = (TextView) findViewById(R.id.top_title);
    	tv_other = (TextView) findViewById(R.id.tv_other);
    	iv_empty_tip = (ImageView) findViewById(R.id.iv_empty_tip);
    	tv_empty_tip = (TextView) findViewById(R.id.tv_empty_tip);
    	cb = (CheckBox) findViewById(R.id.cb);
    	cb.setText("全选");
		list = (ListView) findViewById(R.id.list);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
		layout_empty.setVisibility(View.GONE);
		ll_window = (LinearLayout) findViewById(R.id.ll_window);
		ll01 = (LinearLayout) findViewById(R.id.ll01);
		ll02 = (LinearLayout) findViewById(R.id.ll02);
		ll03 = (LinearLayout) findViewById(R.id.ll03);
		btn_go = (Button) findViewById(R.id.btn_go);
		tv002 = (TextView) findViewById(R.id.tv002);
		tv002.setText("￥0.00");
		ll_bottom = (LinearLayout) findViewById(R.id.frame02);
		list.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_go.setOnClickListener(this);
		tv_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
		ll_window.setOnClickListener(this);
		top_title.setText("常购清单");
		
		ToolUtils.ImagePressEffect(btn_go);
		ToolUtils.ImagePressEffect(btn_ok);
		ToolUtils.ImagePressEffect(ib_back);
		ToolUtils.ImagePressEffect(ib_other);
		
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		// Without the stored auto flag, the activity opens the login screen and finishes itself,
		// so none of the list setup below runs.
		boolean auto = sp.getBoolean("auto",false);
		if (!auto) {
			Constant.FROM_BUY_NOW_ACTIVITY = 8;
			Intent i = new Intent();
			i.setClass(DairlyGoodsListActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
		} else {
			// With no network only a toast is shown. No request starts, so adpAdapter stays null
			// and checkout shows its "select goods" toast.
			if (!ToolUtils.isNetworkConnected(this)){//如果网络不通
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			}else{
				// The loading dialog is stored in progressDialog so that MyHandler can dismiss it
				// when any reply arrives.
				progressDialog = ToolUtils.createLoadingDialog(
						DairlyGoodsListActivity.this, "加载中...");
				progressDialog.show();
				
				guest_id = sp.getString("guest_id", "");
				String mobile = sp.getString("mobile","");
				String token = sp.getString("token","");
				ApplicationManager.getInstance().setMobile(mobile);
				ApplicationManager.getInstance().setGuest_id(guest_id);
				ApplicationManager.getInstance().setToken(token);
				
				// The timestamp is in seconds. The signed string lists action, guest_id, token and
				// timestamp in this order, and the same values go into the map next to the sign.
				long time = System.currentTimeMillis()/1000;
				String dataString="action=usualGoodsList&guest_id="+guest_id+"&token="+ApplicationManager.getInstance().getToken()+"&timestamp="+time;
				String sign=Util.MD5(dataString);
				
				
				map.put("action","usualGoodsList");
				map.put("sign",sign);
				map.put("timestamp",time+"");
				map.put("token",""+ApplicationManager.getInstance().getToken());
				map.put("guest_id",guest_id);
				
				Thread thread = null;
				// Code 1 routes the reply to the list case of MyHandler.
				thread = new Thread(new MyThread(Constant.URL
						+ "?action=usualGoodsList", map, 1,
						myhandler));
				thread.start();
				
				/* 删除购物车 */
				ib_other.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds a ';'-terminated id string such as "12;15;" from the ticked rows
						// and removes those rows from the adapter as it goes.
						goods_id = "";
						Map<Integer, Boolean> map = adpAdapter.getCheckMap();
						int count1 = adpAdapter.getCount();
						for (int index = 0; index < count1; index++) {
							// pos shifts down by the number of rows already removed. With three
							// rows and indexes 0 and 2 ticked: index 0 gives pos 0, which is
							// removed, leaving a count of 2. Index 2 then gives 2-(3-2)=1, which
							// is the original third row.
							int pos = index - (count1 - adpAdapter.getCount());
							if (map.get(index) == null) {
							} else if (map.get(index)) {
								CartGoods bean= (CartGoods) adpAdapter.getItem(pos);
								adpAdapter.getCheckMap().remove(index);
								adpAdapter.getNumbMap().remove(index);
								adpAdapter.remove(pos);
								goods_id += bean.getGoods_id() + ";";
							}
						}
						// No ticked row leaves goods_id empty, so no request is sent.
						if ("".equals(goods_id) || goods_id == null) {
							Toast.makeText(DairlyGoodsListActivity.this, "请先选择要删除的商品！",Toast.LENGTH_SHORT).show();
						} else {
							Log.i("删除购物车", "-----" + goods_id);
							progressDialog = ToolUtils.createLoadingDialog(
									DairlyGoodsListActivity.this, "加载中...");
							progressDialog.show();
							
							guest_id = ApplicationManager.getInstance().getGuest_id();
							long time = System.currentTimeMillis()/1000;
							String dataString="action=cartDelete&guest_id="+guest_id+"&token="+ApplicationManager.getInstance().getToken()+"&timestamp="+time+"&goods_id="+goods_id;
							String sign=Util.MD5(dataString);

							map01.put("action","cartDelete");
							map01.put("sign",sign);
							map01.put("timestamp",time+"");
							map01.put("token",""+ApplicationManager.getInstance().getToken());
							map01.put("guest_id",guest_id);
							map01.put("goods_id", goods_id+"");
							
							Thread thread = null;
							// Code 2 sends the reply to the delete case, which on success reloads
							// the list under code 1.
							thread = new Thread(new MyThread(Constant.URL
									+ "?action=cartDelete", map01, 2,
									myhandler));
							thread.start();
						}
					}
				});
				
				/* 全选 */
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The box can change before the first list reply has built an adapter. In
						// that case there are no row maps to update.
						if (adpAdapter == null) {
							return;
						}
						// Checking marks every row and redraws, and clears isSub.
						if (isChecked) {
							adpAdapter.configCheckMap(true);
							adpAdapter.notifyDataSetChanged();
							isSub = false;
						} else {
							// When a row listener set isSub before unchecking this box, the flag
							// is used up here and the rows keep their own states. Otherwise every
							// row is cleared and isSub is set.
							if (isSub) {
								isSub = false;
							} else {
								if (isSub || isChecked) {

								} else {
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
	
	/* 为商品列表赋值 */
	private void initData(ArrayList<CartGoods> goodsList) {
		// The title shows the row count, for example "常购清单(3)" for three goods.
		top_title.setText("常购清单(" + goodsList.size() + ")");
		// An empty list shows the empty-state picture and text, and no adapter is built, so
		// adpAdapter keeps its previous value.
		if (goodsList.size() == 0) {
			ib_other.setVisibility(View.GONE);
			layout_empty.setVisibility(View.VISIBLE);
			iv_empty_tip.setBackgroundResource(R.drawable.bg_iv_dairly_empty_tip);
			tv_empty_tip.setText("你还没买过东西哦，快去下单吧！");
		} else {
			top_title.setText("常购清单(" + goodsList.size() + ")");
			ib_other.setVisibility(View.GONE);
			layout_empty.setVisibility(View.GONE);
			// A new adapter is built on every successful list reply. Its check states come from
			// isFirst and isCbMap, and its quantities come from the beans.
			adpAdapter = new CartGoodsListAdapter(this, goodsList);
			list.setAdapter(adpAdapter);
			// This replaces the listener set in inits. Once data is loaded, a row tap opens the
			// detail screen for that row's goods_id instead of toggling its checkbox.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goodsList.get(position).getGoods_id()+"");
					i.putExtras(b);
					i.setClass(DairlyGoodsListActivity.this,GoodsDetailActivity.class);
					startActivity(i);
				}
			});
		}
	}
	
	@Override
	public void onClick(View view) {
		// Checkout gathers each ticked row's goods_id and quantity from the adapter maps and opens
		// ConfirmOrdersActivity with two encoded lists.
		if (view == btn_ok) {
			if (adpAdapter == null) {
				Toast.makeText(DairlyGoodsListActivity.this,"请选择要结算的商品!", Toast.LENGTH_SHORT).show();
				return;
			}
			Map<Integer, Boolean> map = adpAdapter.getCheckMap();
			Map<Integer, Integer> mapNum = adpAdapter.getNumbMap();
			String goods_list = "";
			String goods_list02 = "";
			// Nothing is removed in this loop, so count never changes and pos always equals index.
			int count = adpAdapter.getCount();
			for (int index = 0; index < count; index++) {
				int pos = index - (count - adpAdapter.getCount());
				if (map.get(index) == null) {
				} else if (map.get(index)) {
					CartGoods bean = (CartGoods) adpAdapter.getItem(pos);
					// A buy_num_limit of 0 is treated as no limit. A quantity above a non-zero
					// limit stops the whole checkout with a toast naming the goods.
					if(bean.getBuy_num_limit() != 0){//限购
						if(mapNum.get(index) > bean.getBuy_num_limit()){
							Toast.makeText(DairlyGoodsListActivity.this,bean.getGoods_name()+" 每个用户限购"+ bean.getBuy_num_limit()+"份,请重新确定!", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// For goods 7 with quantity 2 at price 3.5, this adds "7:2;" to goods_list and
					// "7:2:3.5;" to goods_list02.
					goods_list += bean.getGoods_id() + ":" +mapNum.get(index) +";";
					goods_list02 += bean.getGoods_id() + ":" + mapNum.get(index) + ":" + bean.getShop_price() +";";
					
					Log.i("my goods_list info-----",goods_list+"---"+goods_list02);
				}
			}
			if(!"".equals(goods_list02) && (goods_list02 != null)){
				
				Log.i("传送之前goods_list", ""+goods_list02);
				
				Intent i = new Intent();
				Bundle b = new Bundle();
				// The from and goods_from extras are fixed values passed for ConfirmOrdersActivity
				// to read.
				b.putInt("from", 1);
				b.putString("goods_list", ""+goods_list);
				b.putString("goods_list02", goods_list02);
				b.putInt("goods_from", 2);
				i.putExtras(b);
				i.setClass(DairlyGoodsListActivity.this,ConfirmOrdersActivity.class);
				startActivity(i);
	       	}else{
	       		Toast.makeText(DairlyGoodsListActivity.this,"请选择要结算的商品!", Toast.LENGTH_SHORT).show();
	       	}
		}else if (view == btn_go){
			Intent i = new Intent();
			i.setClass(DairlyGoodsListActivity.this, MainActivity.class);
			startActivity(i);
       }else if (view == ll_window){
      	// Tapping the pop-up area itself, or tv_other below, flips its visibility between shown
      	// and hidden.
      	if(ll_window.getVisibility() ==  View.GONE){
      		ll_window.setVisibility(View.VISIBLE);
      	}else if(ll_window.getVisibility() == View.VISIBLE){
      		ll_window.setVisibility(View.GONE);
      	}
      }else if (view == tv_other){
      	if(ll_window.getVisibility() ==  View.GONE){
      		ll_window.setVisibility(View.VISIBLE);
      	}else if(ll_window.getVisibility() == View.VISIBLE){
      		ll_window.setVisibility(View.GONE);
      	}
      }else if (view == ll01){
    	  Intent i = new Intent();
    	  i.setClass(DairlyGoodsListActivity.this, MainActivity.class);
    	  startActivity(i);
      }else if(view == ll02){
    	  // Sets a shared constant before opening MainActivity: 2 here, 1 for ll03. ll01 leaves
    	  // the constant unchanged.
    	  Constant.IN_LOGIN_ACTIVITY = 2;
    	  Intent i = new Intent();
    	  i.setClass(DairlyGoodsListActivity.this, MainActivity.class);
    	  startActivity(i);
      }else if(view == ll03){
    	  Constant.IN_LOGIN_ACTIVITY = 1;
    	  Intent i = new Intent();
    	  i.setClass(DairlyGoodsListActivity.this, MainActivity.class);
    	  startActivity(i);
      }else if (view == ib_back) {
    	  finish();
      }
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View itemLayout, int position,long id) {
		// Only rows built by CartGoodsListAdapter carry a ViewHolder tag. Toggling its checkbox
		// fires the row listener, which updates the totals.
		if(itemLayout.getTag() instanceof CartGoodsListAdapter.ViewHolder){
		 CartGoodsListAdapter.ViewHolder holder=(CartGoodsListAdapter.ViewHolder)itemLayout.getTag();
	        holder.cbCheck.toggle();
		}
	}
	
	/**
	 * 购物车弹框
	 */
	public void delDialogShow(String goods_id,final int numb,final int stock_numb){
		// A quantity dialog for one goods item. The minus and plus buttons change the number in
		// its text field, and OK sends the number as a cartManager request.
		final HintDialog delDialog = new HintDialog(DairlyGoodsListActivity.this,R.style.mailDialog);
		Window win = delDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Places the dialog centered horizontally and shifted 60 pixels up.
		params.x = 0;
		params.y = -60;
		win.setAttributes(params);
		delDialog.show();
		// The dialog's widgets are reached as static fields of HintDialog, after show.
		HintDialog.et.setText(numb+"");
		buy_numb = numb;
		HintDialog.ib_down.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if((HintDialog.et.getText().toString() != null) && !"".equals(HintDialog.et.getText().toString())){
					buy_numb = Integer.valueOf(HintDialog.et.getText().toString());
					// Minus stops at 1. A value of 1 or less is written back unchanged.
					if(buy_numb>1){
						buy_numb--;
						HintDialog.et.setText(buy_numb+"");
						Log.i("购物车数量",buy_numb+"--");
					}else{
						HintDialog.et.setText(buy_numb+"");
					}
				}else{
					Toast.makeText(DairlyGoodsListActivity.this, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		HintDialog.ib_up.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if((HintDialog.et.getText().toString() != null) && !"".equals(HintDialog.et.getText().toString())){
					buy_numb = Integer.valueOf(HintDialog.et.getText().toString());
					// Plus stops at stock_numb. With a stock of 5, a value of 5 stays at 5.
					if(buy_numb<stock_numb){
						buy_numb++;
						HintDialog.et.setText(buy_numb+"");
						Log.i("购物车数量",buy_numb+"--");
					}else{
						HintDialog.et.setText(buy_numb+"");
					}
				}else{
					Toast.makeText(DairlyGoodsListActivity.this, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		HintDialog.ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	if((HintDialog.et.getText().toString() != null) && !"".equals(HintDialog.et.getText().toString())){
            		buy_numb = Integer.valueOf(HintDialog.et.getText().toString());
            		// 0 is refused and so is anything above stock_numb. Only a value from 1 to
            		// stock_numb sends the request.
            		if(buy_numb == 0){
                    	Toast.makeText(DairlyGoodsListActivity.this, "购买数量不能为0，否则请直接删除!", Toast.LENGTH_SHORT).show();
                    }else if(buy_numb <= stock_numb){
                    	Log.i("购物车数量",buy_numb+"--");
                    	
                    	guest_id = ApplicationManager.getInstance().getGuest_id();
                    	// This timestamp is in milliseconds, unlike the list and delete requests,
                    	// which divide by 1000. It appears both in the signed string and in the
                    	// map.
                    	long time = System.currentTimeMillis();
                    	String dataString="action=cartManager&guest_id="+guest_id+"&token="+ApplicationManager.getInstance().getToken()+"&timestamp="+time+"&shop_id="+ApplicationManager.getInstance().getShop_id()+"&control=2"+"&goods_id="+goods_id+"&goods_number="+buy_numb;
						String sign=Util.MD5(dataString);

						map03.put("action","cartManager");
						map03.put("sign",sign);
						map03.put("timestamp",time+"");
						map03.put("token",""+ApplicationManager.getInstance().getToken());
						map03.put("guest_id",guest_id);
						map03.put("shop_id", ApplicationManager.getInstance().getShop_id()+"");
						map03.put("control", "2");
						map03.put("goods_id", goods_id);
						map03.put("goods_number", buy_numb+"");
						
						Thread thread = null;
						thread = new Thread(new MyThread(Constant.URL
								+ "?action=cartManager", map03, 3,
								myhandler));
						thread.start();
						// The dialog closes only after the request thread has started. A refused
						// value keeps it open for correction.
						delDialog.dismiss();
                    }else{
                    	Toast.makeText(DairlyGoodsListActivity.this, "库存不足，请重写确定购买数量!", Toast.LENGTH_SHORT).show();
                    }
                }else{
					Toast.makeText(DairlyGoodsListActivity.this, "购买数量不能为空，请填写!", Toast.LENGTH_SHORT).show();
				}
            }
        });
		HintDialog.cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                delDialog.dismiss();
            }
        });
	}

	// 处理网络请求结果的Handler类
	public class MyHandler extends Handler {
		/**
		 * The handler holds the activity weakly, and each message re-reads the reference before
		 * use.
		 */
		WeakReference<DairlyGoodsListActivity> mActivity;
		MyHandler(DairlyGoodsListActivity activity) {
			mActivity = new WeakReference<DairlyGoodsListActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// get() returns null once the activity has been collected. The exception that follows
			// ends in the catch at the end, which shows the error toast.
			final DairlyGoodsListActivity theActivity = mActivity.get();
			try {
				// The loading dialog is dismissed before any case runs, so it closes even on an
				// empty or failed reply.
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				// This case also receives the reload after a delete (the cart list) or a quantity
				// change (the usual list), since those requests reuse code 1.
				case 1://常购清单商品列表获取
					// A reply such as "200{...}" splits into head "200" and the JSON body. An
					// empty reply does nothing beyond closing the dialog. A failed request leaves
					// obj null, so toString throws and the catch shows its toast.
					if (!msg.obj.toString().equals("")) {
						StringBuilder sb = new StringBuilder(msg.obj.toString()); 
						String head = sb.substring(0, 3);
						sb.delete(0, 3);
						Log.i("GoodsCart", sb.toString());
						if ("200".equals(head)) {
							Gson gson = new Gson();
							CartGoodsResp resp = gson.fromJson(sb.toString(),
									CartGoodsResp.class);
							// There are two status checks: the three-character prefix, then the
							// code field inside the JSON. A non-200 JSON code shows the server's
							// msg text and hides the bottom bar.
							if ("200".equals(resp.getCode())) {
								CartGoodsData data = resp.getData();
								// The parsed list replaces the goodsList field before initData
								// builds the adapter over it. The detail links in getView read
								// this same field.
								goodsList = data.getGoods_list();
								initData(goodsList);
								ib_other.setVisibility(View.GONE);
							} else {
								ll_bottom.setVisibility(View.GONE);
								ib_other.setVisibility(View.GONE);
								Toast.makeText(theActivity, resp.getMsg(),Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
						}
					}
                    break;
				case 2://删除购物车
					if (!msg.obj.toString().equals("")) {
						StringBuilder ssb = new StringBuilder(msg.obj.toString()); 
						String heads = ssb.substring(0, 3);
						ssb.delete(0, 3);

						Log.i("add in cart", ssb.toString());
						if ("200".equals(heads)) {
							Gson gson = new Gson();
							DataResp resp = gson.fromJson(ssb.toString(),
									DataResp.class);
							if ("200".equals(resp.getCode())) {
								// After a delete the total label is reset to zero before the list
								// is fetched again.
								tv002.setText("￥0.00");
								Toast.makeText(theActivity, "删除成功!",Toast.LENGTH_SHORT).show();
								
								guest_id = ApplicationManager.getInstance().getGuest_id();
								long time = System.currentTimeMillis()/1000;
								// The signed string for this reload puts shop_id before guest_id,
								// and the map carries the same values.
								String dataString="action=getCartList&shop_id="+ApplicationManager.getInstance().getShop_id()+"&guest_id="+guest_id+"&token="+ApplicationManager.getInstance().getToken()+"&timestamp="+time;
								String sign=Util.MD5(dataString);
								map.put("action","getCartList");
								map.put("sign",sign);
								map.put("timestamp",time+"");
								map.put("token",""+ApplicationManager.getInstance().getToken());
								map.put("guest_id",guest_id);
								map.put("shop_id",ApplicationManager.getInstance().getShop_id()+"");
								
								Thread thread = null;
								thread = new Thread(new MyThread(Constant.URL
										+ "?action=getCartList", map, 1,
										myhandler));
								thread.start();

							} else {
								Toast.makeText(theActivity, resp.getMsg(),Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case 3://修改购物车数量
					if (!msg.obj.toString().equals("")) {
						StringBuilder sssb = new StringBuilder(msg.obj.toString()); 
						String headss = sssb.substring(0, 3);
						sssb.delete(0, 3);

						Log.i("add in cart", sssb.toString());
						if ("200".equals(headss)) {
							Gson gson = new Gson();
							DataResp resp = gson.fromJson(sssb.toString(),
									DataResp.class);
							// After a quantity change, the usual list is fetched again with
							// shop_id added, so the new quantities come from the server.
							if ("200".equals(resp.getCode())) {
								Toast.makeText(theActivity, "修改成功!",Toast.LENGTH_SHORT).show();
								
								guest_id = ApplicationManager.getInstance().getGuest_id();
								long time = System.currentTimeMillis();
								String dataString="action=usualGoodsList&shop_id="+ApplicationManager.getInstance().getShop_id()+"&guest_id="+guest_id+"&token="+ApplicationManager.getInstance().getToken()+"&timestamp="+time;
								String sign=Util.MD5(dataString);
								map.put("action","usualGoodsList");
								map.put("sign",sign);
								map.put("timestamp",time+"");
								map.put("token",""+ApplicationManager.getInstance().getToken());
								map.put("guest_id",guest_id);
								map.put("shop_id",ApplicationManager.getInstance().getShop_id()+"");
								
								Thread thread = null;
								thread = new Thread(new MyThread(Constant.URL
										+ "?action=usualGoodsList", map, 1,
										myhandler));
								thread.start();
							} else {
								Toast.makeText(theActivity, resp.getMsg(),Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
                }
			} catch (Exception e) {
				// Any exception in the cases above, including parse errors or a null reply, ends
				// here with a generic toast.
				Toast.makeText(DairlyGoodsListActivity.this, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs one POST off the main thread and always hands the handler a Message whose what is the
	 * request code and whose obj is the reply text, or null when the request threw.
	 */
	class MyThread implements Runnable {
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
		private int code;
		private MyHandler handler;

		public MyThread(String url, Map<String, String> map, int code,MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}
		@Override
		public void run() {
			HttpUtil task = null;
			// The code set here is the only thing MyHandler uses to pick which branch parses the
			// reply.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				task = new HttpUtil();
				String doPost = task.getContent(url, map);
				msg.obj = doPost;
				
			} catch (Exception e) {
				// Returning inside catch still runs finally, so the message is sent with obj left
				// null.
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	
	/* 常购清单列表适配器 */
	@SuppressLint("UseSparseArrays")
 	class CartGoodsListAdapter extends BaseAdapter{
		private Context context = null;
		private ArrayList<CartGoods> datas = null;
		/**
		 * Check state for each row, keyed by position. The select-all box, checkout, delete and
		 * total calculation all read this map.
		 */
		private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
		/**
		 * Quantity for each row, keyed by position. It starts from the server's goods_number and
		 * is changed by the row's plus and minus buttons.
		 */
		private Map<Integer, Integer> numbMap = new HashMap<Integer, Integer>();
	    /**
	     * Position of the row whose quantity field is focused after a redraw. It is set when that
	     * field is tapped.
	     */
	    private int index = -1;//默认文本框焦点取消
		
		public CartGoodsListAdapter(Context context, ArrayList<CartGoods> goodsList){
			this.datas = goodsList;
			this.context = context;
			// Positions missing from isCbMap are copied as null here. getView later turns null
			// into false before using the value.
			if(isFirst){
				configCheckMap(false);
				isFirst = false;
			}else{
				for (int i = 0; i < goodsList.size(); i++) {
					isCheckMap.put(i, isCbMap.get(i));
				}
			}
			// Quantities are always reloaded from the beans, so a new adapter drops any local plus
			// or minus changes.
			configNumbMap(goodsList);
		}
		/* 配置当前checkbox的hashmap */
		public void configCheckMap(boolean bool){ 
			// Sets every position from 0 to datas.size()-1 to the same value.
			for(int i=0;i<datas.size();i++){
				isCheckMap.put(i, bool);
		     }
		}
		
		/* 配置当前numb的hashmap */
		public void configNumbMap(ArrayList<CartGoods> goodsList){
			for(int i=0;i<goodsList.size();i++){
				numbMap.put(i, goodsList.get(i).getGoods_number());
		    }
		}
		
		@Override
		public int getCount() {
			// With no data list the adapter reports zero rows.
			return datas == null ? 0 : datas.size();
		}
		
		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		/**
		 * Only cbCheck and tvTitle are filled in by getView. onItemClick uses cbCheck to toggle
		 * the row.
		 */
		public class ViewHolder{
			public TextView tvTitle = null;
			public CheckBox cbCheck = null;
			public Object data = null;
			public TextView tv_price;
			public ImageView iv_head;
			public ImageButton ib_up;
			public ImageButton ib_down;
			public EditText et;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewGroup layout; 
			// Recycled row views are reused, so every listener and value below is set again for
			// the current position.
			if (convertView == null) {
				layout =  (ViewGroup) LayoutInflater.from(context)
	                .inflate(R.layout.goods_cart_list_item_layout, parent, false);
			} else {
				layout = (ViewGroup) convertView;
			}
			final CartGoods bean = datas.get(position); 
			// The shown quantity comes from numbMap, not the bean, so plus and minus changes
			// survive redraws.
			final int numb = numbMap.get(position);
			final TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
			final TextView tv_price = (TextView) layout.findViewById(R.id.tv_price);
			
			tvTitle.setText(bean.getGoods_name());
	        tv_price.setText("¥"+Util.formatMethod(bean.getShop_price()));

			final ImageView iv_head = (ImageView) layout.findViewById(R.id.iv_head);
			final CheckBox cbCheck = (CheckBox)layout.findViewById(R.id.cbCheckBox);
			final ImageButton ib_up = (ImageButton) layout.findViewById(R.id.ib_up);
			final ImageButton ib_down = (ImageButton) layout.findViewById(R.id.ib_down);
			final EditText et = (EditText) layout.findViewById(R.id.tv_buy_numb);
			TextView tv_empty = (TextView) layout.findViewById(R.id.tv_empty);
			
			et.setGravity(Gravity.CENTER);  
	        // Digits only, with no sign and a decimal point allowed, up to 10 characters.
	        et.setKeyListener(new DigitsKeyListener(false,true));
	        et.setMaxLines(1);
	        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
	        et.setMaxWidth(80);
	        et.setTextSize((float) 12);
	        et.setText(numb+"");
	        
			String imageUrl = Constant.img_url +datas.get(position).getGoods_img();
			ImageManager2.from(context).displayImage(iv_head,imageUrl,R.drawable.bg_ic_default_mode);
			
			// This listener is attached before the setChecked call further down, so restoring a
			// recycled row's state also recalculates totals when that state differs.
			cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            	check_numb = 0;
	            	isCbMap = new HashMap<Integer, Boolean>();
	            	isCheckMap.put(position, isChecked);
	            	Map<Integer, Boolean> map = adpAdapter.getCheckMap();
					Map<Integer, Integer> numMap = adpAdapter.getNumbMap();
					isCbMap = adpAdapter.getCheckMap();
					int count = adpAdapter.getCount();
					total_money = 0;
					// Adds quantity times price over ticked rows. Quantity 2 at 3.00 plus quantity
					// 1 at 4.50 gives 10.50 in the label.
					for (int index = 0; index < count; index++) {
						int pos = index - (count - adpAdapter.getCount());
						if (map.get(index) == null) {
						} else if (map.get(index)) {
							CartGoods bean = (CartGoods) adpAdapter.getItem(pos);
							total_money = total_money + numMap.get(index)*bean.getShop_price();
							check_numb++;
						}
					}
					tv002.setText("¥"+Util.formatMethod(total_money));
					// When every row is ticked the select-all box is checked. Otherwise isSub is
					// set first so that unchecking it leaves the rows alone. If the box was
					// already unchecked, no callback runs and isSub stays set.
					if(check_numb == datas.size()){
						cb.setChecked(true);
					}else{
						isSub = true;
						cb.setChecked(false);
					}
	            }
	        });
			cbCheck.setVisibility(View.VISIBLE);
			
			// A row with no stored state gets false, so the unboxing in setChecked below never
			// meets null.
			if (isCheckMap.get(position) == null) {
				isCheckMap.put(position, false);
			}
			
			// Plus has no upper bound here, unlike the dialog, which stops at stock.
			ib_up.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int tmp_numb = numbMap.get(position);
					tmp_numb++;
					et.setText(tmp_numb+"");
					numbMap.put(position, tmp_numb);
					Map<Integer, Boolean> map = adpAdapter.getCheckMap();
					Map<Integer, Integer> numMap = adpAdapter.getNumbMap();
					int count = adpAdapter.getCount();
					total_money = 0;
					for (int index = 0; index < count; index++) {
						int pos = index - (count - adpAdapter.getCount());
						if (map.get(index) == null) {
						} else if (map.get(index)) {
							CartGoods bean = (CartGoods) adpAdapter.getItem(pos);
							total_money = total_money + numMap.get(index)*bean.getShop_price();
							// The label is written only inside the loop, as the raw float followed
							// by "元". With no row ticked it keeps its previous text.
							tv002.setText(total_money+"元");
						}
					}
				}
			});
			ib_down.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					int tmp_numb = numbMap.get(position);
					// Minus stops at 1. At 1 nothing changes and the total is not recomputed.
					if(tmp_numb>1){
						tmp_numb--;
						et.setText(tmp_numb+"");
						numbMap.put(position, tmp_numb);
						Map<Integer, Boolean> map = adpAdapter.getCheckMap();
						Map<Integer, Integer> numMap = adpAdapter.getNumbMap();
						int count = adpAdapter.getCount();
						total_money = 0;
						for (int index = 0; index < count; index++) {
							int pos = index - (count - adpAdapter.getCount());
							if (map.get(index) == null) {
							} else if (map.get(index)) {
								CartGoods bean = (CartGoods) adpAdapter.getItem(pos);
								total_money = total_money + numMap.get(index)*bean.getShop_price();
								tv002.setText(total_money+"元");
							}
						}
					}
				}
			});
			
			// setChecked also notifies the listener above when the state changes, which may update
			// cb and isSub.
			cbCheck.setChecked(isCheckMap.get(position));
	        ViewHolder holder = new ViewHolder();
	        holder.cbCheck = cbCheck;
	        holder.tvTitle = tvTitle;
			/* 点击数量框弹出修改数量对话框 */
			et.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View view, MotionEvent event) {
	            	if (event.getAction() == MotionEvent.ACTION_UP) {
						ToolUtils.hideInput(DairlyGoodsListActivity.this, view);
						index = position;// 文本框起作用
	            	    delDialogShow(datas.get(position).getGoods_id(),datas.get(position).getGoods_number(),datas.get(position).getStock_number());
					}
	                // Returning false lets the field handle the touch as well.
	                return false;
	            }
	        });
				et.addTextChangedListener(new TextWatcher(){
					@Override
					public void afterTextChanged(Editable s) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before,int count) {
					}
				});
				// Focus is cleared on every redraw and given back only to the row recorded in
				// index.
				et.clearFocus();
	        if (index != -1 && index == position) {
				et.requestFocus();
			}
			et.setEnabled(true);
			et.setVisibility(View.VISIBLE);
			
			
			// The detail listeners below read the activity's goodsList field at this position.
			// initData builds the adapter over that same list.
			final int pos = position;
			
			/* 文字提示 */
			tv_empty.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					// Each of the four links opens GoodsDetailActivity with the row's goods_id as
					// link_param.
					b.putString("link_param", goodsList.get(pos).getGoods_id()+"");
					i.putExtras(b);
					i.setClass(DairlyGoodsListActivity.this,GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			/* 头像链接详情 */
			iv_head.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goodsList.get(pos).getGoods_id()+"");
					i.putExtras(b);
					i.setClass(DairlyGoodsListActivity.this,GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			/* 文字链接详情 */
			tvTitle.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goodsList.get(pos).getGoods_id()+"");
					i.putExtras(b);
					i.setClass(DairlyGoodsListActivity.this,GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			/* 价格链接详情 */
			tv_price.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goodsList.get(pos).getGoods_id()+"");
					i.putExtras(b);
					i.setClass(DairlyGoodsListActivity.this,GoodsDetailActivity.class);
					startActivity(i);
				}
			});
	        layout.setTag(holder);
			return layout;
		}
		
		
		/**
		 * Inserts at the top, resets every row to unchecked and reloads all quantities from the
		 * beans.
		 */
		public void add(CartGoods bean) {
			datas.add(0, bean);
			configCheckMap(false);
			configNumbMap(datas);
		}
		
		/**
		 * Removes the bean and that position's quantity entry. The check entry is left to the
		 * caller, as the delete listener does.
		 */
		public void remove(int position){
			datas.remove(position);
			numbMap.remove(position);
		}
		
		/**
		 * Returns the live map, so callers' changes, such as the delete listener's removals, act
		 * directly on the adapter.
		 */
		public Map<Integer, Boolean> getCheckMap() {
			return isCheckMap;
		}
		
		public Map<Integer, Integer> getNumbMap() {
			return numbMap;
		}
		
		/**
		 * Replaces the quantity map that getView and the totals read from.
		 */
		public void setNumbMap(Map<Integer, Integer> numbMap) {
			this.numbMap = numbMap;
		}

		public ArrayList<CartGoods> getDatas() {
			return datas;
		}
	}
}
