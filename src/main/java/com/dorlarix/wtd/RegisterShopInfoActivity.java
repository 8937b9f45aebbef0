/*
 * Collects a shop name, contact name, region and street address and submits them to the server as
 * a signed updGuestInfo request. The region comes from a bottom popup of three linked wheels
 * (province, city, district) whose data lives in inherited maps filled by initProvinceDatas, and
 * turning a wheel refreshes the wheels below it. Submitting checks the fields in order, builds a
 * Util.MD5 signature and a parameter map, and hands them to a MyThread worker that posts the raw
 * response back to MyHandler on the UI thread. Both a successful reply and the skip checkbox leave
 * the screen the same way, chosen by the shared Constant.FROM_BUY_NOW_ACTIVITY flag.
 */
package com.dorlarix.wtd;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Resp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.MultiWheelView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 登记店铺信息 
 */
public class RegisterShopInfoActivity extends AddressBaseActivity implements OnClickListener,OnWheelChangedListener{

	private ImageButton ib_back ;					//返回按钮
	private TextView top_title ;					//标题
	private Button btn_sign ;						//完成按钮
	private RelativeLayout main_layout ;
	private EditText et01,et03,et04 ;	//用户输入框
	private TextView et02 ;				//所在区域
	private CheckBox cb ;				//跳过登记
	private RelativeLayout rl03 ;
	private LinearLayout ll ;
	/**
	 * Request parameters for updGuestInfo; filled on each submit and passed by reference to the
	 * worker thread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();	
	private HashMap<String, String> map01 = new HashMap<String, String>();
	private MyHandler myhandler = null ;
	private Dialog progressDialog = null ;
	/**
	 * Read from shared preferences in inits; stays "" if no guest_id was stored, and is still sent
	 * and signed that way.
	 */
	private String guest_id = "" ;
	/**
	 * Unix time in seconds, set just before signing so the same value goes into the signed string
	 * and the timestamp parameter.
	 */
	private long time;
	/**
	 * Written only when the popup's confirm button is pressed, so they keep the last confirmed
	 * region rather than whatever the wheels currently show.
	 */
	private String province = "" ;
	private String city = "" ;
	private String district = "" ;
	String country ;
	String consignee ;
	String addr ;
	String mobile ;
	String zipcode ;
	String addr_name ;
	
	/**
	 * 选择省市区相关变量
	 */
	PopupWindow popupWindow;
	private Button mBtnConfirm;
	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;
	private boolean isFirst = false ;
	private Button btn_cancel ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_shop);
		inits();
	}

	/**
	 * 初始化
	 */
	public void inits() {

		// Registers this screen with the app-wide activity list kept by ApplicationManager.
		ApplicationManager.getInstance().addActivity(this);
		SharedPreferences sp = ApplicationManager.getInstance().getSp() ;
		myhandler = new MyHandler(this);
		
		guest_id = sp.getString("guest_id", "") ;
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title) ;
		btn_sign = (Button) findViewById(R.id.btn_sign) ;
		main_layout = (RelativeLayout) findViewById(R.id.main_layout);
		et01 = (EditText) findViewById(R.id.et01) ;
		et02 = (TextView) findViewById(R.id.et02) ;
		et03 = (EditText) findViewById(R.id.et03) ;
		et04 = (EditText) findViewById(R.id.et04) ;
		rl03 = (RelativeLayout) findViewById(R.id.frame02) ;
		cb = (CheckBox) findViewById(R.id.cb) ;
		
		rl03.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		btn_sign.setOnClickListener(this);
		main_layout.setOnClickListener(this);
		findViewById(R.id.ib_other).setVisibility(View.GONE);
		
		top_title.setText("店铺信息");
		// The popup is built once here and reused on every region tap, so the wheels keep their
		// last position between openings.
		initPopupWindow() ;
	}

	private void initPopupWindow(){
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.area_select_popup_window, null);
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		View view=contentView.findViewById(R.id.bg_view);
		// Full screen width in pixels; the background drawable and the selection band are both
		// sized from it.
		final int viewWidth = getWindowManager().getDefaultDisplay().getWidth();

		BitmapDrawable	bgDrawable =(BitmapDrawable) this.getResources().getDrawable(
				R.drawable.bg_location_select);
		// Stretches the selection band to screen width by 50dp so it spans all three wheels.
		final Bitmap selectBg = resizeBitmap(bgDrawable.getBitmap(),viewWidth,ToolUtils.Dp2Px(this, 50));
		BitmapDrawable lineDrawable =(BitmapDrawable) this.getResources().getDrawable(
				R.drawable.vertical_line);
		// A 1dp by 180dp divider, drawn twice by the background below.
		final Bitmap line = resizeBitmap(lineDrawable.getBitmap(),ToolUtils.Dp2Px(this, 1), ToolUtils.Dp2Px(this, 180));
		// Custom background that paints all the popup decoration in one draw call; the other
		// overrides are left as no-ops.
		Drawable background=new Drawable() {
			@Override
			public void setColorFilter(ColorFilter cf) {
			}

			@Override
			public void setAlpha(int alpha) {
			}

			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
				// Grey fill first, then the band 65dp from the top, then dividers at integer
				// thirds of the width, e.g. a width of 1080 puts them at x=360 and x=720.
				canvas.drawColor(Color.parseColor("#f0f0f0"));
				canvas.drawBitmap(selectBg,0, ToolUtils.Dp2Px(RegisterShopInfoActivity.this, 65), null);
				canvas.drawBitmap(line, viewWidth/3, 0f, null);
				canvas.drawBitmap(line, viewWidth*2/3, 0f, null);
			}
		};
		view.setBackgroundDrawable(background);

		mViewProvince = (MultiWheelView) contentView.findViewById(R.id.id_province);
		mViewCity = (MultiWheelView) contentView.findViewById(R.id.id_city);
		mViewDistrict = (MultiWheelView) contentView.findViewById(R.id.id_district);
		mViewProvince.setVisibleItems(3);
		mViewCity.setVisibleItems(3);
		mViewDistrict.setVisibleItems(3);
		// Listeners go on before setUpData, so wheels filled during setup already report their
		// changes to onChanged.
		setUpListener();
		setUpData();
		contentView.findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies the inherited current names into this screen's fields and shows them
				// joined with no separator in the region field.
				province = mCurrentProviceName;
				city = mCurrentCityName;
				district = mCurrentDistrictName;
				et02.setText(province+city+district);
				et02.setTextColor(Color.parseColor("#4c4c4c"));
				isFirst = true ;
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);
		// Returning false lets every touch reach the popup's own content; the background drawable
		// set next lets touches outside dismiss it.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ic_empty_big));

	}

	private void setUpListener()
	{
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}

	private void setUpData()
	{
		initProvinceDatas();
		// Province names must be loaded first, because updateCities indexes mProvinceDatas with
		// the province wheel's position.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, mProvinceDatas);
		adapter.setItemResource(R.layout.kankan_wheel_item);
		adapter.setItemTextResource(R.id.tv_str);
		mViewProvince.setViewAdapter(adapter);
		updateCities();
		updateAreas();
	}

	/**
	 * Cascades selections: the province wheel refreshes cities, which in turn refreshes districts;
	 * the district wheel only looks up the district name at newValue and its zip code.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		if (wheel == mViewProvince)
		{
			updateCities();
		} else if (wheel == mViewCity)
		{
			updateAreas();
		} else if (wheel == mViewDistrict)
		{
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

	/**
	 * 根據當前的市，更新區WheelView的信息
	 */
	private void updateAreas()
	{
		// Reads the city wheel position and resolves it against the current province's list.
		int pCurrent = mViewCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A single empty item keeps index 0 valid, so areas[0] below never goes out of bounds for
		// a city with no districts.
		if (areas == null)
		{
			areas = new String[] { "" };
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, areas);
		adapter.setItemResource(R.layout.kankan_wheel_item);
		adapter.setItemTextResource(R.id.tv_str);
		mViewDistrict.setViewAdapter(adapter);
		mViewDistrict.setCurrentItem(0);
		mCurrentDistrictName = areas[0];
	}

	/**
	 * 根據當前的省，更新市WheelView的信息
	 */
	private void updateCities()
	{
		// Resolves the province, rebuilds the city wheel reset to 0, then calls updateAreas so the
		// district wheel follows the new first city.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null)
		{
			cities = new String[] { "" };
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities);
		adapter.setItemResource(R.layout.kankan_wheel_item);
		adapter.setItemTextResource(R.id.tv_str);
		mViewCity.setViewAdapter(adapter);
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	private void showSelectedResult()
	{
		Toast.makeText(this, "所在地区:" + mCurrentProviceName + "," + mCurrentCityName + "," + mCurrentDistrictName + "," + mCurrentZipCode,
				Toast.LENGTH_SHORT).show();
		
		
	}
	
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view identity: back, region, submit and background taps each take their
		// own branch.
		if (v == ib_back) {
			// 0 means go to MainActivity; 8 means reset the flag and just close; any other value
			// leaves the screen open.
			if (Constant.FROM_BUY_NOW_ACTIVITY ==0) {
				Intent intent = new Intent() ;
				intent.setClass(this, MainActivity.class) ;
				startActivity(intent) ;
				finish() ;
			} else if ( Constant.FROM_BUY_NOW_ACTIVITY == 8) {
				Constant.FROM_BUY_NOW_ACTIVITY = 0 ;
				finish() ;
			}	
		} else if (v == rl03 || v == et02) {
			// Opens the region popup docked to the bottom of the main layout.
			popupWindow.showAtLocation(main_layout, Gravity.BOTTOM, 0, 0);
		} else if (v == btn_sign) {
			// A checked skip box bypasses validation and the request, leaving exactly as the back
			// button does.
			if (cb.isChecked()) {
				if (Constant.FROM_BUY_NOW_ACTIVITY ==0) {
					Intent intent = new Intent() ;
					intent.setClass(this, MainActivity.class) ;
					startActivity(intent) ;
					finish() ;
				} else if ( Constant.FROM_BUY_NOW_ACTIVITY == 8) {
					Constant.FROM_BUY_NOW_ACTIVITY = 0 ;
					finish() ;
				}	
			} else {

				String shop_name =  et01.getText().toString() ;
				String name =  et04.getText().toString() ;
				String zone =  et02.getText().toString() ;
				String add =  et03.getText().toString() ;
				// Fields are checked in order shop name, contact name, region and address, and
				// only the first empty one is reported; the region also fails while it still reads
				// the placeholder "所在区域".
				if (shop_name == null || "".equals(shop_name)) {
					Toast.makeText(this, "店铺名称不能为空，请重新填写!", Toast.LENGTH_SHORT).show() ;
				} else if (name == null || "".equals(name)) {
					Toast.makeText(this, "联系人姓名不能为空，请重新填写!", Toast.LENGTH_SHORT).show() ;	
				} else if (zone == null || "".equals(zone) || zone.equals("所在区域")) {
					Toast.makeText(this, "所在区域不能为空，请重新填写!", Toast.LENGTH_SHORT).show() ;	
				} else if (add == null || "".equals(add)) {
					Toast.makeText(this, "店铺地址不能为空，请重新填写!", Toast.LENGTH_SHORT).show() ;
				} else if (ToolUtils.isNetworkConnected(this)) {
					progressDialog = ToolUtils.createLoadingDialog(this, "提交中...") ;
					progressDialog.show();
					time = System.currentTimeMillis()/1000 ;
					// The signed string concatenates the region and address into one address
					// value, matching the address entry put into the map below.
					String dataString = "action=updGuestInfo&&guest_id=" + guest_id + "shop_name=" + shop_name + "&real_name=" + name +"&address="+zone+add+"&timestamp=" + time ;
					
					Log.i("登记店铺信息------", dataString+"");
					String sign = Util.MD5(dataString) ;
					
					map.put("action", "updGuestInfo");
					map.put("guest_id", guest_id+"");
					map.put("shop_name", shop_name);
					map.put("real_name", name);
					map.put("sign", sign);
					map.put("timestamp", time+"");
					// token is always sent empty.
					map.put("token","");
					map.put("address", zone+add+"");
					
					// Code 1 tags the reply so MyHandler handles it in case 1; the dialog shown
					// above is dismissed there.
					Thread th=new Thread(new MyThread(Constant.URL+"?"+"action=updGuestInfo",map,1, myhandler));
					th.start();		
				} else {
					Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show() ;
				}
			}
		} else if (v == main_layout) {
			// Tapping empty space in the layout hides the soft keyboard.
			ToolUtils.hideInput(this, v) ;
		}
	}

	
	/**
	 * 改变图片尺寸
	 * @param bitmap
	 * @param w
	 * @param h
	 * @return
	 */
	public Bitmap resizeBitmap(Bitmap bitmap, int w, int h) {
		// Returns null when the source bitmap is null.
		Bitmap newbmp = null ;
		if (bitmap != null) {
			// 得到图片的宽，高
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int newWidth = w;
			int newHeight = h;
			// 计算缩放比例
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// 得到新的图片
			newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
		}
		return newbmp;
	}
	
	/**
	 * 自定义handler,用于接收从服务器返回的结果
	 *
	 */
	public class MyHandler extends Handler {
		/**
		 * Held weakly, so a queued reply does not keep a closed screen in memory.
		 */
		WeakReference<RegisterShopInfoActivity> mActivity;
		MyHandler(RegisterShopInfoActivity activity) {
			mActivity = new WeakReference<RegisterShopInfoActivity>(activity);
		}

		/**
		 * Runs on the UI thread; it always tries to dismiss the loading dialog before looking at
		 * the reply.
		 */
		public void handleMessage(Message msg) {
			final RegisterShopInfoActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null
						&& theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				case 0:
					// An empty reply shows nothing; if the request threw, obj stays null and
					// toString fails here, which lands in the catch below.
					if (!msg.obj.toString().equals("")) {
						String str = msg.obj.toString();
						// The worker's reply is a three-character HTTP status followed by the
						// body, e.g. "200{...}" gives headStr "200" and the JSON body.
						String headStr = str.substring(0, 3);
						str = str.substring(3);
						Log.i("get verifycode", str);
						if ("200".equals(headStr)) {
							Gson gson = new Gson();
							Resp rp = gson.fromJson(str, Resp.class) ;
							// The JSON body carries its own code; only "200" there counts as
							// success, anything else shows the server's msg.
							if ("200".equals(rp.getCode())) {
								
							} else {
								Toast.makeText(theActivity, rp.getMsg()+"", Toast.LENGTH_SHORT).show();
							}
							
						} else {
							Toast.makeText(RegisterShopInfoActivity.this, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
						}
					}
					break ;
				
					
				case 1:
					if (!msg.obj.toString().equals("")) {
						String str = msg.obj.toString();
						String headStr = str.substring(0, 3);
						str = str.substring(3);
						Log.i("register shop info", str);
						if ("200".equals(headStr)) {
							Gson gson = new Gson();
							Resp rp = gson.fromJson(str, Resp.class) ;
							if ("200".equals(rp.getCode())) {
								
										// On success it leaves by the same flag rules as the back
										// button.
										if (Constant.FROM_BUY_NOW_ACTIVITY ==0) {
											Intent intent = new Intent() ;
											intent.setClass(RegisterShopInfoActivity.this, MainActivity.class) ;
											startActivity(intent) ;
											finish() ;
										} else if ( Constant.FROM_BUY_NOW_ACTIVITY == 8) {
											Constant.FROM_BUY_NOW_ACTIVITY = 0 ;
											finish() ;
										}	
								
							} else {
								Toast.makeText(theActivity, rp.getMsg()+"", Toast.LENGTH_SHORT).show();
							}
							
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			} catch (Exception err) {
				// Any parse or access failure in the handler ends here and is shown as the generic
				// retry toast.
				Log.e("register shop info", "handle response failed", err);
				Toast.makeText(RegisterShopInfoActivity.this, "服务器打盹了，请稍后重试！",Toast.LENGTH_SHORT).show();

			}
		}
	}
	
	/**
	 * 请求线程
	 *
	 */
	class MyThread implements Runnable {
		private String url;
		private int code;
		private MyHandler handler;
		private Map<String, String> map = new HashMap<String, String>();

		public MyThread(String url, Map<String, String> map, int code, MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Message.obtain reuses a pooled message; what carries the caller's code so the
			// handler can pick the branch.
			Message msg = Message.obtain();
			msg.what = this.code;
			try {
				// Blocking network call, which is why it runs on this worker thread and not on the
				// UI thread.
				String resp = new HttpUtil().getContent(this.url, this.map);
				msg.obj = resp;
			} catch (Exception e) {
				Log.e("register shop info", "request failed", e);

			} finally {
				// Sending in finally means the handler always hears back, so the loading dialog is
				// dismissed even when the request fails.
				this.handler.sendMessage(msg);
			}

		}
	}
	

}
