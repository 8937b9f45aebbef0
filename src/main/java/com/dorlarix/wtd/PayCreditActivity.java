/*
 * Repays one credit bill. The intent carries credit_bill_id and repay_money, and the amount is
 * displayed. The OK button stores both values in the shared prefs, then sends a WeChat pay request
 * through ConfirmPayActivity.payByWeChat with the bill id as extData.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlarix.wtd.util.Util;

/**
 * 还款: repays a credit bill through WeChat Pay. The bill and amount wait in the prefs
 * (pay_bill_id, pay_bill_money) for wxapi.WXPayEntryActivity, which reports a paid bill.
 */
public class PayCreditActivity extends Activity implements View.OnClickListener {
	public static PayCreditActivity instance = null;
	private View ib_back, btn_ok;
	private String credit_bill_id;
	private float repay_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_credit);
		ApplicationManager.getInstance().addActivity(this);
		instance = this;
		credit_bill_id = getIntent().getStringExtra("credit_bill_id");
		// A missing repay_money defaults to 0.
		repay_money = getIntent().getFloatExtra("repay_money", 0);
		((TextView) findViewById(R.id.top_title)).setText("还款");
		findViewById(R.id.ib_other).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_pay_money)).setText("¥" + Util.formatMethod(repay_money));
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
			// commit() writes synchronously, so both values are stored before the pay request
			// leaves the app.
			ApplicationManager.getInstance().getSp().edit().putString("pay_bill_id", credit_bill_id)
					.putFloat("pay_bill_money", repay_money).commit();
			ConfirmPayActivity.payByWeChat(this, credit_bill_id);
		}
	}
}
