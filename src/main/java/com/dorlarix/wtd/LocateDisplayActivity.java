/*
 * Lets the user pick a shop grouped by region. On start, a worker thread requests the region and
 * shop list from the server. MyHandler parses the reply on the main thread, builds the region
 * popup and starts location updates. Each location fix is reverse-geocoded to a city name. The
 * first fix after loading, or after a manual relocate, selects the region whose name the city
 * contains and fills the shop list. A region picked from the popup grid arrives in handleMessage
 * through the Callback handler. Tapping a shop returns its region, id and name to the caller with
 * result code 186 and closes the activity.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.LocationGridAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.ProductBean;
import com.dorlarix.wtd.entity.Region;
import com.dorlarix.wtd.entity.RegionData;
import com.dorlarix.wtd.entity.RegionResp;
import com.dorlarix.wtd.entity.RegionShop;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 位置查看界面
 */
@SuppressLint("SimpleDateFormat") 
public class LocateDisplayActivity extends Activity implements  View.OnClickListener, Handler.Callback{
    
	private TextView top_title,tv_locate;
	/**
	 * Last city name produced by updateView; being static, it outlives this activity and can be
	 * read without an instance.
	 */
	public static String cityName;
	private ListView list_main;
	private ImageView layout_empty;
	private LocationManager lm;// 定位服务
    private Location location;// 位置
    /**
     * Time of the last fix, set only in onLocationChanged.
     */
    private long times;
    private ImageButton ib_back;
    private String addressStr;
    /**
     * Last fix coordinates, set only in onLocationChanged; updateView works from its own locals
     * instead.
     */
    private double latitude;
    private double longitude ;
    private long time;
    /**
     * Main-thread Handler whose Callback is this activity; it is handed to LocationGridAdapter,
     * and region selections are handled in handleMessage.
     */
    private Handler handler = null;//Handler对象
    private List<ProductBean> list = null;//商品信息
    private LocationGridAdapter adapter = null;
    /**
     * Receives the server reply (what 1) and relocate requests (what 8); both are processed on the
     * UI thread.
     */
    private MyHandler myhandler = null;
    /**
     * Stays null until the region list has been parsed, so tapping the title before then does
     * nothing.
     */
    private PopupWindow popupwindow;
    /**
     * Request parameters for the region list call, passed to MyThread.
     */
    private HashMap<String, String> map = new HashMap<String, String>();
    private  int from = 0;
    private Dialog progressDialog = null;
    
    /**
     * Regions from the server; the selIndex read in handleMessage and the matched index in
     * updateView are positions in this list.
     */
    private ArrayList<Region> allList = new ArrayList<Region>();
    /**
     * Shops of the region currently shown; the item click listeners read it by position, so it
     * must be the same list the adapter was built from.
     */
    private ArrayList<RegionShop> shopList = new ArrayList<RegionShop>();
    /**
     * Lets updateView auto-select a region only once per load or relocate; it is cleared after the
     * first geocoded fix and set again by message 8.
     */
    private boolean isFirst = true;
    /**
     * Non-null only after initLocation has run, which happens only after a successful region list
     * reply.
     */
    private LocationListener locationListener;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_display);
        inits();
    }

    @Override
    protected void onDestroy() {
        // Updates were registered only if the region list loaded, so unregistering is skipped
        // otherwise.
        if (locationListener != null) {
            lm.removeUpdates(locationListener);
        }
        super.onDestroy();
    }
    
    /** 执行初始化 */
    public void inits(){
    	// Both handlers are created on the main thread, so their messages run on the UI thread,
    	// where views may be touched.
    	handler = new Handler(this);
        myhandler = new MyHandler(this);
    	ib_back = (ImageButton) findViewById(R.id.ib_back);//返回键
    	top_title = (TextView) findViewById(R.id.top_title);
    	tv_locate = (TextView) findViewById(R.id.tv_locate);//定位
    	layout_empty = (ImageView) findViewById(R.id.layout_empty);
        layout_empty.setVisibility(View.GONE);
        
        list_main = (ListView) findViewById(R.id.list_main);
        list_main.setVisibility(View.VISIBLE);
        
        tv_locate.setText("");
        tv_locate.setText("正在定位中...");
        ib_back.setOnClickListener(this);
    	top_title.setOnClickListener(this);
    	tv_locate.setOnClickListener(this);

    	lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
        lm.getBestProvider(criteria, true);
        
        
        // With no network no request is sent, so the popup, location updates and shop list are
        // never set up in this session.
        if(!ToolUtils.isNetworkConnected(this)){
        	Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		}else {
			/** 获取全部配卡列表 */
			long time = System.currentTimeMillis();
			// The sign is the MD5 of this exact string, and the same timestamp goes in the
			// "timestamp" parameter. For example, time 123456 signs
			// "action=regionShopList&timestamp=123456".
			String key2 = "action=regionShopList&timestamp=" + time;
			Log.i("宅配卡列表获取", "" + key2);
			String MD5key2 = Util.MD5(key2);
			map.put("action", "regionShopList");
			map.put("sign", MD5key2);
			map.put("timestamp", time + "");
			// MyHandler dismisses this dialog on whatever message arrives first; MyThread posts
			// even when the request fails, so the dialog does not stay up.
			progressDialog = ToolUtils.createLoadingDialog(this,"加载中...");
	    	progressDialog.show();
	    	Log.i("------------URL", Constant.URL);
	    	Thread thread = new Thread(new MyThread(Constant.URL + "?action=regionShopList", map, 1, myhandler));
			thread.start();
		} 
    }
   
	@Override
	public void onClick(View v) {
		if( v == ib_back ){
			finish();
		} else if( v == top_title ){
			// Toggles the region popup; while it is still null, the tap is ignored.
			if (popupwindow != null && popupwindow.isShowing()) {
    			popupwindow.dismiss();
            } else if (popupwindow != null) {
            	popupwindow.showAsDropDown(v, 0, 12);
            }
		} else if( v == tv_locate ){
			tv_locate.setText("");
	        tv_locate.setText("正在定位中...");
	        // After a 1.5 second pause the relocate work is posted as message 8, which MyHandler
	        // runs on the main thread; an interruption is silently ignored.
	        new Thread(new Runnable() {

	            @Override
	            public void run() {
	                try {
	                    
	                    Thread.sleep(1500);
	                    myhandler.sendEmptyMessage(8);

	                } catch (Exception e) {
	                }
	            }
	        }).start();
		}
	}
	
	/**
     * 初始化定位 
     */
    public void initLocation() {
        locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                // The last known location may be null, in which case updateView shows the failure
                // text.
                updateView(lm.getLastKnownLocation(provider));
            }

            @Override
            public void onProviderDisabled(String provider) {
                updateView(null);
            }

            @Override
            public void onLocationChanged(Location location) {
                // The fields are updated only for a real fix, but updateView is called either way
                // and handles null itself.
                if(location != null){
                    Log.i("Map", "Location changed : Lat: "
                            + location.getLatitude() + " Lng: "
                            + location.getLongitude() + "times:"+getTime(location.getTime()));
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    times = location.getTime();
                }
                updateView(location);
            }
        };
        // The network provider is preferred over GPS. Minimum time 0 and distance 0 mean every fix
        // reaches updateView and triggers a geocoder lookup.
        if (lm.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, locationListener);
        } else if(lm.getProvider(LocationManager.GPS_PROVIDER) != null){
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, locationListener);
        }else {
            Toast.makeText(this, "无法定位", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 实时更新文本内容
     */
    public void updateView(Location location) {
    	// If the geocoder throws, mcityName stays empty and the label shows empty brackets.
    	String mcityName = "";
        String currentPosition;
        if (location != null) {
            double x = location.getLatitude();
            double y = location.getLongitude();
            currentPosition = "Latitude：" + x + "\n" + "Longitude：" + y;
            // 根据经纬度匹配位置信息
            double latitude = location.getLatitude(); // 纬度
            double longitude = location.getLongitude(); // 经度
            // The lookup runs synchronously on the calling thread, which is the UI thread for the
            // listener and message 8.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                /**
                 * 参数：纬度，经度，最多返回的结果数
                 */
                List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                StringBuilder sb = new StringBuilder();
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // Only the first line of the first address is kept; addressStr is used only in
                    // the log below.
                    sb.append(address.getAddressLine(0));
                    addressStr = "" + sb;
                }
                String cityName="";
                if (addresses != null && addresses.size() > 0) {
                    for (int i = 0; i < addresses.size(); i++) {
                        Address add =addresses.get(i);
                        // At most one address is requested. A null locality is skipped.
                        if (add.getLocality() != null) {
                            cityName += add.getLocality();
                        }
                    }
                }
                if (cityName.length()!=0) {
                    cityName.substring(0, cityName.length()-1);
				}
               
                mcityName = cityName;
                LocateDisplayActivity.cityName = cityName;
                if( isFirst ){
                	// A region matches when its name occurs inside the city name: region "Alpha"
                	// matches city "Alpha City". The loop does not stop at a match, so if several
                	// regions match, the last one decides the title and list.
                	for( int i = 0 ; i < allList.size() ; i++ ){
                		if( cityName != null && cityName.contains(allList.get(i).getRegion_name() + "")){
                			shopList = allList.get(i).getShop_list();
                			top_title.setText(allList.get(i).getRegion_name());
                			if(shopList.size() == 0)
                			{
                				layout_empty.setVisibility(View.VISIBLE);
                				list_main.setVisibility(View.GONE);
                			} else
                			{
	        					layout_empty.setVisibility(View.GONE);
	        					list_main.setVisibility(View.VISIBLE);
	            				// The index is copied into a final local so the click listener can
	            				// capture it.
	            				final int index = i;
	            		        PlaceListAdapter mAdapter = new PlaceListAdapter(this, shopList);
	            		        list_main.setAdapter(mAdapter);
	            		        
	            		        list_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            					@Override
	            					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	            						Intent i = new Intent();
	            						Bundle b = new Bundle();
	            						b.putString("location", (allList.get(index).getRegion_name()) + "");
	            						b.putString("shop_id", (shopList.get(pos).getShop_id()) + "");
	            						b.putString("shop_name", (shopList.get(pos).getShop_name()) + "");
	            						i.putExtras(b);
	            						// Result code 186 carries location, shop_id and shop_name
	            						// back to the starting activity.
	            						setResult(186, i);
	            						finish();
	            					}
	            				});
                			}
                		}
                	}
                	// This is cleared even when no region matched, so later fixes from the running
                	// updates never change the selection; only a relocate tap turns it back on.
                	isFirst = false;
                }
                Log.i("---------地址---城市", new StringBuilder().append(cityName).append("-----").toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            tv_locate.setText("");
            // Reached on success and after an IOException alike, so the label always leaves the
            // "locating" state once a fix arrives.
            tv_locate.setText("当前定位城市[" + mcityName + "]");
        } else {
            currentPosition = "no coordinate!\n";
            tv_locate.setText("");
            tv_locate.setText("定位失败，请重新定位!");
        }
        Log.i("-----地点信息", "your coordinate：\n" + currentPosition + "\n" + addressStr);
    }
    
    /**
     * Formats a millisecond timestamp as "yyyy-MM-dd HH:mm:ss" and keeps characters 11 to 15, the
     * hour and minute. For example, "... 14:05:33" gives "14:05". It returns null if formatting
     * throws.
     */
    public String getTime(long time){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//可以方便地修改日期格式
        Date currentdate = new Date();
        String time1 = null;
        try {
            long minutes = (currentdate.getTime() / 1000 - time) / 60;//除以60得到分
            Timestamp ts = new Timestamp(System.currentTimeMillis());
            time1 = sdf.format(new Timestamp(time)).substring(11, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time1;
    }
    
    /**
     * Builds the full-screen region picker over the given list; the grid adapter receives the
     * Callback handler so a choice ends up in handleMessage.
     */
    public void initmPopupWindowView(ArrayList<Region> region) {

        View customView = getLayoutInflater().inflate(R.layout.location_popview_item, null, false);
        // The popup is focusable, so it takes key and touch input while shown.
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupwindow.setOutsideTouchable(true);
        // A background drawable is what lets a PopupWindow close on outside touches and the back
        // key on older platforms.
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches that reach the root view dismiss the popup; returning false leaves the
                // event unconsumed.
                if (popupwindow != null && popupwindow.isShowing()) {
                    popupwindow.dismiss();
                }
                return false;
            }
        });
        
        GridView grid = (GridView) customView.findViewById(R.id.listView_select);
        adapter = new LocationGridAdapter(this, handler, region);
        grid.setAdapter(adapter);
    }

	@Override
	public boolean handleMessage(Message message) {
		Bundle data = message.getData();
		switch (message.what) {
			case 1:
				final int selIndex = data.getInt("selIndex");
				
				top_title.setText(allList.get(selIndex).getRegion_name());
				// The popup must be closed here because a choice in the grid does not close it by
				// itself.
				popupwindow.dismiss();
				shopList = new ArrayList<RegionShop>();
				shopList = allList.get(selIndex).getShop_list();
				// An empty region shows the empty image instead of the list.
				layout_empty.setVisibility(shopList.size() == 0 ? View.VISIBLE : View.GONE);
				list_main.setVisibility(shopList.size() == 0 ? View.GONE : View.VISIBLE);
                PlaceListAdapter mAdapter = new PlaceListAdapter(this, shopList);
                list_main.setAdapter(mAdapter);
                // Same result as the auto-selected case, but keyed on the chosen selIndex.
                list_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						Intent i = new Intent();
						Bundle b = new Bundle();
						b.putString("location", (allList.get(selIndex).getRegion_name()) + "");
						b.putString("shop_id", (shopList.get(pos).getShop_id()) + "");
						b.putString("shop_name", (shopList.get(pos).getShop_name()) + "");
						i.putExtras(b);
						setResult(186, i);
						finish();
					}
				});
				break;
		default:
			break;
		}
		return false;
	}
    
    /**  服务器请求线程  */
    class MyThread implements Runnable {

        private String url;
        private Map<String, String> map = new HashMap<String, String>();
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
            // The message's what carries the request code, so the handler knows which reply it is.
            Message msg = Message.obtain();
            msg.what = code;
            try {
            	HttpUtil httpUtil = new HttpUtil();
            	String result = httpUtil.getContent(url, map);
                msg.obj = result;
            } catch (Exception e) {

            } finally {
                // Posting in finally means a failed request still arrives, with a null obj, so the
                // handler can dismiss the dialog and report the error.
                handler.sendMessage(msg);
            }
        }
    }
    
    /**  消息处理器  */
    public class MyHandler extends Handler {

        /**
         * The activity is held weakly so a pending reply does not keep it alive after it is gone.
         */
        WeakReference<LocateDisplayActivity> mActivity;

        MyHandler(LocateDisplayActivity activity) {
            mActivity = new WeakReference<LocateDisplayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	// get() returns null once the activity is gone. The dereference below then throws into
        	// the catch and the message is dropped.
        	LocateDisplayActivity theActivity = mActivity.get();
            try {
            	
            	// Every message, message 8 included, dismisses the loading dialog if it is
            	// showing.
            	if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing()) {
                    theActivity.progressDialog.dismiss();
                }
            	
                switch (msg.what) {
                    
                    case 1: {//查询配卡信息得到返回结果
                        // A null obj from a failed request throws here and lands in the catch.
                        if (!msg.obj.toString().equals("")) {
                            String ret = msg.obj.toString();
                            // The reply is a 3-character status followed by the JSON body.
                            // "200{...}" splits into "200" and "{...}". A reply shorter than 3
                            // characters throws and is reported by the catch.
                            String status = ret.substring(0, 3);
                            String result = ret.substring(3);
                            Log.i("region shop ", result);
                            // Two checks apply: the transport status prefix, then the code field
                            // inside the JSON body.
                            if ("200".equals(status)) {
                                Gson gson = new Gson();
                                RegionResp rp = gson.fromJson(result, RegionResp.class);
                                if ("200".equals(rp.getCode())) {
                                    RegionData data = rp.getData();
                                    // Regions are stored before location starts, so the first
                                    // geocoded fix has a list to match against.
                                    allList = data.getRegion_list();
                                    initmPopupWindowView(allList);
                                    initLocation();
                                } else {
                                    // The server's own message is shown; appending "" makes a null
                                    // msg display as "null" rather than throwing.
                                    Toast.makeText(theActivity, rp.getMsg() + "", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                        break;
                    case 8: {//定位
                        // This chain only decides whether to warn that no provider exists.
                        if (lm.getProvider(LocationManager.GPS_PROVIDER) != null) {
                            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        } else if(lm.getProvider(LocationManager.NETWORK_PROVIDER) != null){
                            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }else {
                            Toast.makeText(LocateDisplayActivity.this, "无法定位", Toast.LENGTH_SHORT).show();
                        }
                        // The location actually used prefers the GPS last-known fix and falls back
                        // to the network one. isFirst is reset so updateView reselects the region
                        // from the resulting city.
                        location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location == null) {
                            location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        isFirst = true;
                        updateView(location);
                    }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // The toast text depends on the failed step: message 8 shows the location failure,
                // anything else shows the server-busy text.
                if (theActivity != null) {
                    Toast.makeText(theActivity, msg.what == 8 ? "定位失败，请重新定位!" : "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
    
    /**
     * Lists shop names for one region; it keeps the list reference it is given rather than copying
     * it.
     */
    class PlaceListAdapter extends BaseAdapter{
    	private Context context;
    	private ArrayList<RegionShop> goodsList;
    	private LayoutInflater mInflater;

		public PlaceListAdapter(Context context, ArrayList<RegionShop> goodsList) {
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A recycled row reuses its tagged ViewHolder; a new row is inflated and tagged once,
			// which avoids repeated findViewById calls.
			ViewHolder holder = null;
			if (convertView != null) 
				holder = (ViewHolder) convertView.getTag();
			else 
			{
				convertView = mInflater.inflate(R.layout.region_shop_list_item, parent, false);
				holder = new ViewHolder();
				holder.tv01 = (TextView) convertView.findViewById(R.id.tv01);
				convertView.setTag(holder);
			}
			
			holder.tv01.setText(goodsList.get(position).getShop_name() + "");
			// The color is set on every bind, so a recycled row never keeps another color.
			holder.tv01.setTextColor(Color.BLACK);
			
			return convertView;
		}
		
		/**
		 * Caches the row's TextView; it is stored as the row view's tag.
		 */
		public class ViewHolder {
			TextView tv01;
		}
    }
    
}
