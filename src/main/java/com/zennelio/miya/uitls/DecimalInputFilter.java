/*
 * Accepts an edit only if the whole resulting text is digits with at most one dot and two
 * decimals.
 */
package com.zennelio.miya.uitls;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 金额输入过滤：只能输入数字和一个小数点，小数点后最多两位
 */
public final class DecimalInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
			int dstart, int dend) {
		// Builds the text as it would read after the edit. Returning null keeps the edit and an
		// empty string drops it. '12.3' plus '4' passes; '12.34' plus '5', or a second dot, is
		// rejected.
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end) + dest.subSequence(dend, dest.length());
		if (result.matches("\\d*(\\.\\d{0,2})?")) {
			return null;
		}
		return "";
	}
}
