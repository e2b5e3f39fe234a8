/*
 * Closes the given SpinnerPopWindow on click; it is attached to that window's back image.
 */
package com.zennelio.miya.myview;

import android.view.View;

final class SpinnerDismissClickListener implements android.view.View.OnClickListener {
	final SpinnerPopWindow popup;

	SpinnerDismissClickListener(SpinnerPopWindow spinnerpopwindow) {
		popup = spinnerpopwindow;
	}

	public final void onClick(View v) {
		popup.dismiss();
	}
}
