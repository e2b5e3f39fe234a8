/*
 * ViewPager that asks its parent not to intercept touches from the first event of a gesture until
 * up or cancel. Drags that start on the pager therefore stay with it, and the parent regains
 * interception when the finger lifts.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 列表头部的ViewPager：拖动时不让外层列表拦截触摸，左右滑动才能翻页
 * 
 */
public class HeadViewPager extends ViewPager {

	public HeadViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP
					&& action != MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}
}
