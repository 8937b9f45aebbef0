/*
 * A test screen whose four buttons open the payment demo, open the barcode capture screen, or show
 * a full-screen share popup. The popup's share buttons send clicks back to the same onClick, which
 * tells views apart by reference. Two of them start a WXShareUrlThread that differs only in its
 * final boolean. The third opens activity_weibo with the share data as extras. A separate Weibo
 * path, initWeibo, either starts SSO authorization, whose result returns through onActivityResult
 * to AuthListener, or sends a text-only message when a stored token is still valid.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorlarix.wtd.util.FileLog;
import com.dorlarix.wtd.weiboapi.AccessTokenKeeper;
import com.dorlarix.wtd.wxapi.WXShareUrlThread;
import com.dorlarix.wtd.wxapi.WXUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zbar.lib.CaptureActivity;

import java.net.URL;

public class TestMainActivity extends Activity implements OnClickListener{

private Button bt01;
private Button bt02;
private Button bt03;
private Button bt04;
/**
 * WeChat API handle, created and registered in inits, then passed to the install check and to
 * every share thread.
 */
private IWXAPI api;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_test_main);
	inits();
}

public void inits(){
	bt01 = (Button)findViewById(R.id.bt01);
	bt02 = (Button)findViewById(R.id.bt02);
	bt03 = (Button)findViewById(R.id.bt03);
	bt04 = (Button)findViewById(R.id.bt04);
	// This activity is the listener for these buttons and for three popup buttons, so onClick must
	// compare the clicked view against each field.
	bt01.setOnClickListener(this);;
	bt02.setOnClickListener(this);
	bt03.setOnClickListener(this);
	bt04.setOnClickListener(this);
	// The same app id string is given to registerApp below.
	api = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WX_APP_ID", true);
	//注册到微信
	api.registerApp("YOUR_WX_APP_ID");
	// Must run before any click can reach onClick, because the popup branches dismiss
	// popupWindowGoodsList and compare against its buttons, which stay null until this call.
	initPopupWindow();
}

@Override
public void onClick(View v) {
	if (v == bt01) {
		// bt01 has no action
	}else if (v == bt02) {
		Intent intent = new Intent();
		intent.setClass(TestMainActivity.this, PayDemoActivity.class);
		startActivity(intent);
	}else if (v == bt03) {
		Intent intent = new Intent();
		intent.setClass(TestMainActivity.this, CaptureActivity.class);
		startActivity(intent);
	}else if (v == bt04) {
		// The popup was built at -1 by -1, which is MATCH_PARENT in both directions, so showing it
		// at the bottom with zero offsets covers the whole window.
		popupWindowGoodsList.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}else if (buttonPopShareQQ == v) {
		Toast.makeText(this, "发送给微信好友", Toast.LENGTH_SHORT).show();
		// If WeChat is missing or unsupported, only the toast appears and the popup stays open.
		boolean isWxSupported = WXUtil.isWXAppInstalledAndSupported(TestMainActivity.this.getBaseContext(), api);
		if (isWxSupported) {
			String shareUrl = "www.shop.example";
			String shareGoodsName = "李小明";
			String shareImg = "http://s0.hao123img.com/res/r/image/2015-06-11/27373e343e06ff12834d2f4e93359d24.jpg";
			// The share runs on its own thread instead of the UI thread. This branch passes false
			// as the last argument, and the next branch is the same except that it passes true.
			Thread qq = new Thread(new WXShareUrlThread(api, shareUrl, "分享一个商品",shareGoodsName, shareImg, false));
			qq.start();
			// The popup is closed only after the share thread has been started.
			if (popupWindowGoodsList.isShowing()) {
				popupWindowGoodsList.dismiss();
			}
		}
	}else if (buttonPopShareFriends == v) {
		Toast.makeText(this, "分享到朋友圈", Toast.LENGTH_SHORT).show();
		boolean isWxSupported = WXUtil.isWXAppInstalledAndSupported(TestMainActivity.this.getBaseContext(), api);
		if (isWxSupported) {
			String shareUrl = "www.shop.example";
			String shareGoodsName = "李小明";
			String shareImg = "http://s0.hao123img.com/res/r/image/2015-06-11/27373e343e06ff12834d2f4e93359d24.jpg";
			Thread qq = new Thread(new WXShareUrlThread(api, shareUrl, "分享一个商品",shareGoodsName, shareImg, true));
			qq.start();
			if (popupWindowGoodsList.isShowing()) {
				popupWindowGoodsList.dismiss();
			}
		}
	}else if (buttonPopShareSina == v) {
		String shareGoodsName = "李小明";
		String shareUrl = "www.shop.example";
		String shareImg = "http://s0.hao123img.com/res/r/image/2015-06-11/27373e343e06ff12834d2f4e93359d24.jpg";
		// Unlike the WeChat branches, this one checks for no installed app and always closes the
		// popup. It hands the share data on as string extras under the keys title, desc, weburl
		// and imgurl.
		Intent intent = new Intent(TestMainActivity.this, activity_weibo.class);
		intent.putExtra("title", "分享商品");
		intent.putExtra("desc", shareGoodsName);
		intent.putExtra("weburl", shareUrl);
		intent.putExtra("imgurl", shareImg);
		startActivity(intent);
		if (popupWindowGoodsList.isShowing()) {
			popupWindowGoodsList.dismiss();
		}
	}
}

@Override
public boolean onTouchEvent(MotionEvent event) {
	// A touch that reaches the activity itself closes the popup if it is open. The null check
	// covers touches that arrive before initPopupWindow has run.
	if (popupWindowGoodsList != null && popupWindowGoodsList.isShowing()) {
		popupWindowGoodsList.dismiss();
	}
	return super.onTouchEvent(event);
}

/**
 * Weibo token: read from AccessTokenKeeper in initWeibo, then replaced by AuthListener.onComplete.
 */
private Oauth2AccessToken mAccessToken;
/**
 * Set only when SSO authorization starts, so onActivityResult forwards results only after that.
 */
private SsoHandler mSsoHandler;
private WeiboAuth mWeiboAuth;
private View popupViewGoodsList = null;
private PopupWindow popupWindowGoodsList = null;
private Button buttonPopCancel = null;
private Button buttonPopShareSina = null;
private Button buttonPopShareQQ = null;
private Button buttonPopShareFriends = null;
private IWeiboShareAPI mWeiboShareAPI = null;

private void initPopupWindow() {
	popupViewGoodsList = getLayoutInflater().inflate(R.layout.popupwindow_list, null);
	// The final true makes the popup focusable, so it receives touches and keys while it is shown.
	popupWindowGoodsList = new PopupWindow(popupViewGoodsList, -1, -1, true);
	// An empty bitmap background is still a non-null background, which lets the outside-touch
	// setting below close the popup on older Android versions.
	popupWindowGoodsList.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
	popupWindowGoodsList.setTouchable(true);
	popupWindowGoodsList.setOutsideTouchable(true);
	buttonPopCancel = (Button) popupViewGoodsList.findViewById(R.id.ButtonCancel);
	buttonPopShareQQ = (Button) popupViewGoodsList.findViewById(R.id.ButtonShareQQ);
	buttonPopShareSina = (Button) popupViewGoodsList.findViewById(R.id.ButtonShareSina);
	buttonPopShareFriends = (Button) popupViewGoodsList.findViewById(R.id.ButtonShareFriends);
	buttonPopShareQQ.setOnClickListener(this);
	buttonPopShareSina.setOnClickListener(this);
	buttonPopShareFriends.setOnClickListener(this);
	// Cancel gets its own listener, so the activity's onClick never sees this button.
	buttonPopCancel.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindowGoodsList.dismiss();
		}
	});
}
/**
 * The WeiboAuth holds the app key, redirect URL and requested scopes. An invalid stored token
 * starts SSO, and a valid one goes straight to sharing.
 */
private void initWeibo(){
	mWeiboAuth = new WeiboAuth(TestMainActivity.this, "YOUR_WEIBO_APP_KEY", "http://203.0.113.10/farmplan/admin/downloadtd.jsp",
			"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

    mAccessToken = AccessTokenKeeper.readAccessToken(TestMainActivity.this);
    if (!mAccessToken.isSessionValid()) {
        mSsoHandler = new SsoHandler(TestMainActivity.this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
    }else{
        //如果未安装微博客户端，设置下载微博对应的回调
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    Toast.makeText(TestMainActivity.this,
                            "下载已取消", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The third argument is an image URL, but sendMultiMessage only appends it to the text, so
        // it is sent as plain text and not as an image.
        sendMultiMessage("分享我的店铺", "李小明", "http://h.hiphotos.baidu.com/album/w%3D2048/sign=730e7fdf95eef01f4d141fc5d4c69825/94cad1c8a786c917b8bf9482c83d70cf3ac757c9.jpg");
    }
}


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            // The SSO handler needs this forwarded result to finish authorization and call
            // AuthListener.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }




    /**
     * 当 SSO 授权 Activity 退出时，该函数被调用。
     *
     * @see {@link Activity#onActivityResult}
     */
    class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(TestMainActivity.this, mAccessToken);
                Toast.makeText(TestMainActivity.this, "微博注册成功", Toast.LENGTH_SHORT).show();
            } else {
                // With no valid token, a returned code is shown; for example, code "abc" gives the
                // message "failed", a newline, then "Obtained the code: abc".
                String code = values.getString("code");
                String message = "failed";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(TestMainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(TestMainActivity.this, 
                "微博取消注册", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(TestMainActivity.this, 
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 发送多媒体消息
     *
     *
     */
    private void sendMultiMessage(String title, String desc, String url) {

        // 1. 初始化微博的分享消息
        String message = title + "\n" + desc + "\n" + url;
        // Only textObject is set, so the request carries text alone. Example: ("a", "b", "c")
        // becomes "a\nb\nc".
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

            weiboMessage.textObject = getTextObj(message);

        // 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(request);
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject getTextObj(String message) {
        TextObject textObject = new TextObject();
        textObject.text = message;
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject getImageObj(String imgUrl) {
        // Downloads the image synchronously with URL.openStream. Any exception, such as a
        // malformed URL or a network error, is logged and leaves bmp null. decodeStream also
        // returns null for data it cannot decode.
        ImageObject imageObject = new ImageObject();
        Bitmap bmp = null;
        try {
        	URL obj = new URL(imgUrl);
        	bmp = BitmapFactory.decodeStream(obj.openStream());	
		} catch (Exception e) {
			FileLog.e("", e.toString());
			e.printStackTrace();
		}
        if (bmp!=null) {
        	imageObject.setThumbImage(bmp);
		}else{
			// Falls back to the launcher icon. The cast throws ClassCastException if that drawable
			// is not a BitmapDrawable.
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
			 imageObject.setThumbImage(bitmapDrawable.getBitmap());
		}
       
        return imageObject;
    }

    /**
     * 创建多媒体（网页）消息对象。
     *
     * @return 多媒体（网页）消息对象。
     */
    private WebpageObject getWebpageObj(String title, String desc, String imgUrl, String webUrl, String defaultText) {
        // Each call gets a fresh GUID as its identifier. Thumbnail handling is the same
        // download-or-launcher-icon fallback as in getImageObj.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = desc;
        Bitmap bmp = null;
        try {
        	URL obj = new URL(imgUrl);
        	bmp = BitmapFactory.decodeStream(obj.openStream());	
		} catch (Exception e) {
			FileLog.e("", e.toString());
			e.printStackTrace();
		}
        if (bmp!=null) {
        	mediaObject.setThumbImage(bmp);
		}else{
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher);
			 mediaObject.setThumbImage(bitmapDrawable.getBitmap());
		}
        
        // actionUrl is the page the shared card links to; defaultText is set as given.
        mediaObject.actionUrl = webUrl;
        mediaObject.defaultText = defaultText;
        return mediaObject;
    }
}
