/*
 * Confirms activation of one delivery card. inits reads guest_delivery_id from the launching
 * Intent and loads guest_id and token. The confirm button signs a deliveryStatusChange request and
 * runs it on MyThread, which posts the reply to MyHandler on the UI thread. When both the prefix
 * and the code are "200", the activity shows a success Toast and finishes, returning to the card
 * list, whose onResume reloads it; cancel just finishes.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Resp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ZhaipeiActionConfirmDialog extends Activity implements
		View.OnClickListener {

	private Button btn_cancel, btn_confirm;
	private MyHandler myhandler = null;
	private String subject_id = "";
	private HashMap<String, String> map = new HashMap<String, String>();
	private String guest_id = "";
	private String token = "";
	private String shop_id = "";
	private HashMap<String, String> map01 = new HashMap<String, String>();
	/** 数据加载中对话框 */
	private Dialog progressDialog = null;
	private TextView top_title;
	private ImageButton ib_back;
	/**
	 * Card id taken from the Intent extras; it is both appended to the signed string and sent as
	 * its own parameter.
	 */
	private String guest_delivery_id = "";//获取宅配卡id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_toaction_zhaipei_dialog);
		inits();
	}

	/** 初始化 */
	public void inits() {
		
		Bundle b = new Bundle();
		// The activity must be started with extras, as ZhaiPeiCardListActivity does; getExtras()
		// returns null otherwise and this line throws.
		guest_delivery_id = getIntent().getExtras().getString("guest_delivery_id");
		
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		// Same login rule as the list screen: the saved guest_id and token are used only when
		// "auto" is true.
		boolean auto = sp.getBoolean("auto", false);
		if (auto) {
			guest_id = sp.getString("guest_id", "");
			token = sp.getString("token", "");
		} else {
			guest_id = "";
		}
		shop_id = ApplicationManager.getInstance().getShop_id();

		btn_cancel.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_cancel) {
			finish();
		} else if (v == btn_confirm) {
			// 判断是否存在网络连接
			if (!ToolUtils.isNetworkConnected(this)) {
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT)
						.show();
			} else {
				long time = System.currentTimeMillis();
				// The first five fields follow the list screen's order, and guest_delivery_id is
				// appended last, after timestamp.
				String dataString = "action=deliveryStatusChange&guest_id="
						+ guest_id
						+ "&shop_id="
						+ ApplicationManager.getInstance().getShop_id()
						+ "&token=" + token + "&timestamp=" + time
						+ "&guest_delivery_id=" + guest_delivery_id;
				Log.i("宅配卡激活", "action=deliveryStatusChange&guest_id="
						+ guest_id + "&timestamp=" + time
						+ "&guest_delivery_id=" + guest_delivery_id);
				String sign = Util.MD5(dataString);

				// Each confirm builds a fresh map, so the map handed to an earlier thread is never
				// modified.
				map = new HashMap<String, String>();
				map.put("action", "deliveryStatusChange");
				map.put("sign", sign);
				map.put("timestamp", time + "");
				map.put("token", token + "");
				map.put("shop_id", ApplicationManager.getInstance()
						.getShop_id()
						+ "");
				map.put("guest_id", guest_id);
				map.put("guest_delivery_id", guest_delivery_id);
				// Code 1 routes the reply to the activation branch of MyHandler.
				Thread thread = new Thread(new MyThread(Constant.URL
						+ "?action=deliveryStatusChange", map, 1, myhandler));
				thread.start();
			}

		}
	}

	public class MyHandler extends Handler {
		WeakReference<ZhaipeiActionConfirmDialog> mActivity;

		MyHandler(ZhaipeiActionConfirmDialog activity) {
			mActivity = new WeakReference<ZhaipeiActionConfirmDialog>(activity);
		}

		public void handleMessage(Message msg) {
			ZhaipeiActionConfirmDialog theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null) {
					// 如果处于显示状态
					if (theActivity.progressDialog.isShowing()) {
						theActivity.progressDialog.dismiss();
					}
				}
				switch (msg.what) {
				case 1: // 宅配卡激活
					// Unlike the list screen, an empty reply shows a Toast here. MyThread sets obj
					// to "" on failure, so network errors reach this branch.
					if (!msg.obj.toString().equals("")) {
						StringBuilder sb = new StringBuilder(msg.obj.toString());
						// The first three characters are the status prefix, and the rest is the
						// JSON body.
						String head = sb.substring(0, 3);
						sb = sb.delete(0, 3);
						Log.i("宅配卡", sb.toString());
						if ("200".equals(head)) {// 交易状态
							Gson gson = new Gson();
							Resp resp = gson.fromJson(sb.toString(),
									Resp.class);
							if ("200".equals(resp.getCode())) {
								// 成功
								Toast.makeText(theActivity, "激活成功!",
										Toast.LENGTH_SHORT).show();
								// The activity closes only on success; after a failure it stays
								// open so the user can retry or cancel.
								finish();
							} else {
								Toast.makeText(theActivity, resp.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(ZhaipeiActionConfirmDialog.this,
									"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ZhaipeiActionConfirmDialog.this,
								"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("宅配卡", "handle response failed", e);
				Toast.makeText(ZhaipeiActionConfirmDialog.this,
						"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 请求远程数据线程类 */
	class MyThread implements Runnable {
		private String url;

		private Map<String, String> map = new HashMap<String, String>();

		private MyHandler handler;

		private int code;

		public MyThread(String url, Map<String, String> map, int code,
				MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		public void run() {
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil hru = new HttpUtil();
				String content = hru.getContent(url, map);
				msg.obj = content;
			} catch (Exception e) {
				// 错误时也要发送消息
				Log.e("宅配卡", "request failed", e);
				// An empty string, rather than an unset obj, lets MyHandler take its empty-reply
				// branch.
				msg.obj = "";
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

}
