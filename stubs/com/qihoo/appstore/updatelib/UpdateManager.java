// A plain stand-in for the Qihoo 360 update SDK (UpdateManager), for this app: the store is never installed.
package com.qihoo.appstore.updatelib;

import android.content.Context;

public class UpdateManager {

	public static boolean isDebug() {
		return false;
	}

	public static boolean isAppStoreInstalled(Context context) {
		return false;
	}
}
