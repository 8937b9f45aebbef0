/*
 * Shows a payment-success screen: the back button closes it, and the go button opens MainActivity
 * and then closes this screen. On creation the activity registers itself with ApplicationManager,
 * sets the title and hides the right-hand header button. The nested MyThread and MyHandler form a
 * request pair. The thread fetches a URL with a parameter map and posts the raw reply text to the
 * handler, tagged with a request code. The handler expects a three-character status prefix
 * followed by a JSON body.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.entity.DataResp;
import com.dorlarix.wtd.util.HttpUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PaySuccessActivity extends Activity implements View.OnClickListener {
	private Button btn_go;
	private ImageButton ib_back;
    private TextView top_title;
    private MyHandler myhandler=null;
    private String order_no="",guest_id;
    private HashMap<String, String> map = new HashMap<String, String>();
    private HashMap<String, String> map01 = new HashMap<String, String>();
    private HashMap<String, String> map02 = new HashMap<String, String>();
    private float final_pay_fee=0.0f,disc_fee=0.0f,total_fee=0.0f,shipping_fee=0.0f,wallet_pay_fee=0.0f;
    private int goods_total_numb=0;
    private Dialog progressDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		inits();
	}
	
	public void inits(){
		ApplicationManager.getInstance().addActivity(this);
		ib_back=(ImageButton) findViewById(R.id.ib_back);
		top_title=(TextView) findViewById(R.id.top_title);
		btn_go=(Button) findViewById(R.id.btn_go);
		
		top_title.setText("支付成功");
		ib_back.setOnClickListener(this);
		btn_go.setOnClickListener(this);
		
		ImageButton ib_other=(ImageButton) findViewById(R.id.ib_other);
		ib_other.setVisibility(View.GONE);
	}
	
	public void onClick(View v){
		if(v==ib_back){
			this.finish();
		}else if(v==btn_go){
			Intent i=new Intent();
			i.setClass(PaySuccessActivity.this, MainActivity.class);
			startActivity(i);
			// Finishing after startActivity removes this screen from the back stack, so pressing
			// back in MainActivity does not return here.
			finish();
		}
	}
	public class MyHandler extends Handler {
		WeakReference<PaySuccessActivity> mActivity;

		MyHandler(PaySuccessActivity activity) {
			mActivity = new WeakReference<PaySuccessActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PaySuccessActivity theActivity = mActivity.get();
			try{
			// progressDialog starts as null, so it is checked before isShowing is called.
			if(theActivity.progressDialog!=null){
			if(theActivity.progressDialog.isShowing())
			{
				theActivity.progressDialog.dismiss();
			}	}	
            // A reply such as "200{...}" splits into code_str "200" and s "{...}"; any other
            // prefix shows the generic server toast.
            if(!msg.obj.toString().equals("")){
	            String s=msg.obj.toString();
	            String code_str = s.substring(0, 3);
	            s = s.substring(3);
	            Log.i("confirm pay ",s);
	            if("200".equals(code_str)){
	        	switch (msg.what) {
				case 5:
					Gson gson=new Gson();
					DataResp rre=gson.fromJson(s, DataResp.class);
					// This second check reads the code field inside the JSON body, separate from
					// the three-character prefix checked above.
					if("200".equals(rre.getCode())){
						Log.i("-----支付宝交易", "交易成功");
					}else{
						Toast.makeText(theActivity, rre.getMsg()+"", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}}else{
					Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
            }
			}catch(Exception e){
				
			}
		}
	}
	class MyThread implements Runnable {
		private Map<String, String> map = new HashMap<String, String>();
		private String url;
		private int code;
		private MyHandler handler;

		public MyThread(String url, Map<String, String> map, int code,MyHandler handler) {
			this.url = url;
			this.map = map;
			this.code=code;
			this.handler=handler;
		}

		@Override
		public void run() {
			HttpUtil httpUtil=new HttpUtil();
			Message msg=Message.obtain();
			msg.what=code;
			try {
				String content = httpUtil.getContent(url, map);
				msg.obj=content;
			} catch (Exception e) {
				// The finally block still runs after this return, so the message is posted without
				// obj set.
				return;
			}finally{
				handler.sendMessage(msg);
			}
		}
	}
}
