/*
 * Shows a static screen from activity_about_us with the shared top bar: inits sets the title text
 * and wires the back button, and onClick finishes the activity only when the clicked view is that
 * button.
 */
package com.dorlarix.wtd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutUsActivity extends Activity implements View.OnClickListener {
	private ImageButton ib_back;
	private TextView top_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		inits();
	}

	public void inits() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		top_title = (TextView) findViewById(R.id.top_title);
		top_title.setText("关于我们");
		ib_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ib_back) {
			finish();
		}
	}
}
