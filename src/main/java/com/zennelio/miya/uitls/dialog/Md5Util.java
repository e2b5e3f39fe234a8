/*
 * Hashes a byte array with MD5 and renders the 16-byte digest as 32 lowercase hex characters,
 * returning null if the digest cannot be computed.
 */
package com.zennelio.miya.uitls.dialog;

import java.security.MessageDigest;

public final class Md5Util {
	public static String md5Hex(byte[] input) {
		String output = null;
		char[] encodings = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest localMessageDigest = MessageDigest
					.getInstance("MD5");
			localMessageDigest.update(input);
			byte[] arrayOfByte = localMessageDigest.digest();
			char[] arrayOfChar = new char[32];
			int i = 0;
			int j = 0;
			for (i = 0; i < 16; i++) {
				byte b = arrayOfByte[i];
				// Each byte gives two characters, high nibble first; byte 0xA7 gives 'a' then '7'.
				// Masking after the shift drops the sign bits a negative byte carries.
				arrayOfChar[(j++)] = encodings[(0xF & b >>> 4)];
				arrayOfChar[(j++)] = encodings[(b & 0xF)];
			}
			output = new String(arrayOfChar);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
}
