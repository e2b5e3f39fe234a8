/*
 * Validates mobile phone numbers by matching the whole string against one pattern.
 */
package com.zennelio.miya.uitls;

import java.util.regex.Pattern;

/**
 * 手机号校验
 */
public final class PhoneUtil {

	/**
	 * An optional leading 0, one of the listed three-digit prefixes, then exactly eight digits, so
	 * 11 or 12 characters in all.
	 */
	private static final Pattern PHONE = Pattern
			.compile("^0{0,1}(13[0-9]|14[567]|15[0-3]|15[5-9]|18[0-9]|17[0678])[0-9]{8}$");

	public static boolean isPhoneNumber(String phone) {
		return PHONE.matcher(phone).matches();
	}
}
