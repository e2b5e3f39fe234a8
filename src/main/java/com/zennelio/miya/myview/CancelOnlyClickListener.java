/*
 * Handles the single-button layout's tap: runs the dialog's setcancle callback, then cancels its
 * Dialog, just like the two-button cancel.
 */
package com.zennelio.miya.myview;

import android.view.View;

final class CancelOnlyClickListener implements android.view.View.OnClickListener {
	final ConfirmDialog dialog;

	CancelOnlyClickListener(ConfirmDialog paramdialog) {
		dialog = paramdialog;
	}

	public final void onClick(View v) {
		dialog.setcancle();
		dialog.dialog.cancel();
	}
}
