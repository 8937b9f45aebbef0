/*
 * Shows and edits the signed-in guest's profile: avatar, nickname and store name. On creation it
 * sends a signed getGuestInfo request on a background MyThread, and MyHandler fills the views from
 * the reply. Tapping a row opens a sub-screen for a result. Nickname and store name come back as a
 * "name" extra and are shown directly. A chosen photo is previewed, renamed after the guest id and
 * uploaded on an UploadThread. All replies reach MyHandler tagged by request code (1 profile, 4
 * upload), with a three-character status prefix before the JSON body.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.PersonInfoData;
import com.dorlarix.wtd.entity.PersonInfoResp;
import com.dorlarix.wtd.entity.UploadResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.RoundImageView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class PersonalInfoSetActivity extends Activity implements
		View.OnClickListener {
	private ImageButton ib_back;
	private TextView top_title, tv_name, tv_store_name;
	private RoundImageView iv_head;
	private RelativeLayout rl01, rl02, rl03;
	private int pos = 0;
	private MyHandler myhandler = null;
	private HashMap<String, String> map = new HashMap<String, String>();
	private HashMap<String, String> map01 = new HashMap<String, String>();
	private HashMap<String, String> photoMap = new HashMap<String, String>();
	private String guest_id;
	/**
	 * These static fields keep their values for the life of the process and are shared by every
	 * instance, so tv_name shows the last nickname set before the server reply arrives.
	 */
	private static String shopName;
	private static String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_set);
		inits();
	}

	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_store_name = (TextView) findViewById(R.id.tv_store_name);
		iv_head = (RoundImageView) findViewById(R.id.iv_head);
		rl01 = (RelativeLayout) findViewById(R.id.rl01);
		rl02 = (RelativeLayout) findViewById(R.id.rl02);
		rl03 = (RelativeLayout) findViewById(R.id.rl03);
		ImageButton ib_other = (ImageButton) findViewById(R.id.ib_other);
		ib_other.setVisibility(View.GONE);

		top_title.setText("个人信息");
		tv_name.setText(nickname);
		ib_back.setOnClickListener(this);
		rl01.setOnClickListener(this);
		rl02.setOnClickListener(this);
		rl03.setOnClickListener(this);
		// guest_id defaults to an empty string when no value is stored, and it is reused later for
		// the avatar upload.
		guest_id = ApplicationManager.getInstance().getSp()
				.getString("guest_id", "");

		if (ToolUtils.isNetworkConnected(this)) {
			// The timestamp is in seconds, and the signature is an MD5 of the same key/value pairs
			// that are put into the map below.
			long time = System.currentTimeMillis() / 1000;
			String str = "action=getGuestInfo&guest_id=" + guest_id
					+ "&timestamp=" + time;
			Log.i("个人资料页获取个人资料--------", "" + str);
			String sign = Util.MD5(str);
			map.put("action", "getGuestInfo");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("guest_id", guest_id);
			Thread thread = new Thread(new MyThread(Constant.URL
					+ "?action=getGuestInfo", map, 1, myhandler));
			thread.start();
		} else {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		} else if (v == rl02) {
			Intent i = new Intent();
			i.setClass(PersonalInfoSetActivity.this, NicknameSetActivity.class);
			// Request codes 0, 99 and 10000 tell onActivityResult which sub-screen returned.
			startActivityForResult(i, 0);
		} else if (v == rl03) {
			Intent i = new Intent();
			i.setClass(PersonalInfoSetActivity.this,
					StoreNameSetActivity.class);
			startActivityForResult(i, 99);
		} else if (v == rl01) {
			Intent oIntent = new Intent(PersonalInfoSetActivity.this,
					SelectPhotoActivity.class);
			oIntent.putExtra("isbig", 1);// 1为选择头像
			startActivityForResult(oIntent, 10000);
		}
	}

	/**
	 * startActivityForResult执行后的返回执行 resultCode=200为修改成功
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The nickname and store-name screens report success with result code 200 and return the
		// new value under the "name" extra.
		if (requestCode == 0 && resultCode == 200) {
			Bundle b = data.getExtras();
			nickname = b.getString("name");
			tv_name.setText(nickname);
		}

		if (requestCode == 99 && resultCode == 200) {
			Bundle b = data.getExtras();
			shopName = b.getString("name");
			tv_store_name.setText(shopName);
		}

		if (requestCode == 10000 && resultCode == RESULT_OK) {
			// 照片的全路径
			String img_path = data.getStringExtra("photo_path");
			Log.i("path", img_path);
			// The preview is set from the local file before any network check, so the avatar
			// changes on screen even when offline.
			if (!TextUtils.isEmpty(img_path)) {
				Bitmap bitmap = getLoacalBitmap(img_path);
				iv_head.setImageBitmap(bitmap);
				if (ToolUtils.isNetworkConnected(this)) {
					long time = System.currentTimeMillis() / 1000;
					// The upload signature covers timestamp, token, id and type, and the same
					// values are sent in photoMap.
					String str = "action=uploadPic&timestamp=" + time
							+ "&token="
							+ ApplicationManager.getInstance().getToken()
							+ "&id=" + guest_id + "&type=GUEST_IMG";
					Log.i("上传头像", "action=uploadPic&id=" + guest_id
							+ "&type=GUEST_IMG");
					String sign = Util.MD5(str);
					photoMap.put("action", "uploadPic");
					photoMap.put("sign", sign);
					photoMap.put("timestamp", time + "");
					photoMap.put("id", guest_id);
					photoMap.put("token",
							ApplicationManager.getInstance().getToken() + "");
					photoMap.put("type", "GUEST_IMG");
					File file = new File(img_path);
					// For "/sdcard/DCIM/a.jpg" the split gives "", "sdcard", "DCIM", "a.jpg". The
					// loop keeps indices 1 to 2, giving "/sdcard/DCIM", so the new file is
					// "/sdcard/DCIM/<guest_id>_.JPEG".
					String[] str_list = img_path.split("\\/");
					StringBuffer headerPath = new StringBuffer();
					for (int i = 1; i < str_list.length - 1; i++) {
						headerPath.append("/").append(str_list[i]);
					}
					File newfile = new File(headerPath + "/" + guest_id
							+ "_.JPEG");
					// When the picked file no longer exists the method returns without uploading,
					// and the preview set above remains.
					if (!file.exists()) {
						return;
					}
					if (newfile.exists()) {
						file.renameTo(newfile);
					} else {
						file.renameTo(newfile);
					}
					Log.i("头像上传图片路径", "" + newfile.getName());
					// Code 4 routes the reply to the upload branch of MyHandler, and passing true
					// makes UploadThread post that reply at all.
					Thread thread01 = new Thread(new UploadThread(4, Constant.URL
							+ "?action=uploadPic", photoMap, newfile, true));
					thread01.start();
				} else {
					Toast.makeText(this, "亲，您的手机网络不太顺畅喔！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Decodes a file path into a Bitmap, returning null when the file cannot be opened.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bm = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bm = BitmapFactory.decodeStream(fis);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bm;

	}

	/**
	 * Downloads and decodes an image from a URL. A connect timeout of 0 means HttpURLConnection
	 * waits without limit, and the method returns null if an IOException occurs.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(0);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public class MyHandler extends Handler {
		WeakReference<PersonalInfoSetActivity> mActivity;

		MyHandler(PersonalInfoSetActivity activity) {
			mActivity = new WeakReference<PersonalInfoSetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PersonalInfoSetActivity theActivity = mActivity.get();
			try {
				// A reply like "200{...}" gives code_str "200" and the JSON "{...}"; other
				// prefixes show the generic server toast.
				if (!msg.obj.toString().equals("")) {
					String s = msg.obj.toString();
					String code_str = s.substring(0, 3);
					s = s.substring(3);
					Log.i("person info set", s);
					if ("200".equals(code_str)) {
						Gson gson = new Gson();
						switch (msg.what) {
						// Code 2 treats the reply as a PersonInfoResp and only reports success or
						// the server message.
						case 2:
							PersonInfoResp re = gson.fromJson(s,
									PersonInfoResp.class);
							if ("200".equals(re.getCode())) {
								Toast.makeText(theActivity, "修改成功！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(theActivity, re.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							// The local nickname below shadows the static field, so the static
							// value is not updated by this reply.
							PersonInfoResp resp = gson.fromJson(s,
									PersonInfoResp.class);
							if ("200".equals(resp.getCode())) {
								PersonInfoData data = resp.getData();
								String img = data.getImg();
								String nickname = data.getReal_name();
								// The returned img is a relative path appended to
								// Constant.img_url, with bg_head_default shown until it loads.
								String img_url = Constant.img_url + img;
								Log.i("---头像", img_url);
								ImageManager2.from(PersonalInfoSetActivity.this)
										.displayImage(iv_head, img_url,
												R.drawable.bg_head_default);
								tv_name.setText(nickname);
								tv_store_name.setText(data.getShop_name() + "");
							} else {
								Toast.makeText(theActivity, resp.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
							break;
						// Code 4 carries the avatar upload reply; the preview was already set
						// locally.
						case 4:
							UploadResp rr = gson.fromJson(s, UploadResp.class);
							if ("200".equals(rr.getCode())) {
								Toast.makeText(PersonalInfoSetActivity.this,
										"上传成功!", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(theActivity, rr.getMsg(),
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
				}
			} catch (Exception e) {

			}
		}
	}

	class MyThread implements Runnable {
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
		private int code;
		private MyHandler handler;

		public MyThread(String url, Map<String, String> map, int code,
				MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		@Override
		public void run() {
			HttpUtil httpUtil = new HttpUtil();
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String content = httpUtil.getContent(url, map);
				msg.obj = content;
			} catch (Exception e) {
				// finally still posts the message after this return, with obj left unset.
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Uploads one file with form fields on a background thread. It posts the reply to the outer
	 * myhandler rather than to a handler passed in, and only when isOver is true. If the upload
	 * throws, nothing is posted.
	 */
	public class UploadThread implements Runnable {
		private int code;
		boolean isOver;
		private String Url;
		private HashMap<String, String> map = new HashMap<String, String>();
		private File file;

		public UploadThread(int code, String url,
				HashMap<String, String> parma, File file, Boolean is_over) {
			this.code = code;
			Url = url;
			map = parma;
			this.file = file;
			this.isOver = is_over;
		}

		@Override
		public void run() {
			try {
				HttpUtil setup = new HttpUtil();
				String resp = setup.getContent(Url, map, file, "img");
				if (isOver) {
					Message msg = new Message();
					msg.what = code;
					msg.obj = resp;
					myhandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
