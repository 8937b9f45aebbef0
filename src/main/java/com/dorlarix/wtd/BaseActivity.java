/*
 * Base activity with a Runnable that requests a URL with a parameter map and hands the reply to a
 * Handler. MyThread.run calls HttpUtil.getContent on whichever thread runs it, puts the reply in
 * obj and the caller's code in what, so one handler can tell requests apart. MyHandler ignores
 * every message unless a subclass overrides handleMessage.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorlarix.wtd.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	

	 class MyThread implements Runnable {

		private  MyHandler handler;
		private  int code;
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
		

		public MyThread(String url ,Map<String, String> map,
				int code, MyHandler handler) {
			super();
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
				HttpUtil httpUtil = new HttpUtil();
				String resp = httpUtil.getContent(url, map);
				msg.obj=resp;
			} catch (Exception e) {
				// on failure the message is still sent, without a response
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
		
		}
	}
}
