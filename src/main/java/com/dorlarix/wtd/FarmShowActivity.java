/*
 * Shows the description page of one related farm, identified by the extras that the launching
 * screen passes. `inits` reads the farm id, name and "from" mode, plus the saved login values when
 * auto login is on. It then sends a token-signed getFarmImg request on a background thread via
 * `MyThread`. `MyHandler` parses the reply into `FarmImgResp` and loads its `farm_desc` HTML into
 * the `WebView`, whose client also closes the loading dialog when a page finishes. A "from" value
 * of 8 forces landscape and hides `ib_go`. Otherwise `ib_go` opens `AllGoodsListActivity` for this
 * farm, and the menu items jump to `MainActivity` as in the farm list.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.FarmImgData;
import com.dorlarix.wtd.entity.FarmImgResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FarmShowActivity extends Activity implements View.OnClickListener {

	private ImageButton ib_back,ib_other,ib_go;
	private LinearLayout ll_menu,ll01,ll02,ll03;
	private Dialog progressDialog = null;
	/**
	 * `guest_id`, `token` and `shop_id` start empty and are filled from SharedPreferences only
	 * when "auto" is true. Otherwise they are sent, and signed, as empty strings.
	 */
	private String guest_id = "";
	private String token = "";
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyHandler myhandler=null;
	private TextView top_title;
	private String shop_id="";
	private String rela_shop_id="";
	private String name="";
	WebView webView = null;
    public static Web instance = null;
	private String web="";
	/**
	 * Mode from the launcher's extras: 8 selects landscape without the goods button; the farm list
	 * passes 2.
	 */
	private int from=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farm_show);
		inits();
		
	}

	/**
	 * 初始化
	 */
	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler=new MyHandler(FarmShowActivity.this);
		// Extras must be present; a missing "from" reads as 0 and a missing string reads as null,
		// which the title shows as "null".
		Bundle bundle = this.getIntent().getExtras();
		rela_shop_id=bundle.getString("content");
		name=bundle.getString("name");
		from = bundle.getInt("from");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		ib_go = (ImageButton) findViewById(R.id.ib_go);
		top_title.setText(""+name);
		// Orientation is requested only when it differs from the current one; hiding `ib_go`
		// removes the path to the goods list in this mode.
		if (from==8) {
			if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
			ib_go.setVisibility(View.GONE);
		}
		ll_menu=(LinearLayout) findViewById(R.id.ll_menu);
		ll01=(LinearLayout) findViewById(R.id.ll01);
		ll02=(LinearLayout) findViewById(R.id.ll02);
		ll03=(LinearLayout) findViewById(R.id.ll03);
		ib_other = (ImageButton)findViewById(R.id.ib_other);
		// With `ib_other` invisible, the menu cannot be opened from the button, although its items
		// stay wired to `onClick`.
		ib_other.setVisibility(View.INVISIBLE);
		ll_menu.setVisibility(View.GONE);
		ll_menu.setOnClickListener(this);
		ib_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
		ib_go.setOnClickListener(this);
		ToolUtils.ImagePressEffect(ib_go);
		ib_back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webkitWebView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); //设置使用够执行JS脚本
		webView.getSettings().setSavePassword(false); // 不保存密码
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			// Returning false keeps navigation inside this `WebView` instead of handing links to
			// another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
			public void onPageFinished(WebView view, String url) {
				// Runs after every page load, including followed links; `handleMessage` has
				// already dismissed the dialog before the HTML is loaded.
				progressDialog.dismiss();
			}
		});
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		Boolean auto = sp.getBoolean("auto", false);
		if (auto == true) {
			String mobile=sp.getString("mobile", "");
			guest_id=sp.getString("guest_id", "");
			token=sp.getString("token", "");
			shop_id=sp.getString("shop_id", "");
		}
		if (!ToolUtils.isNetworkConnected(FarmShowActivity.this)) {
			Toast.makeText(FarmShowActivity.this, "亲，您的手机网络不太顺畅喔！",
					Toast.LENGTH_SHORT).show();
		} else {

			progressDialog = ToolUtils.createLoadingDialog(FarmShowActivity.this,
					"加载中...");
			progressDialog.show();
			// Overwritten from `ApplicationManager` regardless of the saved value, and not used in
			// this request.
			guest_id = ApplicationManager.getInstance().getGuest_id();
			long time = System.currentTimeMillis();
			// The token is part of the signed string but is left out of `logStr`. Example: token
			// "t", time 1000, shop_id "5" and rela_shop_id "9" sign
			// "action=getFarmImg&token=t&timestamp=1000&shop_id=5&rela_shop_id=9".
			String str = "action=getFarmImg&token="+token+"&timestamp=" + time+"&shop_id="+shop_id+"&rela_shop_id="+rela_shop_id;
			// 日志中不输出token
			String logStr = "action=getFarmImg&timestamp=" + time+"&shop_id="+shop_id+"&rela_shop_id="+rela_shop_id;
			Log.i("农场介绍", "" + logStr);
			String sign = Util.MD5(str);
			map.put("action", "getFarmImg");
			map.put("sign", sign);
			map.put("timestamp",time+"");
			map.put("token",""+token);
			map.put("shop_id", shop_id+"");
			map.put("rela_shop_id", rela_shop_id+"");
			// Only the action appears in the URL; the other parameters travel in the map that
			// `HttpUtil.getContent` receives.
			Log.i("get Farm Img URL", Constant.URL+"?"+logStr);
			Thread thread = new Thread(new MyThread(Constant.URL
					+ "?action=getFarmImg", map, 1, myhandler));
			thread.start();
		}
	}
	public class MyHandler extends Handler {

		/**
		 * Held weakly, so a late response does not keep the finished activity in memory.
		 */
		WeakReference<FarmShowActivity> mActivity;

		MyHandler(FarmShowActivity activity) {
			mActivity = new WeakReference<FarmShowActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FarmShowActivity theActivity = mActivity.get();

			try {
				if (theActivity.progressDialog != null) {
					if (theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.dismiss();
					}
				}

				if (!msg.obj.toString().equals("")) {

					// 前三位是状态码，其后为响应内容
					String s = msg.obj.toString();
					// Example: "200{...}" leaves sHead "200" and s the JSON body for
					// `FarmImgResp`.
					String sHead = s.substring(0, 3);
					s = s.substring(3);
					Log.i("farm img", s);
					if ("200".equals(sHead)) {

						Gson gson = new Gson();

						switch (msg.what) {

						case 1:

							FarmImgResp responseObj = gson.fromJson(s,
									FarmImgResp.class);
							if ("200".equals(responseObj.getCode())) {
								FarmImgData data = responseObj.getData();
								web=data.getFarm_desc();
								// The description is a raw HTML string loaded with no base URL, so
								// only absolute links and images inside it resolve.
								webView.loadDataWithBaseURL(null, web, "text/html", "utf-8",null);
								webView.getSettings().setDefaultTextEncodingName("utf-8");
								// When the `WebView` gains focus, reflection sets its private
								// field `mDefaultScale` to 1.0. If the running platform has no
								// such field, `NoSuchFieldException` is caught and the scale stays
								// as it is.
								webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
									
									@Override
									public void onFocusChange(View v, boolean hasFocus) {
										if (hasFocus) {
											Field field;
											try {
												// 获得焦点时把默认缩放比例重置为1
												field = WebView.class.getDeclaredField("mDefaultScale");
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
							} else {
								Toast.makeText(theActivity,
										responseObj.getMsg() + "",
										Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							break;
						}

					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					// An empty body is what `MyThread` posts after a failed request, so request
					// failures end here with the network toast.
					Toast.makeText(theActivity, "亲，您的手机网络不太顺畅喔！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.e("farm img", "handle response failed", e);
				// Parse errors and other exceptions are logged and reported with a generic server
				// message.
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if(v==ib_back){
			FarmShowActivity.this.finish();
		}else if(v==ib_other){
			if(ll_menu.getVisibility()==View.GONE){
				ll_menu.setVisibility(View.VISIBLE);
			}else if(ll_menu.getVisibility()==View.VISIBLE){
				ll_menu.setVisibility(View.GONE);
			}
		}else if(v==ll_menu){
			ll_menu.setVisibility(View.GONE);
		}else if(v==ll01){
			Intent intent=new Intent();
			intent.setClass(FarmShowActivity.this, MainActivity.class);
			startActivity(intent);
		}else if(v==ll02){
			Constant.IN_LOGIN_ACTIVITY=2;
			Intent intent=new Intent();
			intent.setClass(FarmShowActivity.this, MainActivity.class);
			startActivity(intent);
		}else if(v==ll03){
			Constant.IN_LOGIN_ACTIVITY=3;
			Intent intent=new Intent();
			intent.setClass(FarmShowActivity.this, MainActivity.class);
			startActivity(intent);
		}else if(v==ib_go){
			// The goods list receives this farm's `rela_shop_id` as "content" and from=2.
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putInt("from", 2);
			bundle.putString("content", ""+rela_shop_id);
			intent.putExtras(bundle);
			intent.setClass(FarmShowActivity.this, AllGoodsListActivity.class);
			startActivity(intent);
		}
	}

	class MyThread implements Runnable {
		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private int code;
		private MyHandler handler = null;

		public MyThread(String url, Map<String, String> map, int code,
				MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		@Override
		public void run() {
			Message msg = Message.obtain();

			msg.what = code;

			try {
				HttpUtil httputil = new HttpUtil();
				String s = httputil.getContent(url, map);
				msg.obj = s;
			} catch (Exception e) {
				Log.e("farm img", "request failed", e);
				// Setting an empty string routes the failure to the handler's empty-body branch.
				msg.obj = "";
			} finally {
				// Sent in `finally`, so the handler is called exactly once per request, whether or
				// not it succeeded.
				handler.sendMessage(msg);
			}
		}
	}

}
