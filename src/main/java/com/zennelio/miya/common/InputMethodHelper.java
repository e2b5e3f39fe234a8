/*
 * Hides the soft keyboard for whichever view has focus in the given activity, through one lazily
 * created shared instance.
 */
package com.zennelio.miya.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public final class InputMethodHelper {

	private static InputMethodHelper instance;

	public static synchronized InputMethodHelper getInstance() {
		if (instance == null) {
			instance = new InputMethodHelper();
		}
		return instance;
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideInputMethodManager(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so nothing is done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
