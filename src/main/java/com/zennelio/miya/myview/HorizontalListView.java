/*
 * An AdapterView that lays adapter items out in a row and only creates those that reach the
 * visible width. Drags move targetScrollX, and flings start the Scroller. Each layout pass clamps
 * the target to between 0 and maxX, drops children that leave either side into a recycle queue,
 * adds children at both ends, and shifts all children by the gap from currentX. markDataChanged
 * makes the next pass rebuild from the old scroll position.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向列表：按需从适配器取条目，左右滑动和抛动
 * 
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	ListAdapter adapter;

	// 第一个可见条目之前的条目位置
	int leftViewIndex;

	// 最后一个可见条目之后的条目位置
	private int rightViewIndex;

	// 手势累加的目标滚动位置
	int targetScrollX;

	/**
	 * Scroll position the children are currently laid out for; the gap to targetScrollX is the
	 * shift the next layout applies.
	 */
	private int currentX;

	/**
	 * Stays Integer.MAX_VALUE until the last adapter item has been added, then becomes the scroll
	 * at which that item's right edge meets the view's right edge.
	 */
	private int maxX;

	// 第一个子控件相对左边的偏移
	private int displayOffset;

	private Scroller scroller;

	private GestureDetector gesture;

	/**
	 * Children removed off either side, handed back to adapter.getView as convertView.
	 */
	private Queue<View> removedViews = new LinkedList<View>();

	OnItemSelectedListener onItemSelectedListener;

	OnItemClickListener onItemClickListener;

	private boolean dataChanged;

	private DataSetObserver observer = new ListDataObserver(this);

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private synchronized void init() {
		// -1 means no item lies left of the screen; rightViewIndex 0 makes the first fill start at
		// position 0.
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		targetScrollX = 0;
		maxX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		gesture = new GestureDetector(getContext(), new HorizontalGestureListener(this));
	}

	void markDataChanged() {
		dataChanged = true;
	}

	synchronized void reset() {
		init();
		removeAllViewsInLayout();
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void addAndMeasureChild(View child, int index) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// preventRequestLayout is true because this runs inside onLayout; a normal add would
		// request yet another layout.
		addViewInLayout(child, index, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			int oldX = currentX;
			// reset drops every child and zeroes currentX. Restoring the old scroll as the target
			// makes this pass refill from position 0, shifted left by that old scroll.
			reset();
			targetScrollX = oldX;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			targetScrollX = scroller.getCurrX();
		}
		if (targetScrollX <= 0) {
			targetScrollX = 0;
			scroller.forceFinished(true);
		}
		if (targetScrollX >= maxX) {
			targetScrollX = maxX;
			scroller.forceFinished(true);
		}
		// Example: currentX 100 and target 150 give dx -50, so every child moves 50 px left.
		int dx = currentX - targetScrollX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = targetScrollX;
		if (!scroller.isFinished()) {
			// While a fling runs, layout passes are requested one after another, each reading the
			// Scroller's current x.
			post(new LayoutRequestRunnable(this));
		}
	}

	private void fillList(int dx) {
		View child = getChildAt(getChildCount() - 1);
		int edge = child != null ? child.getRight() : 0;
		// edge + dx is where the last child's right edge lands after the shift. Items are appended
		// until that edge reaches the width or the adapter runs out.
		while (edge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			child = adapter.getView(rightViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// Example: at currentX 0, items totalling 500 px in a 300 px view give maxX 200.
				maxX = Math.max(currentX + edge - getWidth(), 0);
			}
			rightViewIndex++;
		}
		child = getChildAt(0);
		edge = child != null ? child.getLeft() : 0;
		// Prepends items scrolled back in from the left. displayOffset moves left by each width,
		// so positionItems still starts at the new first child.
		while (edge + dx > 0 && leftViewIndex >= 0) {
			child = adapter.getView(leftViewIndex, removedViews.poll(), this);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A child whose right edge after the shift is at or left of 0 is gone. Adding its width to
		// displayOffset keeps the remaining children where they were.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			removedViews.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViews.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			displayOffset += dx;
			// Children are placed edge to edge from displayOffset, each at its measured height
			// from top 0.
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, and the gesture detector also sees every event, so item
		// taps still work while drags scroll.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}

	boolean handleFling(float velocityX) {
		synchronized (this) {
			// The velocity is negated, so a leftward swipe, with negative velocityX, scrolls
			// toward larger x, bounded from 0 to maxX.
			scroller.fling(targetScrollX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	boolean handleDown() {
		// A new touch stops any fling in progress.
		scroller.forceFinished(true);
		return true;
	}
}
