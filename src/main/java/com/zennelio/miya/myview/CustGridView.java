/*
 * GridView whose scrolling can be switched off. When it is off, the grid measures with a very
 * large AT_MOST height, so it grows to fit all rows and the parent does the scrolling.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可关闭滚动的GridView：不滚动时按全部条目的高度显示
 * 
 */
public class CustGridView extends GridView {

	private boolean scrollable = true;

	public CustGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSrollable(boolean scrollable) {
		this.scrollable = scrollable;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!scrollable) {
			// Shifted right by two so the size fits in the bits MeasureSpec keeps beside its mode.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
