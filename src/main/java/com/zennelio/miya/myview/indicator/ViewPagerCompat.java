/*
 * ViewPager whose paging can be locked. setViewTouchMode(true) starts a fake drag and blocks touch
 * interception and arrow-key paging, and false ends the drag. Touch handling swallows exceptions
 * from the superclass and reports such events as unhandled. Arrow paging passes only left and
 * right directions to the superclass.
 */
package com.zennelio.miya.myview.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager compatibility class.
 */
public class ViewPagerCompat extends ViewPager {

	private boolean touchLocked = false;

	public ViewPagerCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewTouchMode(boolean pagingAbel){
		// The checks keep beginFakeDrag and endFakeDrag paired, calling each only when the drag
		// state differs from the request.
		if (pagingAbel && !isFakeDragging())
			beginFakeDrag();
		else if (!pagingAbel && isFakeDragging())
			endFakeDrag();

		touchLocked = pagingAbel;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if (touchLocked)
			return false;

		return super.onInterceptTouchEvent(arg0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		boolean result = false;
		try {
			result = super.onTouchEvent(arg0);
		} catch (Exception e) {
			// exceptions thrown by ViewPager's touch handling are ignored
		}
		return result;
	}

	@Override
	public boolean arrowScroll(int direction) {
		boolean result = false;
		if (touchLocked)
			return false;

		// Up and down directions return false without scrolling.
		if (direction == FOCUS_LEFT || direction == FOCUS_RIGHT)
			result = super.arrowScroll(direction);

		return result;
	}

}
