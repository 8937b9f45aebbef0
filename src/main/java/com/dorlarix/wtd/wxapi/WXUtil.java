package com.dorlarix.wtd.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URL;

/** Shares a web page to WeChat: to a friend, or to the timeline when isFriends is true. */
public class WXUtil {

	private static final int THUMB_SIZE = 100;

	/** Whether WeChat can take a share; when it can't, says so. */
	public static boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
		boolean ok = api.isWXAppInstalled() && api.isWXAppSupportAPI();
		if (!ok) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		}
		return ok;
	}

	/** The picture is fetched from the web (off the main thread). */
	public static void QQShareUrl(IWXAPI api, String url, String title, String desc, String imgUrl, boolean isFriends) {
		Bitmap bmp = null;
		try (InputStream in = new URL(imgUrl).openStream()) {
			bmp = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
		}
		share(api, url, title, desc, bmp, isFriends);
	}

	/** The picture is a file on the device. */
	public static void QQShareUrlLocal(IWXAPI api, String url, String title, String desc, String imgPath, boolean isFriends) {
		share(api, url, title, desc, BitmapFactory.decodeFile(imgPath), isFriends);
	}

	private static void share(IWXAPI api, String url, String title, String desc, Bitmap bmp, boolean isFriends) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = desc;
		if (bmp != null) {
			msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = isFriends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
