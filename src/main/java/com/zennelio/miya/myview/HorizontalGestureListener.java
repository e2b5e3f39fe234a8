/*
 * Turns gestures detected on a HorizontalListView into list actions. Downs and flings go to the
 * list's own handlers. Scrolls add to its target scroll offset and request a layout. Confirmed
 * single taps are hit-tested against the visible children to fire the item click and item
 * selection listeners.
 */
package com.zennelio.miya.myview;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class HorizontalGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final HorizontalListView listView;

	/**
	 * 构造
	 * @param listView 所要绑定的列表控件
	 */
	HorizontalGestureListener(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public final boolean onDown(MotionEvent e) {

		return listView.handleDown();
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return listView.handleFling(velocityX);
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		synchronized (listView) {
			// The update is locked on the list, so it does not interleave with other code that
			// locks the same object.
			listView.targetScrollX += (int) distanceX;
		}
		listView.requestLayout();

		return true;
	}
	
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {

		Rect viewRect = new Rect();

		for (int i = 0; i < listView.getChildCount(); i++) {
			View child = listView.getChildAt(i);
			int left = child.getLeft();
			int right = child.getRight();
			int top = child.getTop();
			int bottom = child.getBottom();
			viewRect.set(left, top, right, bottom);
			// The hit test compares the tap point with each child's bounds, and the first match
			// wins.
			if (viewRect.contains((int) e.getX(), (int) e.getY())) {
				if (listView.onItemClickListener != null) {
					// The adapter position is leftViewIndex + 1 + i, so with leftViewIndex 4 the
					// first visible child (i = 0) is position 5.
					listView.onItemClickListener.onItemClick(listView, child,
							listView.leftViewIndex + 1 + i,
							listView.adapter.getItemId(listView.leftViewIndex + 1 + i));
				}

				if (listView.onItemSelectedListener != null) {
					listView.onItemSelectedListener.onItemSelected(listView, child,
							listView.leftViewIndex + 1 + i,
							listView.adapter.getItemId(listView.leftViewIndex + 1 + i));
				}

				break;
			}

		}
		// Returns true even when no child was hit, so the tap counts as handled.
		return true;
	}
}
