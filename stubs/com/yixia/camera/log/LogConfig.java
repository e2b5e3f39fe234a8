// A plain stand-in for the VCamera SDK (LogConfig), for this app: it is never in debug mode.
package com.yixia.camera.log;

public class LogConfig {

	public static boolean isDebugMode() {
		return false;
	}
}
