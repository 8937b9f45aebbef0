/*
 * Shows an order-confirmation screen, loads the order from the server, lets the user pick an
 * address, coupon, wallet use and receive time, then submits the order and opens the payment
 * screen. inits reads goods lists from the intent extras, builds an MD5-signed getOrder request
 * and runs it on a MyThread, which posts the raw response to MyHandler on the main thread under a
 * request code: 1 loads the order, 3 handles the submit result. The shared float fields goods_fee,
 * disc_fee, total_fee, wallet_fee, wallet_fee_pay and final_pay_fee are recomputed by the same
 * wallet-split logic whenever the coupon, the wallet switch or the shipping type changes. Address
 * and coupon choices come back through onActivityResult under request codes 120 and 186. The
 * receive time is picked from three wheels filled by initShippingRange, and the text they produce
 * is parsed again the next time the picker opens.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.ConfirmOrderListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.ConfirmOrderData;
import com.dorlarix.wtd.entity.ConfirmOrderResp;
import com.dorlarix.wtd.entity.OrderGoods;
import com.dorlarix.wtd.entity.PickupPoint;
import com.dorlarix.wtd.entity.Shipping;
import com.dorlarix.wtd.entity.ShippingResp;
import com.dorlarix.wtd.entity.SubmitOrderData;
import com.dorlarix.wtd.entity.SubmitOrderResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.MyListView;
import com.dorlarix.wtd.view.WheelView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 确认订单界面
 * 
 */
@SuppressLint("HandlerLeak")
public class ConfirmOrdersActivity extends Activity implements View.OnClickListener {
    /**
     * Set in inits and cleared in onDestroy only while it still points to this activity and it is
     * finishing, so a newer instance is never cleared by an older one being destroyed.
     */
    public static ConfirmOrdersActivity instance = null;
    private ImageButton ib_back, ib_isuse;
    private Button btn_ok;
    private MyListView list;
    private ConfirmOrderListAdapter mAdapter = null;
    /**
     * Replaced by the order goods list from the getOrder response, then handed to the list
     * adapter.
     */
    private ArrayList<OrderGoods> aList = new ArrayList<OrderGoods>();// 购物车商品列表
    private MyHandler myhandler = null;
    private TextView top_title, tv_address, tv_consignee, tv_phone, tv_prize, tv_total, tv_total_fee, tv_pay, tv_mail, tv_mail_fee, tv_disc_fee, tv_isuse, tv_wallet_pay;
    private ListView list02;
    private String goods_id;
    private LinearLayout ll_empty_addr,ll_addr_layout;
    
    /**
     * goods_total_numb is the sum of goods numbers over aList, built up in the handler, shown in
     * tv_total and forwarded to the payment screen.
     */
    private int buy_numb,goods_total_numb ;
    private int from = 0;
    /**
     * goods_list goes into getOrder and goods_list02 goes to the coupon screen. goods_list03 is
     * built from the response as one "id:number:price;" segment per item and is sent with
     * orderManager. addr_id is empty for the first getOrder, then comes from the response or the
     * address picker, and is cleared when a pickup shipping type is chosen.
     */
    private String goods_list = "",goods_list02 = "", goods_list03 = "", addr_id = "";
    private FrameLayout ll_addr;
    /**
     * Parameters of the getOrder request. Its values must match those in the signed string built
     * next to them.
     */
    private  HashMap<String,String> map = new HashMap<String, String>();
    private String addr = "",guest_coupon_id = "";
    /**
     * Remembers the last delivery address, taken from the server or from the address picker, so
     * that switching from pickup back to delivery can restore it.
     */
    private String addr_name,addr_name_id,consignee,mobile;
    private RelativeLayout rl01,rl011,rl_prize;
    private LinearLayout ll_place;
    /**
     * Amounts: total_fee = goods_fee - disc_fee. With the wallet on, wallet_fee_pay =
     * min(wallet_fee, total_fee) and final_pay_fee is what remains. Example: goods 100 and
     * discount 20 give total 80; wallet 50 gives wallet_fee_pay 50 and final 30; wallet 90 gives
     * wallet_fee_pay 80 and final 0. pay_fee is set to goods_fee, not total_fee.
     */
    private float shipping_fee,goods_fee,disc_fee,total_fee,pay_fee,wallet_fee,wallet_fee_pay = 0,integral_num,final_pay_fee;
    /**
     * shipping_type starts at 1 and is then set from the first shipping list entry. Types 1, 2, 3,
     * 4 and 6 need a delivery address; the shipping popup treats 0 and 5 as pickup.
     */
    private int  shipping_type = 1,goods_from;
    private String user_desc,guest_id;
    private TextView tv_time;
    
    private ArrayList<String> mailList = new ArrayList<String>();
    private MailMethodSelectListAdapter mailAdapter = null;
    /**
     * Parameters of the orderManager submit request. A new map is created for each submit.
     */
    private  HashMap<String,String> map01 = new HashMap<String, String>();
    /**
     * Shipping options from the response. Entry i matches entry i of shippingTypes and wheel index
     * i.
     */
    private ArrayList<Shipping> shipList = new ArrayList<Shipping>();
    private EditText et_message;
    /**
     * Wallet switch state. It starts on, so the first load already deducts the wallet balance.
     */
    private boolean isUse = true;
    private int shipping_id;
    /**
     * The current loading dialog. The handler dismisses it, if it is showing, before it looks at a
     * response.
     */
    private Dialog progressDialog = null;

	/**
	 * The pickup_* fields hold the first pickup point from the response. pickuppoint_id is set to
	 * pickup_id only while a pickup type is selected, and is empty otherwise.
	 */
	private String pickup_id = "";
	private String pickuppoint_id = "";
	private String pickup_name = "";
	private String pickup_addr = "";
    
    private RelativeLayout rl_gift_tag;
    private View v_gift_tag;
    private TextView tv_gift_tag;
    /**
     * Gift text from the response. The gift tag row is shown only when it is non-empty.
     */
    private String prom_content = "";
    /**
     * Receive time text: a six-character date from dates followed by "hour:minute". It is shown in
     * tv_time and sent as receving_time.
     */
    private String shippingTime;
    
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_confirm_order);
    // context must be set before inits runs, because the popups and resizeBitmap calls read it.
    context = this;
    inits();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only clear the static reference if it still points to this activity and it is really
    // finishing, not being recreated.
    if (instance == this && isFinishing()) {
      instance = null;
    }
  }
	private Context context;

    /**
     * 初始化数据
     */
    public void inits() {
    	ApplicationManager.getInstance().addActivity(this);
	// The handler is created here on the main thread, so it uses the main looper, and it exists
	// before any request thread can post to it.
	myhandler = new MyHandler(this);
        instance = this;
        Bundle b = new Bundle();
        // The new Bundle is replaced at once by the intent extras, so the launching screen must
        // supply extras. Missing ints read as 0 and missing strings as null.
        b = this.getIntent().getExtras();
        from = b.getInt("from");

        goods_list = b.getString("goods_list");
        goods_list02 = b.getString("goods_list02");
        // Forwarded unchanged as goods_from in the submit request.
        goods_from = b.getInt("goods_from");  
        Log.i("confirm order goods_list", goods_list + "---" + goods_list02);
        if (from != 0) {
        }
        top_title = (TextView) findViewById(R.id.top_title);
        ib_back = (ImageButton) findViewById(R.id.ib_back);
        rl01 = (RelativeLayout) findViewById(R.id.rl01);
        rl011 = (RelativeLayout) findViewById(R.id.rl011);
        ll_addr = (FrameLayout) findViewById(R.id.ll_addr);
        ll_addr_layout = (LinearLayout) findViewById(R.id.ll_addr_layout);
        rl_prize = (RelativeLayout) findViewById(R.id.rl_prize);
        tv_prize = (TextView) findViewById(R.id.tv_prize);
        tv_mail = (TextView) findViewById(R.id.tv_mail);
        
        tv_consignee = (TextView) findViewById(R.id.tv_consignee);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
        tv_mail_fee = (TextView) findViewById(R.id.tv_mail_fee);
        tv_disc_fee = (TextView) findViewById(R.id.tv_disc_fee);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        et_message = (EditText) findViewById(R.id.et_message);
        ll_place = (LinearLayout) findViewById(R.id.ll_place);
        list02 = (ListView) findViewById(R.id.listView);
        ll_place.setVisibility(View.GONE);
        tv_isuse = (TextView) findViewById(R.id.tv_isuse);
        ib_isuse = (ImageButton) findViewById(R.id.ib_isuse);
        tv_wallet_pay = (TextView) findViewById(R.id.tv_wallet_pay);
        ImageButton ib_other = (ImageButton) findViewById(R.id.ib_other);
        ib_other.setVisibility(View.GONE);
        rl_gift_tag = (RelativeLayout) findViewById(R.id.rl_gift_tip);
        tv_gift_tag = (TextView) findViewById(R.id.tv_gift_tip);
        v_gift_tag = (View)findViewById(R.id.v_gift_tag);
        // The gift row stays hidden until the getOrder response brings prom_content.
        rl_gift_tag.setVisibility(View.GONE);
        v_gift_tag.setVisibility(View.GONE);
        
        ll_empty_addr = (LinearLayout) findViewById(R.id.ll_empty_addr);
        
        tv_time = (TextView) findViewById(R.id.tv_time);
        
        
        rl_gift_tag.setOnClickListener(this);
        
        // Placeholder values that stay in place until the getOrder response fills them.
        tv_total.setText("共0件商品     合计:  ¥0.00");
        tv_consignee.setText("收货人:");
        tv_phone.setText("");
        tv_address.setText("");
        tv_mail.setText("快递");
        
        btn_ok = (Button) findViewById(R.id.btn_ok);
        top_title.setText("确认订单");
        list = (MyListView) findViewById(R.id.list);
        ib_back.setOnClickListener(this);
        rl01.setOnClickListener(this);
        rl011.setOnClickListener(this);
        ll_addr.setOnClickListener(this);
        rl_prize.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        ib_isuse.setOnClickListener(this);
        ToolUtils.ImagePressEffect(ib_back);
        ToolUtils.ImagePressEffect(btn_ok);
        // With no network only a toast is shown: no request is made, no dialog is shown and the
        // date and time lists are not built.
        if (!ToolUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "亲，您的手机网络不太顺畅喔！",
                Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
            progressDialog.show();
            guest_id = ApplicationManager.getInstance().getGuest_id();
            // Timestamp in seconds. The same value goes into both the signed string and the map.
            long time = System.currentTimeMillis() / 1000;
            // The sign is the MD5 of this string with the fields in this fixed order. Any value
            // changed in the map must be changed here too, or the sign no longer matches the
            // parameters sent.
            String dataString = "action=getOrder&guest_id=" + guest_id
                + "&token=" + ApplicationManager.getInstance().getToken()
                + "&timestamp=" + time + "&goods_list=" + goods_list
                + "&shop_id=" + ApplicationManager.getInstance().getShop_id()
                + "&addr_id=" + addr_id;
            String sign = Util.MD5(dataString);
            map.put("action", "getOrder");
            map.put("sign", sign);
            map.put("timestamp", time + "");
            map.put("token", "" + ApplicationManager.getInstance().getToken());
            map.put("guest_id", guest_id);
            map.put("goods_list", goods_list);
            map.put("shop_id", ApplicationManager.getInstance().getShop_id() + "");
            map.put("addr_id", "" + addr_id);
            // Code 1 comes back as msg.what 1, which selects the order-loading branch of
            // MyHandler.
            Thread thread = new Thread(new MyThread(Constant.URL
                + "?action=getOrder", map, 1, myhandler));
            thread.start();
            // Runs on the main thread before inits returns, so the lists are filled before the
            // handler can read dates.get(1) from the response.
            initShippingRange();
        }
    }
    
    /**
     * 初始化配送时间段范围
     */
    private void initShippingRange() {
    	// dates and hours are rebuilt on each call.
    	dates.clear();
    	hours.clear();
    	// Each date is six characters: two-digit month, 月, two-digit day, 日. showTimePopupWindow
    	// depends on this length when it cuts the date off tv_time.
    	SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
    	DecimalFormat dcf = new DecimalFormat("00");
    	
    	Calendar c = Calendar.getInstance();
    	dates.add(sdf.format(c.getTime()));
    	// Today plus the next four days gives five entries, and index 1 is tomorrow, which is used
    	// as the default receive date.
    	for(int i = 1; i<=4; i++) {
    		c.add(Calendar.DAY_OF_MONTH, 1);
    		dates.add(sdf.format(c.getTime()));
    	}
    	
    	// Twenty-four entries from "00时" to "23时".
    	for(int i = 0; i < 24; i++) {
    		hours.add(dcf.format(i) + "时");
    	}
    	// i takes 0, 10, 20, 30, 40, 50, giving six entries from "00分" to "50分".
    	for(int i = 0; i<=50; i = i+10) {
    		mints.add(dcf.format(i) + "分");
    	}
    }
    

    /**
     * 监听事件
     */
    @Override
    public void onClick(View v) {
        if (v == ib_back) {
            this.finish();
        } else if (v == rl01) {
            
        } else if(v == rl011) {
        	 // Opens the receive-time picker.
        	 showTimePopupWindow();
        } else if(v == rl_gift_tag) {
        	// Tapping the gift row leaves the order screen for MainActivity and finishes this one.
        	Intent i = new Intent();
        	i.setClass(this, MainActivity.class);
        	startActivity(i);
        	this.finish();
        	
        } else if (v == ll_addr) {

        	// Only delivery types can open the address picker. It gets the current addr_id, and
        	// its result comes back in onActivityResult under request code 120.
        	if(1 == shipping_type || 4 == shipping_type || 2 == shipping_type || 3 == shipping_type  || 6 == shipping_type ){
        		Intent i = new Intent();
        		Bundle b = new Bundle();
        		b.putInt("from", 1);
        		b.putString("addr_id", addr_id);
        		i.putExtras(b);
        		i.setClass(this, AddressUseActivity.class);
        		startActivityForResult(i, 120);
        	}else{
        		Toast.makeText(this, "当前为自提模式，不能选择收货地址!", Toast.LENGTH_SHORT).show();
        	}
        } else if (v == rl_prize) { //选择优惠券金额
            Log.i("---------", goods_list02 + "---");
            // Opens the coupon screen with the goods total, goods_list02 and the current coupon
            // id. The result is read under request 186 and result code 128.
            Intent prizeIntent = new Intent();
            Bundle b = new Bundle();
            b.putInt("from", 1);
            b.putFloat("goods_fee", goods_fee);
            b.putString("goods_list", goods_list02);
            b.putString("guest_coupon_id", guest_coupon_id);
            prizeIntent.putExtras(b);
            prizeIntent.setClass(this, ShopCardUseActivity.class);
            this.startActivityForResult(prizeIntent, 186);
        	
        } else if (v == btn_ok) {
            // The message is read only at submit time, so edits made up to the tap are included.
            user_desc = et_message.getText().toString();
			// A delivery type with an empty or null addr_id blocks submission. Pickup types skip
			// this check because their addr_id is cleared on purpose.
			if((shipping_type == 1 || shipping_type == 2 || shipping_type == 3 || shipping_type == 4  || shipping_type == 6 ) && ( addr_id == null || "".equals(addr_id))){
				Toast.makeText(this, "您的收货地址为空哦，请前去添加新的地址!", Toast.LENGTH_SHORT).show();
			}else{
				if (!ToolUtils.isNetworkConnected(this)) {
		            Toast.makeText(this, "亲，您的手机网络不太顺畅喔！",
		                Toast.LENGTH_SHORT).show();
		        } else {
		            // A fresh map on each submit, so values from an earlier attempt are not
		            // reused.
		            map01 = new HashMap<String, String>();
		            progressDialog = ToolUtils.createLoadingDialog(this, "提交中...");
		            progressDialog.show();
		            guest_id = ApplicationManager.getInstance().getGuest_id();
		            long time = System.currentTimeMillis() / 1000;
		            // Same signing scheme as getOrder, over these fields in this order.
		            // shipping_fee is sent as 0 whatever option is selected, and money values go
		            // through Util.formatMethod both here and in map01, so the signed text and the
		            // sent values match.
		            String dataString = "action=orderManager&goods_from="
		                + goods_from + "&guest_id=" + guest_id + "&token="
		                + ApplicationManager.getInstance().getToken() + "&timestamp="
		                + time + "&goods_list=" + goods_list03 + "&shop_id="
		                + ApplicationManager.getInstance().getShop_id() + "&control=1"
		                + "&reduce_fee=" + Util.formatMethod(disc_fee)
		                + "&guest_coupon_id=" + guest_coupon_id + "&integral_num="
		                + integral_num + "&wallet_fee="
		                + Util.formatMethod(wallet_fee_pay) + "&pay_fee="
		                + Util.formatMethod(pay_fee) + "&addr_id=" + addr_id
		                + "&shipping_type=" + shipping_type + "&user_desc="
		                + user_desc + "&shipping_fee=" + 0+"&pickuppoint_id="+pickuppoint_id + "&receving_time="+ shippingTime;
		            String sign = Util.MD5(dataString);
		            map01.put("action", "orderManager");
		            map01.put("sign", sign);
		            map01.put("timestamp", time + "");
		            map01.put("token", "" + ApplicationManager.getInstance().getToken());
		            map01.put("guest_id", guest_id);
		            map01.put("goods_list", goods_list03);
		            map01.put("shop_id", ApplicationManager.getInstance().getShop_id() + "");
		            map01.put("control", "1");
		            map01.put("reduce_fee", Util.formatMethod(disc_fee) + "");
		            map01.put("guest_coupon_id", guest_coupon_id + "");
		            map01.put("integral_num", integral_num + "");
		            map01.put("wallet_fee", Util.formatMethod(wallet_fee_pay)
		                + "");
		            map01.put("pay_fee", Util.formatMethod(pay_fee) + "");
		            map01.put("addr_id", addr_id + "");
		            map01.put("pickuppoint_id", pickuppoint_id+"");
		            map01.put("shipping_type", shipping_type + "");
		            map01.put("user_desc", user_desc);
		            map01.put("shipping_fee", 0 + "");
		            map01.put("receving_time", shippingTime);
		            map01.put("goods_from", String.valueOf(goods_from));
		            // Code 3 selects the submit-result branch of MyHandler.
		            Thread thread = new Thread(new MyThread(Constant.URL
		                + "?action=orderManager", map01, 3, myhandler));
		            thread.start();
		        }
			}
        } else if (v == ib_isuse) {
            // Flips the wallet switch and its drawable, then recomputes the split below.
            if (isUse) {// 不使用
                ib_isuse.setBackgroundResource(R.drawable.bg_btn_off);
                isUse = false;
            } else {
                ib_isuse.setBackgroundResource(R.drawable.bg_btn_on);
                isUse = true;
            }
            if (isUse) {// 使用
                tv_wallet_pay.setVisibility(View.VISIBLE);
                // When the wallet covers the total, the wallet pays exactly total_fee and nothing
                // is left to pay; otherwise the whole balance is used and the rest stays. The same
                // split appears in onActivityResult, in the handler and in the shipping popup, and
                // all of them must change together.
                if (wallet_fee >= total_fee) {// 可支付金额是否够支付
                    final_pay_fee = 0;
                    wallet_fee_pay = total_fee;
                    tv_wallet_pay.setText("钱包支付:-" + "¥"
                        + Util.formatMethod(total_fee));
                } else {
                    final_pay_fee = total_fee - wallet_fee;
                    wallet_fee_pay = wallet_fee;
                    tv_wallet_pay.setText("钱包支付:-" + "¥"
                        + Util.formatMethod(wallet_fee));
                }
            } else {// 不使用
                wallet_fee_pay = 0;
                tv_wallet_pay.setVisibility(View.GONE);
                final_pay_fee = total_fee;
            }
            tv_pay.setText("¥" + Util.formatMethod(final_pay_fee));
        }
    }
    
    /**
     * 处理activity返回值
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Address picker result: both the request code and the result code must be 120, and data
    	// must carry extras.
    	if(requestCode == 120 && resultCode == 120){
    		Bundle b = data.getExtras();
    		consignee = b.getString("consignee");
    		mobile = b.getString("mobile");
    		addr_name = b.getString("addr");
    		addr_name_id = b.getString("addr_id");
    		addr = addr_name;
    		addr_id = addr_name_id;
    		tv_consignee.setText("收货人:" +consignee);
    		tv_phone.setText(""+mobile);
    		tv_address.setText(""+addr);
    		// An empty address shows the "no address" panel. INVISIBLE keeps the address layout's
    		// space so the row keeps its height.
    		if(addr_id!=null && !"".equals(addr_id)){
    			ll_addr_layout.setVisibility(View.VISIBLE);
    			ll_empty_addr.setVisibility(View.GONE);
    		}else{
    			ll_addr_layout.setVisibility(View.INVISIBLE);
    			ll_empty_addr.setVisibility(View.VISIBLE);
    		}
    	}
    	
    	// Coupon screen result: request 186 with result code 128.
    	if (requestCode == 186 && resultCode == 128) {//选择完优惠券金额回传
            Bundle b = data.getExtras();
            guest_coupon_id = b.getString("coupon_id");
            String coupon_name = b.getString("coupon_name");
            float coupon_money = b.getFloat("coupon_money");
            String coupon_img_path = b.getString("coupon_img_path");
            // The discount is capped at goods_fee, so total_fee never goes below zero. A coupon of
            // 30 on goods of 20 gives disc_fee 20 and total_fee 0.
            if (coupon_money > goods_fee) {
                disc_fee = goods_fee;
            } else {
                disc_fee = coupon_money;
            }
            // total_fee does not include shipping_fee.
            total_fee = goods_fee - disc_fee;//显示订单实际金钱
            tv_prize.setText("优惠券优惠:¥" + Util.formatMethod(disc_fee));
            tv_disc_fee.setText("优惠:-¥" + Util.formatMethod(disc_fee));
            //显示优惠后的剩余金额，扣去钱包钱！！可能够支付，也可能不够支付。
            if(isUse){ //优惠后还需金钱
                tv_wallet_pay.setVisibility(View.VISIBLE);
                if (wallet_fee >= total_fee) {//可支付金额是否够支付
                    final_pay_fee = 0;
                    wallet_fee_pay = total_fee;
                    tv_wallet_pay.setText("钱包支付:-" + "¥"
                        + Util.formatMethod(total_fee));
                } else {
                    final_pay_fee = total_fee - wallet_fee;
                    wallet_fee_pay = wallet_fee;
                    tv_wallet_pay.setText("钱包支付:-" + "¥"
                        + Util.formatMethod(wallet_fee));
                }
            }else{
                final_pay_fee = total_fee;
                wallet_fee_pay = 0;
                tv_wallet_pay.setVisibility(View.GONE);
            }
            tv_pay.setText("还需支付:¥" + Util.formatMethod(final_pay_fee));
            
            // 无优惠券处理
            if ("".equals(guest_coupon_id) || guest_coupon_id == null) {
                tv_prize.setText("选择优惠券");
                tv_prize.setTextColor(Color.GRAY);
                tv_disc_fee.setText("优惠:-¥" + Util.formatMethod(0));
            }
        }
    }

    /**
     * Runs on the main looper, so it may update views directly. It holds the activity weakly, and
     * the whole body sits in a try, so any exception, such as a malformed body or a missing list,
     * ends in the generic toast.
     */
    public class MyHandler extends Handler {
    	WeakReference<ConfirmOrdersActivity> mActivity; 
    	MyHandler(ConfirmOrdersActivity activity) {
			mActivity =new WeakReference<ConfirmOrdersActivity>(activity); 
		}
        @Override
        public void handleMessage(Message msg) {
        	ConfirmOrdersActivity theActivity = mActivity.get();
        	try {
	            // The dialog is dismissed first, whatever the response turns out to be.
	            if(theActivity.progressDialog != null){
	            	if (theActivity.progressDialog.isShowing() ) {
	            		theActivity.progressDialog.dismiss();
	                }
	            }
	            // If the request threw, obj is null and this toString call throws, which lands in
	            // the catch and shows the generic toast.
	            if (!msg.obj.toString().equals("")) {
	                String body = msg.obj.toString();
	                // The first three characters are a status and the rest is JSON: "200{...}"
	                // gives head "200". A body shorter than three characters throws and reaches
	                // the catch.
	                String head = body.substring(0, 3);
	                body = body.substring(3);
	                Log.i("confirm order", body);
	                if ("200".equals(head)) {
	                    Gson gson = new Gson();
	                    ConfirmOrderResp resp = null;
	                    ShippingResp re = null;
	                    SubmitOrderResp rep = null;
	                    ConfirmOrderData data = null;
	                    SubmitOrderData dt = null;
	                    // msg.what is the code passed to MyThread: 1 for getOrder, 3 for
	                    // orderManager.
	                    switch (msg.what) {
	                    case 1:
	                        resp = gson.fromJson(body, ConfirmOrderResp.class);
	                        if ("200".equals(resp.getCode())) {
	                            data = resp.getData();
	                            aList = data.getOrder_goods();
	                            ArrayList<PickupPoint> pointList = new ArrayList<PickupPoint>();
	                            pointList = data.getPickuppoint_list();
	                            
	    	            		// Only the first pickup point is kept. A null list throws into the
	    	            		// catch.
	    	            		if(pointList.size() > 0){
	    	            			pickup_id = pointList.get(0).getPickuppoint_id();
	    	            			pickup_name = pointList.get(0).getPickuppoint_name();
	    	            			pickup_addr = pointList.get(0).getPickuppoint_addr();
	    	            		}
	                            
	                            Log.i("订单大小----", "" + aList.size());
	                            // Two items, 2 at 10.5 and 1 at 3, give goods_fee 24 and
	                            // goods_total_numb 3, and goods_list03 gets two "id:number:price;"
	                            // segments. These add onto the fields' starting values of 0 and
	                            // "", and getOrder is sent only from inits.
	                            for (int k = 0; k < aList.size(); k++) { // 加载商品数据
	                                goods_fee = goods_fee+ (aList.get(k).getGoods_number()* aList.get(k).getShop_price());
	                                goods_total_numb = goods_total_numb+ aList.get(k).getGoods_number();
	                                Log.i("商品费用----", Util.formatMethod(goods_fee)+ "");
	                                goods_list03 = goods_list03 + aList.get(k).getGoods_id() + ":"
	                                    + aList.get(k).getGoods_number() + ":"
	                                    + aList.get(k).getShop_price() + ";";
	                            }
	                            addr_id = data.getAddr_id();
	                            shipList = data.getShipping_list();
	                            wallet_fee = data.getWallet_fee();
	                            
	                            //显示商家赠送信息
	                            prom_content = data.getProm_content();
	                            if(prom_content != null && !"".equals(prom_content) ) {
	                            	tv_gift_tag.setText("" + prom_content);
	                            	rl_gift_tag.setVisibility(View.VISIBLE);
	                            	v_gift_tag.setVisibility(View.VISIBLE);
	                            } else {
	                            	rl_gift_tag.setVisibility(View.GONE);
	                            	v_gift_tag.setVisibility(View.GONE);
	                            }
	                            if(addr_id!=null && !"".equals(addr_id)){
	                    			ll_addr_layout.setVisibility(View.VISIBLE);
	                    			ll_empty_addr.setVisibility(View.GONE);
	                    		}else{
	                    			ll_addr_layout.setVisibility(View.INVISIBLE);
	                    			ll_empty_addr.setVisibility(View.VISIBLE);
	                    		}
	                            // One label per shipping option, "name  ¥fee", in shipList order,
	                            // so the wheel index maps straight to shipList.
	                            shippingTypes.clear();
	                            for(Shipping shipping : shipList) {
	                            	shippingTypes.add(shipping.getShipping_type_name() + "  ¥"
	                      			      + Util.formatMethod(shipping.getShipping_fee()));
	                            }
	                            // The first option is the default. An empty shipping list throws
	                            // here, and the views below are then left unset.
	                            shipping_type = shipList.get(0).getShipping_type();
	                            shipping_fee = shipList.get(0).getShipping_fee();
	                            tv_isuse.setText("钱包余额:¥" + Util.formatMethod(wallet_fee));
	                            tv_total.setText("共" + goods_total_numb
	                                + "件商品");
	                            tv_total_fee.setText("¥"
	                                + Util.formatMethod(goods_fee));
	                            // Matches the default choice of index 0 above, so the shipping
	                            // popup sees no change until another index is picked.
	                            curShippingTypeIndex = 0;
	                            tv_consignee.setText("收货人:" + data.getConsignee());
	                            tv_phone.setText("" + data.getMobile());
	                            tv_address.setText("" + data.getAddr());
	                            
	                            // Tomorrow's date (dates index 1) followed by the server's receive
	                            // time. This is the text the time picker parses later.
	                            shippingTime = dates.get(1) + data.getReceving_time();
	                            tv_time.setText(shippingTime);
	                            
	                            addr_name = data.getAddr();
	                            addr_name_id = data.getAddr_id();
	                            consignee = data.getConsignee();
	                            mobile = data.getMobile();
	                            
	                            // Coupon and discount start from the server values. They are
	                            // replaced when the user picks a coupon.
	                            guest_coupon_id = data.getGuest_coupon_id();
	                            disc_fee = data.getReduce_fee();
	                            
	                            if (!"".equals(data.getGuest_coupon_id())
	                                && data.getGuest_coupon_id() != null) {
	                                tv_prize.setText("优惠券优惠:¥"
	                                    + Util.formatMethod(data
	                                        .getReduce_fee()));
	                                tv_disc_fee.setText("优惠:-¥"
	                                    + Util.formatMethod(data
	                                        .getReduce_fee()));
	                            } else {
	                                tv_prize.setText("选择优惠券");
	                                tv_prize.setTextColor(Color.GRAY);
	                                tv_disc_fee.setText("优惠:-¥"
	                                    + Util.formatMethod(0));
	                            }
	                            // The same wallet split as in onClick follows. pay_fee stays the
	                            // undiscounted goods total.
	                            total_fee = goods_fee - data.getReduce_fee();
	                            pay_fee = goods_fee;
	                            if (isUse) {// 使用
	                                tv_wallet_pay.setVisibility(View.VISIBLE);
	                                if (wallet_fee >= total_fee) {// 可支付金额是否够支付
	                                    final_pay_fee = 0;
	                                    wallet_fee_pay = total_fee;
	                                    tv_wallet_pay.setText("钱包支付:-"
	                                        + "¥"
	                                        + Util.formatMethod(total_fee));
	                                } else {
	                                    final_pay_fee = total_fee
	                                        - wallet_fee;
	                                    wallet_fee_pay = wallet_fee;
	                                    tv_wallet_pay.setText("钱包支付:-"
	                                        + "¥"
	                                        + Util.formatMethod(wallet_fee));
	                                }
	                            } else {// 不使用
	                                final_pay_fee = total_fee;
	                                wallet_fee_pay = 0;
	                                tv_wallet_pay.setVisibility(View.GONE);
	                            }
	                            tv_pay.setText("¥"
	                                + Util.formatMethod(final_pay_fee));
	                            // The adapter is built from the new aList. The height call sizes
	                            // MyListView to all its rows.
	                            mAdapter = new ConfirmOrderListAdapter(
	                                ConfirmOrdersActivity.this, aList);
	                            list.setAdapter(mAdapter);
	                            ToolUtils.setListViewHeightBasedOnChildren(list);
	                        } else {
	                            Toast.makeText(theActivity, resp.getMsg(),
	                                Toast.LENGTH_SHORT).show();
	                            ConfirmOrdersActivity.this.finish();
	                        }
	                        break;
	                    case 2://暂无用
	                        re = gson.fromJson(body, ShippingResp.class);
	                        if ("200".equals(re.getCode())) {
	                        } else {
	                            Toast.makeText(theActivity, re.getMsg(),
	                                Toast.LENGTH_SHORT).show();
	                        }
	                        break;
	                    case 3:
	                        rep = gson.fromJson(body, SubmitOrderResp.class);
	                        // On success the payment screen gets the order id and number and the
	                        // amounts. total_fee there is goods_fee before discount, and
	                        // shipping_fee is 0. This screen stays open underneath.
	                        if ("200".equals(rep.getCode())) {
	                            dt = rep.getData();
	                            String order_no = dt.getOrder_no();
	                            String order_id = dt.getOrder_id();
	                            Intent payIntent = new Intent();
	                            Bundle b = new Bundle();
	                            b.putInt("goods_total_numb", goods_total_numb);
	                            b.putFloat("shipping_fee", 0);
	                            b.putFloat("disc_fee", disc_fee);
	                            b.putFloat("wallet_fee", wallet_fee_pay);
	                            b.putFloat("pay_fee", pay_fee);
	                            b.putInt("shipping_type", shipping_type);
	                            b.putInt("shipping_id", shipping_id);
	                            b.putFloat("total_fee", goods_fee);
	                            b.putFloat("final_pay_fee", final_pay_fee);
	                            b.putString("order_id", order_id);
	                            b.putString("order_no", order_no);
	                            payIntent.putExtras(b);
	                            payIntent.setClass(ConfirmOrdersActivity.this,
	                                ConfirmPayActivity.class);
	                            startActivity(payIntent);
	                        } else {
	                            Toast.makeText(theActivity, rep.getMsg(),
	                                Toast.LENGTH_SHORT).show();
	                        }
	                        break;
	                    }
	                } else {
	                	// A status other than "200" shows the generic retry toast.
	                	Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
	                        Toast.LENGTH_SHORT).show();
	                }
	            }
        	} catch(Exception e) {
        		Toast.makeText(ConfirmOrdersActivity.this, "服务器打盹了，请稍后重试！",
        			Toast.LENGTH_SHORT).show();
        	}
        }
    }

    /**
     * Performs one HTTP request off the main thread and posts its result to the handler under the
     * given code.
     */
    class MyThread implements Runnable {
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
            Log.i("confirm order", url);
            Message msg = Message.obtain();
            msg.what = code;
            try {
                HttpUtil client = new HttpUtil();
                String resp = client.getContent(url, map);
                msg.obj = resp;
            } catch (Exception e) {
            } finally {
                handler.sendMessage(msg);
            }
        }
    }
    
    /**
     * 收货时间弹框
     */
    private void showTimePopupWindow() {
    	
	    View contentView = LayoutInflater.from(this).inflate(R.layout.time_select_popup_window, null);
	    final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	    /**
	     * 设置背景
	     */
	    View view = (View)contentView.findViewById(R.id.bg_view);
	    // The screen width sizes the selection band and places the two separators at one third and
	    // two thirds, one between each pair of wheels.
	    final int viewWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	    BitmapDrawable selectBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_location_select);
	    // The selection band is stretched to full width by 50dp and drawn 65dp from the top,
	    // behind the selected row of the wheels.
	    final Bitmap selectBg = resizeBitmap(selectBgDrawable.getBitmap(), viewWidth, ToolUtils.Dp2Px(context, 50));
	    
	    BitmapDrawable lineDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.vertical_line);
	    // A 1dp by 180dp vertical separator.
	    final Bitmap line = resizeBitmap(lineDrawable.getBitmap(), ToolUtils.Dp2Px(context, 1), ToolUtils.Dp2Px(context, 180));
	    
	    Drawable background = new Drawable() {

			@Override
			public void draw(Canvas canvas) {
				canvas.drawColor(Color.parseColor("#f0f0f0"));
				canvas.drawBitmap(selectBg, 0, ToolUtils.Dp2Px(context, 65), null);
				canvas.drawBitmap(line, viewWidth/3, 0, null);
				canvas.drawBitmap(line, viewWidth*2/3, 0, null);
			}

			@Override
			public void setAlpha(int alpha) {
				
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
				
			}

			@Override
			public int getOpacity() {
				return 0;
			}
	    	
	    };
	    
	    view.setBackgroundDrawable(background);
	    
	    String curDates = "", curHour = "", curMint = "";
	    try {
	    	// Preselects the wheels from the shown text: the first six characters are the date and
	    	// the rest splits on ':' into hour and minute. Text made of a date and "9:30" gives
	    	// "09" and "30", which select "09时" and "30分". On any parse error the fields stay
	    	// empty.
	    	String curTime = tv_time.getText().toString().trim();
	    	curDates = curTime.substring(0, 6);
	    	String[] curLeft = curTime.substring(6, curTime.length()).split(":");
	    	curHour = curLeft[0];
	    	// Pads a one-digit hour so it matches the two-digit "00时" form of the hour entries.
	    	if(curHour.length() == 1) {
	    		curHour = "0" + curHour;
	    	}
	    	curMint = curLeft[1];
	    } catch(Exception e) {
	    	
	    }
	    
	    final WheelView leftWheel = (WheelView)contentView.findViewById(R.id.left_wheel);
	    leftWheel.setItems(dates, curDates);
	    final WheelView middleWheel = (WheelView)contentView.findViewById(R.id.middle_wheel);
	    middleWheel.setItems(hours, curHour + "时");
	    final WheelView rightWheel = (WheelView)contentView.findViewById(R.id.right_wheel);
	    rightWheel.setItems(mints, curMint + "分");
	    
	    contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
	    	
	    });
	    
	    contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trailing 时 and 分 are stripped, so "09时" and "30分" give the date followed by
				// "09:30". This is the same form that is parsed when the picker reopens.
				String date = leftWheel.getSeletedItem(), hour = middleWheel.getSeletedItem();
				hour = hour.substring(0, hour.length()-1);
				String min = rightWheel.getSeletedItem();
				min = min.substring(0, min.length()-1);
				shippingTime = date + hour + ":" + min;
				tv_time.setText(shippingTime);
							
				popupWindow.dismiss();
			}
	    	
	    });
	    
	
	    popupWindow.setTouchable(true);
	    // Returning false lets every touch go on to the popup's normal handling.
	    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            return false;
	        }
	    });
	    popupWindow.setBackgroundDrawable(getResources().getDrawable(
	        R.drawable.ic_empty_big));
	    // Shown at the bottom of the main layout.
	    popupWindow.showAtLocation((View) findViewById(R.id.main_layout),
	        Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * Index into shipList of the current choice. Used to skip the update when the user confirms
     * the same option.
     */
    private int curShippingTypeIndex = 0;
    private int curShippingDateIndex = 0, curShippingTimeIndex = 0;
    private ArrayList<String> shippingTypes = new ArrayList<String>();
    /**
     * dates holds five six-character dates, hours holds 24 entries and mints holds six 10-minute
     * entries.
     */
    private ArrayList<String> dates = new ArrayList<String>(), hours = new ArrayList<String>(), mints = new ArrayList<String>();

    /**
     * 选择配送方式弹框
     */
    private void showShippingTypePopupWindow() {
	    // Shows a single wheel over shippingTypes. Confirming a new index switches between pickup
	    // and delivery and recomputes the amounts.
	    View contentView = LayoutInflater.from(this).inflate(R.layout.shipping_type_select_popup_window, null);
	    final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	    /**
	     * 设置背景
	     */
	    View view = (View)contentView.findViewById(R.id.bg_view);
	    int viewWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
	    BitmapDrawable selectBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_location_select);
	    final Bitmap selectBg = resizeBitmap(selectBgDrawable.getBitmap(), viewWidth, ToolUtils.Dp2Px(context, 50));
	    Drawable background = new Drawable() {

			@Override
			public void draw(Canvas canvas) {
				canvas.drawColor(Color.parseColor("#f0f0f0"));
				canvas.drawBitmap(selectBg, 0, ToolUtils.Dp2Px(context, 65), null);
			}

			@Override
			public void setAlpha(int alpha) {
				
			}

			@Override
			public void setColorFilter(ColorFilter cf) {
				
			}

			@Override
			public int getOpacity() {
				return 0;
			}
	    	
	    };
	    view.setBackgroundDrawable(background);
	    
	    final WheelView wheel = (WheelView)contentView.findViewById(R.id.wheel);
	    // Preselects the entry whose label equals tv_mail's current text.
	    wheel.setItems(shippingTypes, tv_mail.getText().toString().trim());
	
	    popupWindow.setTouchable(true);
	    contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
	    	
	    });
	    
	    contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int selectedIndex = wheel.getSeletedIndex();
				// Nothing changes unless the confirmed index differs from the current one.
				if(selectedIndex != curShippingTypeIndex) {// 配送方式有变化,修改UI
					curShippingTypeIndex = selectedIndex;
					
					// Pickup types 0 and 5 show the pickup point in place of the address and clear
					// addr_id, so the submit address check does not apply, and they send the
					// pickup point id.
					if( 0 == shipList.get(selectedIndex).getShipping_type() || 5 == shipList.get(selectedIndex).getShipping_type()  ){
						addr = pickup_addr;
		    			addr_id = "";
		    			pickuppoint_id = pickup_id;
		    			
		    			ll_addr_layout.setVisibility(View.VISIBLE);
		    			ll_empty_addr.setVisibility(View.GONE);
		    			
		    			tv_consignee.setText(pickup_name + ":");
		    			tv_phone.setText("");
	        		}else if(1 == shipList.get(selectedIndex).getShipping_type() || 4 == shipList.get(selectedIndex).getShipping_type() || 6 == shipList.get(selectedIndex).getShipping_type() || 2 == shipList.get(selectedIndex).getShipping_type() || 3 == shipList.get(selectedIndex).getShipping_type()){
	        			addr = addr_name;
		    			addr_id = addr_name_id;
		    			
		    			pickuppoint_id = "";
		    			if(addr_id != null && !"".equals(addr_id)){
		        			ll_addr_layout.setVisibility(View.VISIBLE);
		        			ll_empty_addr.setVisibility(View.GONE);
		        		}else{
		        			ll_addr_layout.setVisibility(View.INVISIBLE);
		        			ll_empty_addr.setVisibility(View.VISIBLE);
		        		}
		    			tv_consignee.setText("收货人:" + consignee);
		    			tv_phone.setText("" + mobile);
	        		}
					tv_address.setText("" + addr);
					// shipping_fee is stored, but the total below is still goods_fee minus
					// disc_fee.
					shipping_fee = shipList.get(selectedIndex).getShipping_fee();
                    ll_place.setVisibility(View.GONE);
                    total_fee = goods_fee - disc_fee;
                    pay_fee = goods_fee;
                    if (isUse) {// 使用
                        tv_wallet_pay.setVisibility(View.VISIBLE);
                        if (wallet_fee >= total_fee) {// 可支付金额是否够支付
                            wallet_fee_pay = total_fee;
                            final_pay_fee = 0;
                            tv_wallet_pay.setText("钱包支付:-"
                                + "¥" + Util.formatMethod(total_fee));
                        } else {
                            final_pay_fee = total_fee - wallet_fee;
                            wallet_fee_pay = wallet_fee;
                            tv_wallet_pay.setText("钱包支付:-"
                                + "¥" + Util.formatMethod(wallet_fee));
                        }
                    } else {// 不使用
                        wallet_fee_pay = 0;
                        tv_wallet_pay.setVisibility(View.GONE);
                        final_pay_fee = total_fee;
                    }
                    tv_pay.setText("¥" + Util.formatMethod(final_pay_fee));
                    // The new type is what the address-row click and the submit check read
                    // afterwards.
                    shipping_type = shipList.get(selectedIndex).getShipping_type();
				}
				popupWindow.dismiss();
			}
	    	
	    });
	    
	    
	    popupWindow.setTouchInterceptor(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	            return false;
	        }
	    });
	    popupWindow.setBackgroundDrawable(getResources().getDrawable(
	        R.drawable.ic_empty_big));
	    popupWindow.showAtLocation((View) findViewById(R.id.main_layout),
	        Gravity.BOTTOM, 0, 0);
	    
    }
    
    /**
     * Scales the bitmap to exactly w by h, with width and height scaled separately, and returns
     * null for a null input. A 720 by 100 source asked for 1080 by 150 gets a scale of 1.5 on both
     * axes.
     */
    public Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
	    Bitmap BitmapOrg = bitmap;
	    
	    if(bitmap != null) {
		    int width = BitmapOrg.getWidth();
		    int height = BitmapOrg.getHeight();
		    int newWidth = w;
		    int newHeight = h;
		
		    float scaleWidth = ((float) newWidth) / width;
		    float scaleHeight = ((float) newHeight) / height;
		
		    Matrix matrix = new Matrix();
		    matrix.postScale(scaleWidth, scaleHeight);
		
		    // The filter flag makes the scaling use filtering.
		    Bitmap resizedBitmap = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
		        height, matrix, true);
		    return resizedBitmap;
	    } else {
	    	return null;
	    }
	}
}
