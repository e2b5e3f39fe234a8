// A plain stand-in for the Qihoo 360 update SDK (UpdateUtils), for this app: there is no update server, and nothing is installed or opened.
package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public class UpdateUtils {

	public static String getCheckUpdateUrl(Context context, String packageName) {
		return null;
	}

	public static String getDownloadPath(Context context, String fileName) {
		return new File(context.getCacheDir(), fileName).getPath();
	}

	public static void installApk(Context context, String path) {
	}

	public static boolean isDownloaded(Context context, AppInfo appInfo) {
		return false;
	}

	public static boolean isNewerVersion(Context context, String packageName, int versionCode) {
		return false;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void openAppStore(Context context, AppInfo appInfo, String packageName, boolean autoDownload) {
	}
}
