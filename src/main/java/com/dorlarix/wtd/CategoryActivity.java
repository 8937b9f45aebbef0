/*
 * Shows a two-pane product category browser. Each time the screen resumes, it sends a signed
 * categoryList request on a background thread. MyHandler parses the reply into top-level
 * categories, each holding its direct children: the left list shows the parents and the right grid
 * shows the selected parent's children. The selected parent position lives in index, and a tapped
 * child is looked up through it before the goods list opens. The loading dialog shown at creation
 * closes when the handler receives any message.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.CategoryListAdapterLeft;
import com.dorlarix.wtd.adapter.CategoryListAdapterSon;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Category;
import com.dorlarix.wtd.entity.CategoryData;
import com.dorlarix.wtd.entity.CategoryResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.ElasticScrollView;
import com.dorlarix.wtd.view.MyListView;
import com.dorlarix.wtd.view.MyScrollGridView;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class CategoryActivity extends Activity{
	ElasticScrollView es, sv;
	MyListView mlv;
	MyScrollGridView sgv;
	private EditText et_search;
	/**
	 * Request parameters, refilled on every resume; the thread gets a copy, so later changes do
	 * not reach a request already in flight.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyHandler myhandler = null;
	CategoryListAdapterLeft left;
	private ArrayList<Category> faList = new ArrayList<Category>();
	/**
	 * Parent categories, each with its child list, rebuilt on every successful reply; positions
	 * match the rows of the left adapter.
	 */
	private ArrayList<CatFather> fatherList = new ArrayList<CatFather>();
	CategoryListAdapterSon sonadt;
	private ArrayList<Category> sonList = new ArrayList<Category>();
	/**
	 * Position of the selected parent; it persists across reloads and is reset to 0 when a reload
	 * returns fewer parents.
	 */
	private int index = 0;
	private Dialog progressDialog = null;

	private ImageView iv_search_tag;
	private FrameLayout frame_search;
	private LinearLayout main_layout;

	private long time;

	private static long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);

		et_search = (EditText) findViewById(R.id.et_search);
		iv_search_tag = (ImageView) findViewById(R.id.iv_search_tag);
		es = (ElasticScrollView) findViewById(R.id.es);
		sv = (ElasticScrollView) findViewById(R.id.sv);
		mlv = (MyListView) findViewById(R.id.m_lv);
		sgv = (MyScrollGridView) findViewById(R.id.s_gv);
		
		frame_search = (FrameLayout) findViewById(R.id.frame_search);
		frame_search.setVisibility(View.INVISIBLE);
		
		main_layout = (LinearLayout) findViewById(R.id.main_layout);
		main_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				ToolUtils.hideInput(CategoryActivity.this, v);
			}
		});
		
		es.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ToolUtils.hideInput(CategoryActivity.this, v);
				return false;
			}
		});
		
		sv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ToolUtils.hideInput(CategoryActivity.this, v);
				return false;
			}
		});
		
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				Bundle b = new Bundle();
				b.putInt("from", 1);
				b.putString("content", et_search.getText() + "");
				i.putExtras(b);
				i.setClass(CategoryActivity.this, SearchGoodsActivity.class);
				startActivity(i);
				
			}
		});
		
		// Stays visible until handleMessage runs, which happens after the request started in
		// onResume completes.
		progressDialog = ToolUtils.createLoadingDialog(this, "加载中...");
		progressDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		// The endpoint is re-read from preferences on every resume, with a built-in fallback when
		// no "url" entry is stored.
		Constant.URL = sp.getString("url",
				"http://203.0.113.1:8551/farmplan/api/mobile.do");
		if (ToolUtils.isNetworkConnected(this)) {
            // Seconds since the epoch; the same value goes into both the signed string and the
            // timestamp parameter.
            time = System.currentTimeMillis() / 1000;
			// The MD5 sign covers this exact string, so its shop_id, version and timestamp must
			// match the values put in map below, or the two disagree.
			String dataString = "action=categoryList&shop_id="
					+ sp.getString("shop_id", "") + "&version=0&timestamp="
					+ time;
			Log.i("商品分类----", dataString);
			String sign = Util.MD5(dataString);
			Log.i("sign---", sign);
			map.put("action", "categoryList");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("token", "");
			map.put("shop_id", sp.getString("shop_id", ""));
			map.put("version", "0");
			Thread thread = new Thread(new MyThread(Constant.URL
					+ "?action=categoryList", new HashMap<String, String>(map), 1, myhandler));
			thread.start();
		} else {
			Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void setListion() {

		mlv.setOnItemClickListener(new OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Treats every left row as 61dp tall, so tapping position 3 scrolls to 183dp,
				// converted to pixels.
				int y = arg2
						* ToolUtils.Dp2Px(CategoryActivity.this, 61.0F);
				es.smoothScrollTo(0, y);
				left.setSelectItem(arg2);
				index = arg2;
				Log.i("-----点击-----", index + "");
				left.notifyDataSetChanged();
				ArrayList<Category> son = fatherList.get(arg2).getSonList();
				sonadt.updataAdapter(son);
				ToolUtils.hideInput(CategoryActivity.this, arg1);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// What 10 is falls to the handler's default case; its only effect there is to dismiss
			// the loading dialog if it is still showing.
			myhandler.sendEmptyMessage(10);
			long currentTime = System.currentTimeMillis();
			// touchTime starts at 0, so the first press only shows the toast. A second press less
			// than waitTime (2000 ms) later finishes the activity.
			if ((currentTime - touchTime) >= waitTime) {
				Toast.makeText(this, "再按一次退出!", Toast.LENGTH_SHORT).show();
				touchTime = currentTime;
			} else {
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private long waitTime = 2000;
	private long touchTime = 0;

	public class MyHandler extends Handler {
		/**
		 * Only one toast goes through this reference; the other accesses reach the outer activity
		 * directly, because this is an inner class.
		 */
		WeakReference<CategoryActivity> mActivity;

		MyHandler(CategoryActivity activity) {
			mActivity = new WeakReference<CategoryActivity>(activity);
		}

		public void handleMessage(Message msg) {
			CategoryActivity theActivity = mActivity.get();
			try {
				// Runs before the switch, so any message, including a failed request, closes the
				// dialog.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					// A failed request leaves obj null, so toString throws and the catch below
					// shows the retry toast.
					if (!msg.obj.toString().equals("")) {
						String sb = msg.obj.toString();
						// The first three characters carry a status code and the rest is JSON; for
						// example, "200{...}" gives head "200" and body "{...}". A string shorter
						// than three characters throws into the catch.
						String head = sb.substring(0, 3);
						sb = sb.substring(3);
						Log.i("category ", sb);
						if ("200".equals(head)) {
							Gson gson = new Gson();
							CategoryResp resp = gson.fromJson(sb,
									CategoryResp.class);
							// A second success check, on the code field inside the JSON body
							// rather than on the prefix.
							if ("200".equals(resp.getCode())) {
								frame_search.setVisibility(View.VISIBLE);
								CategoryData data = resp.getData();
								ArrayList<Category> catList = new ArrayList<Category>();
								catList = data.getCat_list();
								faList = new ArrayList<Category>();
								fatherList = new ArrayList<CatFather>();
								sonList = new ArrayList<Category>();
								for (Category cat : catList) {
									// A parent_id of 0 marks a top-level category.
									if (cat.getParent_id()+ "" != null && 0 == cat.getParent_id()) {
										faList.add(cat);
									}
								}
								for (int j = 0; j < faList.size(); j++) {
									Category cat = faList.get(j);
									ArrayList<Category> soncatList = new ArrayList<Category>();
									for (int k = 0; k < catList.size(); k++) {
										// Children are the categories whose parent_id equals this
										// parent's cat_id, so only one level below each parent is
										// collected.
										if (cat.getParent_id() + "" != null && 0 == cat.getParent_id()&& cat.getCat_id() == catList.get(k).getParent_id()) {
											soncatList.add(catList.get(k));
										}
									}
									CatFather father = new CatFather(cat.getCat_id(), cat.getCat_name(), cat.getParent_id(), cat.getImg(), soncatList);
									fatherList.add(father);
								}
								// Keeps the previous selection if it still exists; otherwise it
								// falls back to the first parent, so get(index) below stays in
								// range.
								if (index >= fatherList.size()) {
									index = 0;
								}
								left = new CategoryListAdapterLeft(CategoryActivity.this, fatherList);
								left.setSelectItem(index);
								mlv.setAdapter(left);
								sonadt = new CategoryListAdapterSon(CategoryActivity.this,
										fatherList.isEmpty() ? new ArrayList<Category>() : fatherList.get(index).getSonList());
								
								sgv.setAdapter(sonadt);
								sgv.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
										
										Log.i("-----子表", "-----" + index);
										Intent intent = new Intent();
										Bundle b = new Bundle();
										b.putInt("from", 0);
										// Reads index when the tap happens, so the child is
										// resolved against the parent currently selected in the
										// left list. That matches the list the left-list click
										// swapped into sonadt.
										b.putString(
												"link_param",
												""
														+ (fatherList.get(index).getSonList().get(arg2).getCat_id()));
										intent.putExtras(b);
										intent.setClass(
												CategoryActivity.this,AllGoodsListActivity.class);
										startActivity(intent);
									}
								});
								// Registered only after left and sonadt exist, because the
								// left-list click uses both.
								setListion();
							} else {
								Toast.makeText(theActivity, resp.getMsg() + "",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(CategoryActivity.this,
									"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(CategoryActivity.this,
						"服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	class MyThread implements Runnable {
		private String url;
		private Map<String, String> map = new HashMap<String, String>();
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
			// Sent from finally, so the handler always gets a message; when the request throws,
			// obj stays null and the handler reports the failure.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;
			} catch (Exception e) {
			} finally {
				handler.sendMessage(msg);
			}
		}

	}

}
