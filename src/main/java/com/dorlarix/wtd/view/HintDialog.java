package com.dorlarix.wtd.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dorlarix.wtd.R;

/** The quantity dialog: a number with minus and plus, OK and Cancel. Its views are static, set when it is shown. */
public class HintDialog extends Dialog {

	public static EditText et;
	public static View ib_up, ib_down, ok, cancel;

	public HintDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hint);
		et = (EditText) findViewById(R.id.et);
		ib_up = findViewById(R.id.ic_up);
		ib_down = findViewById(R.id.ic_down);
		ok = findViewById(R.id.hint_ok);
		cancel = findViewById(R.id.hint_cancel);
	}
}
