/*
 * Runnable that hands a WeChat URL share to WXUtil, picking a remote-image or local-image call by
 * the form of the image address.
 */
package com.dorlarix.wtd.wxapi;

import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WXShareUrlThread implements Runnable{
	private IWXAPI api;
	private String url;
	private String tital;
	private String desc;
	private String imgurl;
	private boolean isFriends = false;
	
	public WXShareUrlThread(IWXAPI api,String url,String tital,String desc,String imgurl,boolean isFriends){
		this.api=api;
		this.url=url;
		this.tital=tital;
		this.desc=desc;
		this.imgurl=imgurl;
		this.isFriends = isFriends;
	}

	@Override
	public void run() {
		Log.i("运行到这里", "-------------");
		
		if(imgurl.matches("^https{0,1}://.*")){
			WXUtil.QQShareUrl(api, url, tital, desc, imgurl,isFriends);
			Log.i("", "********");
		}else{
			WXUtil.QQShareUrlLocal(api, url, tital, desc, imgurl,isFriends);
			Log.i("------#######", "********");
		}
		
	}

	
	
}
