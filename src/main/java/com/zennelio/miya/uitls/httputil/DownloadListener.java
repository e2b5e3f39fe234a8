/*
 * Callback for a download's outcome: the saved file's Uri, or failure.
 */
package com.zennelio.miya.uitls.httputil;

import android.net.Uri;

public abstract interface DownloadListener
{
	public abstract void onSuccess(Uri paramUri);

	public abstract void onFailure();
}
