package com.zennelio.miya.activity.commbook;

/**
 * Callback for list refresh and load-more actions.
 */
public interface OnRefreshListener {
	/**
	 * 刷新
	 */
	void onRefreshing();
	/**
	 * 加载更多
	 */
	void onLoadMore();
}
