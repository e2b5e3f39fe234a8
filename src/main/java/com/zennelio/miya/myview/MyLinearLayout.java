/*
 * Forwards every size change, with old and new width and height, to at most one listener. The
 * listener runs after super, so the view already has its new size. Callers compare h with oldh to
 * see the layout shrink or grow.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 尺寸变化时通知监听器的LinearLayout（用于判断软键盘弹出）
 * 
 */
public class MyLinearLayout extends LinearLayout {

	private OnSizeChangedListener listener;

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.OnSizeChanged(this, w, h, oldw, oldh);
		}
	}

	public interface OnSizeChangedListener {
		void OnSizeChanged(View view, int w, int h, int oldw, int oldh);
	}
}
