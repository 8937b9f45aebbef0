/*
 * Registers the app with the WeChat API once in onCreate and sends a pay request on every tap of
 * appay_btn.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorlarix.wtd.common.Constant;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The pay demo: pays a sample goods through WeChat; WXPayEntryActivity shows the answer. */
public class PayDemoActivity extends Activity implements View.OnClickListener {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_main);
		api = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID);
		api.registerApp(Constant.WX_APP_ID);
		findViewById(R.id.appay_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only appId is set; every other PayReq field keeps its default.
		PayReq req = new PayReq();
		req.appId = Constant.WX_APP_ID;
		api.sendReq(req);
	}
}
