package com.dorlarix.wtd.view;

/** Told of each scroll of a RefreshScrollView. */
public interface ScrollViewListener {

	void onScrollChanged(int x, int y, int oldx, int oldy);
}
