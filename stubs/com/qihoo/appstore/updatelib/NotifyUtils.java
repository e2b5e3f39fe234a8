// A plain stand-in for the Qihoo 360 update SDK (NotifyUtils), for this app: it shows nothing.
package com.qihoo.appstore.updatelib;

import android.app.PendingIntent;
import android.content.Context;

import java.io.File;

public class NotifyUtils {

	public static void showProgress(Context context, String title, long progress, long max) {
	}

	public static void showDownloadComplete(Context context, DownloadInfo downloadInfo, File file) {
	}

	public static void showNotification(Context context, String title, String message, PendingIntent intent) {
	}
}
