/*
 * Handles the two-button cancel tap: runs the owning dialog's setcancle callback, then cancels its
 * Dialog.
 */
package com.zennelio.miya.myview;

import android.view.View;

final class CancelClickListener3 implements android.view.View.OnClickListener {
	final ConfirmDialog dialog;

	CancelClickListener3(ConfirmDialog paramdialog) {
		dialog = paramdialog;
	}

	public final void onClick(View v) {
		dialog.setcancle();
		dialog.dialog.cancel();
	}
}
