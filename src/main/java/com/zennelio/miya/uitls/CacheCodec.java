/*
 * Converts cached reply bytes to single-line Base64 text and back; decoding also accepts
 * line-wrapped input.
 */
package com.zennelio.miya.uitls;

import android.util.Base64;

/**
 * Text form of cached replies kept in the prefs "dataCache".
 */
public final class CacheCodec {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
