/*
 * Wraps a two-button prompt Dialog and leaves the button actions to subclasses through setconfirm
 * and setcancle. The constructor loads the layout and finds its views. The text setters and
 * ShowCancelOnly only change those views, while showDialog attaches the button handlers and shows
 * the window. Each handler calls the subclass callback first and then cancels the Dialog.
 */
package com.zennelio.miya.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * 弹出框
 * 
 */
public abstract class ConfirmDialog {
	public Dialog dialog;

	private TextView mRemindTitle, tv_confirm, tv_cancle, mCancelOnly;
	private TextView mRemindContent;

	abstract public void setconfirm();

	abstract public void setcancle();

	public ConfirmDialog(Context mContext) {

		dialog = new Dialog(mContext, R.style.myDialog);
		dialog.setContentView(R.layout.remind_dialog);
		mRemindTitle = (TextView) dialog.findViewById(R.id.remind_title);
		mRemindContent = (TextView) dialog.findViewById(R.id.remind_content);
		tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
		tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
		// 只有一个按钮时用
		mCancelOnly = (TextView) dialog.findViewById(R.id.tv_cancle_only);
	}

	public void showDialog() {
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// Pins the dialog to the top of the screen at full width, and touches outside it do not
		// cancel it.
		p.gravity = Gravity.TOP;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(p);
		dialog.setCanceledOnTouchOutside(false);

		tv_confirm.setOnClickListener(new ConfirmClickListener2(this));

		tv_cancle.setOnClickListener(new CancelClickListener3(this));

		mCancelOnly.setOnClickListener(new CancelOnlyClickListener(this));
		dialog.show();
	}

	public Dialog settv_cancle(String cancleText) {
		tv_cancle.setText(cancleText);
		return dialog;
	}

	public Dialog settv_confirm(String confirmText) {
		tv_confirm.setText(confirmText);
		return dialog;
	}

	public Dialog setContent(String Content) {
		mRemindContent.setText(Content);
		return dialog;
	}

	public Dialog setTitle(String Title) {
		// A null or empty title falls back to the fixed default heading.
		if (Title != null && !"".equals(Title)) {
			mRemindTitle.setText(Title);
		} else {
			mRemindTitle.setText("消息提示");
		}
		return dialog;
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public void ShowCancelOnly(String cancleText) {
		// Hides the confirm and cancel pair and shows the single button, whose tap also goes to
		// setcancle.
		RelativeLayout layout = (RelativeLayout)dialog.findViewById(R.id.btn_layout);
		layout.setVisibility(View.GONE);
		mCancelOnly.setVisibility(View.VISIBLE);
		mCancelOnly.setText(cancleText);
	}

}
