// A plain stand-in for Umeng analytics (AnalyticsConfig), for this app.
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void setChannel(String channel) {
	}
}
