/*
 * Forwards a tap on the delete dialog's confirm text to the owner's confirm hook, and leaves the
 * dialog open.
 */
package com.zennelio.miya.myview;

import android.view.View;

/**
 * 确认点击
 * 
 */
final class ConfirmClickListener implements android.view.View.OnClickListener {
	
	final DeleteTypeDialog owner;
	
	ConfirmClickListener(DeleteTypeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.setconfirm();
	}
}
