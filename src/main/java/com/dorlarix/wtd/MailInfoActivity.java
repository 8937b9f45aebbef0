/*
 * Shows shipping details for one order. It reads order_id from the intent extras, sends a signed
 * getShippingInfo request on a background thread, and fills three text views and two lists from
 * the reply. MyThread posts the result as message 1 to MyHandler. MyHandler dismisses the loading
 * dialog, checks the three-character status prefix and the JSON code, then binds the order's goods
 * from ApplicationManager and the shipping track from the response.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.adapter.ConfirmOrderListAdapter;
import com.dorlarix.wtd.adapter.MailInfoListAdapter;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.OrderGoods;
import com.dorlarix.wtd.entity.ShippingInfo;
import com.dorlarix.wtd.entity.ShippingInfoData;
import com.dorlarix.wtd.entity.ShippingInfoResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查看物流
 */
public class MailInfoActivity extends Activity implements View.OnClickListener
{
	private ImageButton ib_back ;
	private TextView top_title ;
	private TextView tv01,tv02,tv03 ;
	private ListView list,list02 ;
	private ConfirmOrderListAdapter mAdapter = null ;
	private MailInfoListAdapter mAdap = null ;  
	/**
	 * Replaced wholesale by the list in the server reply.
	 */
	private ArrayList<ShippingInfo> dList = new ArrayList<ShippingInfo>() ;
	private HashMap<String,String> map = new HashMap<String,String>() ;
	private Dialog progressDialog = null ;
	private MyHandler myhandler = null ;
	private String order_id = "" ;
	/**
	 * Filled from ApplicationManager, not from the shipping response.
	 */
	private ArrayList<OrderGoods> goodsList = new ArrayList<OrderGoods>() ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_info);
		inits() ;
	}

	public void inits()
	{
		// Registers with ApplicationManager's activity list.
		ApplicationManager.getInstance().addActivity(MailInfoActivity.this) ;
		myhandler = new MyHandler(MailInfoActivity.this) ;
		
		Bundle b = getIntent().getExtras() ;
		// The starting intent must carry extras; with none, getExtras returns null and this line
		// throws.
		order_id = b.getString("order_id") ;
		
		top_title = (TextView)findViewById(R.id.top_title) ;
		ib_back = (ImageButton)findViewById(R.id.ib_back) ;
		
		top_title.setText("查看物流") ;
		ib_back.setOnClickListener(this) ;
		
		((ImageButton)findViewById(R.id.ib_other)).setVisibility(View.GONE) ;
		
		
		tv01 = (TextView)findViewById(R.id.tv01) ;
		tv02 = (TextView)findViewById(R.id.tv02) ;
		tv03 = (TextView)findViewById(R.id.tv03) ;
		
		list = (ListView)findViewById(R.id.list) ;
		list02 = (ListView)findViewById(R.id.list02) ;
		
		initNetwork(order_id) ;
	}

	public void initNetwork(String order_id)
	{
		// Without a network no dialog or request is made, so the views stay empty.
		if (!ToolUtils.isNetworkConnected(MailInfoActivity.this))
		{
			Toast.makeText(MailInfoActivity.this, "亲，您的手机网络不太顺畅哦！", Toast.LENGTH_SHORT).show();
		} 
		else
		{
			progressDialog = ToolUtils.createLoadingDialog(MailInfoActivity.this, "加载中...");
			progressDialog.show();

			long time = System.currentTimeMillis() / 1000; // 获取当前时间

			// Signed fields in order: action, token, timestamp, order_id. A null token becomes
			// "null" here and in the map alike, so the sign still matches.
			String dataString = "action=getShippingInfo" + "&token="
					+ ApplicationManager.getInstance().getToken()
					+ "&timestamp=" + time + "&order_id=" + order_id;

			// The logged copy masks the token.
			Log.i("查看物流", "action=getShippingInfo&token=***&timestamp=" + time + "&order_id=" + order_id);
			String sign = Util.MD5(dataString); // 生成签名

			map.put("action", "getShippingInfo");
			map.put("sign", sign);
			map.put("timestamp", time + "");
			map.put("token", "" + ApplicationManager.getInstance().getToken());
			map.put("order_id", order_id);

			// Code 1 is the only case MyHandler acts on.
			Thread thread = new Thread(new MyThread(Constant.URL
					+ "?action=getShippingInfo", map, 1, myhandler));
			thread.start();
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == ib_back)
		{
			this.finish() ;
		}
	}


	public class MyHandler extends Handler
	{
		WeakReference<MailInfoActivity> mActivity;

		MyHandler(MailInfoActivity activity)
		{
			mActivity = new WeakReference<MailInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Weak reference; get() can return null after the activity is collected.
			final MailInfoActivity theActivity = mActivity.get();
			try {
				if (theActivity.progressDialog != null
						&& theActivity.progressDialog.isShowing()) {
					theActivity.progressDialog.dismiss();
				}
				// An empty reply is ignored after the dialog closes. A null obj from a failed
				// request throws here and reaches the catch.
				if (!msg.obj.toString().equals("")) {

					String body = msg.obj.toString();

					// 前三位为状态码
					String head = body.substring(0, 3);
					// For example "200{...}" yields head "200" and a JSON body.
					body = body.substring(3);

					Log.i("my order list", body);

					if ("200".equals(head))
					{
						Gson gson = new Gson();
						
						switch (msg.what)
						{
						case 1:
							
							ShippingInfoResp shippingResp = gson.fromJson(body, ShippingInfoResp.class) ;
							
							if("200".equals(shippingResp.getCode()))
							{
								ShippingInfoData data = shippingResp.getData() ;
								
								tv01.setText("" + data.getShipping_name()) ;
								tv02.setText("快递编号:" + data.getShipping_no()) ;
								tv03.setText("物流状态:" + data.getShipping_status()) ;
								
								// Goods come from ApplicationManager's stored list, so they show
								// whatever was stored there before this screen opened.
								goodsList = ApplicationManager.getInstance().getmGoodsList() ;
								mAdapter = new ConfirmOrderListAdapter(MailInfoActivity.this, goodsList) ;
								list.setAdapter(mAdapter) ;
								ToolUtils.setListViewHeightBasedOnChildren(list) ;
								
								dList = data.getShipping_list() ;
								
								// The adapter also receives list02 itself, not only the data.
								mAdap = new MailInfoListAdapter(MailInfoActivity.this, dList, list02) ;
								list02.setAdapter(mAdap) ;
								ToolUtils.setListViewHeightBasedOnChildren(list02) ;
							}
							else
							{
								Toast.makeText(theActivity, shippingResp.getMsg() + "", Toast.LENGTH_SHORT).show() ;
							}
							
							break ;
						}
					}
					else
					{
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show() ;
					}
				}
			} catch (Exception e) {
				Log.e("查看物流", "handle shipping info failed", e);
				// The toast is skipped when the activity is gone or closing.
				if (theActivity != null && !theActivity.isFinishing()) {
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show() ;
				}
			}
		}
	}

	class MyThread implements Runnable {
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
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
			Message msg = Message.obtain();
			msg.what = code;
			try {
				HttpUtil httpdata = new HttpUtil();

				String resp = httpdata.getContent(url, map);
				msg.obj = resp;
			} catch (Exception e) {
				// obj stays null, so the handler's catch shows the retry toast.
				Log.e("查看物流", "request shipping info failed", e);
			} finally {
				// Always sent, so the loading dialog is dismissed even after a failed request.
				handler.sendMessage(msg);
			}

		}

	}

}
