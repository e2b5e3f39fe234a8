/*
 * Click listener that dismisses the owner's setPicPopup; createSetPicPopup attaches it to the view
 * with id lin.
 */
package com.zennelio.miya.uitls;

import android.view.View;

/**
 * 取消按钮
 */
final class SetPicPopupCancelListener implements View.OnClickListener {
	
	final PhotoPickerPopup owner;
	
	SetPicPopupCancelListener(PhotoPickerPopup photoPickerPopup) {
		this.owner = photoPickerPopup;
	}

	@Override
	public final void onClick(View arg0) {
		owner.setPicPopup.dismiss();
	}
}
