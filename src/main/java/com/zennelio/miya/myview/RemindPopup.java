/*
 * Builds a non-focusable popup holding a prompt text and a public login button. It is sized to 80%
 * of the display width and shown just below an image view. The caller attaches the button's click
 * handling through the loginButton field and sets the text with setContent before showing.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.text.SpannableString;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.DensityUtil;

/**
 * 底部登录提示框
 * 
 */
public final class RemindPopup {

	// 登录按钮
	public Button loginButton;

	// 提示文字
	private TextView remindInfo;

	private PopupWindow popupWindow;

	// Activity
	private Activity activity;

	// 当前的参数
	private String remindTag;

	// 宽度
	int popupWidth = 0;

	/**
	 * 构造函数初始化
	 * 
	 * @param activity
	 */
	public RemindPopup(Activity activity) {
		this.activity = activity;
		// 底部登录提示框
		final View remindView = LinearLayout.inflate(this.activity, R.layout.bbx_remind, null);
		remindInfo = (TextView) remindView.findViewById(R.id.remind_info);
		loginButton = (Button) remindView.findViewById(R.id.login);
		// 程序根据屏幕的宽度按照一定的比例设置对话框的宽
		Display display = activity.getWindowManager().getDefaultDisplay();
		popupWidth = display.getWidth();
		// 提示PopupWindow
		popupWindow = new PopupWindow(remindView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// The WRAP_CONTENT width passed above is replaced here: on a 1080-pixel-wide display the
		// popup is 1080 * 8 / 10 = 864 pixels wide.
		popupWindow.setWidth(popupWidth * 8 / 10);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(false);
	}

	/**
	 * 显示提示框
	 * 
	 * @param view
	 */
	public final void showPopup(ImageView view) {
		if (popupWindow != null) {
			// 偏移量
			DensityUtil.dip2px(activity, 100.0F);
			// Drops the popup just below the image view, aligned with its left edge.
			popupWindow.showAsDropDown(view);
		}
	}

	/**
	 * 隐藏提示框
	 */
	public final void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 设置内容
	 * 
	 * @param wordsContent
	 * @param tag
	 */
	public final void setContent(SpannableString wordsContent, String tag) {
		// A SpannableString keeps any styling spans the caller set on the text.
		remindTag = tag;
		remindInfo.setText(wordsContent);
	}
}
