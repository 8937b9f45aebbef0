/*
 * Lets the user add a new delivery address or edit or delete an existing one, chosen by
 * Constant.IN_ADD_ADDRESS and, for editing, prefilled from intent extras. inits wires the views
 * and sets control to 1 (add) or 2 (modify); Save and Delete validate or read the form, sign a
 * parameter string with MD5 and post the fields on a worker thread. MyThread returns the HTTP
 * reply through MyHandler, which reads control to decide how to parse it and whether to finish.
 * Region selection runs through a popup of three linked wheels whose current province, city and
 * district names, held in the base activity, are copied into the form on confirm.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.PlaceListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Address;
import com.dorlarix.wtd.entity.AddressIdResp;
import com.dorlarix.wtd.entity.Resp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.MultiWheelView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * 收货地址添加／修改
 */
@SuppressLint("HandlerLeak")
public class AddOrModifyAddress extends AddressBaseActivity implements View.OnClickListener, OnWheelChangedListener {
	private ImageButton ib_back;
	private Button bt_save;
	private EditText et01, et02, et04;
	private String address = "";
	private boolean isAdd = true;// 添加
	private boolean isBuying = true;
	private MyHandler myhandler = null;
	/**
	 * Request parameters shared by Save and Delete; every key is rewritten before each send.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private TextView top_title;
	private int control = 0;// 1添加 2 修改 3 删除
	private Address ad = null;// 地址
	private int is_default = 0;// 是否默认 1 yes 0 no
	private EditText tv_rank01;// 所在区域
	private RelativeLayout rl001, rl03;// 地域 所在区域
	private LinearLayout ll_place;
	private FrameLayout main_layout;
	private ListView list;
	private RelativeLayout rl02;
	private int rank = 1;// 一级地址
	private ArrayList<String> listStr01 = new ArrayList<String>();
	private ArrayList<String> listStr02 = new ArrayList<String>();
	private ArrayList<String> listStr03 = new ArrayList<String>();
	private PlaceListAdapter mAdapter = null;
	private Button mBtnConfirm;
	private String province = "";// 省/直辖市
	private String city = "";// 市/区（直辖市）
	private String district = "";// 县/区
	/**
	 * True once province, city and district are known, from the extras in edit mode or from a
	 * confirmed wheel choice; Save refuses to send while it is false.
	 */
	private boolean isFirst = false;
	private Button btn_cancel;
	private ImageView iv_check;
	private MultiWheelView mViewProvince;

	private MultiWheelView mViewCity;

	private MultiWheelView mViewDistrict;

	private String addr_id;
	/**
	 * Index read from the "pos" extra in edit mode.
	 */
	private int post;
	private Context context;
	private TextView tv_address;// 详细地址
	String addr_name;
	String country;
	String consignee;
	String addr;
	String zipcode;
	String mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_or_modify_address);
		// showPopupWindow later casts this context to Activity to read the display width.
		context =this;
		inits();
	}

	/**
	 * Fills the three level lists with one province, one city and fourteen district entries.
	 */
	public void initList() {
		listStr01.add("浙江");
		listStr02.add("杭州");
		listStr03.add("西湖区");
		listStr03.add("江干区");
		listStr03.add("拱墅区");
		listStr03.add("上城区");
		listStr03.add("下城区");
		listStr03.add("滨江区");
		listStr03.add("余杭区");
		listStr03.add("淳安县");
		listStr03.add("富阳市");
		listStr03.add("建德市");
		listStr03.add("临安市");
		listStr03.add("桐庐县");
		listStr03.add("萧山区");
		listStr03.add("其他");
	}

	/**
	 * Binds the views, then picks edit or add mode before attaching the click listeners, so the
	 * form text and control value are set before any click can arrive.
	 */
	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		ib_back = ((ImageButton) findViewById(R.id.ib_back));
		bt_save = ((Button) findViewById(R.id.btn_save));
		top_title = ((TextView) findViewById(R.id.top_title));
		et01 = ((EditText) findViewById(R.id.et01));
		et02 = ((EditText) findViewById(R.id.et02));
		et04 = ((EditText) findViewById(R.id.et04));
		tv_rank01 = ((EditText) findViewById(R.id.tv_rank01));
		rl001 = ((RelativeLayout) findViewById(R.id.rl001));
		ll_place = ((LinearLayout) findViewById(R.id.ll_place));
		// The inline picker panel starts hidden; its confirm and cancel buttons hide it again.
		ll_place.setVisibility(View.GONE);
		list = ((ListView) findViewById(R.id.list));
		rl02 = ((RelativeLayout) findViewById(R.id.rl02));
		rl03 = ((RelativeLayout) findViewById(R.id.rl03));
		main_layout = (FrameLayout) findViewById(R.id.main_layout);
		main_layout.setOnClickListener(this);
		tv_address = (TextView) findViewById(R.id.tv_address);
		iv_check = (ImageView) findViewById(R.id.iv_checked);
		// Edit mode: every field of the address comes from the launching intent's extras.
		if (Constant.IN_ADD_ADDRESS == 1) {
			Bundle bundle = this.getIntent().getExtras();
			post = bundle.getInt("pos");
			addr_id = bundle.getString("addr_id");
			bundle.getString("addr_name");
			consignee = bundle.getString("consignee");
			bundle.getString("country");
			province = bundle.getString("province");
			city = bundle.getString("city");
			district = bundle.getString("district");
			// A null district would print as the text null in the combined region label below, so
			// it is replaced by an empty string.
			if(district==null){
				district="";
			}
			Log.i("------------",""+district);
			addr = bundle.getString("addr");
			zipcode = bundle.getString("zipcode");
			mobile = bundle.getString("mobile");
			// The default flag arrives as a string and is parsed; 0 and 1 are the only values the
			// icon logic below reacts to.
			is_default = Integer.valueOf(bundle.getString("is_default"));
			top_title.setText("地址管理");
			control = 2;

			et01.setText(consignee +"");
			et02.setText(mobile +"");
			tv_rank01.setText(province + city + district);
			et04.setText(addr +"");
			if (is_default == 0) {// 不是默认地址
				iv_check.setBackgroundResource(R.drawable.bg_is_not_use);
			} else if (is_default == 1) {// 是默认地址
				iv_check.setBackgroundResource(R.drawable.bg_is_use);
			}
			// The region is already known from the extras, so Save's region check passes without
			// reopening the picker.
			isFirst = true;
		} else {
			top_title.setText("添加地址");
			if (is_default == 0) {// 不是默认地址
				iv_check.setBackgroundResource(R.drawable.bg_is_not_use);
			} else if (is_default == 1) {// 是默认地址
				iv_check.setBackgroundResource(R.drawable.bg_is_use);
			}
			// Add mode hides the delete row, since there is no stored address to remove yet.
			rl03.setVisibility(View.GONE);
			control = 1;
		}
		ib_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		rl001.setOnClickListener(this);
		rl02.setOnClickListener(this);
		rl03.setOnClickListener(this);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		mBtnConfirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	/**
	 * Dispatches by comparing the clicked view with each stored widget; only one branch runs per
	 * click.
	 */
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		} else if (v == bt_save) {
			if (control == 3) {// 删除未成功，保存仍为修改
				control = 2;
			}
			// Checks run in a fixed order, name, mobile present, mobile format, region chosen,
			// detailed address, and only the first failure is shown as a toast.
			if (et01.getText().toString() == null
					|| "".equals(et01.getText().toString())) {
				Toast.makeText(this, "收货人姓名不能为空，请填写!", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (et02.getText().toString() == null
						|| "".equals(et02.getText().toString())) {
					Toast.makeText(this, "收货人手机号码不能为空，请填写!",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!ToolUtils.isMobileNO(et02.getText().toString())) {
						Toast.makeText(this, "请确认手机号码为有效手机号码!",
								Toast.LENGTH_SHORT).show();
					} else {
						if (!isFirst) {
							Toast.makeText(this, "所在区域不能为空，请重新确认!",
									Toast.LENGTH_SHORT).show();
						} else {
							if (et04.getText().toString() == null
									|| "".equals(et04.getText().toString())) {
								Toast.makeText(this, "详细地址不能为空，请填写!",
										Toast.LENGTH_SHORT).show();
							} else {
								// The Address carries the edited name, mobile and detail text with
								// a fixed country and empty name and zipcode slots, plus the
								// current region fields and default flag.
								ad = new Address(addr_id, "", et01.getText()
										.toString(), "中国", province, city,
										district, et04.getText().toString(), "",
										et02.getText().toString(), is_default);
								if (ToolUtils.isNetworkConnected(this)) {// 网络ok
									// Seconds, not milliseconds: 1700000000500 ms becomes
									// 1700000000.
									long time = System.currentTimeMillis() / 1000;
									// The sign covers these key=value pairs joined in exactly this
									// order; changing any value in the map without changing it
									// here leaves the sign describing different data.
									String data = "action=addrManager&guest_id="
											+ ApplicationManager.getInstance()
													.getGuest_id()
											+ "&token="
											+ ApplicationManager.getInstance()
													.getToken()
											+ "&timestamp=" + time
											+ "&control=" + control
											+ "&addr_id=" + addr_id
											+ "&addr_name="
											+ ad.getAddr_name() + "&consignee="
											+ et01.getText().toString()
											+ "&country=" + ad.getCountry()
											+ "&province=" + province
											+ "&city=" + city + "&district="
											+ district + "&addr="
											+ et04.getText().toString()
											+ "&zipcode=" + "&mobile="
											+ ad.getMobile() + "&is_default="
											+ is_default;
									String sign = Util.MD5(data);
									// Same values as the signed string, sent as separate
									// parameters together with the sign.
									map.put("action", "addrManager");
									map.put("sign", sign);
									map.put("timestamp", time + "");
									map.put("token", ""
											+ ApplicationManager.getInstance()
													.getToken());
									map.put("guest_id", ApplicationManager
											.getInstance().getGuest_id() + "");
									map.put("control", control + "");
									map.put("addr_id", addr_id + "");
									map.put("addr_name", ad.getAddr_name() + "");
									map.put("consignee",
											ad.getConsignee() + "");
									map.put("country", ad.getCountry() + "");
									map.put("province", ad.getProvince() + "");
									map.put("city", ad.getCity() + "");
									map.put("district", district + "");
									Log.i("----", map.get("district")
											+ "----------");
									map.put("addr", ad.getAddr() + "");
									map.put("zipcode", ad.getZipcode() + "");
									map.put("mobile", ad.getMobile());
									map.put("is_default", is_default + "");
									// The map is a field reused for every request. Each put
									// overwrites the previous request's value for that key, and
									// the thread receives a copy, so a running request keeps its values.
									new Thread(new MyThread(Constant.URL
											+ "?action=addrManager", new HashMap<String, String>(map), 1,
											myhandler)).start();
								} else {
									// 无网络
									Toast.makeText(this,
											"亲，您的手机网络不太顺畅喔！",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				}
			}
		} else if (v == rl001) {
			// Opens the three-wheel region popup; its OK button fills the region fields.
			showPopupWindow();
		} else if (v == mBtnConfirm) {
			// Confirm on the inline panel copies the current wheel names into the form, the same
			// way the popup's OK does.
			ToolUtils.hideInput(this, v);
			ll_place.setVisibility(View.GONE);
			province = mCurrentProviceName;
			city = mCurrentCityName;
			district = mCurrentDistrictName;
			tv_rank01.setText(province + city + district);
			isFirst = true;
		} else if (v == btn_cancel) {
			ToolUtils.hideInput(this, v);
			ll_place.setVisibility(View.GONE);
		} else if (v == main_layout) {
			// Tapping the background only dismisses the soft keyboard.
			ToolUtils.hideInput(this, v);
		} else if (v == rl02) {// 设置默认地址
			// Toggles the default flag between 0 and 1 and swaps the check icon to match.
			if (is_default == 0) {//设置为默认地址
				iv_check.setBackgroundResource(R.drawable.bg_is_use);
				is_default = 1;
			} else if (is_default == 1) {//设置为非默认地址
				iv_check.setBackgroundResource(R.drawable.bg_is_not_use);
				is_default = 0;
			}
		} else if (v == rl03) {// 删除地址
			// control 3 makes the reply parse as a delete; a later Save sets 2 again.
			control = 3;
			// Delete sends the current form contents without running Save's validation checks.
			ad = new Address(addr_id, "", et01.getText().toString(), "中国",
					province, city, district, et04.getText().toString(), "", et02.getText()
							.toString(), is_default);
			if (ToolUtils.isNetworkConnected(this)) {// 网络ok
				long time = System.currentTimeMillis() / 1000;
				// Same field order as the Save string, so the sign is built the same way for both
				// operations.
				String data = "action=addrManager&guest_id="
						+ ApplicationManager.getInstance().getGuest_id()
						+ "&token" + "="
						+ ApplicationManager.getInstance().getToken()
						+ "&timestamp=" + time + "&control=" + control
						+ "&addr_id=" + addr_id + "&addr_name="
						+ ad.getAddr_name() + "&consignee="
						+ ad.getConsignee() + "&country=" + ad.getCountry()
						+ "&province=" + ad.getProvince() + "&city="
						+ ad.getCity() + "&district=" + ad.getDistrict()
						+ "&addr=" + ad.getAddr() + "&zipcode="
						+ ad.getZipcode() + "&mobile=" + ad.getMobile()
						+ "&is_default=" + is_default;
				String sign = Util.MD5(data);
				map.put("action", "addrManager");
				map.put("sign", sign);
				map.put("timestamp", time + "");
				map.put("token", ""
						+ ApplicationManager.getInstance().getToken());
				map.put("guest_id", ApplicationManager.getInstance()
						.getGuest_id()
						+ "");
				map.put("control", control + "");
				map.put("addr_id", addr_id);
				map.put("addr_name", ad.getAddr_name());
				map.put("consignee", ad.getConsignee());
				map.put("country", ad.getCountry());
				map.put("province", ad.getProvince());
				map.put("city", ad.getCity());
				map.put("district", ad.getDistrict());
				map.put("addr", ad.getAddr());
				map.put("zipcode", ad.getZipcode());
				map.put("mobile", ad.getMobile());
				map.put("is_default", is_default + "");
				new Thread(new MyThread(Constant.URL + "?action=addrManager",
						new HashMap<String, String>(map), 1, myhandler)).start();
			} else {
				// 无网络
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Runs on the main thread and turns a MyThread reply into a toast or finish, depending on
	 * control.
	 */
	public class MyHandler extends Handler {
		WeakReference<AddOrModifyAddress> mActivity;

		MyHandler(AddOrModifyAddress activity) {
			mActivity = new WeakReference<AddOrModifyAddress>(activity);
		}

		public void handleMessage(Message msg) {
			// The activity is held through a weak reference and used here as the toast context.
			AddOrModifyAddress theActivity = mActivity.get();
			try {
				switch (msg.what) {
				case 1:// 操作
					// An empty reply is ignored and the screen stays open.
					if (!(msg.obj.toString()).equals("")) {
						String body = msg.obj.toString();// 返回的值
						// The first three characters are a status code and the rest is JSON:
						// "200{...}" gives head "200" and body "{...}".
						String head = body.substring(0, 3);
						body = body.substring(3);// 头
						Log.i("add or modify address", body);
						if ("200".equals(head)) {// 成功
							Gson gson = new Gson();
							// Uses the value of control at reply time, not at send time, to pick
							// the response type.
							if (control == 1) {// 添加
								AddressIdResp resp = gson.fromJson(body,
										AddressIdResp.class);
								// After an add, the screen closes whether or not the server code
								// is 200; only a non-200 reply also shows its message.
								if ("200".equals(resp.getCode())) {
									finish();
								} else {
									Toast.makeText(theActivity,
											resp.getMsg() + "", Toast.LENGTH_SHORT)
											.show();
									finish();
								}
							} else if (control == 2) {// 修改
								// After a modify, the message is always shown and the screen
								// closes only on code 200.
								Resp re = gson.fromJson(body, Resp.class);
								Toast.makeText(theActivity,
										re.getMsg() + "", Toast.LENGTH_SHORT)
										.show();
								if ("200".equals(re.getCode())) {
									finish();
								}
							} else if (control == 3) {// 删除
								// A delete is handled like a modify: the message is shown and the
								// screen closes only on code 200.
								Resp rp = gson.fromJson(body, Resp.class);
								Toast.makeText(theActivity,
										rp.getMsg() + "", Toast.LENGTH_SHORT)
										.show();
								if ("200".equals(rp.getCode())) {
									finish();
								}

							}
						}
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Performs one HttpUtil request off the main thread and posts the result to the handler under
	 * the given message code.
	 */
	class MyThread implements Runnable {
		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private int code = -1;
		private MyHandler handler;

		public MyThread(String urlStr, Map<String, String> vaule, int cd,
				MyHandler hand) {
			url = urlStr;
			map = vaule;
			code = cd;
			handler = hand;
		}

		public void run() {
			String result;
			// The message code is set before the request, so a reply is posted even when the
			// request throws.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil con = new HttpUtil();
				result = con.getContent(url, map);
				msg.obj = result;
				result = null;
			} catch (Exception e) {

			} finally {
				// Sent in finally, so the handler always receives a message; after an exception
				// its obj is still unset.
				handler.sendMessage(msg);
			}
		}
	}


	/**
	 * Registers this activity as the change listener on all three wheels, so onChanged sees every
	 * scroll.
	 */
	private void setUpListener() {
		// 添加change事件
		mViewProvince.addChangingListener(this);
		// 添加change事件
		mViewCity.addChangingListener(this);
		// 添加change事件
		mViewDistrict.addChangingListener(this);
	}

	/**
	 * initProvinceDatas fills the base-class province array before it becomes the first wheel's
	 * adapter; updateCities then cascades to updateAreas, and updateAreas runs once more here.
	 */
	private void setUpData() {
		initProvinceDatas();
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				mProvinceDatas);
		adapter.setItemResource(R.layout.kankan_wheel_item);
		adapter.setItemTextResource(R.id.tv_str);
		mViewProvince.setViewAdapter(adapter);
		// 初始化当前的市、区
		updateCities();
		updateAreas();
	}

	/**
	 * Keeps the wheels linked: a province change rebuilds cities and districts, a city change
	 * rebuilds districts, and a district change only updates the current district and zip code.
	 */
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// 省份滚轮
		if (wheel == mViewProvince) {
			// 更新市
			updateCities();
		}
		// 市滚轮
		else if (wheel == mViewCity) {
			// 更新地区
			updateAreas();
		}
		else if (wheel == mViewDistrict) {
			// newValue indexes the current city's district array; for example, position 2 selects
			// the third district of mCurrentCityName.
			mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];
			mCurrentZipCode = mZipcodeDatasMap.get(mCurrentDistrictName);
		}
	}

	/**
	 * Takes the city at the city wheel's position, loads that city's districts and resets the
	 * district wheel to its first entry.
	 */
	private void updateAreas() {
		int pCurrent = mViewCity.getCurrentItem();
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		// A province without a city array yields an empty city name, which then finds no
		// districts.
		mCurrentCityName = cities == null ? "" : cities[pCurrent];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		if (areas == null) {
			// A one-item empty array keeps the wheel non-empty and makes areas[0] valid below.
			areas = new String[] { "" };
		}
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				areas);
		adapter.setItemResource(R.layout.kankan_wheel_item);
		adapter.setItemTextResource(R.id.tv_str);
		mViewDistrict.setViewAdapter(adapter);
		mViewDistrict.setCurrentItem(0);
		mCurrentDistrictName = areas[0];
	}

	/**
	 * 根据当前的省,更新市WheelView的信息
	 */
	private void updateCities() {
		// The province name comes from the province wheel's index into mProvinceDatas.
		int pCurrent = mViewProvince.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		// The city wheel is reset to index 0, and updateAreas follows so the district wheel
		// matches the new first city.
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				cities);
		adapter.setItemResource(R.layout.kankan_wheel_item);
		adapter.setItemTextResource(R.id.tv_str);
		mViewCity.setViewAdapter(adapter);
		mViewCity.setCurrentItem(0);
		updateAreas();
	}

	/**
	 * Builds the region popup: a drawn background, three wheels wired to this activity, and Cancel
	 * and OK buttons; OK writes the chosen names back to the form.
	 */
	private void showPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.area_select_popup_window, null);
		// The last argument makes the popup focusable.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
		
		View view = contentView.findViewById(R.id.bg_view);
		
		final int viewWidth = ((Activity)context).getWindowManager()
				.getDefaultDisplay().getWidth();

		BitmapDrawable selectBgDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.bg_location_select);
		// The selection band spans the full screen width and is 50 dp tall.
		final Bitmap selectBg = resizeBitmap(selectBgDrawable.getBitmap(), viewWidth , ToolUtils.Dp2Px(context, 50));
		BitmapDrawable lineDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.vertical_line);
		// A divider 1 dp wide and 180 dp tall, drawn twice to separate the three wheels.
		final Bitmap line = resizeBitmap(lineDrawable.getBitmap(), ToolUtils.Dp2Px(context, 1), ToolUtils.Dp2Px(context, 180));
		Drawable background = new Drawable() {
			
			@Override
			public void setColorFilter(ColorFilter cf) {
			}
			
			@Override
			public void setAlpha(int alpha) {
			}
			
			// 0 is PixelFormat.UNKNOWN.
			@Override
			public int getOpacity() {
				return 0;
			}
			
			@Override
			public void draw(Canvas canvas) {
				canvas.drawColor(Color.parseColor("#f0f0f0"));
				canvas.drawBitmap(selectBg, 0 , ToolUtils.Dp2Px(context, 65), null);
				// Dividers fall at one third and two thirds of the width: on a 1080-pixel screen,
				// x = 360 and x = 720.
				canvas.drawBitmap(line, viewWidth/3 , 0, null);
				canvas.drawBitmap(line, viewWidth*2/3 , 0, null);
			}
		};
		view.setBackgroundDrawable(background);
		mViewProvince = (MultiWheelView)contentView.findViewById(R.id.id_province);
		mViewCity = (MultiWheelView)contentView.findViewById(R.id.id_city);
		mViewDistrict = (MultiWheelView)contentView.findViewById(R.id.id_district);
		// Each wheel shows three rows, so the middle row sits under the selection band.
		mViewProvince.setVisibleItems(3);
		mViewCity.setVisibleItems(3);
		mViewDistrict.setVisibleItems(3);
		
		// Listeners are attached before setUpData fills the wheels.
		setUpListener();
		setUpData();
		
		contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		// OK commits the wheels' current names to the form, marks the region as chosen and closes
		// the popup.
		contentView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				province = mCurrentProviceName;
				city = mCurrentCityName;
				district = mCurrentDistrictName;
				tv_rank01.setText(province + city + district);
				isFirst = true;
				popupWindow.dismiss();
			}
		});
		// 设置popupWindow可触摸
		popupWindow.setTouchable(true);
		// Returning false leaves every touch to the popup's normal handling.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_empty_big));
		// Shown anchored to the bottom of the window that holds main_layout.
		popupWindow.showAtLocation((View) findViewById(R.id.main_layout), Gravity.BOTTOM , 0, 0);
	}
	
	/**
	 * Scales a bitmap to exactly w by h pixels, stretching each axis separately; a null bitmap
	 * gives null.
	 */
	public Bitmap resizeBitmap(Bitmap bitmap , int w , int h){
		// 计算缩放比例 
		Bitmap result = null;
		if(bitmap != null){
			int width = bitmap.getWidth(); 
			int height = bitmap.getHeight(); 
			int newWidth = w; 
			int newHeight = h; 
			
			// Independent factors: a 720x100 source resized to 1080x150 scales by 1.5 on both
			// axes, while 1080x50 would give 1.5 and 0.5.
			float scaleWidth = ((float) newWidth) / width; 
			float scaleHeight = ((float) newHeight) / height; 
			
			// 取得想要缩放的matrix参数 
			Matrix matrix = new Matrix(); 
			matrix.postScale(scaleWidth, scaleHeight); 
			
			// 得到新的图片 
			result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return result; 
	}

}
