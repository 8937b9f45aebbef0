/*
 * Displays one account log entry passed in by intent: the float extra repay_money is formatted
 * with Util.formatMethod and prefixed with ￥, and the method and creation time strings are shown
 * as given.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorlarix.wtd.util.Util;

/**
 * 流水金额明细
 */
public class RepaymentDtlActivity extends Activity{

	
	private TextView tv_repay_money;
	private TextView tv_repay_method;//支出项目  
	private TextView tv_create_time;//创建时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayment_dtl);
		
		tv_repay_money=(TextView) findViewById(R.id.tv_repay_money);
		tv_repay_method=(TextView) findViewById(R.id.tv_repay_method);
		tv_create_time=(TextView) findViewById(R.id.tv_create_time);
		
		Intent intent = getIntent();
		// If the extra is missing, the formatted value of 0f is shown.
		tv_repay_money.setText("￥" + Util.formatMethod(intent.getFloatExtra(
				"repay_money", 0f)));
		tv_repay_method.setText(intent.getStringExtra("repay_method"));
		tv_create_time.setText(intent.getStringExtra("create_time"));
	}
	
	public void back(View v){
		finish();
	}

}
