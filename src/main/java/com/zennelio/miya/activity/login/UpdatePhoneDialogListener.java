/*
 * Dialog click listener that keeps a reference to its UpdatePhoneActivity; a click takes no
 * action.
 */
package com.zennelio.miya.activity.login;

import android.content.DialogInterface;

class UpdatePhoneDialogListener implements DialogInterface.OnClickListener {
	final UpdatePhoneActivity activity;
	
	UpdatePhoneDialogListener(UpdatePhoneActivity updatePhoneActivity) {
		super();
		activity = updatePhoneActivity;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}
}
