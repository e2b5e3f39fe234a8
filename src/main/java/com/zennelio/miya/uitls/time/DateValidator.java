/*
 * Checks a date string against a SimpleDateFormat pattern.
 */
package com.zennelio.miya.uitls.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 日期格式校验
 */
public final class DateValidator {

	public static boolean isValidDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
		// over.
		format.setLenient(false);
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
