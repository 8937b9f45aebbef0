/*
 * Holds the app's process-wide state: the signed-in user's profile fields, cached lists of rooms,
 * plans, goods, orders, friends and messages, the activities opened so far, and one shared Apache
 * HttpClient. Android creates it before any activity, and onCreate publishes it through the static
 * instance so other code can reach it with getInstance without needing a Context. onCreate also
 * opens the "wtd_userinfo" preferences and loads the server endpoints from them into Constant.
 * Apart from those endpoints, nothing here is saved, so in a new process every field starts at its
 * default.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.WindowManager;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.common.ImageCacheUtil;
import com.dorlarix.wtd.entity.OrderGoods;
import com.dorlarix.wtd.entity.WdzPlan;
import com.dorlarix.wtd.entity.WdzRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ApplicationManager extends Application {
	/**
	 * Filled by addActivity and walked by exit, which finishes each entry; setmList swaps in a
	 * whole new list.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	private String id;
	private String token;
	private String shop_id;
	private String guest_id;
	private String mobile;
	private String real_name;//真实姓名
	private String nickname;//昵称
	private String img;//头像
	private String email;//邮箱
	private int integral;//积分
	private int level;//当前等级
	private String token_time;//当前token有效期
	private String secret;//当前令牌密匙
	private String remark;//当前绑定农场
	private String manager;//田间管家电话
	private String farm_no;//当前绑定农场机器码
	private String notice;//农场公告
	private int in_goodsbag_tag;
	private String service_mobile;//客服电话
	/**
	 * Starts as an empty string, not null, as do rela_shop_id and weather_img; the other String
	 * fields stay null until set.
	 */
	private String order_id = "";//当前已存订单id
	private int is_vote;//是否已投票
	private String rela_shop_id = "";//关联用户店铺
	private String weather_img = "";//当前天气图片
	
	private int isExp;
	public int getIsExp() {
		return isExp;
	}

	public void setIsExp(int isExp) {
		this.isExp = isExp;
	}

	public String getWeather_img() {
		return weather_img;
	}

	public void setWeather_img(String weather_img) {
		this.weather_img = weather_img;
	}

	public String getRela_shop_id() {
		return rela_shop_id;
	}

	public void setRela_shop_id(String rela_shop_id) {
		this.rela_shop_id = rela_shop_id;
	}

	public int getIs_vote() {
		return is_vote;
	}

	public void setIs_vote(int is_vote) {
		this.is_vote = is_vote;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	private int greenhouse_in_tag;//温室设备是否录入
	public String getService_mobile() {
		return service_mobile;
	}

	public void setService_mobile(String service_mobile) {
		this.service_mobile = service_mobile;
	}

	private String listno;//领地编号
	private int corns;//阳光值
	private float price;//价格
	private String expire_date;//过期时间
	
	/**
	 * A single LayoutParams object for the whole app; getMywmParams hands out this same instance,
	 * so a change made by one caller is seen by every other.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();  //全局WindowManager的layout
	
	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	/**
	 * Null until onCreate assigns the "wtd_userinfo" preferences, so getSp returns null if called
	 * before that.
	 */
	private SharedPreferences sp =null;
	private ArrayList<OrderGoods> order_goodsList = new ArrayList<OrderGoods>();//农场比较费用商品
	
	private ArrayList<OrderGoods> mGoodsList = new ArrayList<OrderGoods>();//大棚比较费用商品
	
	private ArrayList<HashMap<String, Object>> orderArray = new ArrayList<HashMap<String,Object>>();//订单钱包
	
	private ArrayList<WdzRoom> roomList = new ArrayList<WdzRoom>();//订单详情大棚
	
	private ArrayList<WdzRoom> outroomList = new ArrayList<WdzRoom>();//大棚可租
	
	private ArrayList<HashMap<String, Object>> landList = new ArrayList<HashMap<String,Object>>();
	
	private ArrayList<WdzRoom> roomsList = new ArrayList<WdzRoom>();
	
	private ArrayList<WdzPlan> planList = new ArrayList<WdzPlan>();
	
	private ArrayList<WdzRoom> multirooms = new ArrayList<WdzRoom>();
	
	/**
	 * friends, messages and newMsgs are public, so code can read or replace them directly,
	 * bypassing the logging in their getters and setters.
	 */
	public ArrayList<HashMap<String, Object>> friends = new ArrayList<HashMap<String,Object>>();//好友
	
	public ArrayList<HashMap<String, Object>> messages = new ArrayList<HashMap<String,Object>>();//接收到的消息
	
	public ArrayList<HashMap<String, Object>> newMsgs = new ArrayList<HashMap<String,Object>>();//最新消息
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getGuest_id() {
		return guest_id;
	}

	public void setGuest_id(String guest_id) {
		this.guest_id = guest_id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
    /**
     * Static, so it belongs to the process rather than to this object and starts false in every
     * new process.
     */
    private static boolean isLogin = false;
    
    public static boolean isLogin(){
    	return isLogin;
    }
    
    public static void setLogin(boolean isLogin){
    	ApplicationManager.isLogin = isLogin;
    }
	public List<Activity> getmList() {
		return mList;
	}



	public void setmList(List<Activity> mList) {
		this.mList = mList;
	}
	
	

	public ArrayList<OrderGoods> getmGoodsList() {
		return mGoodsList;
	}

	public void setmGoodsList(ArrayList<OrderGoods> mGoodsList) {
		this.mGoodsList = mGoodsList;
	}
	
	public ArrayList<OrderGoods> getOrder_goodsList() {
		return order_goodsList;
	}

	public void setOrder_goodsList(ArrayList<OrderGoods> order_goodsList) {
		this.order_goodsList = order_goodsList;
	}

	/**
	 * Replaces what getInstance returns; onCreate sets it to this object on startup regardless.
	 */
	public static void setInstance(ApplicationManager instance) {
		ApplicationManager.instance = instance;
	}

	// 单例模式中获取唯一的实例
	public static ApplicationManager getInstance() {
		// Null until onCreate has run.
		return instance;
	}
	
	/**
	 * Replaced by onLowMemory, so code should call getHttpClient each time rather than keep an
	 * older reference whose connection manager has been shut down.
	 */
	private HttpClient httpClient;
	
	private static ApplicationManager instance;
	
	public SharedPreferences getSp() {
		return sp;
	}

	public void setSp(SharedPreferences sp) {
		this.sp = sp;
	}
	
	/**
	 * Appends without checking for duplicates, so an activity added twice gets finish called twice
	 * by exit.
	 */
	public void addActivity(Activity activity) {
		mList.add(activity);
	}

	public void exit() {
		try {
			// The try wraps the whole loop, so an exception from one finish skips the remaining
			// activities; the finally block ends the process either way.
			for (Activity activity : mList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Ends the process, so no state held in this class survives past this call.
			System.exit(0);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before ImageCacheUtil.init, which is passed this field; assigning it afterwards
		// would pass null.
		instance = this;
		httpClient = createHttpClient();
		ImageCacheUtil.init(instance);
		// Opened before the endpoint lines below, which read from it: a stored "url" overrides the
		// built-in default, while a missing "uri" leaves whatever Constant.URI already holds.
		sp = getSharedPreferences("wtd_userinfo", MODE_PRIVATE);
		//网络服务接口
		Constant.URL = sp.getString("url", "http://203.0.113.10:8551/farmplan/api/mobile.do");
		//地址服务接口
		Constant.URI = sp.getString("uri", Constant.URI);
	}

	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Shuts down the old connection manager, releasing its pooled connections, before a fresh
		// client is built in its place.
		shutdownHttpClient();
		httpClient = createHttpClient();
		// Only asks the runtime for a collection; it does not force one.
		System.gc();
	}
	
	/**
	 * The ThreadSafeClientConnManager lets several threads send requests through the returned
	 * client at the same time.
	 */
	private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        // With expect-continue on, a request with a body first sends "Expect: 100-continue" and
        // waits for the server's go-ahead before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);

        // Both timeouts are in milliseconds: 20 * 1000 gives 20000 ms, that is 20 seconds to
        // connect and 20 seconds of silence allowed while reading.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        SchemeRegistry schReg = new SchemeRegistry();
        // Sets port 80 for http and 443 for https when a URL gives none; these two are the only
        // schemes this client accepts.
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        ClientConnectionManager connMgr = new ThreadSafeClientConnManager(params, schReg);

        return new DefaultHttpClient(connMgr, params);
    }
	
	private void shutdownHttpClient() {
        // Checks both for null, so the call does nothing when no client exists yet.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

	public ArrayList<WdzRoom> getOutroomList() {
		return outroomList;
	}

	public void setOutroomList(ArrayList<WdzRoom> outroomList) {
		this.outroomList = outroomList;
	}

	public static void setOldmobile(String oldmobile) {
		ApplicationManager.oldmobile = oldmobile;
	}

	public String getToken_time() {
		return token_time;
	}

	public void setToken_time(String token_time) {
		this.token_time = token_time;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public static String getOldmobile() {
		return oldmobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getFarm_no() {
		return farm_no;
	}

	public void setFarm_no(String farm_no) {
		this.farm_no = farm_no;
	}
	
	private static String oldmobile;//上一个绑定手机号


	/**
	 * in_tag is declared further down; Java lets methods use a field declared later in the class
	 * body.
	 */
	public int getIn_tag() {
		return in_tag;
	}

	public void setIn_tag(int in_tag) {
		this.in_tag = in_tag;
	}

	public int getIn_goodsbag_tag() {
		return in_goodsbag_tag;
	}

	public void setIn_goodsbag_tag(int in_goodsbag_tag) {
		this.in_goodsbag_tag = in_goodsbag_tag;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int getGreenhouse_in_tag() {
		return greenhouse_in_tag;
	}

	public void setGreenhouse_in_tag(int greenhouse_in_tag) {
		this.greenhouse_in_tag = greenhouse_in_tag;
	}

	private int in_tag;

	public String getListno() {
		return listno;
	}

	public void setListno(String listno) {
		this.listno = listno;
	}

	public int getCorns() {
		return corns;
	}

	public void setCorns(int corns) {
		this.corns = corns;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getExpire_date() {
		return expire_date;
	}

	public void setExpire_date(String expire_date) {
		this.expire_date = expire_date;
	}

	public ArrayList<HashMap<String, Object>> getOrderArray() {
		return orderArray;
	}

	public void setOrderArray(ArrayList<HashMap<String, Object>> orderArray) {
		this.orderArray = orderArray;
	}

	public ArrayList<HashMap<String, Object>> getLandList() {
		return landList;
	}

	public void setLandList(ArrayList<HashMap<String, Object>> landList) {
		this.landList = landList;
	}

	public ArrayList<WdzRoom> getRoomList() {
		return roomList;
	}

	public void setRoomList(ArrayList<WdzRoom> roomList) {
		this.roomList = roomList;
	}

	public ArrayList<WdzRoom> getRoomsList() {
		return roomsList;
	}

	public void setRoomsList(ArrayList<WdzRoom> roomsList) {
		this.roomsList = roomsList;
	}

	public ArrayList<WdzPlan> getPlanList() {
		return planList;
	}

	public void setPlanList(ArrayList<WdzPlan> planList) {
		this.planList = planList;
	}

	public ArrayList<WdzRoom> getMultirooms() {
		return multirooms;
	}

	public void setMultirooms(ArrayList<WdzRoom> multirooms) {
		this.multirooms = multirooms;
	}

	
	
	
	public ArrayList<HashMap<String, Object>> getFriends() {
		// friends+"" prints the list's contents, or "null" if it was set to null; the stored list
		// itself is returned, so changes the caller makes alter the shared state.
		Log.i("全局获取friends", friends+"");
		return friends;
	}

	public void setFriends(ArrayList<HashMap<String, Object>> friends) {
		Log.i("全局friends", friends+"");
		this.friends = friends;
	}

	
	public ArrayList<HashMap<String, Object>> getMessages() {
		Log.i("全局获取messages", messages+"");
		return messages;
	}

	public void setMessages(ArrayList<HashMap<String, Object>> messages) {
		Log.i("全局messages", messages+"");
		this.messages = messages;
	}

	public ArrayList<HashMap<String, Object>> getNewMsgs() {
		Log.i("最新消息--", newMsgs+"");
		return newMsgs;
	}

	public void setNewMsgs(ArrayList<HashMap<String, Object>> newMsgs) {
		this.newMsgs = newMsgs;
	}

}
