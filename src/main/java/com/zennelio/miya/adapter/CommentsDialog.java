/*
 * Dialog built from a context and a list; it keeps the click listener that opened it and turns the
 * inherited setdismiss into a no-op.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.zennelio.miya.myview.ImageCommissionDialog;

import java.util.ArrayList;

final class CommentsDialog extends ImageCommissionDialog {
	CommentsDialog(CommissionClickListener listener, Context context, ArrayList list) {
		super(context, list);
		parent = listener;
	}

	@Override
	public final void setdismiss() {
	}

	final CommissionClickListener parent;
}
