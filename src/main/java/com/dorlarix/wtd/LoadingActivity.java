/*
 * Shows a loading screen, starts the location service and creates a home-screen shortcut once,
 * then after one second requests the server addresses with an MD5-signed parameter map. The
 * request runs on a MyThread worker, which posts the raw response string to MyHandler on the main
 * thread. The handler reads a three-character status prefix, parses the rest with Gson into
 * ServerResp, copies the addresses into Constant's static fields and shared preferences, and opens
 * MainActivity. No network, a non-"200" prefix or any parsing exception shows a toast and closes
 * the screen.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.ServerData;
import com.dorlarix.wtd.entity.ServerResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class LoadingActivity extends Activity {

	/**
	 * Unix time in seconds, written both into the signed string and into the "timestamp" parameter
	 * so the two carry the same value.
	 */
	private long time;
	/**
	 * Request parameters filled in the delayed runnable and handed to MyThread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyHandler myhandler = null;
	private Dialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_loading);
		
		Intent intent = new Intent(this, BDLoacationService.class);
		startService(intent);
		
		//创建快捷键：
		SharedPreferences sp = getSharedPreferences("wtd", Context.MODE_PRIVATE);
		// The flag stays empty until the first run writes "1", so the shortcut broadcast is sent
		// once for each fresh set of "wtd" preferences.
		String short_cut = sp.getString("short_cut", "");
		if("".equals(short_cut)){
			addShortcut();
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("short_cut", "1");
			editor.commit();
		}
		
		ApplicationManager.getInstance().addActivity(this);
		// Built in onCreate on the main thread, so handleMessage runs there and may dismiss the
		// dialog and show toasts.
		myhandler = new MyHandler(LoadingActivity.this);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					// Milliseconds divided by 1000 with integer division, e.g. 1700000000123
					// becomes 1700000000.
					time = System.currentTimeMillis()/1000;
					// The same values go into the map below; only the MD5 of this string is sent,
					// as "sign", so a change here must be matched there.
					String str = "action=getServerAddr&app_key="+"YOUR_APP_KEY"+"&app_type="+"android"+"&timestamp="+time;
					Log.i("未加密数据----", str);
					// 请求签名
					str = Util.MD5(str);
					map.put("action", "getServerAddr");
					map.put("sign", str);
					map.put("timestamp", time+"");
					map.put("app_key", "YOUR_APP_KEY");
					map.put("app_type", "android");
					
					boolean isConnected = ToolUtils.isNetworkConnected(LoadingActivity.this);
					if (isConnected) {
						progressDialog = ToolUtils.createLoadingDialog(LoadingActivity.this,"基础数据获取中...");
						progressDialog.show();
						// The value 1 becomes msg.what and selects case 1 in MyHandler.
						Thread th = new Thread(new MyThread(Constant.URI+"/getServerAddr", map, 1, myhandler));
						th.start();
					}else{
						Toast.makeText(LoadingActivity.this, "网络连接不可用，请检查网络配置，重新启动应用!", Toast.LENGTH_SHORT).show();
						finish();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		}, 1000);
	}
	
	//判断程序是否第一次运行
	private void isFirstStart() {
		// Runs MainActivity after comparing versionCode with the stored "VERSION_KEY" (default 0);
		// a newer version is saved first, and both branches start MainActivity and finish.
		PackageInfo info = null;
		try {
			//获取package报名
			info = getPackageManager().getPackageInfo(this.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		int currentVersion = info.versionCode;
		
		//获取SharedPreferences对象
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);
		int lastVersionCode = sp.getInt("VERSION_KEY", 0);
		if (currentVersion > lastVersionCode) {
			sp.edit().putInt("VERSION_KEY", currentVersion).commit();
			Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	
	//添加快捷方式
	private void addShortcut()
	{
	    Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
	     
	    //快捷方式的名称  
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
	    // With the "duplicate" extra false, the launcher is asked not to add a second icon of the
	    // same name.
	    shortcut.putExtra("duplicate", false); //不允许重复创建  
	     
	    //点击快捷方式的操作
	    Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
	    // Tapping the shortcut starts this activity again.
	    shortcutIntent.setClassName(this, this.getClass().getName()); //设置程序名、类名
	     
	    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	
	    //快捷方式的图标
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);	 
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
	   
		
		
	    sendBroadcast(shortcut);
	}
	
	/**
	 * Holds the activity through a WeakReference, so a pending message does not keep a finished
	 * activity alive.
	 */
	public class MyHandler extends Handler {
		
		WeakReference<LoadingActivity> mActivity;

		MyHandler(LoadingActivity activity) {
			mActivity = new WeakReference<LoadingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoadingActivity activity = mActivity.get();
			try {
				//结束加载框
				if(activity.progressDialog != null && activity.progressDialog.isShowing()){
					activity.progressDialog.dismiss();
				}
				
				// An empty response string leaves the screen as it is, with no toast.
				if(!msg.obj.toString().equals("")){
					String redata = msg.obj.toString();
					Log.i("server addr", redata);
					// The first three characters are the status, e.g. "200{...}" gives code "200"
					// and redata "{...}".
					String code = redata.substring(0, 3);
					redata = redata.substring(3);
					if ("200".equals(code)) {
						
						Gson gson = new Gson();
						switch (msg.what) {
						case 1:
							ServerResp serverResp = gson.fromJson(redata,ServerResp.class);
							// A second check, this time on the code field inside the parsed JSON.
							if ("200".equals(serverResp.getCode())) {
								ServerData datas = serverResp.getData();
								String home_ip = datas.getHttp_ip();
								String un_ip = datas.getTcp_ip();
								String un_port = datas.getTcp_port();
								String bd_ip = datas.getUdp_ip();
								String bd_port = datas.getUdp_ip();
								String shop_url = datas.getShop_url();
								String homepage_url = datas.getHomepage_url();
								// These static Constant fields are read by other screens once
								// MainActivity starts.
								Constant.PIC_BIG_URL = datas.getGoods_pic_big_url();
								Constant.PIC_MIN_URL = datas.getGoods_pic_min_url();
								String coupon_url = datas.getCoupon_url();
								String goods_url = datas.getGoods_url();
								String http_url = datas.getHttp_url();
			                    // The suffix is appended directly, so http_url must end with a
			                    // path separator to form a valid address.
			                    Constant.URL = http_url+"api/mobile.do";
								Constant.photowall_url = http_url;
								Constant.img_url = datas.getPic_url();
								Constant.homepage_url = datas.getHomepage_url();
								Constant.alipay_notify_url = datas.getAlipay_notify_url();
								Constant.GOODS_URL = datas.getGoods_url();
								
								// Saved so the addresses can be read from preferences later, not
								// only from the static fields.
								SharedPreferences sp = ApplicationManager.getInstance().getSp();
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("url", Constant.URL+"");
								editor.putString("img_url", Constant.img_url);
								editor.putString("homepage_url", Constant.homepage_url);
								editor.putString("alipay_notify_url", Constant.alipay_notify_url);
								editor.putString("GOODS_URL", Constant.GOODS_URL);
								editor.commit();
								
								Log.i("88888888888--------",datas.getPic_url()+"---------------------"+Constant.URL);
								try {
									Intent intent = new Intent(LoadingActivity.this,MainActivity.class);
									startActivity(intent);
									finish();
									
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else {
								Toast.makeText(LoadingActivity.this, "" + serverResp.getMsg(), Toast.LENGTH_SHORT).show();
							}		
							break;
							
						}
					} else {
						Toast.makeText(LoadingActivity.this, "亲，您的手机网络不太顺畅喔，请稍后重试！", Toast.LENGTH_SHORT).show();
						finish();
					}
				
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LoadingActivity.this, "亲，您的手机网络不太顺畅喔，请稍后重试！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Worker that calls HttpUtil.getContent off the main thread and returns the body in msg.obj,
	 * with msg.what set to the given code.
	 */
	class MyThread implements Runnable {
		private Map<String, String> map = new HashMap<String, String>();;
		private String url;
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

			Log.i("server addr", map.toString()); 
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil util = new HttpUtil();
				String data = util.getContent(url, map);
				msg.obj = data;
			} catch (Exception e) {
				return;
			} finally {
				// Sent even when getContent throws; obj is then null, so the handler's toString
				// call throws and its catch block shows the network toast.
				handler.sendMessage(msg);
			}

		}
		
	}

}
