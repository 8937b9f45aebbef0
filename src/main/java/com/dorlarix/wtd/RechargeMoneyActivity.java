/*
 * Redeems a recharge card into the guest's account. The go button checks that card number and
 * password are filled in and that the network is up. It then builds a signed acctFill request,
 * shows a loading dialog and runs it on a MyThread with request code 1. MyHandler dismisses the
 * dialog and reads the three-character status prefix and the JSON Resp. It toasts the server
 * message and closes the screen only when the body code is "200". Tapping the background hides the
 * keyboard, and the hardware back key closes the screen.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.entity.Resp;
import com.dorlarix.wtd.util.HttpUtil;
import com.dorlarix.wtd.util.ToolUtils;
import com.dorlarix.wtd.util.Util;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RechargeMoneyActivity extends Activity implements View.OnClickListener {
    private ImageButton ib_back;
    private TextView top_title;
    private Button btn_ok;
    private EditText et01,et02;
    private RelativeLayout main_layout;
    private HashMap<String, String> map = new HashMap<String, String>();
    private MyHandler myhandler=null;
    private Dialog progressDialog=null;
    /**
     * guest_id is read from ApplicationManager on each submit, while shop_id is read from shared
     * preferences once in inits.
     */
    private String  guest_id="",card_no,card_pswd,shop_id="";
    private long time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_money);
		inits();
	}
	
	public void inits(){
		myhandler=new MyHandler(this);
		shop_id=ApplicationManager.getInstance().getSp().getString("shop_id", "");
		ib_back=(ImageButton) findViewById(R.id.ib_back);
		top_title=(TextView) findViewById(R.id.top_title);
		btn_ok=(Button) findViewById(R.id.btn_login);
		et01=(EditText) findViewById(R.id.et01);
		et02=(EditText) findViewById(R.id.et02);
		
		main_layout=(RelativeLayout) findViewById(R.id.main_layout);
		main_layout.setOnClickListener(this);
		
		ImageButton ib_other=(ImageButton) findViewById(R.id.ib_other);
		ib_other.setVisibility(View.GONE);
		
		top_title.setText("充值");
		ib_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		
		ToolUtils.ImagePressEffect(ib_back);
		ToolUtils.ImagePressEffect(btn_ok);
		
	}
	
	public void onClick(View v){
		if(v==ib_back){
			this.finish();
		}else if(v==btn_ok){
			card_no=et01.getText().toString();
			card_pswd=et02.getText().toString();
			guest_id=ApplicationManager.getInstance().getGuest_id();
			// Checks run in order: empty card number, then empty password, then network; only the
			// first failing one shows a toast.
			if("".equals(card_no)){
				Toast.makeText(this, "卡号不能为空，请重新填写!", Toast.LENGTH_SHORT).show();
			}else if("".equals(card_pswd)){
				Toast.makeText(this, "密码不能为空，请重新填写!", Toast.LENGTH_SHORT).show();
			}else if(!ToolUtils.isNetworkConnected(this)){
				Toast.makeText(this, "亲，您的手机网络不太顺畅喔！", Toast.LENGTH_SHORT).show();
			}else{
				// This timestamp is in milliseconds, and the same value goes into both the signed
				// string and the map.
				time=System.currentTimeMillis();
				// The signed string includes the password and token, while the log line below
				// prints only action, guest id and shop id.
				String str="action=acctFill&guest_id="+guest_id
						+"&card_no="+card_no
						+"&card_pswd="+card_pswd
						+"&shop_id="+shop_id
						+"&token="+ApplicationManager.getInstance().getToken()
						+"&timestamp="+time;
				Log.i("账户充值----","action=acctFill&guest_id="+guest_id+"&shop_id="+shop_id);
				String sign=Util.MD5(str);
				
				map.put("action", "acctFill");
				map.put("sign", sign);
				map.put("guest_id", guest_id + "");
				map.put("shop_id", shop_id + "");
				map.put("timestamp", time+"");
				map.put("token", ApplicationManager.getInstance().getToken()+"");
				map.put("card_no", card_no);
				map.put("card_pswd", card_pswd);
				
				// The dialog stays up until MyHandler receives the reply for this request.
				progressDialog=ToolUtils.createLoadingDialog(this, "充值中...");
				progressDialog.show();
				Thread thread=new Thread(new MyThread(Constant.URL+"?action=acctFill", map, 1, myhandler));
				thread.start();
			}
		}else if(v==main_layout){
			ToolUtils.hideInput(this, v);
		}
	}
	/**
	 * 手机物理返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public class MyHandler extends Handler {
		WeakReference<RechargeMoneyActivity> mActivity;

		MyHandler(RechargeMoneyActivity activity) {
			mActivity = new WeakReference<RechargeMoneyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			RechargeMoneyActivity theActivity = mActivity.get();
			try{
			// The dialog is dismissed before the reply is parsed, so it closes whatever the
			// outcome.
			if(theActivity.progressDialog.isShowing())//弹出“loading...”正在提交数据
			{
				theActivity.progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				if(!msg.obj.toString().equals("")){
					String s=msg.obj.toString();
					String code_str = s.substring(0, 3);
					s = s.substring(3);
					Log.i("RECHARGE MONEY",s);
					if("200".equals(code_str)){
						Gson gson=new Gson();
						Resp resp=gson.fromJson(s, Resp.class);
						// Only a body code of "200" closes the screen; any other code shows the
						// server message and leaves the form open for another try.
						if("200".equals(resp.getCode())){
							Toast.makeText(RechargeMoneyActivity.this, resp.getMsg()+"", Toast.LENGTH_SHORT).show();
							RechargeMoneyActivity.this.finish();
						}else{
							Toast.makeText(RechargeMoneyActivity.this, resp.getMsg()+"", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(theActivity, "服务器打盹了，请稍后重试！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}}catch(Exception e){
				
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
				// finally still posts the message after this return, with obj left unset.
				return;
			}finally{
				handler.sendMessage(msg);
			}
		}
	}
}
