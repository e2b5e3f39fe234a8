/*
 * Centres the left drawable and the text as one block. It adds up the text width, the drawable
 * padding and the icon width, forces left gravity, and shifts the canvas right by half the space
 * left over.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 左侧图标和文字一起居中的TextView
 * 
 */
public class DrawableCenterTextView extends TextView {

	public DrawableCenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable left = getCompoundDrawables()[0];
		if (left != null) {
			// 图标+间距+文字的总宽度，整体平移到中间
			float contentWidth = getPaint().measureText(getText().toString()) + getCompoundDrawablePadding()
					+ left.getBounds().width();
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			canvas.save();
			// Example: inner width 300 and content width 100 give a shift of 100, leaving 100 free
			// on each side.
			canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2, 0);
			super.onDraw(canvas);
			canvas.restore();
		} else {
			super.onDraw(canvas);
		}
	}
}
