/*
 * Hides the navigation bar on API 14 and above, where the flag exists; older devices are left
 * unchanged.
 */
package com.zennelio.miya.uitls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

/**
 * 系统界面设置
 * 
 */
public final class SystemUiUtil {
	/**
	 * 禁用虚拟按键
	 */
	@SuppressLint("NewApi")
	public static void hitkeyboard(final Activity atac) {
		// SYSTEM_UI_FLAG_HIDE_NAVIGATION 需要 API 14 及以上
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			// Android clears this flag once the user touches the screen, so it must be set again
			// to keep the bar hidden.
			atac.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}
}
