// A plain stand-in for the Qihoo 360 update SDK (DownloadUtils), for this app: there is no update server, so a check answers nothing and a download fails.
package com.qihoo.appstore.updatelib;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {

	public static String toFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static String httpGet(String url) {
		return null;
	}

	public static String download(String url, File dest, DownloadProgressListener listener) throws IOException {
		throw new IOException("no update server");
	}
}
