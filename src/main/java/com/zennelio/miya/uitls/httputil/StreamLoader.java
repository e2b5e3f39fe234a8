/*
 * Copies an input into the shared byte buffer and reports progress. read handles a local file on
 * the calling thread and reports completion or error itself.
 */
package com.zennelio.miya.uitls.httputil;

import com.zennelio.miya.uitls.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource into the output stream, reporting progress to the callback.
 */
final class StreamLoader {
	final DownloadCallback callback;
	final ByteArrayOutputStream output;

	StreamLoader(DownloadCallback callback, ByteArrayOutputStream output) {
		this.callback = callback;
		this.output = output;
	}

	final void read(File file) {
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// The callbacks in read run on the calling thread; they are not posted anywhere else.
			copy(in, file.length());
		} catch (IOException e) {
			callback.onDownloadError();
			return;
		} finally {
			FileUtils.close(in);
		}
		// Reached only when the copy finished and the file has been closed.
		callback.onDownloadComplete();
	}

	final void copy(InputStream in, long length) throws IOException {
		byte[] buffer = new byte[8192];
		long done = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			output.write(buffer, 0, n);
			done += n;
			if (length > 0) {
				// done is a long, so done * 100 cannot overflow; 50 of 200 bytes gives 25.
				callback.onProgress((int) (done * 100 / length));
			}
		}
	}
}
