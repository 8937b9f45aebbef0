/*
 * Runnable for a background thread that sends one HTTP request with form fields and a file through
 * HttpUtil.getContent and reports to a Handler under the given code. On success msg.obj holds the
 * response string. On any exception an empty message with the same code is sent, so receivers must
 * expect a null obj.
 */
package com.dorlarix.wtd.common;

import android.os.Handler;
import android.os.Message;

import com.dorlarix.wtd.util.HttpUtil;

import java.io.File;
import java.util.HashMap;

public final class SgFileUrlThread implements Runnable {
	
	private String url;
	private HashMap<String,String> map = new HashMap<String,String>();
	private Handler handler;
	private int code;
	private File file;
	private String fileParaName;
	
	public SgFileUrlThread(String url, HashMap<String,String> map, File file, String fileParaName, int code, Handler handler){
		this.url = url;
		this.map = map;
		this.file = file;
		this.fileParaName = fileParaName;
		this.code = code;
		this.handler = handler;
	}
	
	public void run() {

		try {
			HttpUtil httpUtil = new HttpUtil();
			String resp = httpUtil.getContent(url,map,file,fileParaName);
			Message msg = Message.obtain();
			msg.what = code;
			msg.obj = resp;
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(code);
		}
	}
}
