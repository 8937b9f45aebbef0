/*
 * Collects a refund request for one order and submits it: a reason picked from a fixed list,
 * free-text details and any photos picked. Tapping submit signs the form with an MD5 of a query
 * string and posts it on a background MyThread. The reply reaches MyHandler on the main thread as
 * message 1. If that reply carries a refund id and photos were picked, each photo file is renamed
 * after the id and sent by its own UploadThread, whose replies come back as message 4. The
 * counters pendingUploads and okUploads are shared by these callbacks and decide when the loading
 * dialog closes and when the screen finishes.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.ReturnData;
import com.dorlarix.wtd.entity.ReturnResp;
import com.dorlarix.wtd.entity.UploadResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理退款
 */
@SuppressLint("HandlerLeak")
public class DealFailedOrderActivity extends Activity implements View.OnClickListener{
	
	private ImageButton ib_back;
	private EditText et01, et02,et03;
	private Button btn_ok;
	private GridView photo_grid;
	private myAdapter oAdapter;
	/**
	 * Backing rows for the photo grid. Each map's "img" key holds either a chosen photo's file
	 * path or, in the last row, the drawable id of the add icon.
	 */
	private List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Request code for the photo picker, matched again in onActivityResult.
	 */
	private int addPhoto = 10000;
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * Paths of chosen photos in pick order; each path's index becomes part of its renamed file
	 * name once the refund id is known.
	 */
	private List<String> filePathList = new ArrayList<String>();
	private String[] reasons = {"与卖家协商一致退款", "不想买了", "商品质量问题退款","没货了", "其他" };
	private MyHandler myhandler = null;
	/**
	 * Request fields for orderReturnReq; the same keys are overwritten on every submit.
	 */
	private HashMap<String, String> map = new  HashMap<String, String>();
	private String order_id = "", guest_id;
	/**
	 * title is set only by choosing a reason in the dialog, so without a choice it is sent as "".
	 */
	private String title = "", content = "";
	/**
	 * Sent as "type" and included in the signed string; nothing here changes it.
	 */
	private int type = 1;
	private String return_id = "";  // 退款单号
	private HashMap<String, String> photoMap = new  HashMap<String, String>();
	private Dialog progressDialog = null;
	private TextView  top_title, tv_title;
	private float total_fee;
	/**
	 * pendingUploads counts started uploads not yet answered and governs the dialog; okUploads
	 * counts successful replies still awaited and governs finishing.
	 */
	private int pendingUploads = 0, okUploads = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_failed_order);
		inits();
	}
	
	public void inits(){
		Bundle bundle = this.getIntent().getExtras();
		order_id = bundle.getString("order_id");
		// Shown in the header text, e.g. 12.5 gives "退款金额:¥12.5".
		total_fee = bundle.getFloat("total_fee");
		 
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		
		top_title = (TextView) findViewById(R.id.top_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		et01 = (EditText) findViewById(R.id.et01);
		et02 = (EditText) findViewById(R.id.et02);
		et03 = (EditText) findViewById(R.id.et03);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		top_title.setText("申请退款");
		ib_back.setOnClickListener(this);
		et01.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		((ImageButton)findViewById(R.id.ib_other)).setVisibility(View.GONE);
		
		tv_title.setText("退款金额:¥" + total_fee);
		initView();
	}

	public void initView() {
		initDate();
		photo_grid = (GridView) findViewById(R.id.photo_grid);
		oAdapter = new myAdapter(this.getApplicationContext(), dataList, R.layout.style_gridview_item);
		photo_grid.setAdapter(oAdapter);
		photo_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The last cell is always the add icon, so only it opens the picker; the chosen
				// path comes back through onActivityResult under addPhoto.
				if (position == dataList.size() - 1) {
					Intent oIntent = new Intent(DealFailedOrderActivity.this,
							SelectPhotoActivity.class);
					oIntent.putExtra("isbig", 1);
					startActivityForResult(oIntent, addPhoto);
				} else {
					int selectionPosition = dataList.size();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		} else if( v== et01) {
			new AlertDialog.Builder(this).setTitle("退款原因").setItems(reasons, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							et01.setText(reasons[which]);
							title = reasons[which];
						}
					}).show();
		} else if (v == btn_ok) {
			// content is read at submit time, while title was already stored by the reason dialog.
			content = et03.getText().toString();
			if (!ToolUtils.isNetworkConnected(this)) {
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			} else {
				progressDialog = ToolUtils.createLoadingDialog(this, "提交中...");
				progressDialog.show();
				guest_id = ApplicationManager.getInstance().getGuest_id();
				long time = System.currentTimeMillis();
				// The sign is the MD5 of this exact string, so changing a field's value or order
				// here changes the signature, while the map below carries the same values as
				// separate parameters.
				String dataString = "action=orderReturnReq&guest_id=" + guest_id
						+ "&timestamp=" + time + "&order_id=" + order_id
						+ "&title=" + title + "&content=" + content
						+ "&type=" + type;
				Log.i("申请退款--------", dataString + "");
				String sign = Util.MD5(dataString);
				map.put("action", "orderReturnReq");
				map.put("sign", sign);
				map.put("timestamp", time + "");
				map.put("title", title);
				map.put("guest_id", guest_id);
				map.put("order_id", order_id);
				map.put("content", content);
				map.put("type", type + "");
				// Runs off the main thread; the reply arrives in MyHandler with what = 1.
				Thread thread = new Thread(new MyThread(Constant.URL+"?action=orderReturnReq", map, 1, myhandler));
				thread.start();
			} 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == addPhoto && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				// Inserting just before the last row keeps the add icon at the end, e.g. [icon]
				// becomes [p1, icon] at index 0, then [p1, p2, icon] at index 1.
				dataList.add(dataList.size() > 0 ? dataList.size() - 1 : 0,
						oHashMap);
				filePathList.add(path);
				oAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void initDate() {
		// 初始加号图标
		HashMap<String, Object> oHashMap = new HashMap<String, Object>();
		oHashMap.put("img", R.drawable.btn_addicon_normal);
		dataList.add(oHashMap);
	}

	private final class myAdapter extends BaseAdapter {
		private String[] mFrom;
		private int[] mTo;
		private List<? extends Map<String, ?>> mData;
		private int mDropDownResource;
		private int mResource;
		private LayoutInflater mInflater;

		public myAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource) {
			mData = data;
			mDropDownResource = resource;
			mResource = resource;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The activity's inflater is the one used, because this assignment replaces the one
			// fetched from the system service.
			mInflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(mResource, parent, false);
			}

			ImageView iv_header = (ImageView) view
					.findViewById(R.id.ImageViewItem);
			@SuppressWarnings("unused")
			Object data = mData.get(position).get("img").toString();

			System.out.println("positon/mdata.size" + position + " "
					+ mData.size());

			// The last row stores a drawable id as an Integer, so it is turned back into an int
			// from its string form.
			if (position == mData.size() - 1) {
				iv_header.setImageResource(Integer.parseInt(mData.get(position)
						.get("img").toString()));
			} else {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				// This decode is made without the options, so it returns the full bitmap, whose
				// width is then used to pick the sample size.
				Bitmap bitmap = BitmapFactory.decodeFile((String) mData.get(
						position).get("img"));
				// An unreadable path leaves the cell blank.
				if (bitmap == null) {
					iv_header.setImageBitmap(null);
					return view;
				}
				// 获取这个图片的宽和高
				@SuppressWarnings("unused")
				int height = bitmap.getHeight();
				int width = bitmap.getWidth();

				options.inJustDecodeBounds = false;
				// Sample size is width / 400 rounded down, but at least 1. A 1300 px wide photo
				// gives 3, so it decodes at about 433 px, and a 300 px photo gives 0, raised to 1.
				int insampleSize = (int) (width / 400f);
				if (insampleSize <= 0) {
					insampleSize = 1;
				}
				options.inSampleSize = insampleSize;
				bitmap = BitmapFactory.decodeFile(
						(String) mData.get(position).get("img"), options);
				height = bitmap.getHeight();
				width = bitmap.getWidth();
				iv_header.setImageBitmap(bitmap);
			}

			return view;
		}
	}

	public class MyHandler extends Handler{
		WeakReference<DealFailedOrderActivity> mActivity;
		MyHandler(DealFailedOrderActivity activity) {
			mActivity = new WeakReference<DealFailedOrderActivity>(activity);
		}
		public void handleMessage(Message msg) {
			DealFailedOrderActivity theActivity = mActivity.get();
			String code = "";
			try {
				// Every upload reply, whether success or failure, lowers the count, so the dialog
				// stays up until the last upload has answered.
				if (msg.what == 4) {
					pendingUploads--;
				}
				if (theActivity.progressDialog != null && theActivity.progressDialog.isShowing() && pendingUploads <= 0) {
					theActivity.progressDialog.dismiss();
				}
				// The reply text starts with a three-character status, e.g. "200{...}" splits into
				// head "200" and the JSON body; only "200" is parsed further.
				if (!msg.obj.toString().equals("")) {
					String sb = msg.obj.toString();
					String head = sb.substring(0, 3);
					sb = sb.substring(3);
					Log.i("return order", sb);
					if ("200".equals(head)) {
						Gson gson = new Gson();
						switch (msg.what) {
						case 1:
							ReturnResp resp = gson.fromJson(sb,
									ReturnResp.class);
							code = resp.getCode();
							// This code comes from inside the JSON and is separate from the
							// three-character head.
							if ("200".equals(code)) {
								ReturnData data = resp.getData();
								return_id = data.getReturn_id();
								// With no photos picked, the request is complete once the refund
								// id comes back.
								if(filePathList.size() == 0){
									Toast.makeText(theActivity,
											"谢谢您的宝贵意见，我们会及时处理!",
											Toast.LENGTH_SHORT).show();
									finish();
								}else{
									progressDialog = ToolUtils.createLoadingDialog(DealFailedOrderActivity.this, "照片上传中");
									progressDialog.show();
									long time = System.currentTimeMillis();
									// The upload signature covers the token, which the map also
									// sends as its own field.
									String dataString = "action=uploadPic&timestamp=" + time + "&"
											+ "token="+ApplicationManager.getInstance().getToken()+"&type=ORDER_RETURN&id=" + return_id;
									// the token is left out of the log
									Log.i("上传照片", "action=uploadPic&timestamp=" + time + "&type=ORDER_RETURN&id=" + return_id);
									String sign = Util.MD5(dataString);
									photoMap.put("action", "uploadPic");
									photoMap.put("sign", sign);
									photoMap.put("timestamp", time + "");
									photoMap.put("id", return_id);
									photoMap.put("token", ApplicationManager.getInstance().getToken());
									photoMap.put("type", "ORDER_RETURN");
									pendingUploads = 0;
									for (int i = 0; i < filePathList.size(); i++) {
										File file = new File(filePathList.get(i));
										// Rebuilds the photo's folder by dropping the first empty
										// part and the file name, e.g. "/sdcard/DCIM/a.jpg"
										// becomes "/sdcard/DCIM", and the new file becomes
										// "/sdcard/DCIM/<return_id>_0.JPEG".
										String[] aa = filePathList.get(i).split("\\/");
										StringBuffer path = new StringBuffer();
										for (int j = 1; j < aa.length - 1; j++) {
											path.append("/" + aa[j]);
										}
										File newfile = new File(path + "/" + return_id + "_" + i + ".JPEG");
										// Files that no longer exist are skipped and not counted,
										// so the counters match the threads actually started.
										if (file.exists()) {
											if (newfile.exists()) {
												file.renameTo(newfile);
											} else {
												file.renameTo(newfile);
											}
											// Every thread shares photoMap, so all uploads send
											// the same sign and timestamp; isOver true makes each
											// one post a reply.
											Thread upThread = new Thread(new UploadThread(4, Constant.URL + "?action=uploadPic", photoMap, newfile,true));
											pendingUploads++;
											upThread.start();
										} else {
											continue;
										}
									}
									// okUploads starts at the number of uploads started, and only
									// successful replies count it down.
									okUploads = pendingUploads;
									// If no file existed, there is nothing to wait for, so the
									// screen ends here.
									if (pendingUploads == 0) {
										progressDialog.dismiss();
										Toast.makeText(theActivity,
												"谢谢您的宝贵意见，我们会及时处理!",
												Toast.LENGTH_SHORT).show();
										finish();
									}
								}
							} else {
								Toast.makeText(theActivity, resp.getMsg() + "",
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 4:
							UploadResp re = gson.fromJson(sb, UploadResp.class);
							code = re.getCode();
							if ("200".equals(code)) {
								re.getData();
								// The screen finishes only when every upload has succeeded; a
								// failed one shows the server's msg and leaves the screen open.
								okUploads--;
								if (okUploads == 0) {
									Toast.makeText(theActivity, "谢谢您的宝贵意见，我们会及时处理！", Toast.LENGTH_SHORT).show();
									finish();
								}
							} else {
								Toast.makeText(theActivity, re.getMsg() + "", Toast.LENGTH_SHORT).show();
							}
							break;
						}

					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				// Also reached when a thread sent no obj because its request threw, since
				// msg.obj.toString() then throws.
				e.printStackTrace();
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	class MyThread implements Runnable {
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
		private int code;
		private MyHandler handler;
		
		public MyThread(String url, Map<String, String> map, int code, MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		@Override
		public void run() {
			// The message is sent in finally, so the handler always hears back, with obj left null
			// if the request threw.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(this.url, this.map);
				msg.obj = resp;
			} catch (Exception e) {
			} finally {
				this.handler.sendMessage(msg);
			}
		}
	}
	
	public class UploadThread implements Runnable {
		private HashMap<String, String> map = new HashMap<String, String>();
		private int code;
		private String Url;
		private File file;
		boolean isOver;

		public UploadThread(int code, String Url, HashMap<String, String> map, File file, Boolean isOver) {
			this.code = code;
			this.Url = Url;
			this.map = map;
			this.file = file;
			this.isOver = isOver;
		};

		@Override
		public void run() {
			try {
				String resp = new HttpUtil().getContent(Url, map, file, "img");
				// isOver decides whether a reply is posted; the only caller passes true.
				if (isOver) {
					Message msg = new Message();
					msg.what = code;
					msg.obj = resp;
					myhandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (isOver) {
					Message msg = new Message();
					msg.what = code;
					myhandler.sendMessage(msg);
				}
			}

		}
	}
}
