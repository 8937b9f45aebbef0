// Stand-in for the zbar camera scanner: a device. A plain screen that says where the code goes; Cancel closes it.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorlarix.wtd.R;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scan);
		findViewById(R.id.btn_cancel_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
