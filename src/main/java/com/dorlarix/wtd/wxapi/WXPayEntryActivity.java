/*
 * Shows the outcome of a WeChat Pay request and, after a successful payment, settles a credit bill
 * with the backend. onCreate inflates the result layout and hands the launching intent to the SDK,
 * and onNewIntent does the same for later intents. onResp updates the title, image and text and
 * closes the order and pay screens that are still open. If PayCreditActivity is open, it reads the
 * bill from shared preferences and posts a signed payCreditBill request on a MyThread worker. The
 * reply comes back as a Message to MyHandler on the main thread, which checks the status and
 * closes PayCreditActivity.
 */
package com.dorlarix.wtd.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.ApplicationManager;
import com.dorlarix.wtd.ConfirmOrdersActivity;
import com.dorlarix.wtd.ConfirmPayActivity;
import com.dorlarix.wtd.MainActivity;
import com.dorlarix.wtd.PayCreditActivity;
import com.dorlarix.wtd.R;
import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private ImageButton ib_back;
    private TextView top_title,tv;
    private Button btn_go;
    private String guest_id;
    private ImageView iv;
    /**
     * Created in inits before any request can start, because onResp passes it to each MyThread.
     */
    private MyHandler myhandler =null;

    private String order_id="",order_no="";
    private HashMap<String, String> map=new HashMap<String, String>();
    private HashMap<String, String> map01=new HashMap<String, String>();
    private HashMap<String, String> map02=new HashMap<String, String>();
    
    private  float final_pay_fee=0f;//总付款费用
    private float disc_fee=0f;//优惠费用
    private float total_fee=0f;//商品费用
    private int goods_total_numb=0;//商品总数
    private float shipping_fee=0f;//物流费用
    private float wallet_pay_fee=0f;//余额支付费用
    private Dialog progressDialog=null;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // inits runs before handleIntent, so the views that onResp updates already exist when the
        // SDK calls back.
        inits();
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        api.handleIntent(getIntent(), this);
    }
    
    public void inits(){
    	myhandler = new MyHandler(WXPayEntryActivity.this);
    	ApplicationManager.getInstance().addActivity(this);
    	ib_back=(ImageButton)findViewById(R.id.ib_back);
    	top_title=(TextView)findViewById(R.id.top_title);
		btn_go=(Button)findViewById(R.id.btn_go);
		tv=(TextView)findViewById(R.id.tv);
    	iv=(ImageView)findViewById(R.id.iv);
    	
    	ib_back.setOnClickListener(this);
    	btn_go.setOnClickListener(this);
		ImageButton ib_other = (ImageButton) findViewById(R.id.ib_other);
		ib_other.setVisibility(View.GONE);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the newest launch.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type are ignored and leave the layout as it was inflated.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Log.i("WxPay", resp.errCode+resp.errStr);
			// Compares the code as text, which is the same as errCode == 0; for example, -2
			// becomes "-2" and takes the failure branch.
			if("0".equals(String.valueOf(resp.errCode))){//交易成功
				top_title.setText("支付成功");
				iv.setBackgroundResource(R.drawable.bg_iv_pay_success);
				tv.setText("恭喜，支付成功!");
				
				if(ConfirmOrdersActivity.instance!=null){
					ConfirmOrdersActivity.instance.finish();
				}
				if(ConfirmPayActivity.instance!=null){
					ConfirmPayActivity.instance.finish();
				}

				// The bill is settled only while PayCreditActivity is alive, which its static
				// instance field signals.
				if (PayCreditActivity.instance != null) {
					SharedPreferences sp=ApplicationManager.getInstance().getSp();
					guest_id=sp.getString("guest_id", "");
					
					String credit_bill_id=sp.getString("pay_bill_id", "");
					float repay_money=sp.getFloat("pay_bill_money", 0f);
					// Seconds since the epoch. The same value goes into the signed string and the
					// timestamp parameter.
					long time=System.currentTimeMillis()/1000;
					String payId="10";
					// The signed string joins key=value pairs with & in alphabetical key order.
					// For example, bill B1, guest G1, money 12.5 and time 1000 give
					// "action=payCreditBill&credit_bill_id=B1&guest_id=G1&pay_id=10&pay_no=&repay_money=12.5&timestamp=1000".
					String sign00=Util.MD5("action=payCreditBill&credit_bill_id="+credit_bill_id+"&guest_id="+guest_id+"&pay_id="+payId+"&pay_no="+""+"&repay_money="+repay_money+"&timestamp="+time);
					map01.put("action", "payCreditBill");
					map01.put("sign",sign00);
					map01.put("timestamp",time+"");
					map01.put("guest_id", guest_id);
					map01.put("credit_bill_id", credit_bill_id);
					map01.put("pay_id", payId);
					map01.put("repay_money", Util.formatMethod(repay_money));
					map01.put("repay_no", "");
					// The code 5 becomes msg.what, which sends the reply to the case 5 branch of
					// handleMessage.
					Thread thread = new Thread(new MyThread(Constant.URL, map01, 5, myhandler));
					thread.start();
				}
				
			}else{
				top_title.setText("支付失败");
				iv.setBackgroundResource(R.drawable.bg_iv_pay_failed);
				tv.setText("很遗憾，支付失败，再去尝试一次吧!");
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the fields bound in inits.
		if(v==ib_back){
			finish();
		}else if(v==btn_go){
			Intent i=new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
			finish();
		}
		
	}
	/**
	 * Created on the main thread in inits, so handleMessage can change dialogs and show toasts.
	 * The activity is held only weakly, so a pending message does not keep it alive.
	 */
	public class MyHandler extends Handler {
		@SuppressWarnings("unused")
		WeakReference<WXPayEntryActivity> mActivity;

		MyHandler(WXPayEntryActivity activity) {
			mActivity = new WeakReference<WXPayEntryActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WXPayEntryActivity theActivity = mActivity.get();
			try{
				if(theActivity.progressDialog!=null&&theActivity.progressDialog.isShowing()){
					theActivity.progressDialog.dismiss();
				}
				Gson gson=null;
				// An empty reply ends the flow at once by closing PayCreditActivity.
				if (msg.obj.toString().equals("")) {
					PayCreditActivity.instance.finish();
					return;
				}
				// A reply starts with a three-character status followed by the JSON body; for
				// example, "200{...}" splits into head "200" and body "{...}".
				String head = msg.obj.toString().substring(0, 3);// 取前3个作头标
				String body = msg.obj.toString().substring(3);// 取第3位之后作body
				Log.i("WxPay", body);

				// A Gson instance is made only for a 200 head. Any other head shows a retry toast
				// and returns before the switch.
				if ("200".equals(head)) {
					gson = new Gson();
				}else{
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				switch (msg.what) {
				case 5: {
					DataResp rre= gson.fromJson(body, DataResp.class);
					// A second code inside the JSON decides the outcome. A body code other than
					// 200 shows the server message and returns without closing PayCreditActivity.
					if("200".equals(rre.getCode())){
						Log.i("WxPay", "交易成功");
				          
					}else{
						Toast.makeText(theActivity, rre.getMsg()+"", Toast.LENGTH_SHORT).show();
						Log.i("WxPay", "交易失败");
						return;
					}
					
					break;
				}
				}
			}catch (Exception e) {
				PayCreditActivity.instance.finish();
			}
			// Reached after a successful case 5, or for a what value that the switch does not
			// handle.
			PayCreditActivity.instance.finish();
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
			Log.i("WxPay", map.toString());
			// msg.obj stays unset when the request throws, because only the try block assigns it.
			Message msg = Message.obtain();
			msg.what = code;
			try {
				String resp = new HttpUtil().getContent(url, map);
				msg.obj = resp;
			} catch (Exception e) {
			}// 服务器或网络打盹
			finally {
				// Sending from finally means the handler gets a message whether or not the request
				// succeeded.
				handler.sendMessage(msg);
			}
		}
	}
	
}
