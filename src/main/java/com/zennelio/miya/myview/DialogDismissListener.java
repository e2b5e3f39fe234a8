/*
 * Calls the delete dialog owner's dismiss hook each time its dialog is dismissed, whether by
 * cancel, an outside touch or dismissDialog.
 */
package com.zennelio.miya.myview;

import android.content.DialogInterface;

/**
 * 对话框撤消监听
 * 
 */
final class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {
	
	final DeleteTypeDialog owner;
	
	DialogDismissListener(DeleteTypeDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface arg0) {
		owner.setdismiss();
	}

}
