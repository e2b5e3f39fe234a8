/*
 * String helpers: a null-aware emptiness test and a list joiner.
 */
package com.zennelio.miya.uitls;

import android.text.TextUtils;

import java.util.ArrayList;

public final class StringUtil {

	public static boolean isEmpty(CharSequence str) {
		return TextUtils.isEmpty(str) || "null".equals(str);
	}
	
	public static String join(ArrayList<String> strList, String separator) {
		StringBuffer sb = new StringBuffer();
		if (strList != null && strList.size() > 0) {
			for (String value : strList) {
				sb.append(value);
				sb.append(separator);
			}
			// remove the trailing separator
			sb.delete(sb.length() - String.valueOf(separator).length(), sb.length());
		}
		return sb.toString();
	}
	
}
