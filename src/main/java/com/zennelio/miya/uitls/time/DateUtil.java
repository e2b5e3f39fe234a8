/*
 * Turns numeric timestamp strings into Dates.
 */
package com.zennelio.miya.uitls.time;

import java.util.Date;

/**
 * 时间戳转换
 */
public final class DateUtil {

	/**
	 * 把数字时间戳转成日期，millis 为 false 时按秒计
	 */
	public static Date parseDate(String time, boolean millis) {
		// Surrounding spaces are trimmed, and a non-number throws NumberFormatException. "1500" in
		// seconds becomes 1500000 ms.
		long value = Long.parseLong(time.trim());
		return new Date(millis ? value : value * 1000);
	}

	public static Date toDate(long millis) {
		return new Date(millis);
	}
}
