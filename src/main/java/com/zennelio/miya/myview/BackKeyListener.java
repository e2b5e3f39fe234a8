/*
 * Consumes back-key events whose repeat count is zero, so the dialog it is set on does not react
 * to them; other keys return false and pass through.
 */
package com.zennelio.miya.myview;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

/**
 * 返回键的监听器
 *
 */
final class BackKeyListener implements OnKeyListener {
	final PayTypeDialog owner;

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return false;
	}

	BackKeyListener(PayTypeDialog owner) {
		this.owner = owner;
	}
}
