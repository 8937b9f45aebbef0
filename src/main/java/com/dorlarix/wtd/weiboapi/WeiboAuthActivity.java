/*
 * Receives share results from the Weibo client and can also run OAuth authorization. onCreate and
 * onNewIntent hand each incoming intent to the share API, which reports back through onResponse;
 * onResponse shows a toast for the result code and closes the activity about a second later.
 * onActivityResult passes SSO results to mSsoHandler when one exists and then closes the same way.
 * initWeibo reads the stored token and starts SSO only when that token is not valid, and
 * AuthListener parses and saves the token that authorization returns.
 */
package com.dorlarix.wtd.weiboapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuthActivity extends Activity implements IWeiboHandler.Response  {
	/**
	 * Created in onCreate and used again by onNewIntent, so onCreate has to run before any new
	 * intent is handled.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;
	/**
	 * Loaded from AccessTokenKeeper in initWeibo, then replaced by the token that
	 * AuthListener.onComplete parses.
	 */
	private Oauth2AccessToken mAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features can only be requested before content is added, so this call stays ahead
		// of anything that sets a view.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        System.out.println("WeiboResponseActivity started!!!!!!!!!!!!!!!");
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		
		// The SDK reads the launching intent and reports the result through this activity's
		// onResponse.
		mWeiboShareAPI.handleWeiboResponse(getIntent(), this); 
	}
	
	
	private void initWeibo(){
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://203.0.113.10/farmplan/admin/downloadtd.jsp",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		// A missing or expired stored session starts SSO; a valid stored token skips authorization
		// entirely.
		if (!mAccessToken.isSessionValid()) {
			// 创建SSO认证实例
			mSsoHandler = new SsoHandler(this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
		}
		// 1. 初始化微博的分享SDK
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 2. 注册第三方应用到微博客户端中
		mWeiboShareAPI.registerApp();
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO 授权回调
		if (mSsoHandler != null) {
			// mSsoHandler is set only when initWeibo started SSO; without it the result is ignored
			// apart from the delayed finish below.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// The 1001 ms delay closes the activity about a second after the callback instead of at
		// once.
		new Handler().postDelayed(new Runnable() {  

	        @Override  
	        public void run() {  
	        	WeiboAuthActivity.this.finish();
	            }  
	        }, 1001);
	}
	@Override  
	protected void onNewIntent(Intent intent) {  
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this); 
	} 

	@Override  
	public void onResponse(BaseResponse baseResp) {  
		// Codes other than these three show no toast but still reach the delayed finish below.
		switch (baseResp.errCode) {  
		case WBConstants.ErrorCode.ERR_OK:  
			Toast.makeText(this, "微博分享成功", Toast.LENGTH_LONG).show();
			break;  
		case WBConstants.ErrorCode.ERR_CANCEL:  
			Toast.makeText(this, "微博取消分享", Toast.LENGTH_LONG).show();
			break;  
		case WBConstants.ErrorCode.ERR_FAIL:  
			Toast.makeText(this, 
					"微博分享失败" + "Error Message: " + baseResp.errMsg, 
					Toast.LENGTH_LONG).show(); 
			break;  
		} 
		new Handler().postDelayed(new Runnable() {  

	        @Override  
	        public void run() {  
	        	WeiboAuthActivity.this.finish();
	            }  
	        }, 1001);
	}  
	/**
	 * 微博认证授权回调类。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A bundle without a valid token may still carry an authorization code, which the else
			// branch reports.
			if (mAccessToken.isSessionValid()) {
				System.out.println(mAccessToken.toString());
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(WeiboAuthActivity.this, mAccessToken);
				Toast.makeText(WeiboAuthActivity.this, 
						"微博注册成功", Toast.LENGTH_SHORT).show();
				
			} else {
				// Token 无效时显示返回的 code
				String code = values.getString("code");
				String message = "failed";
				// TextUtils.isEmpty also covers null. A code of "abc" gives the message
				// "failed\nObtained the code: abc"; a missing code leaves just "failed".
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(WeiboAuthActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(WeiboAuthActivity.this, "微博取消注册", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WeiboAuthActivity.this, 
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	
}
