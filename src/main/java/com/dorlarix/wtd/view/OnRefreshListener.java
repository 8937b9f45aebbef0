package com.dorlarix.wtd.view;

/** What RefreshScrollView reports: a pull at the top, or the bottom reached. */
public interface OnRefreshListener {

	void onDownPullRefresh();

	void onLoadingMore();
}
