/*
 * Hands a finished download's Uri to ApkInstaller.install, or shows a short toast saying the
 * download failed.
 */
package com.zennelio.miya.uitls.httputil;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

final class InstallDownloadListener
	implements DownloadListener
{
	InstallDownloadListener(Context context)
	{
		this.context = context;
	}

	@Override
	public final void onSuccess(Uri fileUri)
	{
		ApkInstaller.install(this.context, fileUri);
	}

	@Override
	public final void onFailure()
	{
		Toast.makeText(this.context, "下载失败", 0).show();
	}

	final Context context;
}
