package com.zennelio.miya.uitls.httputil;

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
 * stops the download.
 */
final class LoadTask implements Runnable, Closeable {
	final StreamLoader loader;
	final String url;
	final ByteArrayOutputStream output;
	private volatile boolean closed;
	private volatile HttpURLConnection connection;

	LoadTask(StreamLoader loader, String url, ByteArrayOutputStream output) {
		this.loader = loader;
		this.url = url;
		this.output = output;
	}

	@Override
	public final void run() {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				loader.callback.onDownloadError();
				return;
			}
			loader.copy(connection.getInputStream(), connection.getContentLength());
			save(loader.callback.getTargetFile());
		} catch (IOException e) {
			if (closed) {
				loader.callback.onDownloadFailed();
			} else {
				loader.callback.onDownloadError();
			}
			return;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		loader.callback.onDownloadComplete();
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
