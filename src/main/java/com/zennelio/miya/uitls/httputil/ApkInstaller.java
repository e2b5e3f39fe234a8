package com.zennelio.miya.uitls.httputil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 安装下载的APK
 */
final class ApkInstaller {

	/**
	 * Opens the system package installer on the downloaded APK's Uri.
	 */
	static void install(Context context, Uri apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(apk, "application/vnd.android.package-archive");
		// Needed when context is not an Activity; setFlags also clears any other flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
