// A plain stand-in for the VCamera SDK (VCamera), for this app: it keeps the video cache path; there is no camera.
package com.yixia.camera;

import android.content.Context;

public class m_2 {
	static String videoCachePath;

	public static void setVideoCachePath(String path) {
		videoCachePath = path;
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void initialize(Context context) {
	}
}
