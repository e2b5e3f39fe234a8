/*
 * Wraps a dialog with a title, a progress bar and a percentage text for reporting upload progress.
 * The constructor sizes the window to five sixths of the screen width and turns off cancelling by
 * outside touch. Callers then show the dialog, push progress values to it and dismiss it. show and
 * dismiss check the current state first, so repeated calls do nothing extra.
 */
package com.zennelio.miya.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * 自定义更新对话框 — 自定义progressBar
 * 
 */
public final class UploadDialog {

	ProgressBar progressBar;
	TextView titleView;
	TextView progressText;
	Dialog dialog;
	private Context context;

	public UploadDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.dialog);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.upload_dialog);
		android.view.WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		WindowManager wm = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Integer math: a 1440-pixel width gives 1200.
		p.width = width * 5 / 6;
		window.setAttributes(p);
		titleView = (TextView) window.findViewById(R.id.load_title);
		progressBar = (ProgressBar) window.findViewById(R.id.load_pb);
		progressText = (TextView) window.findViewById(R.id.load_pb_tv);

		// Outside taps do not close the dialog unless setCanceledOnTouchOutside(true) is called
		// later.
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public final void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 修改进度条
	 * 
	 * @param progress
	 *            进度条值
	 */
	public final void setProgress(int progress) {
		// The text shows the raw value, so 42 shows "42%"; no range check is made here.
		progressBar.setProgress(progress);
		progressText.setText(progress + "%");
	}

	/**
	 * 显示对话框
	 */
	public final void show() {
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * 销毁对话框
	 */
	public final void dismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 设置进度条是否为不确定模式，并清空进度文字
	 * 
	 * @param isIndeterminate
	 */
	public final void setIndeterminate(boolean isIndeterminate) {
		if (progressBar != null) {
			// The text is cleared whether the mode is turned on or off, and the next setProgress
			// writes it again.
			progressText.setText("");
			progressBar.setIndeterminate(isIndeterminate);
		}
	}

	/**
	 * 设置点击外部是否取消
	 * 
	 * @param isCanel
	 */
	public final void setCanceledOnTouchOutside(boolean isCanel) {
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(isCanel);
		}
	}

}
