// A plain stand-in for the VCamera SDK (DeviceUtils), for this app: screen width and dp to px from the display, and whether the device is a ZTE.
package com.yixia.camera.c;

import android.content.Context;
import android.os.Build;

public class a {

	public static int a(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int a(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean b() {
		return Build.MODEL != null && Build.MODEL.toLowerCase().contains("zte");
	}
}
