/*
 * Has only a Context constructor, so layout XML cannot inflate it.
 */
package com.dorlarix.wtd.view;

import android.content.Context;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}
}
