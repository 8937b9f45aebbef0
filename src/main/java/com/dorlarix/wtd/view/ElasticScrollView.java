package com.dorlarix.wtd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The category tab's scrolling columns: a ScrollView that may pull past its ends. */
public class ElasticScrollView extends ScrollView {

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}
}
