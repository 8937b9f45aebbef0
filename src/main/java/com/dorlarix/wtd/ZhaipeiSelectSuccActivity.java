/*
 * Static success screen shown after dishes are chosen for a delivery card. inits reuses the
 * activity_pay_success layout with its own title, image and button text, and hides ib_other. Back
 * simply closes the screen, while btn_go opens MainActivity and then finishes, so this screen does
 * not stay on the back stack.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ZhaipeiSelectSuccActivity extends Activity implements
		View.OnClickListener {

	private TextView top_title;
	private TextView tv;
	private ImageButton ib_back;
	private ImageButton ib_other;
	private ImageView iv;
	private Button btn_go;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		inits();
	}

	/** 初始化 */
	public void inits() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_other = (ImageButton) findViewById(R.id.ib_other);
		iv = (ImageView) findViewById(R.id.iv);
		top_title = (TextView) findViewById(R.id.top_title);
		tv = (TextView) findViewById(R.id.tv);
		btn_go = (Button) findViewById(R.id.btn_go);

		ib_other.setVisibility(View.GONE);
		// tv is hidden, so the "选菜成功" text set below stays invisible unless its visibility
		// changes.
		tv.setVisibility(View.GONE);
		top_title.setText("宅配卡券");
		tv.setText("选菜成功");
		btn_go.setText("去首页逛逛");
		iv.setBackgroundResource(R.drawable.bg_zhaipei_select_succ);

		ib_back.setOnClickListener(this);
		btn_go.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		} else if (v == btn_go) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			startActivity(i);
			// Calling finish after startActivity takes this screen off the back stack once
			// MainActivity opens.
			finish();
		}
	}
}
