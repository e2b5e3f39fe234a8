/*
 * Listens for DownloadManager completion broadcasts, picks out the one for its own id, and reports
 * either success with the file's Uri or failure.
 */
package com.zennelio.miya.uitls.httputil;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Waits for the end of one DownloadManager download and tells the listener how it went.
 */
final class DownloadReceiver extends BroadcastReceiver {
	final DownloadManager manager;
	final DownloadListener listener;
	final long downloadId;

	DownloadReceiver(DownloadManager manager, DownloadListener listener, long downloadId) {
		this.manager = manager;
		this.listener = listener;
		this.downloadId = downloadId;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// The completion broadcast arrives for every download, so broadcasts for other ids are
		// ignored.
		if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
			return;
		}
		// Unregisters on the first matching broadcast, so the listener is told only once.
		context.unregisterReceiver(this);
		// Stays -1 if the query returns no row, which counts as failure.
		int status = -1;
		Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
			cursor.close();
		}
		if (status == DownloadManager.STATUS_SUCCESSFUL) {
			// Only STATUS_SUCCESSFUL counts as success; any other status goes to onFailure.
			listener.onSuccess(manager.getUriForDownloadedFile(downloadId));
		} else {
			listener.onFailure();
		}
	}
}
