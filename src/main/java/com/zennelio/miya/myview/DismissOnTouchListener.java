/*
 * Touch handler that closes the HeadBgPopup's popup window if it is showing, and always consumes
 * the touch by returning true.
 */
package com.zennelio.miya.myview;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

/**
 * 消失触摸监听器
 * 
 */
final class DismissOnTouchListener implements OnTouchListener {
	final HeadBgPopup owner;
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (owner.popupWindow.isShowing()) {
			owner.popupWindow.dismiss();
		}
		return true;
	}

	DismissOnTouchListener(HeadBgPopup owner) {
		this.owner = owner;
	}
}
