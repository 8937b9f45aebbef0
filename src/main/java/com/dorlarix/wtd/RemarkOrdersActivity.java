/*
 * Lets the user rate, comment on and attach photos to each non-gift item of one order, then sends
 * the text in one signed request and the photos in one signed upload per file. inits reads the
 * order's goods and intent extras, and initView fills up to ten fixed rows (row N shows goodsList
 * index N-1) and wires a photo grid for each. Picked photos land in onActivityResult, which keeps
 * each row's dataListNN (grid items plus a trailing add button) and filePathListNN (paths to
 * upload) in step. Tapping the submit button builds the comments string and runs MyThread;
 * MyHandler gets that reply on the main thread, matches each goods id to its returned comment id,
 * renames and uploads that row's photos on UploadThreads, and finishes after the last flagged
 * upload replies.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.ConfirmOrderListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.OrderGoods;
import com.dorlarix.wtd.entity.RemarkData;
import com.dorlarix.wtd.entity.RemarkId;
import com.dorlarix.wtd.entity.RemarkResp;
import com.dorlarix.wtd.entity.UploadResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ImageManager2;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MyHandler is an inner, non-static Handler, so lint would flag it; it holds this activity
 * implicitly as well as through its WeakReference.
 */
@SuppressLint("HandlerLeak")
public class RemarkOrdersActivity extends Activity implements View.OnClickListener{
	private ConfirmOrderListAdapter mAdapter=null;
	private ArrayList<OrderGoods> aList = new ArrayList<OrderGoods>();
	private RelativeLayout main_layout;
	/**
	 * Each numbered group belongs to one row: row N shows goodsList.get(N-1), so tv_name03 and
	 * tv_info03 describe the third non-gift item.
	 */
	private TextView top_title,tv_order_numb,tv_name01,tv_info01,tv_name02,tv_info02,tv_name03,tv_info03,
	tv_name04,tv_info04,tv_name05,tv_info05,tv_name06,tv_info06,tv_name07,tv_info07,tv_name08,tv_info08
	,tv_name09,tv_info09,tv_name10,tv_info10;
	/**
	 * Row containers; initView makes visible only the rows that have goods, from ll01 up to the
	 * number of non-gift items, capped at ten.
	 */
	private LinearLayout ll01,ll02,ll03,ll04,ll05,ll06,ll07,ll08,ll09,ll10;
	private ImageButton ib_back;
	private ImageView iv_head01,iv_head02,iv_head03,iv_head04,iv_head05,iv_head06,iv_head07,iv_head08,iv_head09,iv_head10;
	private Button btn_ok;
	/**
	 * Grid data for each row: every entry maps "img" to either a picked file path (String) or, for
	 * the last entry, the add-button drawable id (Integer). The add entry must stay last because
	 * myAdapter and the click listeners treat the final position as the button.
	 */
	private List<HashMap<String, Object>> dataList01 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList02 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList03 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList04 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList05 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList06 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList07 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList08 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList09 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList10 = new ArrayList<HashMap<String,Object>>();
	private List<HashMap<String, Object>> dataList11 = new ArrayList<HashMap<String,Object>>();
	/**
	 * One adapter per photo grid, created in initView over the matching dataListNN and refreshed
	 * by onActivityResult after each insert.
	 */
	private myAdapter oAdapter01,oAdapter02,oAdapter03,oAdapter04,oAdapter05,oAdapter06,oAdapter07,oAdapter08,oAdapter09,oAdapter10;
	private int addPhoto = 8888;
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/**
	 * Holds only the paths, without the add-button entry, so its size is the photo count used to
	 * decide whether any upload is needed. The files are renamed on disk during upload, but the
	 * list keeps the original paths.
	 */
	private List<String> filePathList01 = new ArrayList<String>();//商品各自的上传评论的照片
	private List<String> filePathList02 = new ArrayList<String>();
	private List<String> filePathList03 = new ArrayList<String>();
	private List<String> filePathList04 = new ArrayList<String>();
	private List<String> filePathList05 = new ArrayList<String>();
	private List<String> filePathList06 = new ArrayList<String>();
	private List<String> filePathList07 = new ArrayList<String>();
	private List<String> filePathList08 = new ArrayList<String>();
	private List<String> filePathList09 = new ArrayList<String>();
	private List<String> filePathList10 = new ArrayList<String>();
	private GridView photo_grid01, photo_grid02, photo_grid03, photo_grid04, photo_grid05
	, photo_grid06, photo_grid07, photo_grid08, photo_grid09, photo_grid10;
	/**
	 * Created in inits on the main thread; MyThread and UploadThread both post to it, so their
	 * replies are handled on the UI thread.
	 */
	private MyHandler myhandler = null;
	/**
	 * Parameters for the addComment request; reused on every submit, with each key overwritten.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private RatingBar rate01,rate02,rate03,rate04,rate05,rate06,rate07,rate08,rate09,rate10;
	/**
	 * order_id and order_no come from the intent extras in inits; guest_id is read from
	 * ApplicationManager when the user submits.
	 */
	private String order_id = "", order_no = "", guest_id;
	private EditText et_msg01,et_msg02,et_msg03,et_msg04,et_msg05,et_msg06,et_msg07,et_msg08,et_msg09,et_msg10;
	/**
	 * Format is "goods_id:rating:text;" per row, built from the highest row down; for goods 11
	 * rated 5 with "good" in row 1 and goods 12 rated 4 with "ok" in row 2 it becomes
	 * "12:4:ok;11:5:good;".
	 */
	private String comments = "";//提交评论的商品，评分，评语
	private String comment_id = "";//评论信息返回的ID
	/**
	 * The full goods list of the order from ApplicationManager, gift items included; only used to
	 * build goodsList.
	 */
	private ArrayList<OrderGoods> goodsLists = new ArrayList<OrderGoods>();
	/**
	 * Index i is shown in row i+1. The switches only handle sizes 1 to 15, with 11 to 15 treated
	 * as 10, so for 16 or more non-gift items no row is shown or submitted.
	 */
	private ArrayList<OrderGoods> goodsList = new ArrayList<OrderGoods>();//非赠品的商品信息
	/**
	 * Upload parameters for the inline row 1 to 3 branches of handleMessage; initPhotoUpload
	 * builds its own local map with the same name.
	 */
	private HashMap<String, String> photoMap = new HashMap<String, String>();//照片上传的map
	/**
	 * Shown while the comment is submitted and again while photos upload; handleMessage dismisses
	 * it on every message it receives.
	 */
	private Dialog progressDialog = null;//加载提示框
	/**
	 * The layout must be set before inits, because inits and initView look up views by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark_orders);
		inits();
	}
	
	/**
	 * Order matters: goodsList and order_no must be filled before initView runs, since it reads
	 * both to build the rows.
	 */
	public void inits(){
		ApplicationManager.getInstance().addActivity(this);
		myhandler = new MyHandler(this);
		goodsLists = ApplicationManager.getInstance().getOrder_goodsList();
		// Keeps goods whose is_gift is 0 in their original order; gifts get no row and no rating.
		for (int i = 0; i < goodsLists.size(); i++) {
			if(goodsLists.get(i).getIs_gift()==0){
				goodsList.add(goodsLists.get(i));
			}
		}
		// The new Bundle is replaced at once; the caller must pass order_id and order_no extras,
		// or getExtras returns null and the next line throws.
		Bundle bundle = new Bundle();
		bundle = this.getIntent().getExtras();
		order_id = bundle.getString("order_id");
		order_no = bundle.getString("order_no");
		main_layout = (RelativeLayout)this.findViewById(R.id.main_layout);
		// Tapping the background hides the soft keyboard via ToolUtils.hideInput.
		main_layout.setOnClickListener(this);
		initView();
	}
	
	@Override
	public void onClick(View v) {
		if (v==ib_back) {
			this.finish();
		}else if(v==main_layout){
			ToolUtils.hideInput(this, v);
		}else if(v==btn_ok){
			// Without a network connection only a toast is shown and nothing is sent.
			if(!ToolUtils.isNetworkConnected(this)){
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			}else {
				//拼接评价信息
				comments="";
				// Cases fall through on purpose: a size of 3 enters case 3, then adds rows 2 and
				// 1, so every shown row contributes one entry. The cast to int drops a half star,
				// so a rating of 3.5 is sent as 3.
				switch (goodsList.size()) {
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					comments += goodsList.get(9).getGoods_id()+":"
							+(int)rate10.getRating()+":"+et_msg10.getText()+";";	
				case 9:
					comments += goodsList.get(8).getGoods_id()+":"
							+(int)rate09.getRating()+":"+et_msg09.getText()+";";	
				case 8:
					comments += goodsList.get(7).getGoods_id()+":"
							+(int)rate08.getRating()+":"+et_msg08.getText()+";";
				case 7:
					comments += goodsList.get(6).getGoods_id()+":"
							+(int)rate07.getRating()+":"+et_msg07.getText()+";";
				case 6:
					comments += goodsList.get(5).getGoods_id()+":"
							+(int)rate06.getRating()+":"+et_msg06.getText()+";";
				case 5:
					comments += goodsList.get(4).getGoods_id()+":"
							+(int)rate05.getRating()+":"+et_msg05.getText()+";";
				case 4:
					comments += goodsList.get(3).getGoods_id()+":"
							+(int)rate04.getRating()+":"+et_msg04.getText()+";";
				case 3:
					comments += goodsList.get(2).getGoods_id()+":"
							+(int)rate03.getRating()+":"+et_msg03.getText()+";";
				case 2:
					comments += goodsList.get(1).getGoods_id()+":"
							+(int)rate02.getRating()+":"+et_msg02.getText()+";";
				case 1:
					comments += goodsList.get(0).getGoods_id()+":"
							+(int)rate01.getRating()+":"+et_msg01.getText()+";";
				default:
					break;
				}

				//开始提交评论信息
				progressDialog = ToolUtils.createLoadingDialog(this, "提交中...");
				progressDialog.show();
				guest_id = ApplicationManager.getInstance().getGuest_id();
				// The signature is the MD5 of action, guest_id, token, timestamp, order_id and the
				// comment text joined in this exact order; the same timestamp goes into the
				// parameters so the server can rebuild the string.
				long time = System.currentTimeMillis();
				String _key = "action=addComment&guest_id="+guest_id+"&token="+ ApplicationManager.getInstance().getToken() +"&timestamp="
						+time+"&order_id="+order_id+"&content="+comments;
				Log.i("评论订单商品--------", "order_id="+order_id+"&content="+comments);
				String sign = Util.MD5(_key);
				map.put("action", "addComment");
				map.put("sign", sign);
				map.put("timestamp", time+"");
				map.put("token", ApplicationManager.getInstance().getToken()+"");
				map.put("guest_id",guest_id);
				map.put("order_id",order_id);
				map.put("comments",comments);
				
				// Code 1 tells handleMessage to parse the reply as a RemarkResp.
				Thread thread = new Thread(new MyThread(Constant.URL
						+ "?action=addComment", map, 1, myhandler));
				thread.start();
					
			}
		}	
	}
	
	/**
	 * Binds all ten rows whether or not they are used; rows beyond goodsList.size() keep the
	 * visibility set in the layout.
	 */
	public void initView(){
		top_title = (TextView)findViewById(R.id.top_title);
		ib_back = (ImageButton)findViewById(R.id.ib_back);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		((ImageButton) this.findViewById(R.id.ib_other)).setVisibility(View.GONE);
		tv_order_numb = (TextView)findViewById(R.id.tv_order_numb);
		// order_no was read from the extras in inits, which is why initView runs after that step.
		tv_order_numb.setText("订单号:"+order_no);
		//第一条商品信息
		ll01 = (LinearLayout)findViewById(R.id.ll01);
		iv_head01 = (ImageView)findViewById(R.id.iv_head01);
		tv_name01 = (TextView)findViewById(R.id.tv_name01);
		tv_info01 = (TextView)findViewById(R.id.tv_info01);
		et_msg01 = (EditText)findViewById(R.id.et_msg01);
		rate01 = (RatingBar)findViewById(R.id.rate01);
		photo_grid01 = (GridView) findViewById(R.id.photo_grid01);
		//第二条商品信息
		ll02 = (LinearLayout)findViewById(R.id.ll02);
		iv_head02 = (ImageView)findViewById(R.id.iv_head02);
		tv_name02 = (TextView)findViewById(R.id.tv_name02);
		tv_info02 = (TextView)findViewById(R.id.tv_info02);
		et_msg02 = (EditText)findViewById(R.id.et_msg02);
		rate02 = (RatingBar)findViewById(R.id.rate02);
		photo_grid02 = (GridView) findViewById(R.id.photo_grid02);
		//第三条商品信息
		ll03 = (LinearLayout)findViewById(R.id.ll03);
		iv_head03 = (ImageView)findViewById(R.id.iv_head03);
		tv_name03 = (TextView)findViewById(R.id.tv_name03);
		tv_info03 = (TextView)findViewById(R.id.tv_info03);
		et_msg03 = (EditText)findViewById(R.id.et_msg03);
		rate03 = (RatingBar)findViewById(R.id.rate03);
		photo_grid03 = (GridView) findViewById(R.id.photo_grid03);
		//第四条商品信息
		ll04 = (LinearLayout)findViewById(R.id.ll04);
		iv_head04 = (ImageView)findViewById(R.id.iv_head04);
		tv_name04 = (TextView)findViewById(R.id.tv_name04);
		tv_info04 = (TextView)findViewById(R.id.tv_info04);
		et_msg04 = (EditText)findViewById(R.id.et_msg04);
		rate04 = (RatingBar)findViewById(R.id.rate04);
		photo_grid04 = (GridView) findViewById(R.id.photo_grid04);
		//第五条商品信息
		ll05 = (LinearLayout)findViewById(R.id.ll05);
		iv_head05 = (ImageView)findViewById(R.id.iv_head05);
		tv_name05 = (TextView)findViewById(R.id.tv_name05);
		tv_info05 = (TextView)findViewById(R.id.tv_info05);
		et_msg05 = (EditText)findViewById(R.id.et_msg05);
		rate05 = (RatingBar)findViewById(R.id.rate05);
		photo_grid05 = (GridView) findViewById(R.id.photo_grid05);
		//第六条商品信息
		ll06 = (LinearLayout)findViewById(R.id.ll06);
		iv_head06 = (ImageView)findViewById(R.id.iv_head06);
		tv_name06 = (TextView)findViewById(R.id.tv_name06);
		tv_info06 = (TextView)findViewById(R.id.tv_info06);
		et_msg06 = (EditText)findViewById(R.id.et_msg06);
		rate06 = (RatingBar)findViewById(R.id.rate06);
		photo_grid06 = (GridView) findViewById(R.id.photo_grid06);
		//第七条商品信息
		ll07 = (LinearLayout)findViewById(R.id.ll07);
		iv_head07 = (ImageView)findViewById(R.id.iv_head07);
		tv_name07 = (TextView)findViewById(R.id.tv_name07);
		tv_info07 = (TextView)findViewById(R.id.tv_info07);
		et_msg07 = (EditText)findViewById(R.id.et_msg07);
		rate07 = (RatingBar)findViewById(R.id.rate07);
		photo_grid07 = (GridView) findViewById(R.id.photo_grid07);
		//第八条商品信息
		ll08 = (LinearLayout)findViewById(R.id.ll08);
		iv_head08 = (ImageView)findViewById(R.id.iv_head08);
		tv_name08 = (TextView)findViewById(R.id.tv_name08);
		tv_info08 = (TextView)findViewById(R.id.tv_info08);
		et_msg08 = (EditText)findViewById(R.id.et_msg08);
		rate08 = (RatingBar)findViewById(R.id.rate08);
		photo_grid08 = (GridView) findViewById(R.id.photo_grid08);
		//第九条商品信息
		ll09 = (LinearLayout)findViewById(R.id.ll09);
		iv_head09 = (ImageView)findViewById(R.id.iv_head09);
		tv_name09 = (TextView)findViewById(R.id.tv_name09);
		tv_info09 = (TextView)findViewById(R.id.tv_info09);
		et_msg09 = (EditText)findViewById(R.id.et_msg09);
		rate09 = (RatingBar)findViewById(R.id.rate09);
		photo_grid09 = (GridView) findViewById(R.id.photo_grid09);
		//第十条商品信息
		ll10 = (LinearLayout)findViewById(R.id.ll10);
		iv_head10 = (ImageView)findViewById(R.id.iv_head10);
		tv_name10 = (TextView)findViewById(R.id.tv_name10);
		tv_info10 = (TextView)findViewById(R.id.tv_info10);
		et_msg10 = (EditText)findViewById(R.id.et_msg10);
		rate10 = (RatingBar)findViewById(R.id.rate10);
		photo_grid10 = (GridView) findViewById(R.id.photo_grid10);
		
		
		top_title.setText("评价");
		ib_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		//显示评价商品信息
		switch (goodsList.size()) {
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			ll10.setVisibility(View.VISIBLE);
			tv_name10.setText(goodsList.get(9).getGoods_name()+"");
			tv_info10.setText("¥"+Util.formatMethod(goodsList.get(9).getShop_price())+"×"+goodsList.get(9).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head10, Constant.img_url+goodsList.get(9).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		case 9:
			ll09.setVisibility(View.VISIBLE);
			tv_name09.setText(goodsList.get(8).getGoods_name()+"");
			tv_info09.setText("¥"+Util.formatMethod(goodsList.get(8).getShop_price())+"×"+goodsList.get(8).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head09, Constant.img_url+goodsList.get(8).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		case 8:
			ll08.setVisibility(View.VISIBLE);
			tv_name08.setText(goodsList.get(7).getGoods_name()+"");
			tv_info08.setText("¥"+Util.formatMethod(goodsList.get(7).getShop_price())+"×"+goodsList.get(7).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head08, Constant.img_url+goodsList.get(7).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		case 7:
			ll07.setVisibility(View.VISIBLE);
			tv_name07.setText(goodsList.get(6).getGoods_name()+"");
			tv_info07.setText("¥"+Util.formatMethod(goodsList.get(6).getShop_price())+"×"+goodsList.get(6).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head07, Constant.img_url+goodsList.get(6).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		case 6:
			ll06.setVisibility(View.VISIBLE);
			tv_name06.setText(goodsList.get(5).getGoods_name()+"");
			tv_info06.setText("¥"+Util.formatMethod(goodsList.get(5).getShop_price())+"×"+goodsList.get(5).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head06, Constant.img_url+goodsList.get(5).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		case 5:
			ll05.setVisibility(View.VISIBLE);
			tv_name05.setText(goodsList.get(4).getGoods_name()+"");
			tv_info05.setText("¥"+Util.formatMethod(goodsList.get(4).getShop_price())+"×"+goodsList.get(4).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head05, Constant.img_url+goodsList.get(4).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		case 4:
			ll04.setVisibility(View.VISIBLE);
			tv_name04.setText(goodsList.get(3).getGoods_name()+"");
			tv_info04.setText("¥"+Util.formatMethod(goodsList.get(3).getShop_price())+"×"+goodsList.get(3).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head04, Constant.img_url+goodsList.get(3).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		case 3:
			ll03.setVisibility(View.VISIBLE);
			tv_name03.setText(goodsList.get(2).getGoods_name()+"");
			tv_info03.setText("¥"+Util.formatMethod(goodsList.get(2).getShop_price())+"×"+goodsList.get(2).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head03, Constant.img_url+goodsList.get(2).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		case 2:
			ll02.setVisibility(View.VISIBLE);
			tv_name02.setText(goodsList.get(1).getGoods_name()+"");
			tv_info02.setText("¥"+Util.formatMethod(goodsList.get(1).getShop_price())+"×"+goodsList.get(1).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head02, Constant.img_url+goodsList.get(1).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		case 1:
			ll01.setVisibility(View.VISIBLE);
			tv_name01.setText(goodsList.get(0).getGoods_name()+"");
			tv_info01.setText("¥"+Util.formatMethod(goodsList.get(0).getShop_price())+"×"+goodsList.get(0).getGoods_number());
			ImageManager2.from(this).displayImage(iv_head01, Constant.img_url+goodsList.get(0).getGoods_img()+"", R.drawable.ic_launcher, 80, 80);
		default:
			break;
		}
		
		
		
		////评价照片添加显示
		//第一个评价
		// 准备相关评价图片数据源-------------------------------------------------------------------------
		initDate();
		// The context passed here only feeds the inflater lookup, which myAdapter then replaces
		// with the activity's own.
		oAdapter01 = new myAdapter(getApplicationContext(), dataList01, R.layout.style_gridview_item);
		photo_grid01.setAdapter(oAdapter01);
		photo_grid01.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the last cell, the add button, opens the picker with request code 101,
				// whose result onActivityResult routes to row 1; tapping an existing photo only
				// computes a value and changes nothing.
				if (position == dataList01.size() - 1) {
					Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
					oIntent.putExtra("isbig", 1);
					startActivityForResult(oIntent,101);
				} else {
					int deletPosition = dataList01.size();
				}
			}
		});
		//第二个评价
		oAdapter02 = new myAdapter(getApplicationContext(), dataList02, R.layout.style_gridview_item);
		// Same as row 1, with request code 102 routing the picked photo to row 2.
		photo_grid02.setAdapter(oAdapter02);
		photo_grid02.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == dataList02.size() - 1) {
					Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
					oIntent.putExtra("isbig", 1);
					startActivityForResult(oIntent,102);
				} else {
					int deletPosition = dataList02.size();
				}
			}
		});
		//第三个评价
		oAdapter03 = new myAdapter(getApplicationContext(), dataList03, R.layout.style_gridview_item);
		photo_grid03.setAdapter(oAdapter03);
		photo_grid03.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == dataList03.size() - 1) {
					Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
					oIntent.putExtra("isbig", 1);
					startActivityForResult(oIntent,103);
				} else {
					int deletPosition = dataList03.size();
				}
			}
		});
		//第四个评价
		oAdapter04 = new myAdapter(getApplicationContext(), dataList04, R.layout.style_gridview_item);
		photo_grid04.setAdapter(oAdapter04);
		photo_grid04.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == dataList04.size() - 1) {
					Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
					oIntent.putExtra("isbig", 1);
					startActivityForResult(oIntent,104);
				} else {
					int deletPosition = dataList04.size();
				}
			}
		});
		//第五个评价
		oAdapter05 = new myAdapter(getApplicationContext(), dataList05, R.layout.style_gridview_item);
		photo_grid05.setAdapter(oAdapter05);
		photo_grid05.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == dataList05.size() - 1) {
					Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
					oIntent.putExtra("isbig", 1);
					startActivityForResult(oIntent,105);
				} else {
					int deletPosition = dataList05.size();
				}
			}
		});
		//第六个评价
		oAdapter06 = new myAdapter(getApplicationContext(), dataList06, R.layout.style_gridview_item);
		photo_grid06.setAdapter(oAdapter06);
		// Rows 6 to 10 open the picker for any tapped cell, photos included, and each picked photo
		// is still inserted before the add button.
		photo_grid06.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
				oIntent.putExtra("isbig", 1);
				startActivityForResult(oIntent,106);
			}
		});
		//第七个评价
		oAdapter07 = new myAdapter(getApplicationContext(), dataList07, R.layout.style_gridview_item);
		photo_grid07.setAdapter(oAdapter07);
		photo_grid07.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
				oIntent.putExtra("isbig", 1);
				startActivityForResult(oIntent,107);
			}
		});
		//第八个评价
		oAdapter08 = new myAdapter(getApplicationContext(), dataList08, R.layout.style_gridview_item);
		photo_grid08.setAdapter(oAdapter08);
		photo_grid08.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
				oIntent.putExtra("isbig", 1);
				startActivityForResult(oIntent,108);
			}
		});
		//第九个评价
		oAdapter09 = new myAdapter(getApplicationContext(), dataList09, R.layout.style_gridview_item);
		photo_grid09.setAdapter(oAdapter09);
		photo_grid09.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
				oIntent.putExtra("isbig", 1);
				startActivityForResult(oIntent,109);
			}
		});
		//第十个评价
		oAdapter10 = new myAdapter(getApplicationContext(), dataList10, R.layout.style_gridview_item);
		photo_grid10.setAdapter(oAdapter10);
		photo_grid10.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent oIntent = new Intent(RemarkOrdersActivity.this, SelectPhotoActivity.class);
				oIntent.putExtra("isbig", 1);
				startActivityForResult(oIntent,110);
			}
		});
			
	}

	/**
	 * Handles two message codes: 1, the reply to the comment text, which starts the photo uploads,
	 * and 4, the reply to the upload marked as the last one.
	 */
	public class MyHandler extends Handler {

		WeakReference<RemarkOrdersActivity> mActivity;

		MyHandler(RemarkOrdersActivity activity) {
			mActivity = new WeakReference<RemarkOrdersActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has been garbage collected, get() returns null and the next access
			// throws, which the catch below handles.
			RemarkOrdersActivity theActivity = mActivity.get();
			try {
				String json;
				// Dismisses whichever dialog is showing, from the submit or from the upload phase.
				if (theActivity.progressDialog != null&&theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				// A failed request reaches here with obj null, from MyThread's finally or
				// UploadThread's sendEmptyMessage; toString then throws and the catch shows the
				// retry toast.
				if (!msg.obj.toString().equals("")) {
					json = (String) msg.obj.toString();
					// The reply string starts with a three-character status, followed by the JSON
					// body. For example, "200{...}" gives flag "200" and json "{...}". A string
					// shorter than three characters throws here and lands in the catch below, which
					// shows the error toast.
					String flag = json.substring(0, 3);
					json = json.substring(3);
					Log.i("remark", json);
					// A status prefix other than "200" means the HTTP call itself did not succeed,
					// so the body is not parsed.
					if ("200".equals(flag)) {
						Gson gson = new Gson();
						switch (msg.what) {
						case 1:
							RemarkResp resp = gson.fromJson(json, RemarkResp.class);
							// The JSON code is a separate check: a "200" prefix with another code
							// shows the server's message instead.
							if ("200".equals(resp.getCode())) {
								RemarkData data = resp.getData();
								ArrayList<RemarkId> ret = new ArrayList<RemarkId>();
								// Each RemarkId pairs a returned comment id with the goods id
								// (object_id) it belongs to; the upload steps below search this
								// list for every row.
								ret = data.getComment_ret_list();
								for (int i = 0; i < ret.size(); i++) {
									Log.i("-----","--"+ret.get(i).getComment_id()+"----goods_id"+ret.get(i).getObject_id());
								}
								// A local shadowing the field of the same name; the upload steps
								// below reset and reuse this one.
								String comment_id = "";
								//提交文字评价成功后触发图片上传操作，开启此dialog
								if (filePathList01.size()==0&&filePathList02.size()==0
										&&filePathList03.size()==0&&filePathList04.size()==0
										&&filePathList05.size()==0&&filePathList06.size()==0
										&&filePathList07.size()==0&&filePathList08.size()==0
										&&filePathList09.size()==0&&filePathList10.size()==0) {
									Toast.makeText(theActivity, "谢谢您的宝贵意见，我们会及时处理!", Toast.LENGTH_SHORT).show();
									RemarkOrdersActivity.this.finish();
									break;
								}else{
									progressDialog = ToolUtils.createLoadingDialog(RemarkOrdersActivity.this, "照片上传中");
									progressDialog.show();
								}
								//评价商品照片上传开始，将每个商品对应的照片重命名后上传
								switch (goodsList.size()) {
								case 10:
								case 11:
								case 12:
								case 13:
								case 14:
								case 15:
									//在此得到当前商品对应的comment_id
									comment_id = "";
									// If several entries match, the last one wins; if none match,
									// the id stays as it was set just above.
									for (int i = 0; i < ret.size(); i++) {
										if(goodsList.get(9).getGoods_id().equals(ret.get(i).getObject_id())){
											comment_id = ret.get(i).getComment_id();
										}
									}
									//在此进行图片上传
									initPhotoUpload(goodsList.get(9), filePathList10, comment_id);
								case 9:
									comment_id = "";
									for (int i = 0; i < ret.size(); i++) {
										if(goodsList.get(8).getGoods_id().equals(ret.get(i).getObject_id())){
											comment_id = ret.get(i).getComment_id();
										}
									}
									initPhotoUpload(goodsList.get(8), filePathList09, comment_id);
								case 8:
									comment_id = "";
									for (int i = 0; i < ret.size(); i++) {
										if(goodsList.get(7).getGoods_id().equals(ret.get(i).getObject_id())){
											comment_id = ret.get(i).getComment_id();
										}
									}
									initPhotoUpload(goodsList.get(7), filePathList08, comment_id);
								case 7:
									comment_id = "";
									for (int i = 0; i < ret.size(); i++) {
										if(goodsList.get(6).getGoods_id().equals(ret.get(i).getObject_id())){
											comment_id = ret.get(i).getComment_id();
										}
									}
									initPhotoUpload(goodsList.get(6), filePathList07, comment_id);
								case 6:
									comment_id = "";
									for (int i = 0; i < ret.size(); i++) {
										if(goodsList.get(5).getGoods_id().equals(ret.get(i).getObject_id())){
											comment_id = ret.get(i).getComment_id();
										}
									}
									initPhotoUpload(goodsList.get(5), filePathList06, comment_id);
								case 5:
									comment_id = "";
									for (int i = 0; i < ret.size(); i++) {
										if(goodsList.get(4).getGoods_id().equals(ret.get(i).getObject_id())){
											comment_id = ret.get(i).getComment_id();
										}
									}
									initPhotoUpload(goodsList.get(4), filePathList05, comment_id);
								case 4:
									comment_id = "";
									for (int i = 0; i < ret.size(); i++) {
										if(goodsList.get(3).getGoods_id().equals(ret.get(i).getObject_id())){
											comment_id = ret.get(i).getComment_id();
										}
									}
									initPhotoUpload(goodsList.get(3), filePathList04, comment_id);
								case 3:
									comment_id = "";
									for (int i = 0; i < ret.size(); i++) {
										if(goodsList.get(2).getGoods_id().equals(ret.get(i).getObject_id())){
											comment_id = ret.get(i).getComment_id();
										}
									}
									// If rows 1 and 2 have no photos, row 3 is the lowest row with
									// photos to send, so its last photo is flagged as final here;
									// otherwise initPhotoUpload runs and flags nothing, because
									// row 1 or 2 will.
									if (filePathList01.size()==0&&filePathList02.size()==0) {
										long time = System.currentTimeMillis();
										String _key = "action=uploadPic&timestamp="+time+"&token="+ ApplicationManager.getInstance().getToken() +"&type=COMMENT&id="+comment_id;
										Log.i("上传照片", "type=COMMENT&id="+comment_id);
										String sign = Util.MD5(_key);
										photoMap.put("action", "uploadPic");
										photoMap.put("sign", sign);
										photoMap.put("timestamp", time+"");
										photoMap.put("id", comment_id+"");
										photoMap.put("token", ApplicationManager.getInstance().getToken());
										photoMap.put("type", "COMMENT");
										for (int i = 0; i < filePathList03.size(); i++) {
											File file = new File(filePathList03.get(i));
											// For "/sdcard/DCIM/a.jpg" the split is ["", "sdcard",
											// "DCIM", "a.jpg"]; the loop keeps the middle parts to
											// give "/sdcard/DCIM", and with comment id 57 the
											// first photo becomes "/sdcard/DCIM/57_0.JPEG".
											String[] name = filePathList03.get(i).split("\\/");
											StringBuffer newPath = new StringBuffer();
											for (int j = 1; j < name.length-1; j++) {
												newPath.append("/"+name[j]);
											}
											File newfile = new File(newPath+"/"+comment_id+"_"+i +".JPEG");
											// A missing source file returns from handleMessage at
											// once, so no later row is processed and no final
											// message is sent.
											if (file.exists()) {
												if (newfile.exists()) {
													file.renameTo(newfile);
												} else {
													file.renameTo(newfile);
												}
											}else{
												return;
											}
											
											//图片上传，最后一张上传完成后通知结果
											if (i==filePathList03.size()-1) {
												// Only the last photo's thread carries true, so only
												// it posts a code 4 reply to the handler.
												Thread updateThread = new Thread(new UploadThread(4, Constant.URL+"?action=uploadPic", photoMap, newfile, true));
												updateThread.start();
											}else {
												Thread updateThread = new Thread(new UploadThread(4, Constant.URL+"?action=uploadPic", photoMap, newfile, false));
												updateThread.start();
											}
											
										}
									}else {
										//开始批量照片上传和重命名
										initPhotoUpload(goodsList.get(2), filePathList03, comment_id);
									}
								case 2:
									comment_id = "";
									for (int i = 0; i < ret.size(); i++) {
										if(goodsList.get(1).getGoods_id().equals(ret.get(i).getObject_id())){
											comment_id = ret.get(i).getComment_id();	
										}
									}
									// If row 1 has photos, row 1 will send the final message, so
									// row 2 goes through initPhotoUpload; otherwise row 2 uploads
									// inline and flags its own last photo.
									if (filePathList01.size()>0) {
										initPhotoUpload(goodsList.get(1), filePathList02, comment_id);
									}else {
										// A new map is assigned rather than the old one cleared,
										// so threads already started with the previous map keep
										// their own parameters.
										photoMap = new HashMap<String, String>();
										long time = System.currentTimeMillis();
										String _key = "action=uploadPic&timestamp="+time+"&token="+ ApplicationManager.getInstance().getToken() +"&type=COMMENT&id="+comment_id;
										Log.i("上传照片", "type=COMMENT&id="+comment_id);
										String sign = Util.MD5(_key);
										photoMap.put("action", "uploadPic");
										photoMap.put("sign", sign);
										photoMap.put("timestamp", time+"");
										photoMap.put("id", comment_id+"");
										photoMap.put("token", ApplicationManager.getInstance().getToken());
										photoMap.put("type", "COMMENT");
										for (int i = 0; i < filePathList02.size(); i++) {
											File file = new File(filePathList02.get(i));
											String[] name = filePathList02.get(i).split("\\/");
											StringBuffer newPath = new StringBuffer();
											for (int j = 1; j < name.length-1; j++) {
												newPath.append("/"+name[j]);
											}
											File newfile = new File(newPath+"/"+comment_id+"_"+i +".JPEG");
											if (file.exists()) {
												if (newfile.exists()) {
													file.renameTo(newfile);
												} else {
													file.renameTo(newfile);
												}
											}else{
												return;
											}
											if (i==filePathList02.size()-1) {
												Thread updateThread = new Thread(new UploadThread(4, Constant.URL+"?action=uploadPic", photoMap, newfile, true));
												updateThread.start();
											}else {
												Thread updateThread = new Thread(new UploadThread(4, Constant.URL+"?action=uploadPic", photoMap, newfile, false));
												updateThread.start();
											}
											
										}
									}
								// Row 1 always uploads inline and flags its last photo, because no
								// row comes before it.
								case 1:
									comment_id = "";
									//在此得到当前商品对应的comment_id
									for (int i = 0; i < ret.size(); i++) {
										// object_id is compared through toString here, while the
										// rows above compare it directly.
										if(goodsList.get(0).getGoods_id().equals(ret.get(i).getObject_id().toString())){
											comment_id = ret.get(i).getComment_id();	
											Log.i("---", goodsList.get(0).getGoods_id()+"-----"+ret.get(i).getObject_id());
										}
									}
									//在此进行图片上传
									photoMap = new HashMap<String, String>();
									long time = System.currentTimeMillis();
									String _key = "action=uploadPic&timestamp="+time+"&token="+ ApplicationManager.getInstance().getToken() +"&type=COMMENT&id="+comment_id;
									Log.i("上传照片", "type=COMMENT&id="+comment_id);
									String sign = Util.MD5(_key);
									photoMap.put("action", "uploadPic");
									photoMap.put("sign", sign);
									photoMap.put("timestamp", time+"");
									photoMap.put("id", comment_id+"");
									photoMap.put("token", ApplicationManager.getInstance().getToken());
									photoMap.put("type", "COMMENT");
									for (int i = 0; i < filePathList01.size(); i++) {
										File file = new File(filePathList01.get(i));
										String[] name = filePathList01.get(i).split("\\/");
										StringBuffer newPath = new StringBuffer();
										for (int j = 1; j < name.length-1; j++) {
											newPath.append("/"+name[j]);
										}
										File newfile = new File(newPath+"/"+comment_id+"_"+i +".JPEG");
										if (file.exists()) {
											if (newfile.exists()) {
												file.renameTo(newfile);
											} else {
												file.renameTo(newfile);
											}
										}else{
											return;
										}
										
										//图片上传
										if (i==filePathList01.size()-1) {
											Thread updateThread = new Thread(new UploadThread(4, Constant.URL+"?action=uploadPic", photoMap, newfile, true));
											updateThread.start();
										}else {
											Thread updateThread = new Thread(new UploadThread(4, Constant.URL+"?action=uploadPic", photoMap, newfile, false));
											updateThread.start();
										}
										
										
									}
									// Ends the inner goodsList switch; the outer break below then
									// ends case 1.
									break;
								}
								
								
								
							}else {
								// The server's own message is shown when the JSON code is not
								// "200".
								Toast.makeText(theActivity, resp.getMsg()+"", Toast.LENGTH_SHORT).show();
							}
							break;
						// Only the thread flagged as last posts here, so this reply covers that
						// one file; the replies to the other uploads are not examined.
						case 4:
							UploadResp uploadResp = gson.fromJson(json, UploadResp.class);
							
							if ("200".equals(uploadResp.getCode())) {
								uploadResp.getData();
								Toast.makeText(theActivity, "谢谢您的评价！", Toast.LENGTH_SHORT).show();
								// Success on the final upload closes the screen.
								RemarkOrdersActivity.this.finish();
							}else {
								Toast.makeText(theActivity, uploadResp.getMsg()+"", Toast.LENGTH_SHORT).show();
							}
							break;
						default:
							break;
						}
					} else {
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(RemarkOrdersActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Runs one HttpUtil request off the main thread and hands the reply text to the handler under
	 * the given message code.
	 */
	class MyThread implements Runnable {
		/** 访问链接 */
		private String url;
		/** 请求参数 */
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

		@Override
		public void run() {
			// The message is created before the request so the finally block can always send it.
			Message msg = Message.obtain();
			msg.what = this.code;
			try {
				String s = new HttpUtil().getContent(url, map);
				msg.obj = s;
			} catch (Exception e) {
				// The return does not skip the finally block, so a failed request still posts a
				// message with obj null, which handleMessage turns into the retry toast.
				return;
			} finally {
				handler.sendMessage(msg);
			}
		}
	}
	/**
	 * 评论图片上传接口封装
	 * @param goods 需上传评论照片的商品
	 * @param filePathList 上传照片的路径集合
	 * @param comment_id 该商品的comment_id
	 */
	public void initPhotoUpload(OrderGoods goods,List<String> filePathList,String comment_id){
		HashMap<String, String> photoMap = new HashMap<String, String>();
		long time = System.currentTimeMillis();
		String _key = "action=uploadPic&timestamp="+time+"&token="+ ApplicationManager.getInstance().getToken() +"&type=COMMENT&id="+comment_id;
		Log.i("上传照片", "type=COMMENT&id="+comment_id);
		String sign = Util.MD5(_key);
		photoMap.put("action", "uploadPic");
		photoMap.put("sign", sign);
		photoMap.put("timestamp", time+"");
		photoMap.put("id", comment_id+"");
		photoMap.put("token", ApplicationManager.getInstance().getToken());
		photoMap.put("type", "COMMENT");
		Log.i("----商船", comment_id+"----------"+goods.getGoods_id());
		// The last photo reports the end when no row above this goods' row has photos to send.
		boolean isOver = true;
		// subList(0, index) picks the lists of the rows before this goods: for index 4 it checks
		// lists 01 to 04. If filePathList02 holds a photo, isOver becomes false and the caller's
		// lower row sends the final message instead.
		for (List<String> row : Arrays.asList(filePathList01, filePathList02, filePathList03, filePathList04,
				filePathList05, filePathList06, filePathList07, filePathList08, filePathList09).subList(0, goodsList.indexOf(goods))) {
			isOver &= row.isEmpty();
		}
		// Same rename as the inline branches: "/sdcard/DCIM/a.jpg" with comment id 57 becomes
		// "/sdcard/DCIM/57_0.JPEG", then "57_1.JPEG" for the next photo.
		for (int i = 0; i < filePathList.size(); i++) {
			File file = new File(filePathList.get(i));
			String[] name = filePathList.get(i).split("\\/");
			StringBuffer newPath = new StringBuffer();
			for (int j = 1; j < name.length-1; j++) {
				newPath.append("/"+name[j]);
			}
			File newfile = new File(newPath+"/"+comment_id+"_"+i +".JPEG");
			if (file.exists()) {
				if (newfile.exists()) {
					file.renameTo(newfile);
				} else {
					file.renameTo(newfile);
				}
			}else{
				// Returns only from this method; the handler still goes on with the lower rows.
				return;
			}
			
			//图片上传
			Thread updateThread = new Thread(new UploadThread(4, Constant.URL+"?action=uploadPic", photoMap, newfile, isOver && i == filePathList.size() - 1));
			updateThread.start();
		}
	}
	
	/**
	 * Uploads one file under the form field "img" with the given parameters; only an instance
	 * marked isOver reports back, using message code 4.
	 */
	public class UploadThread implements Runnable {
		private int code;
		private String url;
		private HashMap<String, String> map = new HashMap<String, String>();
		private File file;
		boolean isOver;

		public UploadThread(int code, String url, HashMap<String, String> map,
				File file,Boolean isOver) {
			this.code = code;
			this.url = url;
			this.map = map;
			this.file = file;
			this.isOver = isOver;
		}

		@Override
		public void run() {
			try {
				// Runs on the worker thread; the reply text is posted to the handler only for the
				// final upload.
				String s = new HttpUtil().getContent(url, map, file, "img");
				if (this.isOver) {
					Message msg = new Message();
					msg.what = this.code;
					msg.obj = s;
					myhandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (this.isOver) {
					// An empty message has obj null, which makes handleMessage show the retry
					// toast.
					myhandler.sendEmptyMessage(this.code);
				}
			}
		}

	}

	/**
	 * Request codes 101 to 110 map to rows 1 to 10; results that are not RESULT_OK, or that carry
	 * no path, leave every list unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 101 && resultCode == RESULT_OK) {
			// The picker must return the chosen file under the "photo_path" extra.
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				// Inserts before the add button: [add] becomes [p1, add], then [p1, p2, add]; the
				// 0 branch only applies to an empty list, which initDate prevents.
				dataList01.add(dataList01.size()>0?dataList01.size()-1:0, oHashMap);
				// The same path goes into the upload list, keeping it equal to the grid entries
				// minus the add button.
				filePathList01.add(path);
				// Refreshing the adapter redraws the grid with the new thumbnail in front of the
				// button.
				oAdapter01.notifyDataSetChanged();
			}
		}
		if (requestCode == 102 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				dataList02.add(dataList02.size()>0?dataList02.size()-1:0, oHashMap);
				filePathList02.add(path);
				oAdapter02.notifyDataSetChanged();
			}
		}
		if (requestCode == 103 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				dataList03.add(dataList03.size()>0?dataList03.size()-1:0, oHashMap);
				filePathList03.add(path);
				oAdapter03.notifyDataSetChanged();
			}
		}
		if (requestCode == 104 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				dataList04.add(dataList04.size()>0?dataList04.size()-1:0, oHashMap);
				filePathList04.add(path);
				oAdapter04.notifyDataSetChanged();
			}
		}
		if (requestCode == 105 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				dataList05.add(dataList05.size()>0?dataList05.size()-1:0, oHashMap);
				filePathList05.add(path);
				oAdapter05.notifyDataSetChanged();
			}
		}
		if (requestCode == 106 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				dataList06.add(dataList06.size()>0?dataList06.size()-1:0, oHashMap);
				filePathList06.add(path);
				oAdapter06.notifyDataSetChanged();
			}
		}
		if (requestCode == 107 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				dataList07.add(dataList07.size()>0?dataList07.size()-1:0, oHashMap);
				filePathList07.add(path);
				oAdapter07.notifyDataSetChanged();
			}
		}
		if (requestCode == 108 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				dataList08.add(dataList08.size()>0?dataList08.size()-1:0, oHashMap);
				filePathList08.add(path);
				oAdapter08.notifyDataSetChanged();
			}
		}
		if (requestCode == 109 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				dataList09.add(dataList09.size()>0?dataList09.size()-1:0, oHashMap);
				filePathList09.add(path);
				oAdapter09.notifyDataSetChanged();
			}
		}
		if (requestCode == 110 && resultCode == RESULT_OK) {
			String path = data.getStringExtra("photo_path");
			Log.i("path", path);
			if (!TextUtils.isEmpty(path)) {
				HashMap<String, Object> oHashMap = new HashMap<String, Object>();
				oHashMap.put("img", path);
				dataList10.add(dataList10.size()>0?dataList10.size()-1:0, oHashMap);
				filePathList10.add(path);
				oAdapter10.notifyDataSetChanged();
			}
		}
		
		// Passes the result on to Activity after the rows are updated.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Grid adapter over one row's dataList: the last item draws the add-button drawable, and every
	 * other item decodes a local photo into a thumbnail.
	 */
	private final class myAdapter extends BaseAdapter {

		private List<? extends Map<String, ?>> mData;
		private int mResource;
		private int mDropDownResource;
		private LayoutInflater mInflater;

		public myAdapter(Context context, List<? extends Map<String, ?>> data, int resource) {
			mData = data;
			mResource = mDropDownResource = resource;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The activity's inflater replaces the one from the passed context, so items inflate
			// with the activity's theme.
			mInflater = getLayoutInflater();
		}
		

		@Override
		public int getCount() {
				// The count includes the add-button entry, so an empty row still shows one cell.
				return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// Reuses a recycled cell when the grid offers one, and otherwise inflates
			// style_gridview_item.
			if (convertView != null) {
				view = convertView;
			} else {
				view = mInflater.inflate(mResource, parent, false);
			}
			ImageView iv_header= (ImageView) view.findViewById(R.id.ImageViewItem);
			String imgurl = mData.get(position).get("img").toString();
			Bitmap originalBitmap;
			System.out.println("positon/mdata.size" + position+" " + mData.size());
			//最后一项为添加按钮的资源图片，其余为本地照片
			if (position == (mData.size()-1)) {
				iv_header.setImageResource(Integer.parseInt(mData.get(position).get("img").toString()));
				
			} else {
				BitmapFactory.Options optsThumb = new BitmapFactory.Options();
				optsThumb.inJustDecodeBounds = true;
				
					// This first decode reads the full image only to get its width and height.
					originalBitmap = BitmapFactory.decodeFile((String) mData.get(position).get("img"));
				int yh = originalBitmap.getHeight();
				int yw = originalBitmap.getWidth();
				optsThumb.inJustDecodeBounds = false;
				// The scale is the width divided by 400, truncated: a 1200-pixel-wide photo gives
				// 3, and a 399-pixel one gives 0, raised to 1 so the decode is not shrunk.
				int scale = (int) (yw/400f);
				if (scale<=0) {
					scale = 1;
				}
				optsThumb.inSampleSize = scale;
				// The second decode uses inSampleSize to shrink the bitmap; the decoder rounds the
				// sample size down to a power of two, so 3 decodes at half size.
				originalBitmap = BitmapFactory.decodeFile((String) mData.get(position).get("img"), optsThumb);
				int nh = originalBitmap.getHeight();
				int nw = originalBitmap.getWidth();
				iv_header.setImageBitmap(originalBitmap);
			}
			return view;
		}

	}
	/**
	 * Adds one shared entry, mapping "img" to the add-button drawable id, to each of the ten
	 * lists, so every grid starts with just the button; this map is never changed afterward.
	 */
	public void initDate(){
		HashMap<String, Object> oHashMap = new HashMap<String, Object>();
		oHashMap.put("img", R.drawable.btn_addicon_normal);
		dataList01.add(oHashMap);
		dataList02.add(oHashMap);
		dataList03.add(oHashMap);
		dataList04.add(oHashMap);
		dataList05.add(oHashMap);
		dataList06.add(oHashMap);
		dataList07.add(oHashMap);
		dataList08.add(oHashMap);
		dataList09.add(oHashMap);
		dataList10.add(oHashMap);
	}
}
