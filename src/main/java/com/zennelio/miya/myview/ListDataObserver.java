/*
 * Keeps a HorizontalListView in step with its adapter. A change marks the data changed under the
 * view's lock, and an invalidation resets the view; both then redraw and relayout.
 */
package com.zennelio.miya.myview;

import android.database.DataSetObserver;

/**
 * 监听对象
 * 
 */
final class ListDataObserver extends DataSetObserver {
	
	final HorizontalListView view;
	
	/**
	 * 构造
	 * @param view  所要监听的列表
	 */
	ListDataObserver(HorizontalListView view) {
		this.view = view;
	}

	@Override
	public final void onChanged() {
		// This is the same lock that the gesture listener's scroll update takes.
		synchronized (view) {
			view.markDataChanged();
		}
		view.invalidate();
		view.requestLayout();
	}

	@Override
	public final void onInvalidated() {
		view.reset();
		view.invalidate();
		view.requestLayout();
	}
}
