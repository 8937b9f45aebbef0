package com.dorlarix.wtd.view;

import android.content.Context;
import android.util.AttributeSet;

import kankan.wheel.widget.WheelView;

/** The region wheel of the address popups (province, city, district). */
public class MultiWheelView extends WheelView {

	public MultiWheelView(Context context) {
		super(context);
	}

	public MultiWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
