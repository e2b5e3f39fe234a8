/*
 * Builds the popup shown when a message is long-pressed, with delete and copy items. Both items
 * share one listener, so the caller tells them apart by view id. The caller also shows the
 * returned window.
 */
package com.zennelio.miya.activity.chat;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * 长按消息文本的popupwindow
 */
public class longclickpopupwindow {
	private Context context;
	private PopupWindow popupWindow;

	public longclickpopupwindow(Context context) {
		this.context = context;
	}

	public PopupWindow initPopupWindow(TextView textView, TextView textView2,
			View.OnClickListener listener) {
		View popuView = LinearLayout.inflate(context, R.layout.deltepopuwindow,
				null);
		popupWindow = new PopupWindow(popuView, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		TextView deltetv = (TextView) popuView.findViewById(R.id.popudelete);
		TextView copytv = (TextView) popuView.findViewById(R.id.popucopy);

		popupWindow.setOutsideTouchable(true);// 点击外部Touchabel依然起作用
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);// 此项必须为true
		// 0x000000 has zero alpha, so the background is fully transparent. Setting a background at
		// all is what lets touches outside the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0x000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		deltetv.setOnClickListener(listener);
		copytv.setOnClickListener(listener);

		return popupWindow;
	}
}
