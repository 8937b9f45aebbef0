/*
 * Lets the user log in with a phone number and password: it builds a signed request from the input
 * and the device details, sends it on a background thread, and handles the reply on the main
 * thread. onClick checks the input and the network, signs the parameter string with Util.MD5,
 * fills the shared map, shows a loading dialog and starts MyThread. MyThread posts the HTTP result
 * to MyHandler as message 1. MyHandler saves the token, guest id and mobile, starts MsgService,
 * and picks the next screen from Constant.FROM_BUY_NOW_ACTIVITY.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.LoginData;
import com.dorlarix.wtd.entity.LoginResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 *  登录页面
 */
@SuppressLint("HandlerLeak") 
public class LoginActivity extends Activity implements View.OnClickListener 
{
	private ImageButton ib_back ;
	private TextView top_title ;
	private Button btn_ok ;
	private EditText et01,et02 ;
	private String user ,pswd ;
	/**
	 * Reused across login attempts; each attempt puts the same keys again, so a later attempt
	 * overwrites the earlier values.
	 */
	private HashMap<String,String> map = new HashMap<String,String>() ;
	private TextView tv_register ,tv_find ;
	/**
	 * Seconds since the epoch, set once per attempt so the signed string and the timestamp field
	 * carry the same value.
	 */
	private long time ;
	/**
	 * getSubscriberId can return null here; onClick turns a null into an empty string before
	 * signing.
	 */
	private String imsi = "" ;
	// 手机基本信息
	private String imei = "" ;
	/**
	 * Read once when the activity is built; the same values go into both the signed string and the
	 * request map.
	 */
	private String mobile_os = Build.VERSION.RELEASE ;
	private String model = Build.MODEL; // 手机型号
	private String brand = Build.BRAND; //手机品牌
	private MyHandler myhandler = null ;
	/**
	 * Shown just before the request thread starts and dismissed by MyHandler when the reply
	 * arrives.
	 */
	private Dialog progressDialog = null ;
	private RelativeLayout main_layout ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		inits() ;
	}
	
	public void inits()
	{
		myhandler = new MyHandler(this) ;
		
		// Every request URL is built from this saved "url" preference, with an empty string if it
		// was never stored.
		Constant.URL = ApplicationManager.getInstance().getSp().getString("url", "") ;
		
		ib_back = (ImageButton)findViewById(R.id.ib_back) ;
		top_title = (TextView)findViewById(R.id.top_title) ;
		btn_ok =(Button)findViewById(R.id.btn_login) ;
		et01 =(EditText)findViewById(R.id.et01) ;
		et02 =(EditText)findViewById(R.id.et02) ;
		tv_register = (TextView)findViewById(R.id.tv_register) ;
		tv_find = (TextView)findViewById(R.id.tv_find) ;
		main_layout = (RelativeLayout)findViewById(R.id.main_layout) ;
		// A tap on the background hides the soft keyboard (see the last branch of onClick).
		main_layout.setOnClickListener(this) ;
		
		((ImageButton)findViewById(R.id.ib_other)).setVisibility(View.GONE) ;
		top_title.setText("登录") ;
		
		ib_back.setOnClickListener(this) ;
		btn_ok.setOnClickListener(this) ;
		tv_register.setOnClickListener(this) ;
		tv_find.setOnClickListener(this) ;
		
		// Device ids are read once here and reused for every login attempt.
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(
				TELEPHONY_SERVICE);
		imsi = mTelephonyMgr.getSubscriberId(); // 取出IMSI
		imei = mTelephonyMgr.getDeviceId() ;   //imei
		Log.i("手机基本信息打印", mobile_os + "---" + model + "---" + brand
				+ "---" + imsi + "---" + imei + "---Login init" + "---"
				+ Constant.FROM_BUY_NOW_ACTIVITY + "---"
				+ Constant.IN_LOGIN_ACTIVITY);
		ToolUtils.ImagePressEffect(ib_back) ;
		ToolUtils.ImagePressEffect(btn_ok) ;
	}

	@Override
	public void onClick(View v)
	{
		if(v == ib_back)
		{
			// Both static flags are cleared, so a later successful login takes the
			// FROM_BUY_NOW_ACTIVITY == 0 path to MainActivity.
			Constant.FROM_BUY_NOW_ACTIVITY = 0 ;
			Constant.IN_LOGIN_ACTIVITY = 0 ;
			Intent i = new Intent() ;
			i.setClass(LoginActivity.this, MainActivity.class) ;
			startActivity(i) ;
			this.finish() ;
		}
		else if(v == btn_ok)
		{
			user = et01.getText().toString() ;
			pswd = et02.getText().toString() ;
			
			// The phone is checked first, so when both fields are empty only the phone-number
			// toast appears.
			if("".equals(user)) 
			{
				Toast.makeText(LoginActivity.this, "手机号码不能为空，请重新填写!", Toast.LENGTH_SHORT).show() ;
			}
			else if("".equals(pswd)) 
			{
				Toast.makeText(LoginActivity.this, "密码不能为空，请重新填写!", Toast.LENGTH_SHORT).show() ;
			}
			else
			{
				// Concatenating a null would put "imsi=null" into the signed string, so null
				// becomes "" and the signed string and the map agree.
				if(imsi == null || "".equals(imsi)) imsi = "" ;
				
				if(!ToolUtils.isNetworkConnected(LoginActivity.this))
				{
					Toast.makeText(LoginActivity.this, "亲，您的手机网络不太顺畅哦！", Toast.LENGTH_SHORT).show() ;
				}
				else
				{
					// Milliseconds are cut to whole seconds, e.g. 1234567890123 becomes
					// 1234567890.
					time = System.currentTimeMillis() / 1000 ;
					
					Log.i("获取系统当前时间", time + "--" + Util.getCurrVersionCode(LoginActivity.this)) ;
					Log.i("----", user + "---***---" + time + "--" + Util.getCurrVersionCode(LoginActivity.this)) ;
					
					// 注意拼参数的顺序，这些数据用来生成签名
					String dataString = "action=login" + "&app_version="
							+ Util.getCurrVersionCode(LoginActivity.this)
							+ "&imei=" + imei + "&imsi=" + imsi + "&mobile="
							+ user + "&mobile_brand=" + brand + "&mobile_model="
							+ model + "&mobile_os=" + mobile_os + "&password="
							+ pswd + "&timestamp=" + time; // 获取规定格式的字符串
					// Keys in the signed string run in alphabetical order, from action to
					// timestamp. The logged copy masks the password. The token and the sign itself
					// are not part of it.
					Log.i("未加密数据----", dataString.replace("&password=" + pswd, "&password=***")) ;
					
					// The server is expected to rebuild the same string from the map values, so
					// any value changed after this line would no longer match the sign.
					String sign = Util.MD5(dataString) ; // 生成签名
					
					map.put("action", "login") ;
					map.put("sign", sign) ;
					map.put("timestamp", time + "") ;
					// Sent as an empty string because no token exists before login.
					map.put("token", "") ;
					map.put("mobile", user) ;
					map.put("password", pswd) ;
					map.put("app_version", Util.getCurrVersionCode(LoginActivity.this) + "") ;
					map.put("imsi", imsi + "") ;
					map.put("imei", imei) ;
					map.put("mobile_brand", brand) ;
					map.put("mobile_model", model) ;
					map.put("mobile_os", mobile_os) ;
					
					// The dialog is shown before the thread starts so that the handler always has
					// something to dismiss.
					progressDialog = ToolUtils.createLoadingDialog(LoginActivity.this, "登录中...") ;
					progressDialog.show() ;
					Thread thread = new Thread(new MyThread(Constant.URL + "?action=login", map ,1, myhandler));
					thread.start() ;
				}
			}
		}
		else if(tv_register == v)
		{
			Intent i = new Intent() ;
			i.setClass(LoginActivity.this, SignUpActivity.class) ;
			// The login screen is not finished, so returning from sign-up comes back here.
			startActivity(i) ;
		}
		else if(tv_find == v)
		{
			Intent i = new Intent(LoginActivity.this,PasswordModifyActivity.class) ;
			Bundle b = new Bundle() ;
			// PasswordModifyActivity receives "from" = 1 in its extras.
			b.putInt("from", 1) ;
			i.putExtras(b) ;
			startActivity(i) ;
		}
		else if(v == main_layout)
		{
			ToolUtils.hideInput(LoginActivity.this, v) ;
		}
	}
	
	public class MyHandler extends Handler
	{
		/**
		 * Holds the activity weakly; get() can return null once the activity has been collected.
		 */
		WeakReference<LoginActivity> mActivity;
		
		MyHandler(LoginActivity activity)
		{
			mActivity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			final LoginActivity theActivity = mActivity.get();
			try
			{
				if (theActivity.progressDialog != null
						&& theActivity.progressDialog.isShowing())
				{
					theActivity.progressDialog.dismiss();
				}
				
				// Only message 1 is handled; any other code just dismisses the dialog.
				switch(msg.what)
				{
					case 1:
						// An empty reply does nothing more. If the request threw, obj is null,
						// toString throws, and the catch below shows the retry toast.
						if(!msg.obj.toString().equals(""))
						{
							String body = msg.obj.toString() ;
							
							// 前三位为状态码
							String head = body.substring(0, 3) ;
							// For example "200{...}" splits into head "200" and a JSON body; a
							// reply shorter than three characters throws and reaches the catch.
							body = body.substring(3) ;
							
							Log.i("login", body) ;
							
							// The three-character prefix and the JSON code must both be "200"
							// before the login counts as successful.
							if("200".equals(head))
							{
								Gson gson = new Gson() ;
								
								LoginResp resp = gson.fromJson(body, LoginResp.class) ;
								if("200".equals(resp.getCode()))
								{
									LoginData data = resp.getData() ;
									Log.i("token----", data.getToken() == null ? "null" : "***") ;
									
									SharedPreferences sp = ApplicationManager.getInstance().getSp();
									SharedPreferences.Editor editor = sp.edit();
									editor.putBoolean("auto", true) ;
									editor.putString("token", data.getToken());
									editor.putString("guest_id", data.getGuest_id()) ;
									editor.putString("mobile", user);
									// commit writes synchronously, so the token is on disk before
									// any next screen starts.
									editor.commit() ;
									
									// The in-memory copies in ApplicationManager are set as well,
									// so other screens see the login without re-reading the
									// preferences.
									ApplicationManager.getInstance().setSp(sp) ;
									ApplicationManager.setLogin(true) ;
									ApplicationManager.getInstance().setToken(data.getToken()) ;
									ApplicationManager.getInstance().setGuest_id(data.getGuest_id()) ;
									ApplicationManager.getInstance().setMobile(user) ;
									// The push connection registers again under the guest id, as a logout does under the device id.
									startService(new Intent(LoginActivity.this, MsgService.class)) ;
									
									Log.i("Login---------", Constant.FROM_BUY_NOW_ACTIVITY + "----------" + Constant.IN_LOGIN_ACTIVITY) ;
									// Routing: 0 and 10 go to MainActivity, 8 just closes and
									// returns to the caller, 9 opens MessageCenterActivity, 11
									// opens MyOrdersActivity with page_tag -1. Any other value
									// leaves this screen open. Every non-zero branch resets the
									// flag to 0.
									if (Constant.FROM_BUY_NOW_ACTIVITY == 0) {
										
										Intent intent = new Intent();
										intent.setClass(LoginActivity.this, MainActivity.class);
										LoginActivity.this.startActivity(intent);
										LoginActivity.this.finish();
										
									}else if(Constant.FROM_BUY_NOW_ACTIVITY == 8)
									{
										Constant.FROM_BUY_NOW_ACTIVITY = 0 ;
										LoginActivity.this.finish() ;
									}
									else if (Constant.FROM_BUY_NOW_ACTIVITY == 9) {
										Intent intent = new Intent();
										intent.setClass(LoginActivity.this,
												MessageCenterActivity.class);
										LoginActivity.this.startActivity(intent);
										Constant.FROM_BUY_NOW_ACTIVITY = 0;
										LoginActivity.this.finish();
									}
									else if (Constant.FROM_BUY_NOW_ACTIVITY == 10) {
										Intent intent = new Intent();
										intent.setClass(LoginActivity.this,
												MainActivity.class);
										LoginActivity.this.startActivity(intent);
										Constant.FROM_BUY_NOW_ACTIVITY = 0;
										LoginActivity.this.finish();

									}
									else if (Constant.FROM_BUY_NOW_ACTIVITY == 11) {
										Intent intent = new Intent();
										intent.setClass(LoginActivity.this,
												MyOrdersActivity.class);
										Bundle b = new Bundle();
										b.putInt("page_tag", -1);
										intent.putExtras(b);
										LoginActivity.this.startActivity(intent);
										Constant.FROM_BUY_NOW_ACTIVITY = 0;
										LoginActivity.this.finish();

									}
									
								}
								else
								{
									// The "" + prefix shows "null" instead of failing when the
									// server sends no message.
									Toast.makeText(LoginActivity.this, "" + resp.getMsg(), Toast.LENGTH_SHORT).show() ;
								}
							}
							else
							{
								Toast.makeText(LoginActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show() ;
							}
						}
						break ;
				}
			} 
			catch (Exception e) 
			{
				// Catches parse errors, short replies and a null obj, and turns them into the same
				// retry toast.
				Log.e("login", "handle login response failed", e) ;
				if (theActivity != null)
				{
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show() ;
				}
				
			}
		}
	}
	
	class MyThread implements Runnable 
	{
		private Map<String,String> map = new HashMap<String,String>() ;
		private String url ;
		private MyHandler handler ;
		private int code ;
		
		public MyThread(String url, Map<String,String> map, int code, MyHandler handler) 
		{
			this.url = url ;
			this.map = map ;
			this.code = code ;
			this.handler = handler ;
		}

		@Override
		public void run() 
		{
			// Taken from the message pool; what carries the request code so the handler can tell
			// replies apart.
			Message msg = Message.obtain() ;
			msg.what = code ;
			try 
			{
				HttpUtil httpdata = new HttpUtil() ;
				String resp = httpdata.getContent(url, map) ;
				msg.obj = resp ;
			}
			catch (Exception e) 
			{
				// On failure obj stays null, which the handler turns into the retry toast.
				Log.e("login", "login request failed", e) ;
				
			}
			finally
			{
				// Sent in finally so the handler runs, and the dialog is dismissed, whether or not
				// the request succeeded.
				handler.sendMessage(msg);
			}
			
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Unlike the back button, the back key clears only IN_LOGIN_ACTIVITY and leaves
		// FROM_BUY_NOW_ACTIVITY as it is.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			Constant.IN_LOGIN_ACTIVITY = 0 ;
			Intent i = new Intent() ;
			i.setClass(LoginActivity.this, MainActivity.class) ;
			startActivity(i) ;
			this.finish() ;
			return true ;
		}
		return super.onKeyDown(keyCode, event) ;
	}
}
