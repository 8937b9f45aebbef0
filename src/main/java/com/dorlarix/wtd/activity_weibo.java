/*
 * Lets the user authorize a Weibo account and then share a prefilled title, description and web
 * link as a text post. onCreate reads four intent extras and shows the first three, joined by
 * newlines, in the edit box. It then creates and registers the share API and calls initWeibo,
 * which builds the WeiboAuth that the authorize button uses later. Pressing authorize hands a new
 * SsoHandler to the SDK, and onActivityResult must forward results to it so AuthListener can save
 * a valid token through AccessTokenKeeper. Submit posts the stored extras, not the text in the
 * box.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlarix.wtd.util.FileLog;
import com.dorlarix.wtd.weiboapi.AccessTokenKeeper;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

import java.net.URL;

public class activity_weibo extends Activity implements OnClickListener {
	private String TAG = "activity_weibo";
	private EditText edittextWeibo = null;
	private Button buttonSso = null;
	private Button buttonSubmit = null;
	private Button buttonReturn = null;
	private Dialog dgProgress;
	private String advice_;
	private String contact_;
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * These hold the four extras from the launching intent, and onCreate finishes the activity if
	 * any of them is null.
	 */
	private String title;
	private String desc;
	private String weburl;
	private String imgUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo);
		mWeiboShareAPI = null;
		advice_ = null;
		contact_ = null;
		ApplicationManager.getInstance().addActivity(this);
		edittextWeibo = (EditText) findViewById(R.id.EditTextWeibo);
		buttonSso = (Button) findViewById(R.id.ButtonAdd);
		buttonSubmit = (Button) findViewById(R.id.ButtonSubmit);
		buttonReturn = (Button) findViewById(R.id.ButtonReturn);
		buttonSso.setOnClickListener(this);
		buttonSubmit.setOnClickListener(this);
		buttonReturn.setOnClickListener(this);

		Intent intent = this.getIntent();
		title = intent.getStringExtra("title");
		desc = intent.getStringExtra("desc");
		weburl = intent.getStringExtra("weburl");
		imgUrl = intent.getStringExtra("imgurl");
		// All four extras are required, imgurl as well, although only the first three are shown.
		// finish() does not return from onCreate, so the share API and initWeibo still run after
		// it.
		if((null == title) || (null==desc) || (null==weburl) || (imgUrl==null)){
			this.finish();
		}else{
			String info = title + "\n" + desc + "\n" + weburl;
			edittextWeibo.setText(info);
		}
		
		// The share API has to exist before initWeibo runs, because initWeibo calls
		// isWeiboAppInstalled on it.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY"); 
        mWeiboShareAPI.registerApp();
        initWeibo();
	}
	
	public void onClick(View v) {				
		if( buttonReturn == v ){
			this.finish();
		}else if( buttonSubmit == v ){
			sendMultiMessage(title, desc, weburl);
		}else if(buttonSso == v){
			// mWeiboAuth was set by initWeibo during onCreate, so it is ready here. The handler is
			// kept in a field because onActivityResult needs it.
			mSsoHandler = new SsoHandler(this, mWeiboAuth); 
			mSsoHandler.authorize(new AuthListener());
		}
	}
	
	private WeiboAuth mWeiboAuth;
	private Oauth2AccessToken mAccessToken;
	private void initWeibo(){
		// Builds the WeiboAuth from the app key, a redirect address and one comma-joined scope
		// string.
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://203.0.113.10/farmplan/admin/downloadtd.jsp",
				"email,direct_messages_read,direct_messages_write,"+
				"friendships_groups_read,friendships_groups_write,"+
				"statuses_to_me_read,follow_app_official_microblog,"+
				"invitation_write");
		// The stored token decides the path. Without a valid session the user is asked to
		// authorize first. With one, a download-cancel listener is registered only when the Weibo
		// app is not installed.
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		if (! mAccessToken.isSessionValid()) {
			Toast.makeText(this, "请先进行微博授权", Toast.LENGTH_LONG).show();
		}else{
			if(false == mWeiboShareAPI.isWeiboAppInstalled()){
				mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
					public void onCancel() {
						Toast.makeText(activity_weibo.this,"下载已取消",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler stays null until the authorize button is pressed. The SDK delivers the SSO
		// result through this call, which in turn reaches AuthListener.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	private void sendMultiMessage(String title, String desc, String url) {
		String info = title + "\n" + desc + "\n" + url;
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();				
		// Only a text object is attached, and edittextWeibo is never read, so edits in the box do
		// not change the post.
		weiboMessage.textObject = getTextObj(info);
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds, written as a decimal string, serves as the request's
		// transaction id.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboShareAPI.sendRequest(request); 
	}
		
	private TextObject getTextObj(String text) {
		// Create a object for multimessage.
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}
	
	private ImageObject getImageObj(String url) {
		ImageObject imageObject = new ImageObject();
		Bitmap bmp = null;
		try{
			// The image is fetched synchronously. Any exception, such as a malformed URL or a
			// failed read, is logged and leaves bmp null, and an undecodable stream also yields
			// null.
			bmp = BitmapFactory.decodeStream(new URL(url).openStream());
		}catch(Exception e){
			FileLog.e(TAG,e.toString());
			e.printStackTrace();
		}
		if(null != bmp){
			imageObject.setThumbImage(bmp);
		}else{
			// Falls back to the launcher icon so a thumbnail is always set. The cast requires that
			// drawable to be a BitmapDrawable.
			BitmapDrawable bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher);    
			bmp = bitmapDrawable.getBitmap();   
			imageObject.setThumbImage(bmp);
		}
		return imageObject;
	}
	
	private WebpageObject getWebpageObj(String title, String desc, String imgUrl, String url, String defaultText) {
		WebpageObject mediaObject = new WebpageObject();
		// Each webpage object gets a fresh GUID. Its thumbnail uses the same
		// fetch-or-launcher-icon fallback as getImageObj.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = desc;
		Bitmap bmp = null;
		try{
			bmp = BitmapFactory.decodeStream(new URL(imgUrl).openStream());
		}catch(Exception e){
			FileLog.e(TAG,e.toString());
			e.printStackTrace();
		}
		if(null != bmp){
			mediaObject.setThumbImage(bmp);
		}else{
			BitmapDrawable bitmapDrawable=(BitmapDrawable)getResources().getDrawable(R.drawable.ic_launcher);    
			bmp = bitmapDrawable.getBitmap();   
			mediaObject.setThumbImage(bmp);	    
		}		
		mediaObject.actionUrl = url;
		mediaObject.defaultText = defaultText;
		return mediaObject;
	}
	
	private SsoHandler mSsoHandler;

	class AuthListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			// The token is parsed from the bundle that authorization returns. Only a valid session
			// is persisted, so a later initWeibo finds it.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(activity_weibo.this, mAccessToken);
				Toast.makeText(activity_weibo.this, "微博注册成功", Toast.LENGTH_SHORT).show();				
			} else {
				// For an invalid token, any non-empty "code" value is appended to the failure
				// text. For example, code abc gives "failed\nObtained the code: abc".
				String code = values.getString("code");
				String message = "failed";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(activity_weibo.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(activity_weibo.this, "微博取消注册", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(activity_weibo.this, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
}
