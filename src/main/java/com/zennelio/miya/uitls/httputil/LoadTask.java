/*
 * Runs one network download on a worker thread: it connects, copies the body through StreamLoader,
 * saves a copy to disk, then posts exactly one end call to the main thread. close may be called
 * from any thread. It turns the end call into onDownloadFailed instead of onDownloadError.
 */
package com.zennelio.miya.uitls.httputil;

import android.os.Handler;
import android.os.Looper;

import com.zennelio.miya.uitls.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into the output stream and keeps a copy in the callback's target file; closing it
 * stops the download. The bytes are read on the executor; the end of the load (complete, error,
 * stopped) reaches the callback on the main thread, which paints the views.
 */
final class LoadTask implements Runnable, Closeable {
	final StreamLoader loader;
	final String url;
	final ByteArrayOutputStream output;
	/**
	 * volatile because close runs on a different thread from run.
	 */
	private volatile boolean closed;
	private volatile HttpURLConnection connection;

	LoadTask(StreamLoader loader, String url, ByteArrayOutputStream output) {
		this.loader = loader;
		this.url = url;
		this.output = output;
	}

	@Override
	public final void run() {
		final DownloadCallback callback = loader.callback;
		// Starts as success; each failing branch replaces it before it is posted.
		Runnable end = callback::onDownloadComplete;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// close may have run before connection was assigned, in which case its disconnect
			// missed this connection.
			if (closed) {
				throw new IOException("Closed");
			}
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				end = callback::onDownloadError;
			} else {
				// onProgress is called from here, on the worker thread, not the main thread.
				loader.copy(connection.getInputStream(), connection.getContentLength());
				if (closed) {
					// A disconnect in the middle of a read may end the stream early; checking
					// closed stops a partial body from being saved.
					throw new IOException("Closed");
				}
				// save writes this task's output while copy fills loader's output, so the file
				// matches what was read only when they are the same stream.
				save(callback.getTargetFile());
			}
		} catch (IOException e) {
			// An error caused by close is reported as stopped; all others are reported as errors.
			end = closed ? callback::onDownloadFailed : callback::onDownloadError;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		new Handler(Looper.getMainLooper()).post(end);
	}

	/**
	 * A copy that cannot be written only costs a later download.
	 */
	private void save(File file) {
		if (file == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			output.writeTo(out);
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partial file so a later lookup does not find it.
			file.delete();
		} finally {
			FileUtils.close(out);
		}
	}

	@Override
	public final void close() {
		closed = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}
}
