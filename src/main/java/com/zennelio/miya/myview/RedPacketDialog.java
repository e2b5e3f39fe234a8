/*
 * A myDialog-styled dialog that shows a view built by the caller and ignores taps outside it; the
 * caller shows and dismisses it.
 */
package com.zennelio.miya.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.zennelio.miya.activity.mi.R;

/**
 * 红包弹窗：显示传入的红包视图
 * 
 */
public class RedPacketDialog extends Dialog {

	public RedPacketDialog(Context context, View view) {
		super(context, R.style.myDialog);
		setContentView(view);
		setCanceledOnTouchOutside(false);
	}
}
