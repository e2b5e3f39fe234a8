/*
 * Forwards each refresh hook to an optional listener and passes itself, so the listener can call
 * the matching completion method when its work ends. With no listener the end stays refreshing,
 * since only that completion call scrolls it back.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多
 * 
 */
public class PullToRefreshView extends PullRefreshLayout {

	private OnHeaderRefreshListener headerListener;

	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	@Override
	void onHeaderRefresh() {
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	@Override
	void onFooterRefresh() {
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
