/*
 * Shows the user's saved addresses and lets them be added, edited or picked for an order. Each
 * time the screen resumes, it builds a signed request and starts a MyThread that fetches the list
 * off the main thread. MyThread posts the reply to MyHandler, which parses it, switches the empty
 * view and binds the list. The from extra decides what a row tap does: open the editor, or hand
 * the address back to the caller. Constant.IN_ADD_ADDRESS is set to 0 before adding and to 1
 * before editing, just before AddOrModifyAddress is launched.
 */
package com.dorlarix.wtd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.AddressListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Address;
import com.dorlarix.wtd.entity.AddressData;
import com.dorlarix.wtd.entity.AddressResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 地址管理
 */
@SuppressLint("HandlerLeak")
public class AddressManageActivity extends Activity implements View.OnClickListener {

	private ImageButton ib_back;
	private Button ib_other,bt_add;// 右上角，在有地址的环境下相当于添加按钮
	private TextView top_title;
	private RelativeLayout layout_empty;
	private ListView list;
	private boolean isEmpty=true;
	private ArrayList<Address> aList=new ArrayList<Address>();
	private AddressListAdapter mAdapter=null;
	private HashMap<String, String> map = new HashMap<String, String>();
	private MyHandler myhandler=null;
	private String guest_id;
	private int from=0;// 0：个人中心进入，1：填写订单来进入
	private Dialog progressDialog=null;//数据加载对话框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		Bundle bundle=this.getIntent().getExtras();
		// getInt returns 0 when the key is absent, so a caller that omits from gets the
		// personal-centre behaviour.
		from=bundle.getInt("from");
		inits();
	}

	/**
	 * The handler must exist before onResume sends the first request. The empty layout stays
	 * hidden until a reply proves the list is empty.
	 */
	public void inits(){
		ApplicationManager.getInstance().addActivity(this);
		myhandler=new MyHandler(this);//初始化Handler
		ib_back=(ImageButton)findViewById(R.id.ib_back);
		ib_other=(Button)findViewById(R.id.ib_other);
		top_title=(TextView) findViewById(R.id.top_title);
		layout_empty=(RelativeLayout) findViewById(R.id.layout_empty);
		layout_empty.setVisibility(View.GONE);
		bt_add=(Button) findViewById(R.id.bt_add);
		list=(ListView) findViewById(R.id.listView);
		
		top_title.setText("地址管理");
		
		ib_back.setOnClickListener(this);
		ib_other.setOnClickListener(this);
		bt_add.setOnClickListener(this);
	}
	
	
	
	@Override
	protected void onResume() {
		// Runs on every return to the foreground, so the list reloads after coming back from
		// AddOrModifyAddress. With no network it only shows a toast and leaves the current list as
		// it is.
		super.onResume();
		
		if(!ToolUtils.isNetworkConnected(AddressManageActivity.this)){
			Toast.makeText(AddressManageActivity.this,"亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		}else{
			// Any dialog from an earlier resume is dismissed before its reference is overwritten,
			// since otherwise nothing could dismiss it later.
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			progressDialog=ToolUtils.createLoadingDialog(AddressManageActivity.this, "加载中...");
			progressDialog.show();
			
			//从网络拉取数据
			guest_id = ApplicationManager.getInstance().getGuest_id();
			// Seconds, not milliseconds: 1234567 ms becomes 1234.
			long timestamp = System.currentTimeMillis() / 1000;
			// The MD5 sign covers this exact string, so the key order and the timestamp must match
			// the values put in map below.
			String params="action=getUserAddrList&guest_id="+guest_id+"&token="+ApplicationManager.getInstance().getToken()+"&timestamp="+timestamp;
			String sign = Util.MD5(params);
		
			// map is a field reused on every resume, and each put replaces the previous value for
			// the same key.
			map.put("action", "getUserAddrList");
			map.put("sign", sign);
			map.put("timestamp", String.valueOf(timestamp));
			// Prefixing with "" turns a null token into the text "null", the same text the params
			// string used, so the sign and the sent token agree.
			map.put("token",""+ApplicationManager.getInstance().getToken());
			map.put("guest_id",guest_id);
			// The code 1 becomes msg.what and selects the address-list branch in MyHandler.
			Thread thread = new Thread(
					new MyThread(Constant.URL+"?action=getUserAddrList",
					map, 1,myhandler));
			thread.start();
		}
		
		
		
	}


	@Override
	public void onClick(View v) {
		if(v==ib_back){
			this.finish();
		}else if(v==ib_other){
			Constant.IN_ADD_ADDRESS = 0; // 进入添加地址增加收货地址页面
			Intent i = new Intent();
			i.setClass(AddressManageActivity.this, AddOrModifyAddress.class);
			AddressManageActivity.this.startActivity(i);
		}else if(v==bt_add){
			Constant.IN_ADD_ADDRESS = 0; // 进入添加地址增加收货地址页面
			Intent i = new Intent();
			i.setClass(AddressManageActivity.this, AddOrModifyAddress.class);
			AddressManageActivity.this.startActivity(i);
		}
	}
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler{
		WeakReference<AddressManageActivity> mActivity;

		MyHandler(AddressManageActivity activity){
			mActivity = new WeakReference<AddressManageActivity>(activity);
		}
		/**
		 * Runs on the main thread. The dialog is dismissed first whatever the outcome, because
		 * every request posts exactly one message.
		 */
		public void handleMessage(Message msg){
			AddressManageActivity theActivity = mActivity.get();
			try{
				if(theActivity.progressDialog!=null && theActivity.progressDialog.isShowing()){
					
					theActivity.progressDialog.dismiss();
					
				}
				switch(msg.what){
				case 1:// 获取地址列表的回调
					// If the request threw, obj is null and toString throws, so control falls to
					// the catch and its retry toast.
					if (!msg.obj.toString().equals("")) {
						StringBuffer sb=new StringBuffer(msg.obj.toString());
						// The reply carries a three-character prefix before the JSON: "200{...}"
						// gives head "200" and body "{...}". Any other head is dropped silently,
						// and a reply shorter than three characters throws into the catch.
						String head=sb.substring(0, 3);
						sb=sb.delete(0, 3);
						Log.i("address manager", sb.toString());
						if("200".equals(head)) {
							Gson gson=new Gson();
							AddressResp resp=gson.fromJson(sb.toString(), AddressResp.class);
							// This second check reads the code field inside the JSON; a failure
							// shows the server's msg.
							if("200".equals(resp.getCode())){
								
								AddressData data=resp.getData();
								// aList is replaced before the adapter is built, so positions in
								// the click listener index the same list the adapter shows. A
								// missing data or list object throws here and reaches the catch.
								aList=data.getUser_addr_list();
								Log.i("地址列表大小-----", ""+aList.size());
								//判断aList是否为空
								if(aList.size()==0){
									//如果为空
									layout_empty.setVisibility(View.VISIBLE);
									ib_other.setVisibility(View.INVISIBLE);
								}else{
									//如果不为空
									layout_empty.setVisibility(View.GONE);
									ib_other.setVisibility(View.VISIBLE);
								}
								
								// A fresh adapter is built for each reply instead of updating the
								// old one.
								mAdapter=new AddressListAdapter(AddressManageActivity.this,aList);
								list.setAdapter(mAdapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
										
										Log.i("--------", aList.get(position).getDistrict() + "");
										// Edit mode passes every field as a string; the ""
										// concatenation turns null fields into the text "null".
										if (from == 0) {// 个人中心地址管理进入
											Constant.IN_ADD_ADDRESS = 1;
											Intent i = new Intent();
											Bundle bundle = new Bundle();
											bundle.putInt("pos", position);
											
											bundle.putString("addr_id", aList.get(position).getAddr_id()+ "");
											bundle.putString("addr_name", aList.get(position).getAddr_name()+ "");
											
											bundle.putString("consignee", aList.get(position).getConsignee()+ "");
											bundle.putString("country", aList.get(position).getCountry()+ "");
											bundle.putString("province", aList.get(position).getProvince()+ "");
											bundle.putString("city", aList.get(position).getCity()+ "");
											bundle.putString("district", aList.get(position).getDistrict()+ "");
											bundle.putString("addr", aList.get(position).getAddr() + "");
											
											bundle.putString("zipcode", aList.get(position).getZipcode()+ "");
											bundle.putString("mobile", aList.get(position).getMobile()+ "");
											bundle.putString("is_default", aList.get(position).getIs_default()+ "");
											i.putExtras(bundle);
											i.setClass(AddressManageActivity.this,AddOrModifyAddress.class);
											AddressManageActivity.this.startActivity(i);
										} else if (from == 1) {// 填写订单进入
											Intent i = new Intent();
											Bundle bundle = new Bundle();
											bundle.putString("consignee", aList.get(position).getConsignee() + "");
											bundle.putString("mobile", aList.get(position).getMobile() + "");
											bundle.putString("addr", aList.get(position).getAddr() + "");
											bundle.putString("addr_id", aList.get(position).getAddr_id() + "");
											i.putExtras(bundle);
											AddressManageActivity.this.setResult(120,i);
											AddressManageActivity.this.finish();
										}
									}
								});
							}else{
								Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				default:
					break;
				}
			}catch(Exception e){
				Log.e("address manager", "address list handling failed", e);
				Toast.makeText(AddressManageActivity.this, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	/**
	 * Runs one HTTP request for the given action and reports through the handler under the given
	 * code.
	 */
	class MyThread implements Runnable {
		
		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private int code;
		private MyHandler handler = null;
		public MyThread(String url, Map<String, String> map, int code,
				MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}

		public void run() {
			// Message.obtain reuses a pooled message.
			Message msg = Message.obtain();
			msg.what = code;
			// The finally block sends the message even when the request fails, leaving obj null,
			// so the loading dialog is always dismissed.
			try {
				String resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;
			} catch (Exception ex) {
				Log.e("address manager", "getUserAddrList request failed", ex);
			} finally {
				// 回调
				handler.sendMessage(msg);
			}
		}
	}
}
