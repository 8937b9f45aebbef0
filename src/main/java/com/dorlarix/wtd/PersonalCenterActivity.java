/*
 * Shows the signed-in user's personal center. On every resume it either opens LoginActivity, when
 * the stored "auto" flag is false, or starts a MyThread that sends a signed getGuestInfo request.
 * The reply comes back through MyHandler as what = 1 and fills the balance, credit, repayment,
 * rank, avatar and order-count views. onClick sends the user to other screens by comparing the
 * clicked view with the bound fields. Tapping the avatar opens SelectPhotoActivity with request
 * code 20000; onActivityResult shows the picked image, renames the file and uploads it on an
 * UploadThread, whose reply arrives as what = 4. The handler writes fields such as balance,
 * billId, need_amount_bill, isNeedRepay, new_delivery_count and goods_property, and onClick reads
 * them later, so they hold their defaults until the first successful reply.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.PersonInfoData;
import com.dorlarix.wtd.entity.PersonInfoResp;
import com.dorlarix.wtd.entity.UploadResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.RoundImageView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Silences the lint HandlerLeak check that the inner MyHandler class would raise.
 */
@SuppressLint("HandlerLeak")
public class PersonalCenterActivity extends Activity implements View.OnClickListener{
	private LinearLayout ll01_payMoney,ll02_shopList;
	private RelativeLayout rl01,rl02,rl03,rl04,rl05;
	private ImageButton ib_set;
	private RelativeLayout rl_ib_set,rl_commitNeeds,rl_usedLimit;
	private TextView tv_remain,tv_recharge,tv_nickname,tv_rank;
	private LinearLayout ll00,ll01,ll02,ll03,ll05,ll_repaymentDay_action;
	private TextView tv_repaymentDay,tv_goRepayment,tv_usedLimit_money,tv_totalLimit,tv_needpay_money;
	
	private TextView tv_info005,tv_numb00,tv_numb01,tv_numb02,tv_numb03,tv_numb05;
	/**
	 * Read from preferences in onResume and reused by onActivityResult as both the upload id and
	 * the new avatar file name.
	 */
	private String guest_id = "",address = "";
	/**
	 * Reused on every resume; each request overwrites the same five keys rather than building a
	 * new map.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyHandler myhandler = null;
	private Dialog progressDialog = null;
	private SharedPreferences sp;
	private RelativeLayout rl002;
	static private long lastClickTime;
	private float balance;
	private String billId;
	private RoundImageView iv_head;
	/**
	 * waitTime and touchTime implement the double-back exit in onKeyDown: a second back press
	 * within 2000 ms of the first finishes the activity.
	 */
	private long waitTime = 2000;
	private long touchTime = 0;
	private ImageView iv_shop_honor;
	/**
	 * Upload parameters; onActivityResult fills it and passes the same instance to UploadThread.
	 */
	private HashMap<String, String> photoMap = new HashMap<String,String>();
	private boolean isDot = false;
	private int new_delivery_count = 0;
	private String goods_property ="";
	private String phone = "";
	/**
	 * Set by the handler from pay_status; onClick uses it to choose between RepaymentActivity and
	 * HistoryBillActivity.
	 */
	private boolean isNeedRepay = false;
	/**
	 * Amount still owed on the current bill, passed to RepaymentActivity as an extra.
	 */
	private float need_amount_bill = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);	
		inits();
	}
	/**
	 * Called once from onCreate: registers the activity with ApplicationManager, creates the
	 * handler on the main thread, binds views and routes every clickable view to this class's
	 * onClick.
	 */
	public void inits(){
		ApplicationManager.getInstance().addActivity(PersonalCenterActivity.this);
		myhandler = new MyHandler(PersonalCenterActivity.this);
		tv_remain = (TextView) findViewById(R.id.tv_remain);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_rank = (TextView) findViewById(R.id.tv_rank);
		iv_shop_honor = (ImageView) findViewById(R.id.iv_shop_honor);
		ll01_payMoney = (LinearLayout) findViewById(R.id.ll01_payMoney);
		ll02_shopList = (LinearLayout) findViewById(R.id.ll02_shopList);
		ll00 = (LinearLayout) findViewById(R.id.ll00);
		rl01 = (RelativeLayout) findViewById(R.id.rl01);
		ll01 = (LinearLayout) findViewById(R.id.ll01);
		ll02 = (LinearLayout) findViewById(R.id.ll02);
		ll03 = (LinearLayout) findViewById(R.id.ll03);
		ll05 = (LinearLayout) findViewById(R.id.ll05); 
		tv_numb00 = (TextView) findViewById(R.id.tv_numb00);
		tv_numb01 = (TextView) findViewById(R.id.tv_numb01);
		tv_numb02 = (TextView) findViewById(R.id.tv_numb02);
		tv_numb03 = (TextView) findViewById(R.id.tv_numb03);
		tv_numb05 = (TextView) findViewById(R.id.tv_numb05);
		
		// The count badges stay hidden until a guest-info reply reports a nonzero count; tv_numb00
		// is only ever hidden here.
		tv_numb00.setVisibility(View.GONE);
		tv_numb01.setVisibility(View.GONE);
		tv_numb02.setVisibility(View.GONE);
		tv_numb03.setVisibility(View.GONE);
		tv_numb05.setVisibility(View.GONE);
		rl_commitNeeds = (RelativeLayout) findViewById(R.id.rl_commitNeeds);///提交需求按钮
		rl_usedLimit = (RelativeLayout) findViewById(R.id.rl_usedLimit);///已用额度按钮
		rl02 = (RelativeLayout) findViewById(R.id.rl02);
		rl04 = (RelativeLayout) findViewById(R.id.rl04);
		rl05 = (RelativeLayout) findViewById(R.id.rl05);
		iv_head = (RoundImageView) findViewById(R.id.iv_head);
		tv_info005 = (TextView) findViewById(R.id.tv_info005);
		tv_usedLimit_money= (TextView) findViewById(R.id.tv_usedLimit_money);
		tv_totalLimit= (TextView) findViewById(R.id.tv_totalLimit);
		tv_needpay_money = (TextView) findViewById(R.id.tv_needpay_money);
		tv_repaymentDay = (TextView) findViewById(R.id.tv_repaymentDay);
		tv_goRepayment = (TextView) findViewById(R.id.tv_goRepayment);
		ll_repaymentDay_action = (LinearLayout) findViewById(R.id.ll_repaymentDay_action);
		rl_ib_set =(RelativeLayout) findViewById(R.id.rl_ib_set);
		tv_recharge = (TextView) findViewById(R.id.tv_recharge);
		// The field rl002 is bound to the view with id rl03; onClick tests rl002 for the
		// delivery-card branch.
		rl002 = (RelativeLayout) findViewById(R.id.rl03);

		// All listeners share one onClick, which tells views apart by reference, so every view
		// compared there must be assigned before this point.
		ll01_payMoney.setOnClickListener(this);
		ll02_shopList.setOnClickListener(this);
		tv_remain.setOnClickListener(this);
		rl01.setOnClickListener(this);
		ll00.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
		ll05.setOnClickListener(this);
		rl_commitNeeds.setOnClickListener(this);
		rl_usedLimit.setOnClickListener(this);
		rl02.setOnClickListener(this);
		rl04.setOnClickListener(this);
		rl05.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		ll_repaymentDay_action.setOnClickListener(this);
		rl_ib_set.setOnClickListener(this);
		tv_recharge.setOnClickListener(this);
		rl002.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// sp is assigned here, not in inits; onClick's dial branch and the handler's editor both
		// use it, and onResume runs before either can fire.
		sp = ApplicationManager.getInstance().getSp();
		boolean auto = sp.getBoolean("auto", false);
		tv_info005.setText(""+sp.getString("service_mobile", "55500000"));
		// When auto-login is off, it sets the two Constant flags and opens LoginActivity with tag
		// 2; no request is sent in that case.
		if(auto==false){
			Constant.FROM_BUY_NOW_ACTIVITY = 0;
			Constant.IN_LOGIN_ACTIVITY = 2;
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("tag", 2);
			i.putExtras(b);
			i.setClass(this,LoginActivity.class);
			startActivity(i);
		}else{
			boolean networkStatus = ToolUtils.isNetworkConnected(PersonalCenterActivity.this);
			// With no network it only shows a toast: no loading dialog is created and no request
			// starts.
			if(!networkStatus){
				Toast.makeText(PersonalCenterActivity.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			}else{
				// The handler dismisses this dialog on the first message it receives, whether the
				// request succeeded or failed.
				progressDialog = ToolUtils.createLoadingDialog(PersonalCenterActivity.this, "加载中...");
				progressDialog.show();
				guest_id = sp.getString("guest_id","");
				String mobile = sp.getString("mobile", "");
				String token = sp.getString("token", "");
				// Copies the stored credentials into ApplicationManager; the avatar upload later
				// reads the token from there.
				ApplicationManager.getInstance().setMobile(mobile);
				ApplicationManager.getInstance().setGuest_id(guest_id);
				ApplicationManager.getInstance().setToken(token);
				long time = System.currentTimeMillis()/1000;
				// The sign is the MD5 of this exact string, so field order and values must match
				// the map entries. For example, guest_id 42 at timestamp 1000 gives
				// "action=getGuestInfo&guest_id=42&timestamp=1000&need_order_count=1". Unlike the
				// upload signature, no token is included.
				String dataString = "action=getGuestInfo&guest_id="+guest_id+"&timestamp="+time+"&need_order_count=1";
				Log.i("个人中心--------",""+dataString);
				String sign = Util.MD5(dataString);  
				map.put("action", "getGuestInfo");
				map.put("sign", sign);
				map.put("timestamp", time+"");
				map.put("guest_id", guest_id);
				map.put("need_order_count", "1");
				// Code 1 becomes msg.what, which selects the guest-info parser in MyHandler.
				Thread thread = new Thread(new MyThread(Constant.URL+"?action=getGuestInfo", map, 1, myhandler));
				thread.start();
			}
		}
	}
	@Override
	public void onClick(View v) {
		if(v == ll01_payMoney){
			Intent i = new Intent();
			Bundle b = new Bundle();
			// balance is the value from the last guest-info reply, or 0 if none has arrived yet.
			b.putFloat("balance", balance);
			i.putExtras(b);
			i.setClass(PersonalCenterActivity.this,AccountDetailActivity.class);
			startActivity(i);
		}else if(v == ll02_shopList){
			Intent i = new Intent();
			i.setClass(PersonalCenterActivity.this,DairlyGoodsListActivity.class);
			startActivity(i);
		}else if(v == rl_ib_set){
			Intent i = new Intent();
			i.setClass(PersonalCenterActivity.this,SettingActivity.class);
			startActivity(i);
		}else if(v == tv_remain){
			
		}else if(v == tv_recharge){
			Intent i = new Intent();
			i.setClass(PersonalCenterActivity.this,RechargeMoneyActivity.class);
			startActivity(i);
		}else if(v == rl02){
			Intent i = new Intent();
			i.setClass(PersonalCenterActivity.this,ShopCardActivity.class);
			startActivity(i);
		}else if(v==rl_commitNeeds){///提交需求
			Intent intent = new Intent(PersonalCenterActivity.this,CommitNeedsActivity.class);
			startActivity(intent);
		}else if(v == rl_usedLimit){
			///已用额度按钮
			Intent intent = new Intent(PersonalCenterActivity.this,CreditActivity.class);
			startActivity(intent);
		}else if(v == ll_repaymentDay_action){
			if(isNeedRepay){
				Intent intent = new Intent(PersonalCenterActivity.this,RepaymentActivity.class);
				// billId comes from the last reply and may be null before one arrives; the extra's
				// key contains spaces.
				intent.putExtra("credit bill id", billId);
				intent.putExtra("need_amount_bill", need_amount_bill);
				startActivity(intent);
			}else{
				Intent intent = new Intent(PersonalCenterActivity.this,HistoryBillActivity.class);
				startActivity(intent);
			}
			
		}else if(v == rl04){
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("from", 0);
			i.putExtras(b);
			i.setClass(PersonalCenterActivity.this,AddressManageActivity.class);
			startActivity(i);
		}else if(v == rl05){
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+sp.getString("service_mobile", "55500000")));
			startActivity(intent);
		}else if(v == ll00){
			Intent i = new Intent();
			Bundle b = new Bundle();
			// MyOrdersActivity receives page_tag -1 from both ll00 and rl01, and 0, 1, 2 and 52
			// from ll01, ll02, ll03 and ll05.
			b.putInt("page_tag", -1);
			i.putExtras(b);
			i.setClass(PersonalCenterActivity.this,MyOrdersActivity.class);
			startActivity(i);
		}else if(v == rl01){
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("page_tag", -1);
			i.putExtras(b);
			i.setClass(PersonalCenterActivity.this,MyOrdersActivity.class);
			startActivity(i);
		}else if(v == ll01){
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("page_tag", 0);
			i.putExtras(b);
			i.setClass(PersonalCenterActivity.this,MyOrdersActivity.class);
			startActivity(i);
		}else if(v == ll02){
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("page_tag", 1);
			i.putExtras(b);
			i.setClass(PersonalCenterActivity.this,MyOrdersActivity.class);
			startActivity(i);
		}else if(v == ll03){
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("page_tag", 2);
			i.putExtras(b);
			i.setClass(PersonalCenterActivity.this,MyOrdersActivity.class);
			startActivity(i);
		}else if(v == ll05){
			Intent i = new Intent();
			Bundle b = new Bundle();
			b.putInt("page_tag", 52);
			i.putExtras(b);
			i.setClass(PersonalCenterActivity.this,MyOrdersActivity.class);
			startActivity(i);
		}else if(v == iv_head){
			Intent oIntent = new Intent(PersonalCenterActivity.this, SelectPhotoActivity.class);
			oIntent.putExtra("isbig", 1);
			// Request code 20000 is the value onActivityResult checks before reading the photo
			// path.
			startActivityForResult(oIntent, 20000);
		}else if(v ==rl002){
			// With no delivery cards it offers a dialog whose positive button opens
			// AllGoodsListActivity with from 9 and the server-supplied goods_property; otherwise
			// it opens the card list directly.
			if(new_delivery_count==0){
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonalCenterActivity.this);
				builder.setTitle("系统提示");
				builder.setMessage("您当前暂无可用宅配卡券!");
			    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
			    builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putInt("from", 9);
						b.putString("link_param", ""+goods_property);
						i.putExtras(b);
						i.setClass(PersonalCenterActivity.this, AllGoodsListActivity.class);
						startActivity(i);
					}
				});
			    builder.create().show();
			}else{
				Intent i = new Intent();
				i.setClass(PersonalCenterActivity.this, ZhaiPeiCardListActivity.class);
				startActivity(i);
			}
		}
	}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		// Only a picked photo that returns RESULT_OK is handled; other results are ignored.
		if(requestCode==20000 && resultCode==RESULT_OK){
			String img_path = data.getStringExtra("photo_path");
			Log.i("path", img_path);
			
			if(!TextUtils.isEmpty(img_path)){
				// The image is shown before the upload starts, so the avatar changes locally even
				// if the upload later fails.
				Bitmap bitmap = PersonalCenterActivity.getLoacalBitmap(img_path); //从本地取图片(在cdcard中获取)
				iv_head.setImageBitmap(bitmap); //设置Bitmap
				//-------------------------------------上传照片-------------------------------
				boolean networkStatus = ToolUtils.isNetworkConnected(PersonalCenterActivity.this);
				if(!networkStatus){
					Toast.makeText(PersonalCenterActivity.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
				}else{
					long time = System.currentTimeMillis()/1000;
					// This signature includes the token, unlike getGuestInfo's; the log line below
					// leaves the token out.
					String dataString = "action=uploadPic&timestamp="+time+"&token="+ApplicationManager.getInstance().getToken()+"&id="+guest_id+"&type="+"GUEST_IMG";
					Log.i("上传头像", "action=uploadPic&timestamp="+time+"&id="+guest_id+"&type=GUEST_IMG");
					String sign = Util.MD5(dataString);  
					photoMap.put("action", "uploadPic");
					photoMap.put("sign", sign);
					photoMap.put("timestamp", time+"");
					photoMap.put("id", guest_id);
					photoMap.put("token", ApplicationManager.getInstance().getToken()+"");
					photoMap.put("type", "GUEST_IMG");
					File file = new File(img_path);
					// Rebuilds the parent directory from path segments. For example,
					// "/sdcard/DCIM/a.jpg" splits into "", "sdcard", "DCIM", "a.jpg"; the loop
					// skips the first and last, giving "/sdcard/DCIM", so newfile becomes
					// "/sdcard/DCIM/42_.JPEG" for guest 42.
					String[] names =img_path.split("\\/");
					StringBuffer path = new StringBuffer();
					for (int j = 1; j < names.length-1; j++) {
						 path.append("/").append(names[j]);
					}
					
					File newfile = new File(path+"/"+guest_id+"_.JPEG");
					// If the picked file no longer exists, nothing is renamed and no upload
					// starts.
					if(file.exists()){
						if(newfile.exists()){
							file.renameTo(newfile);
						}else{
							file.renameTo(newfile);
						}
						Log.i("头像上传图片路径", ""+newfile.getName());
						// isOver is true, so the upload reply is posted to the handler with what =
						// 4.
						new Thread(new UploadThread(4, Constant.URL+"?action=uploadPic", photoMap, newfile, true)).start();
					}
				}
		   }
		}
	}
	  
	 /**
	  * Decodes a file path into a Bitmap and returns null when the file cannot be opened or
	  * BitmapFactory cannot decode it; the stream is closed in finally either way.
	  */
	 public static Bitmap getLoacalBitmap(String url) {
		  Bitmap bitmap = null;
		  try {
			  FileInputStream fis = new FileInputStream(url);
			  try {
				  bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片        
			  } finally {
				  try { fis.close(); } catch (IOException e) { }
			  }

			  } catch (FileNotFoundException e) {
			 e.printStackTrace();
		  return null;
		 }
		  return bitmap;
	 }
	 
	 /**
		 * 根据URL获取网络图片
		 * @param url
		 * @return
		 */
	 public static Bitmap getHttpBitmap(String url) {
	        // This does blocking network I/O, so Android throws NetworkOnMainThreadException if it
	        // is called on the main thread.
	        URL myFileUrl = null;
	        Bitmap bitmap = null;
	        try {
	            myFileUrl = new URL(url);
	            } catch (MalformedURLException e) {
	                  e.printStackTrace();
	             }
	        try {
	              HttpURLConnection conn = (HttpURLConnection)myFileUrl.openConnection();
	              // A connect timeout of 0 means HttpURLConnection waits without limit.
	              conn.setConnectTimeout(0);
	              conn.setDoInput(true);
	              conn.connect();
	              InputStream is = conn.getInputStream();
	              bitmap = BitmapFactory.decodeStream(is);
	              is.close();
	          } catch (IOException e) {
	                e.printStackTrace();
	          }
	        // Returns null when the connection or read throws an IOException.
	        return bitmap;
	   }
	/**系统按键的监听事件
	 * 监听系统手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back press handling. For example, with touchTime 0 a press at 5000 ms gives a difference
		// of 5000 ≥ 2000, so it shows a toast and sets touchTime to 5000; a second press at 6500
		// ms gives 1500 and finishes the activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Message 10 carries no obj; the handler still dismisses the loading dialog before it
			// fails to parse.
			myhandler.sendEmptyMessage(10);
			long currentTime = System.currentTimeMillis();
			if((currentTime-touchTime)>=waitTime) {
				Toast.makeText(PersonalCenterActivity.this, "再按一次退出!", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			}else {
				finish();
			}
			// Returning true stops the default back behavior, so only the second press closes the
			// screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs on the main thread and turns worker replies into UI updates. Each obj is a string made
	 * of a three-character status followed by a JSON body, and msg.what selects the parser.
	 */
	public class MyHandler extends Handler {
		WeakReference<PersonalCenterActivity> mActivity;
		MyHandler(PersonalCenterActivity activity){
			mActivity = new WeakReference<PersonalCenterActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			PersonalCenterActivity theActivity = mActivity.get();
			try{
				// Dismissal happens before any parsing, so a failed or empty reply still clears
				// the loading dialog.
				if(theActivity.progressDialog!=null && theActivity.progressDialog.isShowing()){
					theActivity.progressDialog.dismiss();
				}
				// An empty reply returns silently; a null obj, as sent by message 10 or by a
				// failed MyThread request, throws here and goes to the catch block.
				if(msg.obj.toString().equals("")){
					return;
				}
				String sb = msg.obj.toString();
				// Splits the prefix from the body. For example, "200{...}" gives head "200" and
				// the JSON "{...}"; a reply shorter than three characters throws and ends in the
				// catch toast.
				String head = sb.substring(0, 3);
				sb = sb.substring(3);
				/**个人中心【获取用户信息】返回格式**/
				Log.i("person info center ", ""+sb);
				// Two codes must both be "200": this prefix and the code field inside the parsed
				// JSON.
				if("200".equals(head)){
					Gson gson = new Gson();
					switch(msg.what){
					case 1:
						PersonInfoResp resp = gson.fromJson(sb, PersonInfoResp.class);
						if("200".equals(resp.getCode())){
							PersonInfoData data = resp.getData();
							String img = data.getImg();
							String nickname = data.getReal_name();
							String img_url = Constant.img_url+img;
							balance = data.getBalance();
							tv_remain.setText("钱包余额:¥"+Util.formatMethod(balance));
							tv_usedLimit_money.setText("¥"+Util.formatMethod(data.getUsed_credit()));
							tv_totalLimit.setText("总额度:¥"+Util.formatMethod(data.getAvailable_credit()));
							need_amount_bill = data.getNeed_payment();
							tv_needpay_money.setText("¥"+Util.formatMethod(need_amount_bill));
							billId = data.getCredit_bill_id();
							// A pay_status of 1 means nothing is owed. A billId that is non-empty
							// and not the literal "null" then means the period was settled;
							// otherwise there was no credit use.
							if(1 == data.getPay_status()){
								isNeedRepay = false;
								tv_goRepayment.setText("历史账单");
								if(billId != null&&!"".equals(billId)&&!"null".equals(billId)){
									tv_repaymentDay.setText("本账期已还清");
								}else {
									tv_repaymentDay.setText("本账期暂无信用消费");
								}
							}else{
								isNeedRepay = true;
								tv_repaymentDay.setText("还款日"+data.getRepayment_date());
								tv_goRepayment.setText("去还款");
							}
							tv_rank.setText(""+data.getLevel());
							// Only acct_type 1 or 0 changes the honor badge; any other value
							// leaves the background as it was.
							if(data.getAcct_type()==1){
								iv_shop_honor.setBackgroundResource(R.drawable.bg_iv_shop_honor_tag);
							}else if(data.getAcct_type() ==0){
								iv_shop_honor.setBackgroundResource(R.drawable.bg_iv_shop_honor_tag2);
							}
							
							Log.i("---头像", img_url);
							// Shows the placeholder drawable until the remote avatar loads.
							ImageManager2.from(theActivity).displayImage(iv_head, img_url, R.drawable.bg_head_back_round);
							tv_nickname.setText(data.getShop_name());

							SharedPreferences.Editor editor = sp.edit();
							editor.putString("nickname", nickname+"");
							editor.putString("head_img", img_url+"");
							editor.putInt("acct_type", data.getAcct_type());
							editor.putInt("acct_status", data.getStatus());
							// Stores remaining credit, not the total. For example, available 5000
							// and used 1200 are saved as 3800.
							editor.putFloat("available_credit", data.getAvailable_credit()-data.getUsed_credit());
							// commit writes synchronously on the main thread, so other screens
							// read the new values as soon as it returns.
							editor.commit();
							int numb01 = data.getOrder_count_1();
							int numb02 = data.getOrder_count_2();
							int numb03 = data.getOrder_count_3();
							int numb05 = data.getOrder_count_5();
							// Kept for the rl002 click, which opens the dialog only when this
							// count is zero.
							new_delivery_count = data.getNew_delivery_count()  ;
							goods_property = data.getGoods_property();
							// Each badge shows only for a nonzero count; a zero hides it again in
							// case an earlier reply had shown it.
							if(numb01 == 0){
								tv_numb01.setVisibility(View.GONE);
							}else{
								tv_numb01.setText(numb01+"");
								tv_numb01.setVisibility(View.VISIBLE);
							}
							
							if(numb02 == 0){
								tv_numb02.setVisibility(View.GONE);
							}else{
								tv_numb02.setText(numb02+"");
								tv_numb02.setVisibility(View.VISIBLE);
							}
							
							if(numb03 == 0){
								tv_numb03.setVisibility(View.GONE);
							}else{
								tv_numb03.setText(numb03+"");
								tv_numb03.setVisibility(View.VISIBLE);
							}
							if(numb05 == 0){
								tv_numb05.setVisibility(View.GONE);
							}else{
								tv_numb05.setText(numb05+"");
								tv_numb05.setVisibility(View.VISIBLE);
							}
						}else{
							// The JSON code was not "200", so the server's own message is shown.
							Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT).show();
						}
						break;
					case 4:
						// Upload reply posted by UploadThread with code 4.
						UploadResp rr = gson.fromJson(sb, UploadResp.class);
						if("200".equals(rr.getCode())){
							Toast.makeText(PersonalCenterActivity.this, "上传成功!", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(theActivity, rr.getMsg(), Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}
				}else{
					// A status prefix other than "200" gets a generic server-busy toast.
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				// The back key's message 10 has no reply; it only closes the loading dialog.
				if(msg.what != 10){
					Toast.makeText(PersonalCenterActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Runs one HttpUtil.getContent call off the main thread and posts the result to the handler
	 * with the given code as msg.what.
	 */
	class MyThread implements Runnable {
		private MyHandler handler;
		private String url;
		private Map<String,String> map = new HashMap<String,String>();
		private int code ;
		public MyThread(String url,Map<String,String> map,int code,MyHandler handler){
			this.url = url;
			// The caller's map is stored by reference, so this thread sees the activity's shared
			// map.
			this.map = map;
			this.code = code;
			this.handler = handler;
		}
		@Override
		public void run() {
			// The message is created before the request, and the finally block always sends it; on
			// an exception obj stays null, and the handler still dismisses the dialog.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(url, this.map);
				msg.obj = resp;
			} catch (Exception e) {
			}finally{
				handler.sendMessage(msg);
			}
		}
	} 
	
	/**
	 * Sends the map and the file through HttpUtil.getContent with "img" as the fourth argument,
	 * then posts the reply to the activity's myhandler.
	 */
	public class UploadThread implements Runnable{
	    private File file;
	    private HashMap<String,String> map = new HashMap<String,String>();
	    private String Url;
	    private int code;
	    boolean isOver;
	    public UploadThread(int code,String url ,HashMap<String,String>map,File file,Boolean isOver){
	    	this.code = code;
	    	this.Url = url;
	    	this.map = map;
	    	this.file = file;
	    	this.isOver = isOver;
	    }
		@Override
		public void run() {
			try{
				String resp = new HttpUtil().getContent(Url, map,file,"img");
				// With isOver false the reply is dropped; an exception is only printed, so the
				// user sees no upload toast in that case.
				if(isOver){
					Message msg =new Message();
					msg.what = code;
					msg.obj = resp;
					myhandler.sendMessage(msg);
				}
			}catch(Exception e){
				 e.printStackTrace();  
			}
		}
	}
}
