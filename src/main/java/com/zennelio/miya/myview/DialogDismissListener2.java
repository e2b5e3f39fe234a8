/*
 * Dismiss listener that PayTypeDialog.show registers on its dialog; its callback is empty, so
 * dismissing the dialog triggers no extra work.
 */
package com.zennelio.miya.myview;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

/**
 * Dialog消失监听器
 * 
 */
final class DialogDismissListener2 implements OnDismissListener {
	final PayTypeDialog owner;
	@Override
	public final void onDismiss(DialogInterface dialog) {

	}
	
	DialogDismissListener2(PayTypeDialog owner) {
		this.owner = owner;
	}
}
