/*
 * Receives the result of a single image download into a memory buffer. It decodes the bytes,
 * updates the requesting view if that view still shows the url, and always ends by closing the
 * buffer and reporting to BitmapLoader.notifyLoadResult, which serves any other waiting views.
 */
package com.zennelio.miya.uitls;

import android.graphics.Bitmap;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.core.BitmapDecoder;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.zennelio.miya.uitls.httputil.DownloadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

final class DownloadTaskCallback implements DownloadCallback {
	final BitmapLoader owner;
	final String cacheDir;
	final String url;
	final ByteArrayOutputStream stream;
	final View view;
	final BitmapLoadCallBack callback;
	final BitmapDisplayConfig config;

	DownloadTaskCallback(BitmapLoader bitmapLoader, String cacheDir, String url,
			ByteArrayOutputStream bos, View view, BitmapLoadCallBack callBack,
			BitmapDisplayConfig config) {
		this.owner = bitmapLoader;
		this.cacheDir = cacheDir;
		this.url = url;
		this.stream = bos;
		this.view = view;
		this.callback = callBack;
		this.config = config;
	}

	@Override
	public final File getTargetFile() {
		// Uses the same directory and hashed name as the disk-cache lookup, so the file lands
		// where later loads look for it.
		return this.owner.application.getStorageFile(
				this.cacheDir + "/" + BitmapLoader.fileNameGenerator.generate(this.url));
	}

	@Override
	public final void onDownloadError() {
		try {
			// For a local path, the file is deleted.
			if (this.url.startsWith("/")) {
				new File(this.url).delete();
			}
			if (this.url.equals(this.view.getTag())) {
				this.callback.onLoadFailed(this.view, this.url,
						this.config.getLoadFailedDrawable());
			}
		} finally {
			// Runs even if the view callback throws, so the waiting views are always told of the
			// failure.
			FileUtils.close(this.stream);
			BitmapLoader.notifyLoadResult(this.owner, this.url, null);
		}
	}

	@Override
	public final void onDownloadComplete() {
		BitmapSize size = this.config.getBitmapMaxSize();

		try {
			Bitmap bitmap = null;
			// Decoded with sampling to the config's maximum size, which comes from the screen size
			// for chat images.
			bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(
					stream.toByteArray(), size, Bitmap.Config.ARGB_8888);
			if (bitmap != null) {
				if (this.url.equals(view.getTag())) {
					this.callback.onLoadCompleted(this.view, this.url, bitmap,
							this.config, BitmapLoadFrom.DISK_CACHE);
				}
				// The same bitmap is passed to the handler for the other views waiting on this
				// url.
				BitmapLoader.notifyLoadResult(this.owner, this.url, bitmap);
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Runs before the early return and before onDownloadError below.
			FileUtils.close(this.stream);
		}
		// Reached when decoding gives null or throws; the view then gets the failed drawable.
		onDownloadError();
	}

	@Override
	public final void onDownloadFailed() {
		// Unlike onDownloadError, no local file is deleted and the requesting view's callback is
		// not called here.
		FileUtils.close(stream);
		BitmapLoader.notifyLoadResult(owner, url, null);
	}

	@Override
	public final void onProgress(int progress) {

	}
}
