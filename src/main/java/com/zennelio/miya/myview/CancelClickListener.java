/*
 * Handles a tap on the delete dialog's cancel text by running the owner's cancel hook, then
 * cancelling its dialog.
 */
package com.zennelio.miya.myview;

import android.view.View;

/**
 * 取消点击监听
 * 
 */
final class CancelClickListener implements android.view.View.OnClickListener {
	
	final DeleteTypeDialog owner;
	
	CancelClickListener(DeleteTypeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.setcancle();
		owner.dialog.cancel();
	}
}
