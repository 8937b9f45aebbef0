/*
 * Touch dispatch watches for a pull that starts at the top, and onScrollChanged watches for
 * reaching the bottom. Both check and set the shared loading flag, so only one request runs until
 * the owner calls hideHeaderView or hideFooterView. initHeaderView and initFooterView need the
 * ViewGroup child to be present, and they must run before any touch or scroll, since that code
 * uses header and footer.
 */
package com.dorlarix.wtd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.dorlarix.wtd.R;

/**
 * A ScrollView whose one child is a ViewGroup: pulled down at the top it shows its header and
 * asks for a refresh; scrolled to the bottom it shows its footer and asks for more.
 */
public class RefreshScrollView extends ScrollView {

	private View header;
	private View footer;
	private OnRefreshListener onRefreshListener;
	private ScrollViewListener scrollViewListener;
	/**
	 * The Y where the press began at the top, or -1 when the press did not start there.
	 */
	private float downY = -1;
	/**
	 * Set when either request starts; cleared only by hideHeaderView or hideFooterView.
	 */
	private boolean loading;

	public RefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initHeaderView(Context context) {
		header = LayoutInflater.from(context).inflate(R.layout.refresh_scrollview_head, null);
		header.setVisibility(View.GONE);
		((ViewGroup) getChildAt(0)).addView(header, 0);
	}

	public void initFooterView(Context context) {
		footer = LayoutInflater.from(context).inflate(R.layout.refresh_scrollview_foot, null);
		footer.setVisibility(View.GONE);
		((ViewGroup) getChildAt(0)).addView(footer);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void hideHeaderView() {
		header.setVisibility(View.GONE);
		loading = false;
	}

	public void hideFooterView() {
		footer.setVisibility(View.GONE);
		loading = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only if the press began while scrolled to the very top.
			downY = getScrollY() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// The finger must move down more than 60 dp, which is 120 px at density 2.
			if (downY >= 0 && ev.getY() - downY > header.getResources().getDisplayMetrics().density * 60 && !loading
					&& onRefreshListener != null) {
				loading = true;
				header.setVisibility(View.VISIBLE);
				onRefreshListener.onDownPullRefresh();
			}
			downY = -1;
			break;
		}
		// The event still goes on to the ScrollView, so scrolling works as usual.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(l, t, oldl, oldt);
		}
		// Fires only while scrolling down, once the visible bottom reaches the child's height: a
		// 1000 px child in a 400 px view triggers at t = 600.
		if (t > oldt && t + getHeight() >= getChildAt(0).getHeight() && !loading && onRefreshListener != null) {
			loading = true;
			footer.setVisibility(View.VISIBLE);
			onRefreshListener.onLoadingMore();
		}
	}
}
