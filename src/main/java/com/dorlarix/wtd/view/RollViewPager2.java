/*
 * Wraps the caller's callback in the parent's callback type, so a click reaches the caller with
 * the same position.
 */
package com.dorlarix.wtd.view;

import android.content.Context;

import com.dorlarix.wtd.common.RollViewPager;

/** The rolling image pager with its own click callback type. */
public class RollViewPager2 extends RollViewPager {

	/**
	 * Same shape as the parent's callback, and the position passes through unchanged.
	 */
	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

	public RollViewPager2(Context context) {
		super(context);
	}

	public void setPagerCallback(final OnPagerClickCallback callback) {
		super.setPagerCallback(new RollViewPager.OnPagerClickCallback() {
			@Override
			public void onPagerClick(int position) {
				callback.onPagerClick(position);
			}
		});
	}
}
