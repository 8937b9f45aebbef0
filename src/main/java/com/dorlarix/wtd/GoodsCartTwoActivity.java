/*
 * Shows the signed-in user's shopping cart and lets the user check rows, change quantities, delete
 * goods and go to checkout. inits either sends the user to login or posts a signed getCartList
 * request on a background MyThread. Replies come back to MyHandler by message code: 1 is the list,
 * 2 a delete and 3 a quantity change, and a successful 2 or 3 requests the list again. Each list
 * reply builds a new CartGoodsListAdapter that keeps per-position check and quantity maps. The
 * adapter, the header checkbox and checkout share isCbMap, isFirst, isSub, total_money and
 * check_numb.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Address;
import com.dorlarix.wtd.entity.CartGoods;
import com.dorlarix.wtd.entity.CartGoodsData;
import com.dorlarix.wtd.entity.CartGoodsResp;
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.dorlarix.wtd.view.HintDialog;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * onClick finds the tapped view by comparing it with the stored view fields, so each of those
 * fields must be assigned in inits before any click can arrive.
 */
@SuppressLint("HandlerLeak")
public class GoodsCartTwoActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private LinearLayout ll_window, ll01, ll02, ll03;
	private TextView top_title, tv_other, tv002;
	private ImageButton ib_back, ib_other;
	private ListView list;
	private Button btn_ok, btn_go;
	private RelativeLayout layout_empty;
	/**
	 * Stays null until the first successful list reply reaches initData, which is why the delete
	 * button, the header checkbox and checkout each return early on null.
	 */
	private CartGoodsListAdapter adpAdapter = null;
	private boolean isEmpty = true;
	private ArrayList<Address> aList = new ArrayList<Address>();
	private ArrayList<CartGoods> goodsList = new ArrayList<CartGoods>();

	/**
	 * Parameter map for getCartList, filled again before every list request and handed to MyThread
	 * by reference.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Parameter map for cartDelete; the same keys are overwritten on each delete.
	 */
	private HashMap<String, String> map01 = new HashMap<String, String>();
	private MyHandler myhandler = null;
	/**
	 * Read from the launch extras: 0 fetches the cart on create, 1 hides the back button and sends
	 * no request here.
	 */
	private int from = 0;
	private String goods_id = "";
	/**
	 * Parameter map for the cartManager quantity change sent from the quantity dialog.
	 */
	private HashMap<String, String> map03 = new HashMap<String, String>();
	/**
	 * Quantity shown in the quantity dialog, seeded from the row's goods_number when the dialog
	 * opens and changed by its +/- buttons.
	 */
	private int buy_numb = 1;
	private String guest_id, goods_list02 = "";
	private Dialog progressDialog = null;
	private CheckBox cb;// 全选按钮
	/**
	 * When true, the next unchecked event of the header checkbox is skipped instead of clearing
	 * every row; the row listener sets it before unchecking the header from code.
	 */
	private boolean isSub = false;
	/**
	 * Sum of price times quantity over the checked rows, reset to 0 and summed again on every row
	 * check change.
	 */
	private float total_money;// 确定订单金额
	/**
	 * Number of checked rows found by the last recompute; when it equals the row count the header
	 * checkbox is checked.
	 */
	private int check_numb = 0;
	/**
	 * After a row toggle this points at the adapter's own check map, so the next adapter built
	 * after a reload copies those states by position.
	 */
	private Map<Integer, Boolean> isCbMap = new HashMap<Integer, Boolean>();// 存放点击状态
	/**
	 * True until the first adapter is built; that first adapter starts with all rows unchecked and
	 * later ones copy isCbMap.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodscart_two);
		inits();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Registers the activity, binds the views and, only when the stored auto flag is set and the
	 * network is up, sends the first request and attaches the delete and select-all listeners.
	 */
	public void inits() {
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		from = getIntent().getExtras().getInt("from");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_other = (ImageButton) findViewById(R.id.ib_other);
		top_title = (TextView) findViewById(R.id.top_title);
		tv_other = (TextView) findViewById(R.id.tv_other);
		cb = (CheckBox) findViewById(R.id.cb);
		cb.setText("全选");
		list = (ListView) findViewById(R.id.list);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		layout_empty = (RelativeLayout) findViewById(R.id.layout_empty);
		layout_empty.setVisibility(View.GONE);
		ll_window = (LinearLayout) findViewById(R.id.ll_window);
		ll01 = (LinearLayout) findViewById(R.id.ll01);
		ll02 = (LinearLayout) findViewById(R.id.ll02);
		ll03 = (LinearLayout) findViewById(R.id.ll03);
		btn_go = (Button) findViewById(R.id.btn_go);
		tv002 = (TextView) findViewById(R.id.tv002);
		tv002.setText("¥0.00");

		list.setOnItemClickListener(this);
		ib_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_go.setOnClickListener(this);
		tv_other.setOnClickListener(this);
		ll01.setOnClickListener(this);
		ll02.setOnClickListener(this);
		ll03.setOnClickListener(this);
		ll_window.setOnClickListener(this);
		top_title.setText("购物车");
		ToolUtils.ImagePressEffect(btn_go);
		ToolUtils.ImagePressEffect(btn_ok);
		ToolUtils.ImagePressEffect(ib_back);
		ToolUtils.ImagePressEffect(ib_other);
		SharedPreferences sp = ApplicationManager.getInstance().getSp();
		boolean auto = sp.getBoolean("auto", false);
		// Without the auto flag the login screen opens with tag 3, and the delete and select-all
		// listeners below are never attached.
		if (!auto) {
			Constant.IN_LOGIN_ACTIVITY = 3;
			Intent i = new Intent();
			Bundle bb = new Bundle();
			bb.putInt("tag", 3);
			i.putExtras(bb);
			i.setClass(this, LoginActivity.class);
			startActivity(i);
		} else {
			if (!ToolUtils.isNetworkConnected(this)) {// 网络不可用
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			} else {
				// 获取购物车列表
				if (from == 0) {
					progressDialog = ToolUtils.createLoadingDialog(this,
							"加载中...");
					progressDialog.show();
					guest_id = sp.getString("guest_id", "");
					String mobile = sp.getString("mobile", "");
					String token = sp.getString("token", "");
					ApplicationManager.getInstance().setMobile(mobile);
					ApplicationManager.getInstance().setGuest_id(guest_id);
					ApplicationManager.getInstance().setToken(token);
					// Timestamp in whole seconds; the same value goes into the signed string and
					// the timestamp parameter.
					long time = System.currentTimeMillis() / 1000;
					// The sign is the MD5 of this exact string, so the values here must match the
					// entries put into map below; the token is part of the signed text and is also
					// sent as its own parameter.
					String dataString = "action=getCartList" + "&shop_id="
							+ ApplicationManager.getInstance().getShop_id()
							+ "&guest_id=" + guest_id + "&token="
							+ ApplicationManager.getInstance().getToken()
							+ "&timestamp=" + time;
					// The token segment is cut out of the string before logging, so the log line
					// holds every other parameter.
					Log.i("购物车商品列表获取", "" + dataString.replace("&token="
							+ ApplicationManager.getInstance().getToken(), ""));
					String sign = Util.MD5(dataString);
					map.put("action", "getCartList");
					map.put("sign", sign);
					map.put("timestamp", time + "");
					map.put("token", ApplicationManager.getInstance()
							.getToken() + "");
					map.put("guest_id", guest_id);
					map.put("shop_id",
							ApplicationManager.getInstance().getShop_id() + "");
					// Runs the request off the main thread; the reply comes to myhandler with what
					// 1.
					new Thread(new MyThread(Constant.URL
							+ "?action=getCartList", map, 1, myhandler))
							.start();
				} else if (from == 1) {
					ib_back.setVisibility(View.GONE);
				}

				ib_other.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds a list of the checked goods ids, each ended by ';': with rows 0
						// and 2 checked and ids 11 and 35 the result is "11;35;".
						goods_id = "";
						if (adpAdapter == null) {
							return;
						}
						Map<Integer, Boolean> map = adpAdapter.getCheckMap();
						// No row is removed here; a successful delete reloads the list.
						int count = adpAdapter.getCount();
						for (int i = 0; i < count; i++) {
							if (map.get(i) != null && map.get(i)) {
								CartGoods bean = (CartGoods) adpAdapter
										.getItem(i);
								// The check entry of each collected row is dropped from the
								// adapter's map as its id is taken; count was read before the
								// loop, so the bounds stay fixed.
								adpAdapter.getCheckMap().remove(i);
								goods_id += bean.getGoods_id() + ";";
							}
						}
						// With nothing checked goods_id stays empty and only a hint toast is
						// shown.
						if ("".equals(goods_id) || goods_id == null) {
							Toast.makeText(GoodsCartTwoActivity.this,
									"请先选择要删除的商品！", Toast.LENGTH_SHORT).show();
						} else {
							Log.i("删除购物车", "-----" + goods_id);
							progressDialog = ToolUtils.createLoadingDialog(
									GoodsCartTwoActivity.this, "加载中...");
							progressDialog.show();
							guest_id = ApplicationManager.getInstance()
									.getGuest_id();
							long time = System.currentTimeMillis() / 1000;
							String dataString = "action=cartDelete&guest_id="
									+ guest_id
									+ "&token="
									+ ApplicationManager.getInstance()
											.getToken() + "&timestamp=" + time
									+ "&goods_id=" + goods_id;
							Log.i("添加购物车--------", "" + dataString.replace("&token="
									+ ApplicationManager.getInstance().getToken(), ""));
							String sign = Util.MD5(dataString);
							map01.put("action", "cartDelete");
							map01.put("sign", sign);
							map01.put("timestamp", time + "");
							map01.put("token", ApplicationManager.getInstance()
									.getToken() + "");
							map01.put("guest_id", guest_id);
							map01.put("goods_id", goods_id + "");
							// The delete reply is handled by MyHandler case 2, which refreshes the
							// list on success.
							Thread thread = new Thread(new MyThread(
									Constant.URL + "?action=cartDelete", map01,
									2, myhandler));
							thread.start();
						}
					}
				});

				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (adpAdapter == null) {
							return;
						}
						// Checking the header marks every position checked and redraws, and
						// getView then sets each row checkbox from that map.
						if (isChecked) {
							adpAdapter.configCheckMap(true);
							adpAdapter.notifyDataSetChanged();
							isSub = false;
						} else {
							if (isSub) {// 程序给全选按钮赋值为false,不会触发这里，即不会走else
								isSub = false;
							} else if (!isSub) {// 这里指在手动点全选出现false的状态
								if (!isChecked) {
									adpAdapter.configCheckMap(false);
									adpAdapter.notifyDataSetChanged();
									isSub = true;
								}
							}
						}
					}
				});
			}
		}
	}

	/** 初始化界面数据 */
	private void initData(final ArrayList<CartGoods> goodsList) {
		// Title shows the row count, for example "购物车(3)" for three goods.
		top_title.setText("购物车(" + goodsList.size() + ")");
		// For an empty list the delete button is hidden and the empty layout shown, over an
		// empty adapter.
		if (goodsList.size() == 0) {
			ib_other.setVisibility(View.GONE);
			layout_empty.setVisibility(View.VISIBLE);
			adpAdapter = new CartGoodsListAdapter(this, goodsList);
			list.setAdapter(adpAdapter);
		} else {
			top_title.setText("购物车(" + goodsList.size() + ")");
			ib_other.setVisibility(View.VISIBLE);
			layout_empty.setVisibility(View.GONE);
			adpAdapter = new CartGoodsListAdapter(this, goodsList);
			list.setAdapter(adpAdapter);
			// Replaces the activity's own item listener for a non-empty list; a tap opens the
			// detail screen with that row's goods id as link_param.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goodsList.get(arg2).getGoods_id()
							+ "");
					i.putExtras(b);
					i.setClass(GoodsCartTwoActivity.this,
							GoodsDetailActivity.class);
					startActivity(i);
				}
			});
		}
	}

	/**
	 * Dispatches on which stored view was clicked; checkout, navigation, the popup toggle and back
	 * are the cases.
	 */
	public void onClick(View v) {
		if (v == btn_ok) {
			if (adpAdapter == null) {
				return;
			}

			// Checkout reads the adapter's check and quantity maps, both keyed by row position.
			Map<Integer, Boolean> map = adpAdapter.getCheckMap();
			Map<Integer, Integer> mapNum = adpAdapter.getNumbMap();
			String goods_list = "";
			String goods_list02 = "";
			int count = adpAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// count was just read from getCount and nothing changes inside the loop, so
				// position equals i: with 3 rows it runs 0, 1, 2.
				int position = i - (count - adpAdapter.getCount());
				if (map.get(i) != null && map.get(i)) {
					CartGoods bean = (CartGoods) adpAdapter.getItem(position);
					// A limit of 0 means no limit. Any checked row over its limit stops checkout
					// with a toast: limit 2 and quantity 3 stops, quantity 2 passes.
					if (bean.getBuy_num_limit() != 0
							&& mapNum.get(i) > bean.getBuy_num_limit()) {
						Toast.makeText(
								GoodsCartTwoActivity.this,
								bean.getGoods_name() + " 每个用户限购"
										+ bean.getBuy_num_limit() + "份,请重新确定!",
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// goods_list holds "id:qty;" per checked row and goods_list02 holds
						// "id:qty:price;"; id 11 with quantity 2 adds "11:2;" to the first.
						goods_list += bean.getGoods_id() + ":"
								+ mapNum.get(i) + ";";
						goods_list02 += bean.getGoods_id() + ":"
								+ mapNum.get(i) + ":" + bean.getGoods_price()
								+ ";";
						Log.i("my goods_list info-----", goods_list + "---"
								+ goods_list02);
					}
				}
			}
			if ("".equals(goods_list02) || goods_list02 == null) {
				Toast.makeText(GoodsCartTwoActivity.this, "请选择要结算的商品!",
						Toast.LENGTH_SHORT).show();
			} else {
				Log.i("传送之前goods_list", goods_list02 + "");
				Intent i = new Intent();
				Bundle b = new Bundle();
				// ConfirmOrdersActivity receives both strings plus from and goods_from set to 1.
				b.putInt("from", 1);
				b.putString("goods_list", goods_list + "");
				b.putString("goods_list02", goods_list02 + "");
				b.putInt("goods_from", 1);
				i.putExtras(b);
				i.setClass(this, ConfirmOrdersActivity.class);
				startActivity(i);
			}

		} else if (v == btn_go) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ll_window) {
			// ll_window works as a popup: a tap on it or on tv_other flips it between GONE and
			// VISIBLE.
			if (ll_window.getVisibility() == View.GONE) {
				ll_window.setVisibility(View.VISIBLE);
			} else if (ll_window.getVisibility() == View.VISIBLE) {
				ll_window.setVisibility(View.GONE);
			}
		} else if (v == tv_other) {
			if (ll_window.getVisibility() == View.GONE) {
				ll_window.setVisibility(View.VISIBLE);
			} else if (ll_window.getVisibility() == View.VISIBLE) {
				ll_window.setVisibility(View.GONE);
			}
		} else if (v == ll01) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ll02) {
			// ll02 and ll03 set IN_LOGIN_ACTIVITY to 2 and 1 before opening MainActivity; ll01 and
			// btn_go open it without a flag.
			Constant.IN_LOGIN_ACTIVITY = 2;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ll03) {
			Constant.IN_LOGIN_ACTIVITY = 1;
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
		} else if (v == ib_back) {
			finish();
		}
	}

	/**
	 * Toggles the row checkbox when the row's tag is a GoodsCartActivity adapter holder; for a
	 * non-empty list initData installs its own item listener in place of this one.
	 */
	public void onItemClick(AdapterView<?> listView, View itemLayout,
			int position, long id) {
		if (itemLayout.getTag() instanceof GoodsCartActivity.CartGoodsListAdapter.ViewHolder) {
			GoodsCartActivity.CartGoodsListAdapter.ViewHolder holder = (GoodsCartActivity.CartGoodsListAdapter.ViewHolder) itemLayout
					.getTag();
			holder.cbCheck.toggle();
		}
	}

	/**
	 * Created in inits on the main thread, so each reply posted by MyThread is handled on that
	 * thread, where views and the activity's fields can be changed.
	 */
	public class MyHandler extends Handler {
		WeakReference<GoodsCartTwoActivity> mActivity;

		MyHandler(GoodsCartTwoActivity activity) {
			mActivity = new WeakReference<GoodsCartTwoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is held weakly so queued replies do not keep a finished activity alive.
			// Any exception in this method ends in a general error toast from the catch below.
			GoodsCartTwoActivity theActivity = mActivity.get();
			try {
				// Any reply, whatever its code, first closes the loading dialog opened before the
				// request.
				if (theActivity.progressDialog != null
						&& theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					// An empty reply does nothing; a null obj throws here and ends in the catch
					// below.
					if (msg.obj.toString().equals("")) {
					} else {
						String sb = msg.obj.toString();
						// The reply's first three characters are a status head and the rest is the
						// JSON body: "200{...}" gives head "200" and body "{...}". A reply shorter
						// than three characters throws and reaches the catch.
						String head = sb.substring(0, 3);
						sb = sb.substring(3);
						Log.i("GoodsCart", sb);
						// A non-200 head on the list reply shows nothing, unlike cases 2 and 3.
						if ("200".equals(head)) {
							Gson gson = new Gson();
							CartGoodsResp resp = gson.fromJson(sb,
									CartGoodsResp.class);
							// Both the head and the code inside the JSON must be "200" before the
							// list is used; a JSON error code shows the server's msg.
							if ("200".equals(resp.getCode())) {
								CartGoodsData data = resp.getData();
								// Replaces the activity's goodsList, and initData builds a new
								// adapter over that same list object.
								goodsList = data.getGoods_list();
								initData(goodsList);
							} else {
								Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
					break;
				// Delete reply; on success the total text goes back to zero and the cart list is
				// fetched again with a freshly signed getCartList request.
				case 2:
					if (msg.obj.toString().equals("")) {
					} else {
						String ssb = msg.obj.toString();
						String heads = ssb.substring(0, 3);
						ssb = ssb.substring(3);
						Log.i("add in cart", ssb);
						if ("200".equals(heads)) {
							Gson gson = new Gson();
							DataResp resp = gson.fromJson(ssb, DataResp.class);
							if ("200".equals(resp.getCode())) {
								tv002.setText("¥0.00");
								Toast.makeText(theActivity, "删除成功!", Toast.LENGTH_SHORT).show();
								guest_id = ApplicationManager.getInstance()
										.getGuest_id();// 获取guest_id等参数
								long time = System.currentTimeMillis() / 1000;
								String dataString = "action=getCartList"
										+ "&shop_id="
										+ ApplicationManager.getInstance()
												.getShop_id() + "&guest_id="
										+ guest_id + "&token="
										+ ApplicationManager.getInstance()
												.getToken() + "&timestamp=" + time;
								Log.i("购物车商品列表获取", "" + dataString.replace("&token="
										+ ApplicationManager.getInstance().getToken(), ""));
								String sign = Util.MD5(dataString);
								map.put("action", "getCartList");
								map.put("sign", sign);
								map.put("timestamp", time + "");
								map.put("token", ApplicationManager.getInstance()
										.getToken() + "");
								map.put("guest_id", guest_id);
								map.put("shop_id", ApplicationManager.getInstance()
										.getShop_id() + "");
								new Thread(new MyThread(Constant.URL
										+ "?action=getCartList", map, 1, myhandler))
										.start();
							} else {
								Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				// Quantity change reply; on success it shows a toast and fetches the list again
				// the same way as case 2, so the new quantities come from the server.
				case 3:
					if (msg.obj.toString().equals("")) {
					} else {
						String sssb = msg.obj.toString();
						String headss = sssb.substring(0, 3);
						sssb = sssb.substring(3);
						Log.i("add in cart", sssb);
						if ("200".equals(headss)) {
							Gson gson = new Gson();
							DataResp resp = gson.fromJson(sssb, DataResp.class);
							if ("200".equals(resp.getCode())) {
								Toast.makeText(theActivity, "修改成功!", Toast.LENGTH_SHORT).show();
								guest_id = ApplicationManager.getInstance()
										.getGuest_id();// 获取guest_id等参数
								long time = System.currentTimeMillis() / 1000;
								String dataString = "action=getCartList"
										+ "&shop_id="
										+ ApplicationManager.getInstance()
												.getShop_id() + "&guest_id="
										+ guest_id + "&token="
										+ ApplicationManager.getInstance()
												.getToken() + "&timestamp=" + time;
								Log.i("购物车商品列表获取", "" + dataString.replace("&token="
										+ ApplicationManager.getInstance().getToken(), ""));
								String sign = Util.MD5(dataString);
								map.put("action", "getCartList");
								map.put("sign", sign);
								map.put("timestamp", time + "");
								map.put("token", ApplicationManager.getInstance()
										.getToken() + "");
								map.put("guest_id", guest_id);
								map.put("shop_id", ApplicationManager.getInstance()
										.getShop_id() + "");
								new Thread(new MyThread(Constant.URL
										+ "?action=getCartList", map, 1, myhandler))
										.start();
							} else {
								Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT)
									.show();
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(GoodsCartTwoActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/** 列表适配器类 */
	@SuppressLint("UseSparseArrays")
	class CartGoodsListAdapter extends BaseAdapter {
		private Context context = null;
		private ArrayList<CartGoods> datas = null;
		/**
		 * Position to checked state, read by checkout, delete, the total recompute and getView.
		 */
		private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();// 存放点击状态
		/**
		 * Position to quantity, seeded from each good's goods_number; getView, the total and
		 * checkout read it.
		 */
		private Map<Integer, Integer> numbMap = new HashMap<Integer, Integer>();

		public class ViewHolder {
			public TextView tvTitle = null;
			public CheckBox cbCheck = null;
			public Object data = null;
			public ImageView iv_head;
			public ImageButton ib_up, ib_down;
			public EditText et;
			public TextView tv_price;
		}

		/**
		 * Position of the row whose quantity field was last tapped, or -1; on redraw that row's
		 * field asks for focus.
		 */
		private int index = -1;

		/**
		 * Check states are either all false on the first build or copied from isCbMap by position;
		 * then quantities are filled from the data.
		 */
		public CartGoodsListAdapter(Context context, ArrayList<CartGoods> datas) {
			this.datas = datas;
			this.context = context;
			// 配置选中
			if (isFirst) {
				configCheckMap(false);
				isFirst = false;
			} else {
				for (int i = 0; i < datas.size(); i++) {
					// A position missing from isCbMap copies as null; getView turns that null into
					// false before using it.
					isCheckMap.put(i, isCbMap.get(i));
				}
			}
			configNumbMap(datas);
		}

		/**
		 * Sets every position from 0 to size-1 to the given state, overwriting earlier entries.
		 */
		public void configCheckMap(boolean bool) {
			for (int i = 0; i < datas.size(); i++) {
				isCheckMap.put(i, bool);
			}
		}

		public void configNumbMap(ArrayList<CartGoods> datas) {
			for (int i = 0; i < datas.size(); i++) {
				numbMap.put(i, datas.get(i).getGoods_number());
			}
		}

		public int getCount() {
			// A null list counts as zero rows.
			return (null == datas ? 0 : datas.size());
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		/**
		 * Reuses a recycled row view when one is given, but binds the texts, image, input setup
		 * and every listener again for this position on each call.
		 */
		public View getView(final int position, View v, ViewGroup parent) {
			ViewGroup layout = null;
			if (v == null) {
				layout = (ViewGroup) LayoutInflater
						.from(context)
						.inflate(R.layout.goods_cart_list_item_layout, parent,
								false);
			} else {
				layout = (ViewGroup) v;
			}
			final CartGoods bean = datas.get(position);
			// Unboxed straight away, so configNumbMap must already hold an entry for every
			// position.
			final int numb = numbMap.get(position);
			TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
			TextView tv_price = (TextView) layout.findViewById(R.id.tv_price);
			tvTitle.setText(bean.getGoods_name());
			tv_price.setText("¥" + Util.formatMethod(bean.getGoods_price()));
			ImageView iv_head = (ImageView) layout.findViewById(R.id.iv_head);
			CheckBox cbCheck = (CheckBox) layout.findViewById(R.id.cbCheckBox);
			ImageButton ib_up = (ImageButton) layout.findViewById(R.id.ib_up);
			ImageButton ib_down = (ImageButton) layout
					.findViewById(R.id.ib_down);
			EditText et = (EditText) layout.findViewById(R.id.tv_buy_numb);
			TextView tv_empty = (TextView) layout.findViewById(R.id.tv_empty);

			et.setGravity(Gravity.CENTER);
			// Accepts digits with a decimal point and no sign; the length filter caps input at 10
			// characters.
			et.setKeyListener(new DigitsKeyListener(false, true));
			et.setMaxLines(1);
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			et.setMaxWidth(80);
			et.setTextSize(12f);
			et.setText(numb + "");

			String imageUrl = Constant.img_url + datas.get(position).getGoods_img();
			ImageManager2.from(context).displayImage(iv_head, imageUrl,
					R.drawable.bg_ic_default_mode);// 封装好的一个直接显示图片的方法

			// Set before setChecked further down, so restoring a row's state that differs from the
			// recycled view's fires this listener and recomputes the total.
			cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					check_numb = 0;
					isCbMap = new HashMap<Integer, Boolean>();
					// Stores the new state, then walks every row to recompute total_money and
					// check_numb from scratch: two checked rows at 5.0 × 2 and 3.0 × 1 give 13.0.
					isCheckMap.put(position, isChecked);
					Map<Integer, Boolean> map = adpAdapter.getCheckMap();
					Map<Integer, Integer> numMap = adpAdapter.getNumbMap();
					// From here on isCbMap points at this adapter's map, so the next adapter
					// copies these states.
					isCbMap = adpAdapter.getCheckMap();
					int count = adpAdapter.getCount();
					total_money = 0;
					for (int i = 0; i < count; i++) {
						// Shadows the row's position; count equals getCount, so it equals i.
						int position = i
								- (count - adpAdapter.getCount());
						if (map.get(i) != null && map.get(i)) {
							CartGoods bean = (CartGoods) adpAdapter
									.getItem(position);
							total_money += bean.getGoods_price()
									* numMap.get(i);
							check_numb++;
						}
					}
					tv002.setText("¥" + Util.formatMethod(total_money));
					// With every row checked the header is checked, which runs its select-all
					// branch; otherwise isSub is set first so that unchecking the header does not
					// clear every row.
					if (check_numb == datas.size()) {
						cb.setChecked(true);
					} else {
						isSub = true;
						cb.setChecked(false);
					}
				}
			});
			cbCheck.setVisibility(View.VISIBLE);

			// A null state, from a copied map or a new position, becomes false before setChecked
			// unboxes it.
			if (isCheckMap.get(position) == null) {
				isCheckMap.put(position, false);
			}
			// Both + and - open the same quantity dialog with the row's goods_number from the
			// data, not the edited value in numbMap.
			ib_up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDialogShow(datas.get(position).getGoods_id(), datas
							.get(position).getGoods_number(), datas.get(
							position).getStock_number());
				}
			});
			ib_down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					delDialogShow(datas.get(position).getGoods_id(), datas
							.get(position).getGoods_number(), datas.get(
							position).getStock_number());
				}
			});
			// Applies the stored state last, after the listener is attached.
			cbCheck.setChecked(isCheckMap.get(position));// set默认值
			ViewHolder holder = new ViewHolder();
			holder.cbCheck = cbCheck;
			holder.tvTitle = tvTitle;
			// On finger-up the keyboard is hidden, the row is remembered in index and the quantity
			// dialog opens; returning false lets the field handle the touch as well.
			et.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						ToolUtils.hideInput(GoodsCartTwoActivity.this, v);
						index = position;
						delDialogShow(datas.get(position).getGoods_id(),
								datas.get(position).getGoods_number(), datas
										.get(position).getStock_number());
					}
					return false;
				}
			});
			et.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable text) {
				}

				public void beforeTextChanged(CharSequence text, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence text, int start,
						int before, int count) {
				}
			});
			// Clears focus on every bind so that only the row stored in index gets focus back.
			et.clearFocus();
			if (index != -1) {
				if (index == position) {
					et.requestFocus();
				}
			}
			et.setEnabled(true);
			et.setVisibility(View.VISIBLE);
			final int pos = position;
			// The title, price, image and this label all open the detail screen; they read the
			// activity's goodsList, the same list object initData gave this adapter.
			tv_empty.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goodsList.get(pos).getGoods_id()
							+ "");
					i.putExtras(b);
					i.setClass(GoodsCartTwoActivity.this,
							GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			iv_head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goodsList.get(pos).getGoods_id()
							+ "");
					i.putExtras(b);
					i.setClass(GoodsCartTwoActivity.this,
							GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			tvTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goodsList.get(pos).getGoods_id()
							+ "");
					i.putExtras(b);
					i.setClass(GoodsCartTwoActivity.this,
							GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			tv_price.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("link_param", goodsList.get(pos).getGoods_id()
							+ "");
					i.putExtras(b);
					i.setClass(GoodsCartTwoActivity.this,
							GoodsDetailActivity.class);
					startActivity(i);
				}
			});
			layout.setTag(holder);
			return layout;
		}

		/**
		 * A row put at position 0 shifts every index, so all check states reset to false and
		 * quantities are filled again.
		 */
		public void add(CartGoods bean) {
			this.datas.add(0, bean);
			configCheckMap(false);
			configNumbMap(datas);
		}

		/**
		 * Removes the row and its quantity entry and leaves the check map as it is.
		 */
		public void remove(int position) {
			this.datas.remove(position);
			numbMap.remove(position);
		}

		public Map<Integer, Boolean> getCheckMap() {
			return isCheckMap;
		}

		public Map<Integer, Integer> getNumbMap() {
			return numbMap;
		}

		/**
		 * Replaces the quantity map reference used by getView, the total and checkout.
		 */
		public void setNumbMap(Map<Integer, Integer> numbMap) {
			this.numbMap = numbMap;
		}

		public ArrayList<CartGoods> getDatas() {
			return datas;
		}
	}

	/**
	 * Opens the quantity dialog for one good. HintDialog's static et, ib_up, ib_down, ok and
	 * cancel fields are used after show, and each call attaches new listeners to them.
	 */
	public void delDialogShow(final String goods_id, int numb, int stock_numb) {
		final HintDialog delDialog = new HintDialog(this, R.style.mailDialog);
		final Window win = delDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.x = 0;
		// Shifts the dialog window 60 pixels up from its default spot.
		params.y = -60;
		win.setAttributes(params);
		delDialog.show();
		HintDialog.et.setText(numb + "");
		buy_numb = numb;
		HintDialog.ib_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field only shows a toast. Minus stops at 1: "3" becomes 2, "1" stays 1.
				if (HintDialog.et.getText().toString() == null
						|| "".equals(HintDialog.et.getText().toString())) {
					Toast.makeText(GoodsCartTwoActivity.this, "购买数量不能为空，请填写!",
							Toast.LENGTH_SHORT).show();
				} else {
					buy_numb = Integer
							.valueOf(HintDialog.et.getText().toString());
					if (buy_numb > 1) {
						buy_numb = buy_numb - 1;
						HintDialog.et.setText(buy_numb + "");
						Log.i("购物车数量", buy_numb + "--");
					} else {
						HintDialog.et.setText(buy_numb + "");
					}
				}
			}
		});
		HintDialog.ib_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HintDialog.et.getText().toString() == null
						|| "".equals(HintDialog.et.getText().toString())) {
					Toast.makeText(GoodsCartTwoActivity.this, "购买数量不能为空，请填写!",
							Toast.LENGTH_SHORT).show();
				} else {
					buy_numb = Integer
							.valueOf(HintDialog.et.getText().toString());
					// Plus has no upper bound here: "4" becomes 5.
					buy_numb = buy_numb + 1;
					HintDialog.et.setText(buy_numb + "");
					Log.i("购物车数量", buy_numb + "--");
				}
			}
		});
		HintDialog.ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (HintDialog.et.getText().toString() == null
						|| "".equals(HintDialog.et.getText().toString())) {
					Toast.makeText(GoodsCartTwoActivity.this, "购买数量不能为空，请填写!",
							Toast.LENGTH_SHORT).show();
				} else {
					buy_numb = Integer
							.valueOf(HintDialog.et.getText().toString());
					// A quantity of 0 is refused with a hint to delete instead; any other value is
					// sent as a cartManager request with control 2.
					if (buy_numb == 0) {
						Toast.makeText(GoodsCartTwoActivity.this,
								"购买数量不能为0，否则请直接删除!", Toast.LENGTH_SHORT).show();
					} else {
						Log.i("购物车数量", buy_numb + "--");
						guest_id = ApplicationManager.getInstance()
								.getGuest_id();
						long time = System.currentTimeMillis() / 1000;
						// As with the list request, the MD5 sign covers this exact string, so it
						// must match the control, goods_id and goods_number entries put into
						// map03.
						String dataString = "action=cartManager&guest_id="
								+ guest_id
								+ "&token="
								+ ApplicationManager.getInstance().getToken()
								+ "&timestamp=" + time + "&shop_id="
								+ ApplicationManager.getInstance().getShop_id()
								+ "&control=2&goods_id=" + goods_id
								+ "&goods_number=" + buy_numb; // 把参数放入一个字符串里面，然后做md5加密
						Log.i("修改购车数量--------", "" + dataString.replace("&token="
								+ ApplicationManager.getInstance().getToken(), ""));
						String sign = Util.MD5(dataString); // 得到加密后的信息
						map03.put("action", "cartManager");
						map03.put("sign", sign);
						map03.put("timestamp", time + "");
						map03.put("token", ApplicationManager.getInstance()
								.getToken() + "");
						map03.put("guest_id", guest_id);
						map03.put(
								"shop_id",
								ApplicationManager.getInstance().getShop_id()
										+ "");
						map03.put("control", "2");
						map03.put("goods_id", goods_id);
						map03.put("goods_number", buy_numb + "");
						// The reply arrives as what 3, and the dialog closes only after the
						// request has been started.
						Thread thread = new Thread(new MyThread(Constant.URL
								+ "?action=cartManager", map03, 3, myhandler));
						thread.start();
						delDialog.dismiss();
					}
				}
			}
		});
		HintDialog.cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog.dismiss();
			}
		});
	}

	/**
	 * Runs one HTTP call and posts its result to the handler, with what set to the code given by
	 * the caller.
	 */
	class MyThread implements Runnable {
		private String url = "";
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

		public void run() {
			// Taken from the shared message pool, and what is set before the call so that the
			// handler can tell the reply type.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				// The raw reply string, status head included, becomes the message object.
				String resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;
			} catch (Exception e) {
				// return still runs the finally block, so after a failed call the message is sent
				// with obj left null.
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
}
