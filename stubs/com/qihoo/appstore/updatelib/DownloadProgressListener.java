// A plain stand-in for the Qihoo 360 update SDK (DownloadProgressListener), for this app: no download ever makes progress.
package com.qihoo.appstore.updatelib;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

public class DownloadProgressListener {

	public DownloadProgressListener(Context context, DownloadInfo downloadInfo, Bundle data, ResultReceiver receiver) {
	}
}
