/*
 * Builds and shows a popup anchored at the bottom of the screen, with a pick button and a cancel
 * button for changing the header background. Call createPopupWindow first. It inflates the layout,
 * wires both buttons to the caller's click listener, and replaces the popupWindow field that
 * startUpdateHeadBg and DismissOnTouchListener read. popupWindowShow then shows the window it is
 * given at the bottom of the activity's fr_parent view. startUpdateHeadBg launches
 * MumUpdateHeadBgActivity with a slide transition and closes the popup.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zennelio.miya.activity.mama.MumUpdateHeadBgActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.TransitionAnim;

/**
 * 更换头部背景的popup
 *
 */
public final class HeadBgPopup {
	PopupWindow popupWindow;
	private Button cancelButton;
	private Button pickButton;
	private Activity activity;
	private android.view.View.OnClickListener clickListener;
	private Context context;

	/**
	 * 
	 * @param context 上下文
	 * @param activity 所在的Activity
	 * @param popupWindow PopupWindow弹出窗口。
	 * @param pickButton 选择按钮
	 * @param cancelButton 取消按钮
	 * @param clickListener onclickListener
	 */
	public HeadBgPopup(Context context, Activity activity, PopupWindow popupWindow,
			Button pickButton, Button cancelButton,
			android.view.View.OnClickListener clickListener) {
		this.context = context;
		this.activity = activity;
		this.popupWindow = popupWindow;
		this.cancelButton = cancelButton;
		this.pickButton = pickButton;
		this.clickListener = clickListener;
	}

	/**
	 * 选择头部背景图
	 */
	public final void startUpdateHeadBg() {
		Intent intent = new Intent(activity, MumUpdateHeadBgActivity.class);
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		activity.startActivity(intent);
		// Guarded by isShowing, so calling this when the popup is already closed leaves it alone.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * PopupWindow弹出窗口。 向下弹出。
	 * @param popupWindow 弹出窗口
	 */
	public final void popupWindowShow(PopupWindow popupWindow) {
		View rootview = activity.findViewById(R.id.fr_parent);
		popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 创建PopupWindow弹出窗口
	 */
	public final PopupWindow createPopupWindow() {
		View view = LinearLayout.inflate(context, R.layout.mum_head_bg_popup, null);
		pickButton = (Button) view.findViewById(R.id.hostpersonpopupwindow_picce);
		pickButton.setOnClickListener(clickListener);
		cancelButton = (Button) view.findViewById(R.id.hostpersonpopupwindow_cancle);
		cancelButton.setOnClickListener(clickListener);
		// The true flag makes the window focusable; it fills the screen width and sizes its height
		// to its content.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// A non-null background drawable is what lets a PopupWindow close on outside touches on
		// older platform releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.setAnimationStyle(R.style.popwindow_anim_style);
		
		// Touches that reach the root layout close the popup, so it acts as a dismiss-on-tap
		// backdrop around the buttons.
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.parent_layout);
		layout.setOnTouchListener(new DismissOnTouchListener(this));
		
		return popupWindow;
	}
}
