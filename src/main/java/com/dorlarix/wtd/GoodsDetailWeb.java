/*
 * Shows a product's HTML description in a WebView. onCreate reads the name and goods id from the
 * launching Intent, configures the WebView and, when the network is up, calls initNetWork.
 * initNetWork builds a signed request and runs it on a worker thread. The worker posts the raw
 * response to MyHandler on the main thread, which strips a three-character status prefix, parses
 * the JSON and loads the returned HTML. On success the loading dialog is dismissed by
 * onPageFinished, and on each error path by the handler. A drop-down title-bar menu opens
 * MainActivity, optionally setting Constant.IN_LOGIN_ACTIVITY first.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.GoodsDescData;
import com.dorlarix.wtd.entity.GoodsDescResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class GoodsDetailWeb extends Activity implements View.OnClickListener {

	// Set in onCreate. onDestroy clears it only if it still points to the instance being
	// destroyed, so an older instance cannot null out a newer one.
	public static GoodsDetailWeb instance = null;
	
	// 这里定义 图文详情WEB页面的控件
	WebView webView = null;
	private ImageButton ib_back;
	private ImageButton ib_other;
	private TextView top_title;
	private LinearLayout ll01,ll02,ll03,ll_menu;
	
	// 这里定义 从上个页面传来的参数
	private String name;
	
	// 这里是 图文详情 使用的变量
	private String web = "";//从服务器获取回来的 商品图文详情的内容
	
	// 这里是 数据 使用的
	private Dialog progressDialog = null;
	// Request parameters filled by initNetWork and read by the worker thread.
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyHandler myhandler = null;
	private String goods_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web);
        //取得Intent对象
		Intent intent = getIntent();
		//取得参数 Bundle
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the Intent has no extras, so this activity must be started
		// with extras holding "name" and "goods_id".
		name = bundle.getString("name");
		goods_id = bundle.getString("goods_id");
        
        
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		ib_back.setVisibility(View.VISIBLE);
		top_title = (TextView)findViewById(R.id.top_title);
		// Concatenating with "" shows the text "null" rather than throwing when no name was
		// passed.
		top_title.setText(""+name);
		
		
		// 这里是 下拉菜单
		ll_menu = (LinearLayout)findViewById(R.id.ll_menu);
		ll01 = (LinearLayout)findViewById(R.id.ll01);
		ll02 = (LinearLayout)findViewById(R.id.ll02);
		ll03 = (LinearLayout)findViewById(R.id.ll03);
		ib_other = (ImageButton)findViewById(R.id.ib_other);
		
		// The menu starts hidden; ib_other toggles it, and a tap on the menu backdrop hides it.
		ll_menu.setVisibility(View.GONE);
		
		ll_menu.setOnClickListener(this);
		ib_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
		
		ib_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		instance = this;
		// 执行初始化网络获取数据内容
		if(!ToolUtils.isNetworkConnected(GoodsDetailWeb.this)){
			// 网络没有连接到
			Toast.makeText(GoodsDetailWeb.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		}else{
			
			// Shown before the request starts; it is dismissed by onPageFinished once the HTML
			// renders, or by the handler on any error.
			progressDialog = ToolUtils.createLoadingDialog(GoodsDetailWeb.this, "加载中...");
			progressDialog.show();
			
			// webView is assigned only on this online branch, so it stays null offline; onKeyDown
			// checks for null for that reason.
			webView = (WebView) findViewById(R.id.webkitWebView1);
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);// 设置支持JavaScript
			webView.getSettings().setSavePassword(false);
	        // 自适应屏幕
	        settings.setUseWideViewPort(true);
	        // A single-column layout combined with a wide viewport and overview mode fits the
	        // server's HTML to the screen width.
	        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        settings.setUseWideViewPort(true);
	        settings.setLoadWithOverviewMode(true);
	        

	        
	        webView.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView webview, String url) {
					// Returning false keeps link navigation inside this WebView instead of handing
					// it to another app.
					return false;
				}
				@Override
				public void onPageFinished(WebView view, String url) {
					// Fires after the HTML loaded by the handler finishes rendering; this is the
					// only dismissal on the success path.
					progressDialog.dismiss();
				}
			});
			initNetWork();
		}
	}
	
	/**
	 * 执行初始化网络获取数据方法
	 */
	public void initNetWork(){
		// The timestamp is in seconds, for example 1234567890123 ms becomes 1234567890.
		long timestamp = System.currentTimeMillis() / 1000;
		// 注意,这里的url的加密取值,是按照ASCII排序的，什么字母的排列方式
		String str = "action=getGoodsDesc&goods_id="+goods_id+"&timestamp="+timestamp+"&token="+ApplicationManager.getInstance().getToken();
		// The hashed string lists its keys in ASCII order (action, goods_id, timestamp, token),
		// with the same values later put into the map. The sign itself is not part of the hashed
		// text.
		String md5 = Util.MD5(str);
		
		map.put("action", "getGoodsDesc");
		map.put("sign", md5);
		map.put("timestamp", ""+timestamp);
		map.put("token", ""+ApplicationManager.getInstance().getToken());
		map.put("goods_id", goods_id);
		
		// Request code 1 is returned as msg.what and selects the getGoodsDesc branch.
		Thread myThread = new Thread(new MyThread(Constant.URL+"?action=getGoodsDesc",map,1, myhandler));
		myThread.start();
	}

	/**
	 * 检测点击事件
	 */
	@Override
	public void onClick(View v) {
		if(v == ib_other){
			// Only GONE and VISIBLE are handled; a menu left INVISIBLE would not respond to the
			// toggle.
			if (ll_menu.getVisibility() == View.GONE) {
				ll_menu.setVisibility(View.VISIBLE);
			} else if (ll_menu.getVisibility() == View.VISIBLE) {
				ll_menu.setVisibility(View.GONE);
			}
		}else if(v == ll_menu){
			ll_menu.setVisibility(View.GONE);
		}else if(v == ll01){
			// Unlike ll02 and ll03, this item does not touch Constant.IN_LOGIN_ACTIVITY, so that
			// value keeps whatever was stored last.
			Intent intent = new Intent();
			intent.setClass(GoodsDetailWeb.this, MainActivity.class);
			GoodsDetailWeb.this.startActivity(intent);
		}else if(v == ll02){
			// The static value 2 is stored before MainActivity starts; ll03 stores 3 the same way.
			Constant.IN_LOGIN_ACTIVITY = 2;
			Intent intent = new Intent();
			intent.setClass(GoodsDetailWeb.this, MainActivity.class);
			GoodsDetailWeb.this.startActivity(intent);
		}else if(v == ll03){
			Constant.IN_LOGIN_ACTIVITY = 3;
			Intent intent = new Intent();
			intent.setClass(GoodsDetailWeb.this, MainActivity.class);
			GoodsDetailWeb.this.startActivity(intent);
			
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history. Only when there is none, or webView is null
		// because the page opened offline, does the default back finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		// The instance is cleared only when it is this one; see the field comment.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	

	/**
	 * 处理数据解析
	 * 
	 */
	public class MyHandler extends Handler {
		WeakReference<GoodsDetailWeb> mActivity;

		MyHandler(GoodsDetailWeb activity) {
			mActivity = new WeakReference<GoodsDetailWeb>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			GoodsDetailWeb theActivity = mActivity.get();
			try {
				if(!msg.obj.toString().equals("")){
					String result = msg.obj.toString();
					// For example, "200{\"code\":\"200\"}" gives backCode "200" and the JSON body
					// "{\"code\":\"200\"}".
					String backCode = result.substring(0, 3);
					result = result.substring(3);
					Log.i("goods detail web", result);
					if ("200".equals(backCode)) {
						switch (msg.what) {
						case 1: // 获取 图文详情
							Gson gson = new Gson();
							GoodsDescResp gdr = gson.fromJson(result, GoodsDescResp.class);
							if("200".equals(gdr.getCode())){
								GoodsDescData gdd = gdr.getData();
								// Kept in the web field as well as loaded into the view.
								web = gdd.getGoods_desc();
								
								Log.i("图文详情---------", web);
								// With a null base URL and history URL, the HTML string is
								// rendered as utf-8; finishing this load triggers onPageFinished.
								webView.loadDataWithBaseURL(null,web, "text/html", "utf-8", null);
								webView.getSettings().setDefaultTextEncodingName("utf-8");
								
								// 获得焦点时通过反射把 WebView 的默认缩放重置为 1.0
								webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
									@Override
									public void onFocusChange(View v, boolean hasFocus) {
										if (hasFocus) {
											try {
												// The private field is looked up by name through
												// reflection. If it does not exist,
												// NoSuchFieldException is caught and printed, and
												// the scale stays unchanged.
												Field field = WebView.class.getDeclaredField("mDefaultScale");
												field.setAccessible(true);
												field.setFloat(webView, 1.0f);
											} catch (SecurityException e) {
												e.printStackTrace();
											} catch (IllegalArgumentException e) {
												e.printStackTrace();
											} catch (IllegalAccessException e) {
												e.printStackTrace();
											} catch (NoSuchFieldException e) {
												e.printStackTrace();
											}
										}
									}
								});
								
							}else{
								Toast.makeText(theActivity, gdr.getMsg(), Toast.LENGTH_SHORT).show();
								// The server rejected the request, so no page load will follow;
								// the dialog must be dismissed here.
								progressDialog.dismiss();
							}
							break;
						}
					}else{
						// A non-200 prefix status means no page load follows, so the dialog is
						// dismissed here too.
						Toast.makeText(GoodsDetailWeb.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				}else{
					// The worker sets obj to "" when its request throws, so this branch is the
					// network-failure path.
					Toast.makeText(GoodsDetailWeb.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				Log.e("goods detail web", "handle result failed", e);
				// Covers parse errors and replies shorter than three characters.
				Toast.makeText(GoodsDetailWeb.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		}
	}
	
	class MyThread implements Runnable {

		private String url;
		private Map<String, String> map = new HashMap<String, String>();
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
			// Logs only the parameter names, not their values.
			Log.i("goods detail web", map.keySet().toString());
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String webContent = new HttpUtil().getContent(url, map);
				msg.obj = webContent;
			} catch (Exception e) {
				Log.e("goods detail web", "request failed", e);
				// An empty string rather than null sends the failure to the explicit
				// empty-response branch instead of the catch.
				msg.obj = "";
			} finally {
				// Sending in finally means the handler always gets a reply, so the dialog is
				// dismissed on every path.
				handler.sendMessage(msg);
			}
		}
	}
}
