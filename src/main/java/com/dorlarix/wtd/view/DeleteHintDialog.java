package com.dorlarix.wtd.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorlarix.wtd.R;

/** Asks whether to delete: OK and Cancel. Its buttons are static, set when it is shown. */
public class DeleteHintDialog extends Dialog {

	public static View ok, cancel;

	public DeleteHintDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_hint);
		ok = findViewById(R.id.hint_ok);
		cancel = findViewById(R.id.hint_cancel);
	}
}
