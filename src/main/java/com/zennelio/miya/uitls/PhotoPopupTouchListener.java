/*
 * Dismisses the owner's popupWindow on any touch of the photo popup's root layout, if it is
 * showing, and returns true to consume the event.
 */
package com.zennelio.miya.uitls;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸popupwindow时关闭它
 */
final class PhotoPopupTouchListener implements View.OnTouchListener {
	
	final PhotoPickerPopup owner;
	
	PhotoPopupTouchListener(PhotoPickerPopup photoPickerPopup) {
		this.owner = photoPickerPopup;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (owner.popupWindow.isShowing()) {
			owner.popupWindow.dismiss(); // 退出
		}
		return true;
	}
}
