/*
 * Wraps a bottom-aligned payment-choice dialog whose weixin_pay row, alipay_pay row and cancel
 * button are public fields for the caller to wire up. The constructor builds the dialog and looks
 * up those views. show stretches the dialog to the display width at the bottom and shows it. It
 * then installs BackKeyListener, which consumes back-key presses, blocks closing on outside touch,
 * and adds an empty dismiss listener. popupWindowShow is separate: it sets the activity window's
 * alpha to 0.5 and shows a given PopupWindow at the bottom of parent_layout.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zennelio.miya.activity.mi.R;

/**
 * 支付类型Dialog
 * 
 */
public final class PayTypeDialog {
	private Context context;
	private Activity activity;
	public Dialog dialog;
	public RelativeLayout weixinPayLayout;
	public RelativeLayout alipayLayout;
	public Button cancelButton;
	DialogInterface.OnKeyListener keyListener = new BackKeyListener(this);

	public PayTypeDialog(Context context, Activity activity) {
		super();
		this.context = context;
		this.activity = activity;
		this.dialog = new Dialog(activity, R.style.myDialog1);
		this.dialog.setCancelable(true);
		this.dialog.setContentView(R.layout.order_pay_select_popup);
		this.weixinPayLayout = (RelativeLayout) this.dialog.findViewById(R.id.weixin_pay);
		this.alipayLayout = (RelativeLayout) this.dialog.findViewById(R.id.alipay_pay);
		this.cancelButton = (Button) this.dialog.findViewById(R.id.cancel_pay);
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param popupWindow 弹出窗口
	 */
	public final void popupWindowShow(PopupWindow popupWindow) {
		LayoutParams layoutParams = activity.getWindow().getAttributes();
		layoutParams.alpha = 0.5f;
		activity.getWindow().setAttributes(layoutParams);

		View rootview = activity.findViewById(R.id.parent_layout);
		popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 显示Dialog
	 */
	public final void show() {
		Window win = this.dialog.getWindow();
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		LayoutParams param = win.getAttributes();
		param.gravity = Gravity.BOTTOM;
		// getWidth is the display width in pixels, so the dialog spans the full screen width.
		param.width = display.getWidth();
		win.setAttributes(param);
		win.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		this.dialog.show();
		// With back presses consumed and outside taps disabled just below, closing relies on
		// explicit dismiss calls such as dismissDialog.
		this.dialog.setOnKeyListener(keyListener);
		this.dialog.setCanceledOnTouchOutside(false);
		this.dialog.setOnDismissListener(new DialogDismissListener2(this));
	}

	/**
	 * 关闭Dialog，出错时忽略。
	 */
	public final void dismissDialog() {
		// Any exception from dismiss is printed and swallowed, so callers need not guard the call.
		try {
			this.dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
