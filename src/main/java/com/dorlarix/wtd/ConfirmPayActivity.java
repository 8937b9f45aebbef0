/*
 * Shows the sums of an order taken from the starting intent: order_no, total_fee, disc_fee,
 * wallet_fee and final_pay_fee. The pay section and the WeChat request apply only when
 * final_pay_fee is above zero. At zero, the OK button opens the success screen and closes both
 * this screen and the order confirmation screen. payByWeChat is static and also serves the credit
 * repayment screen, which passes its bill id as extData.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlarix.wtd.common.Constant;
import com.dorlarix.wtd.util.Util;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 确认支付: the amounts of a submitted order. What is left to pay goes to WeChat Pay, whose answer
 * comes to wxapi.WXPayEntryActivity; with nothing left (wallet and coupon), the order is paid.
 */
public class ConfirmPayActivity extends Activity implements View.OnClickListener {
	/**
	 * Static handle to the most recently created instance, reachable from other classes.
	 */
	public static ConfirmPayActivity instance = null;
	private View ib_back, btn_ok;
	private String order_no;
	private float final_pay_fee;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_pay);
		ApplicationManager.getInstance().addActivity(this);
		instance = this;
		Bundle b = getIntent().getExtras();
		order_no = b.getString("order_no");
		final_pay_fee = b.getFloat("final_pay_fee");
		((TextView) findViewById(R.id.top_title)).setText("确认支付");
		findViewById(R.id.ib_other).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_order)).setText("订单号：" + order_no);
		((TextView) findViewById(R.id.tv_001)).setText("¥" + Util.formatMethod(b.getFloat("total_fee")));
		((TextView) findViewById(R.id.tv_002)).setText("-¥" + Util.formatMethod(b.getFloat("disc_fee")));
		((TextView) findViewById(R.id.tv_003)).setText("-¥" + Util.formatMethod(b.getFloat("wallet_fee")));
		((TextView) findViewById(R.id.tv_004)).setText("¥" + Util.formatMethod(final_pay_fee));
		// The pay section is hidden when final_pay_fee is not above zero: 0.0 hides it, while 0.01
		// shows it.
		findViewById(R.id.ll_pay).setVisibility(final_pay_fee > 0 ? View.VISIBLE : View.GONE);
		ib_back = findViewById(R.id.ib_back);
		btn_ok = findViewById(R.id.btn_ok);
		ib_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		} else if (v == btn_ok) {
			// The same test as the pay section decides between starting WeChat Pay and finishing
			// as paid.
			if (final_pay_fee > 0) {
				payByWeChat(this, order_no);
			} else {
				startActivity(new Intent(this, PaySuccessActivity.class));
				if (ConfirmOrdersActivity.instance != null) {
					ConfirmOrdersActivity.instance.finish();
				}
				finish();
			}
		}
	}

	/** Asks WeChat to pay; its answer starts wxapi.WXPayEntryActivity. */
	static void payByWeChat(Activity activity, String extData) {
		// The app is registered with the API on every call before the request is sent, and extData
		// is the only caller-specific field set on the request.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, Constant.WX_APP_ID);
		api.registerApp(Constant.WX_APP_ID);
		PayReq req = new PayReq();
		req.appId = Constant.WX_APP_ID;
		req.extData = extData;
		api.sendReq(req);
	}
}
