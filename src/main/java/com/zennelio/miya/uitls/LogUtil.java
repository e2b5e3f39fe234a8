/*
 * Sends debug-level log lines; a null msg is written as the text "null".
 */
package com.zennelio.miya.uitls;

import android.util.Log;

/**
 * 日志输出
 */
public final class LogUtil {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
