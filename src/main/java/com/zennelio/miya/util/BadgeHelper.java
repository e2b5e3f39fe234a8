/*
 * Sets a level badge as the background of a TextView, from a level number string.
 */
package com.zennelio.miya.util;

import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * 等级勋章
 */
public final class BadgeHelper {

	private static final int[] LEVELS = { R.drawable.lv1, R.drawable.lv2, R.drawable.lv3,
			R.drawable.lv4, R.drawable.lv5, R.drawable.lv6, R.drawable.lv7, R.drawable.lv8,
			R.drawable.lv9, R.drawable.lv10 };

	/**
	 * 按等级显示勋章，0级按1级显示，超过10级按10级显示
	 */
	public static void showBadge(TextView view, String level) {
		// The level is clamped to 1 to 10, then made zero-based: "0" gives index 0 and "12" gives
		// 9. A non-number throws.
		int index = Math.min(Math.max(Integer.parseInt(level), 1), LEVELS.length) - 1;
		view.setBackgroundResource(LEVELS[index]);
	}
}
