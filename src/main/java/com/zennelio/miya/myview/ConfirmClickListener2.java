/*
 * Handles the confirm tap: runs the dialog's setconfirm callback first, then cancels its Dialog.
 */
package com.zennelio.miya.myview;

import android.view.View;

final class ConfirmClickListener2 implements android.view.View.OnClickListener {
	final ConfirmDialog dialog;

	ConfirmClickListener2(ConfirmDialog paramdialog) {
		dialog = paramdialog;
	}

	public final void onClick(View v) {
		dialog.setconfirm();
		dialog.dialog.cancel();
	}
}
