/*
 * Shows the signed-in user's saved addresses in a list, where the user can pick one, edit one or
 * add a new one. On each onResume with a network connection it builds an MD5-signed
 * getUserAddrList request and runs it on a background MyThread. MyThread sends the raw reply to
 * MyHandler on the main thread as message code 1. The handler strips a three-character status
 * prefix, parses the JSON with Gson into aList, switches between the empty view and the list, and
 * installs a new AddressListAdapter. Tapping a row returns that address to the caller with result
 * code 120; tapping its tag icon opens AddOrModifyAddress with the address fields as extras.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
 *
 * 有用的地址
 *
 */
public class AddressUseActivity extends Activity implements View.OnClickListener{

	private ImageButton ib_back;	//返回
	private Button ib_other;		//其他功能按钮
	private TextView top_title;
	
	private RelativeLayout layout_empty;	//空地址
	private Button bt_add;		//添加第一个

	private boolean isEmpty = true;
	private ListView list;

	/**
	 * Replaced as a whole by the handler on each successful load and handed to the new adapter, so
	 * the row-click listener, which reads aList by position, sees the same list the adapter draws.
	 */
	private ArrayList<Address> aList = new ArrayList<Address>();
	private AddressListAdapter mAdapter = null;
	/**
	 * Reused across resumes; each load overwrites the same five keys. MyThread reads it by
	 * reference from the background thread.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private String guest_id;
	
	private MyHandler myhandler = null;
	
	private int from = 0;
	
	private Dialog progressDialog = null;
	
	/**
	 * Id of the address the caller has selected. The adapter shows the check mark on the row whose
	 * id matches it; null matches no row.
	 */
	private String addr_id = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_address_manage);
    	
    	Bundle b = this.getIntent().getExtras();
    	// getInt gives 0 when the extra is absent.
    	from = b.getInt("from");
    	addr_id = b.getString("addr_id");
    	
    	inits();
    }
    
    public void inits(){
    	ApplicationManager.getInstance().addActivity(this);
    	// Created before any load, because onResume passes this handler to the background thread.
    	myhandler = new MyHandler(AddressUseActivity.this);
    	
    	ib_back = (ImageButton)findViewById(R.id.ib_back);
    	ib_other = (Button)findViewById(R.id.ib_other);
    	top_title = (TextView)findViewById(R.id.top_title);
    	
    	layout_empty = (RelativeLayout)findViewById(R.id.layout_empty);
    	// Stays hidden until the handler learns that the list is empty.
    	layout_empty.setVisibility(View.GONE);
    	
    	bt_add = (Button)findViewById(R.id.bt_add);

    	
    	list = (ListView)findViewById(R.id.listView);
    	
    	top_title.setText("地址管理");
    	
    	ib_back.setOnClickListener(this);
    	ib_other.setOnClickListener(this);
    	bt_add.setOnClickListener(this);
    	
    }
    
    /**
     * Loading here rather than in onCreate refreshes the list after returning from
     * AddOrModifyAddress, so added or edited addresses appear.
     */
    protected void onResume(){
    	super.onResume();
    	if (!ToolUtils.isNetworkConnected(AddressUseActivity.this)) {
			Toast.makeText(AddressUseActivity.this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
		} else {
			// Dismisses a dialog left from an earlier resume before the reference is replaced;
			// otherwise it would stay on screen with nothing left to close it.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = ToolUtils.createLoadingDialog(AddressUseActivity.this, "加载中...");
			progressDialog.show();
			
			guest_id = ApplicationManager.getInstance().getGuest_id();
			
			// Timestamp in seconds; the same value goes into the signed string and into the map.
			long time = System.currentTimeMillis()/1000;
			// The sign is the MD5 of this exact string, with the parameters in the order action,
			// guest_id, token, timestamp. The values put in map below must therefore match it; for
			// example, time 1000 gives "timestamp=1000" here and "1000" in the map.
			String prev_url = "action=getUserAddrList&guest_id="
					+guest_id+"&token="+ApplicationManager.getInstance().getToken()+"&timestamp="+time;
			
			Log.i("地址列表获取", prev_url + "");
			
			String sign = Util.MD5(prev_url);
			
			map.put("action", "getUserAddrList");
			map.put("sign", sign);
			map.put("timestamp", time+"");
			// Appending "" turns a null token into "null", the same text that string concatenation
			// put into prev_url.
			map.put("token", ApplicationManager.getInstance().getToken()+"");
			map.put("guest_id", guest_id);
			
			// Code 1 tags the reply, so the handler's case 1 processes it.
			Thread thread = new Thread(new MyThread(Constant.URL+"?action=getUserAddrList", map, 1, myhandler));
			thread.start();
		}
    }
    
	/** responds to click event */
	public void onClick(View v){
		if(v == ib_back){	//返回
			finish();
		}
		else if(v == ib_other){		//添加地址
			// Set to 0 for adding a new address; the row tag listener sets it to 1 before opening
			// the same screen to edit.
			Constant.IN_ADD_ADDRESS = 0;
			Intent i = new Intent();
			i.setClass(AddressUseActivity.this, AddOrModifyAddress.class);
			startActivity(i);
		}
		else if(v == bt_add){		//添加第一个
			Constant.IN_ADD_ADDRESS = 0;
			Intent i = new Intent();
			i.setClass(AddressUseActivity.this, AddOrModifyAddress.class);
			startActivity(i);
		}
	}
	
	/**
	 * address_list_item Adapter
	 */
	class AddressListAdapter extends BaseAdapter{
		private ArrayList<Address> goodsList;
		private LayoutInflater mInflater;
		private Context context;
		
		/**
		 * Copy of the activity's addr_id, compared with each row's id to decide where the check
		 * mark shows.
		 */
		private String myaddr_id;

		public AddressListAdapter(Context context,ArrayList<Address>goodsList,String addr_id){
			this.context = context;
			this.goodsList = goodsList;
			this.mInflater = LayoutInflater.from(context);
			this.myaddr_id = addr_id;
		}
		
		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public class ViewHolder {
			ImageView iv_tag;
			TextView tv_name;
			TextView tv_phone;
			TextView tv_address;
			ImageView iv_cb;
			LinearLayout layout;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			
			final ViewHolder holder;
			// A recycled row already carries its ViewHolder as a tag, so the findViewById lookups
			// run only for newly inflated rows.
			if(convertView != null){
				holder = (ViewHolder)convertView.getTag();
			}else{
				convertView = mInflater.inflate(R.layout.address_list_item, parent, false);
				holder = new ViewHolder();
				holder.iv_tag = (ImageView)convertView.findViewById(R.id.iv_tag);
				holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView)convertView.findViewById(R.id.tv_phone);
				holder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
				holder.iv_cb = (ImageView)convertView.findViewById(R.id.iv_cb);
				holder.layout = (LinearLayout)convertView.findViewById(R.id.layout);
				convertView.setTag(holder);
			}
			
			holder.iv_tag.setBackgroundResource(R.drawable.bg_iv_edit_tag);

			// A default address gets the four-character label " 默认 " in front of it. Spans 0 to 4
			// cover exactly that label, the space, two characters and a space, and draw it white
			// on the red color.
			if(goodsList.get(position).getIs_default() == 1){
				String str = " 默认 "+goodsList.get(position).getAddr();
				SpannableString sp = new SpannableString(str);
				sp.setSpan(new ForegroundColorSpan(0xffffffff), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.new_red_word_color)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				holder.tv_name.setText(goodsList.get(position).getConsignee()+"");
				holder.tv_phone.setText(goodsList.get(position).getMobile()+"");
				holder.tv_address.setText(sp);
			}
			else{
				holder.tv_name.setText(goodsList.get(position).getConsignee()+"");
				holder.tv_phone.setText(goodsList.get(position).getMobile()+"");
				holder.tv_address.setText(goodsList.get(position).getAddr()+"");
			}
			
			// Reset to GONE first, because a recycled row may still show the check mark from the
			// row it held before.
			holder.iv_cb.setVisibility(View.GONE);
			if(myaddr_id != null && myaddr_id.equals(goodsList.get(position).getAddr_id().toString())){
				holder.iv_cb.setVisibility(View.VISIBLE);
			}

			// The final pos lets the listener reach this row's data. Each field is sent as a
			// string; the appended "" turns numbers such as is_default into text and a null into
			// "null".
			holder.iv_tag.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Constant.IN_ADD_ADDRESS = 1;
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putInt("pos", pos);
					b.putString("addr_id", goodsList.get(pos).getAddr_id()+"");
					b.putString("addr_name", goodsList.get(pos).getAddr_name()+"");
					b.putString("consignee", goodsList.get(pos).getConsignee()+"");
					b.putString("country", goodsList.get(pos).getCountry()+"");
					b.putString("province", goodsList.get(pos).getProvince()+"");
					b.putString("city", goodsList.get(pos).getCity()+"");
					b.putString("district", goodsList.get(pos).getDistrict()+"");
					b.putString("addr", goodsList.get(pos).getAddr()+"");
					b.putString("zipcode", goodsList.get(pos).getZipcode()+"");
					b.putString("mobile", goodsList.get(pos).getMobile()+"");
					b.putString("is_default", goodsList.get(pos).getIs_default()+"");
					i.putExtras(b);
					i.setClass(context, AddOrModifyAddress.class);
					context.startActivity(i);
				}
			});
				
			// Choosing a row sends its consignee, mobile, addr and addr_id back to the activity
			// that started this screen, then closes this screen.
			holder.layout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(position == pos){
						holder.iv_cb.setVisibility(View.VISIBLE);
					}
					else{
						holder.iv_cb.setVisibility(View.GONE);
					}
					
					Intent i = new Intent();
					Bundle b = new Bundle();
					b.putString("consignee", aList.get(pos).getConsignee()+"");
					b.putString("mobile", aList.get(pos).getMobile()+"");
					b.putString("addr", aList.get(pos).getAddr()+"");
					
					b.putString("addr_id", aList.get(pos).getAddr_id()+"");
					
					i.putExtras(b);
					// 120 is the result code the calling activity has to check for to receive
					// these extras.
					setResult(120,i);
					finish();
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Runs one HTTP POST-style request through HttpUtil off the main thread and delivers the reply
	 * to the handler with what set to code.
	 */
	class MyThread implements Runnable {
		private String url;
		private Map<String, String> map = new HashMap<String, String>();
		private int code;
		private MyHandler handler;
		public MyThread(String url, Map<String, String> map, int code,MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code = code;
			this.handler = handler;
		}
		public void run() {
			// Takes a message from the system pool instead of allocating a new one for each
			// request.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				msg.obj = new HttpUtil().getContent(this.url, this.map);
			} catch (Exception e) {
				return;
			}finally{
				// The message is sent even when the request throws, with obj left null; the
				// handler's toString on it then throws into its catch, so the loading dialog is
				// dismissed and a failure message is shown.
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Holds the activity only weakly, so a reply still pending does not keep a closed activity in
	 * memory.
	 */
	public class MyHandler extends Handler {
		WeakReference<AddressUseActivity> mActivity;
		MyHandler(AddressUseActivity activity) {
			mActivity = new WeakReference<AddressUseActivity>(activity);
		}

		public void handleMessage(android.os.Message msg) {
			// Null if the activity is already gone; the next line then throws into the catch, and
			// the catch's null check skips the toast.
			AddressUseActivity theActivity = mActivity.get();
			try {
				if(theActivity.progressDialog != null && theActivity.progressDialog.isShowing()){
					theActivity.progressDialog.dismiss();
				}
				
				String sb,head;
				switch (msg.what) {
				case 1:
					// An empty reply only closes the loading dialog; nothing else changes.
					if (!msg.obj.toString().equals("")) {
						sb = msg.obj.toString();
						// The response starts with a three-character status followed by the JSON
						// body, e.g. "200{...}" gives head "200" and sb "{...}". A reply shorter
						// than three characters throws here and is handled by the catch below.
						head = sb.substring(0, 3);
						sb = sb.substring(3);
						Log.i("address manager", sb);
						// Any other prefix status is dropped silently, and the list keeps its
						// previous content.
						if("200".equals(head)){
							Gson gson = new Gson();
							AddressResp resp = gson.fromJson(sb, AddressResp.class);
							// The status inside the JSON is checked as well. A non-200 value shows
							// the server's msg text as a toast.
							if("200".equals(resp.getCode())){
								AddressData data = resp.getData();
								
								// A null address list makes the size call throw, so it is reported
								// through the catch below.
								aList = data.getUser_addr_list();
								Log.i("地址列表大小-----", aList.size()+"");
								
								if(aList.size() == 0){//无地址，显示空界面
									layout_empty.setVisibility(View.VISIBLE);
									// The top add button is hidden while the list is empty because
									// the empty view's own bt_add offers the same action.
									ib_other.setVisibility(View.INVISIBLE);
								}
								else{
									layout_empty.setVisibility(View.GONE);
									ib_other.setVisibility(View.VISIBLE);
								}
								// A new adapter is built on each load rather than refreshing the
								// old one, so the adapter's list and aList stay the same object.
								mAdapter = new AddressListAdapter(AddressUseActivity.this,aList,addr_id);
								list.setAdapter(mAdapter);
							}
							else{
								Toast.makeText(theActivity, resp.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
					
				default:
					break;
				}
			} catch (Exception e) {
				// Catches parse errors, short replies, a null reply and a missing activity, and
				// turns all of them into a single retry message.
				Log.e("address manager", "load failed", e);
				if (theActivity != null) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
