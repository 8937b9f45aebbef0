/*
 * Vertical LinearLayout that puts a hidden header before its content and takes over downward drags
 * once that content cannot scroll up. onInterceptTouchEvent records the press point and claims the
 * gesture. onTouchEvent then updates the header and, on release past the threshold, runs the
 * listener on a new thread. The refreshing flag blocks new pulls until finishRefreshing clears it
 * on the UI thread.
 */
package com.dorlarix.wtd.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlarix.wtd.R;
import com.dorlarix.wtd.util.ToolUtils;

/**
 * Holds a list under a pull-down header: a list at its top pulled down far enough and let go calls
 * the listener on a worker thread; finishRefreshing(), from any thread, hides the header again.
 */
public class RefreshableView extends LinearLayout {

	public interface PullToRefreshListener {
		void onRefresh();
	}

	private final View header;
	private final TextView description;
	private PullToRefreshListener listener;
	private float downY;
	/**
	 * True from a successful release until the runnable posted by finishRefreshing runs. It is
	 * read and written on the UI thread only.
	 */
	private boolean refreshing;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Inflated with attachToRoot false and then added at index 0, so it comes before every
		// child declared in XML.
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
		description = (TextView) header.findViewById(R.id.description);
		header.setVisibility(GONE);
		addView(header, 0);
	}

	/** The id names the list for the caller; one listener a view. */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		this.listener = listener;
	}

	public void finishRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				header.setVisibility(GONE);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		// Child 1 is the first child after the header. If the layout has no content child, it is
		// null and nothing is intercepted.
		View list = getChildAt(1);
		return ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing && list != null && !list.canScrollVertically(-1)
				&& ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The threshold is ToolUtils.Dp2Px of 60 for this context, measured from the downY
		// recorded at the press.
		boolean far = ev.getY() - downY > ToolUtils.Dp2Px(getContext(), 60);
		if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			header.setVisibility(VISIBLE);
			description.setText(far ? R.string.release_to_refresh : R.string.pull_to_refresh);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing) {
			if (far && listener != null) {
				refreshing = true;
				description.setText(R.string.refreshing);
				new Thread(new Runnable() {
					@Override
					public void run() {
						listener.onRefresh();
					}
				}).start();
			} else {
				header.setVisibility(GONE);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL && !refreshing) {
			header.setVisibility(GONE);
		}
		return true;
	}
}
