/*
 * Reports the screen height in pixels, used to size the picker.
 */
package com.zennelio.miya.uitls.time;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 时间选择控件的屏幕参数
 */
public final class TimePickerConfig {

	private Activity activity;

	public TimePickerConfig(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		// Read afresh on each call, so the value follows rotation.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
}
