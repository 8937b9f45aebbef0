package com.dorlarix.wtd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.dorlarix.wtd.HomeActivity;

/** The home banner: a touch holds the home page's banner timer, whose clock lets it go again. */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	private HomeActivity activity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (activity != null) {
			activity.timeTaks.timeCondition = false;
			activity.timeFlag = false;
		}
		return super.onTouchEvent(event);
	}
}
