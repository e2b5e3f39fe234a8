/*
 * Passes every dismissal of an ImageCommissionDialog's dialog to its setdismiss hook, however the
 * dialog was closed.
 */
package com.zennelio.miya.myview;

import android.content.DialogInterface;

final class ImageDialogDismissListener implements android.content.DialogInterface.OnDismissListener {
	
	final ImageCommissionDialog owner;
	
	ImageDialogDismissListener(ImageCommissionDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		owner.setdismiss();
	}

}
