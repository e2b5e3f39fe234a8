// A plain stand-in for TalkingData (TCAgent), for this app: it records and sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

	public static void init(Context context) {
	}

	public static void init(Context context, String appId, String channel) {
	}

	/**
	 * Ignored; in TalkingData this switches crash reporting.
	 */
	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
