/*
 * When run, asks the HorizontalListView it holds for a new layout pass and does nothing else.
 */
package com.zennelio.miya.myview;

/**
 * 更新请求
 * 
 */
final class LayoutRequestRunnable implements Runnable {
	
	final HorizontalListView listView;

	/**
	 * 添加，刷新ui
	 * @param view   所要刷新的列表
	 */
	LayoutRequestRunnable(HorizontalListView view) {
		this.listView = view;
	}

	@Override
	public final void run() {
		listView.requestLayout();
	}
}
