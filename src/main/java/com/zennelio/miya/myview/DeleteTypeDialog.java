/*
 * Builds a cancelable dialog from the delete_type layout and leaves its actions to a subclass
 * through three hooks: confirm, cancel and dismiss. showDialog sizes the window, wires the confirm
 * and cancel texts to listeners that call those hooks, and shows the dialog. The subclass reads
 * the chosen option with getDeleteType. Confirming does not close the dialog, so the subclass
 * calls dismissDialog when it is done.
 */
package com.zennelio.miya.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

public abstract class DeleteTypeDialog {
	public Dialog dialog;
	private Context context;
	private TextView tv_cancle;
	private TextView tv_confirm;
	private RadioButton mAd;
	private RadioButton mTogether;

	public DeleteTypeDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.myDialog);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.delete_type);
		tv_cancle = (TextView) dialog.findViewById(R.id.tv_cancle);
		tv_confirm = (TextView) dialog.findViewById(R.id.tv_confirm);
		mAd = (RadioButton) dialog.findViewById(R.id.ad);
		mTogether = (RadioButton) dialog.findViewById(R.id.together);
	}
	/**
	 * Returns 1 when the ad option is checked, 2 when the together option is checked, and 0 when
	 * neither is; ad wins if both report checked.
	 */
	public int getDeleteType(){
		if(mAd.isChecked()){
			return 1;
		}else if(mTogether.isChecked()){
			return 2;
		}
		return 0;
	}

	public void showDialog() {
		Window w = dialog.getWindow();
		android.view.WindowManager.LayoutParams p = w.getAttributes(); // 获取对话框当前的参数值
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// This is integer math, so a 1080-pixel display gives 1080 * 5 / 6 = 900 pixels.
		p.width = width * 5 / 6;
		w.setAttributes(p);
		tv_confirm.setOnClickListener(new ConfirmClickListener(this));
		tv_cancle.setOnClickListener(new CancelClickListener(this));
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// The listener is set after show, yet it still fires for later dismissals, including the
		// one that a cancel causes.
		dialog.setOnDismissListener(new DialogDismissListener(this));
	}

	public abstract void setconfirm();

	public abstract void setcancle();

	public abstract void setdismiss();

	/**
	 * Returns the dialog so a caller can chain a further call on it.
	 */
	public Dialog settv_cancle(String cancle) {
		tv_cancle.setText(cancle);
		return dialog;
	}

	public Dialog settv_confirm(String confirm) {
		tv_confirm.setText(confirm);
		return dialog;
	}
	public void dismissDialog(){
		dialog.dismiss();
	}
}
