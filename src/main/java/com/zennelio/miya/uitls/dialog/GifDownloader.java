/*
 * Downloads a file over HTTP on a background thread that the constructor starts, and writes it to
 * a local path. With a progress handler, that handler gets message 3001 and the layout gets the
 * click listener. Without one, message 12 goes to the GifMessageHandler created with the object,
 * which loads the saved file into the GIF view.
 */
package com.zennelio.miya.uitls.dialog;

import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.zennelio.miya.chat.VoiceClickListener;
import com.zennelio.miya.myview.GifView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class GifDownloader extends Thread {
	public int state = 0;

	public String filePath;
	/**
	 * Built by the thread that constructs the downloader, so message 12 is handled on that
	 * thread's Looper, not on the download thread.
	 */
	public Handler localHandler = new GifMessageHandler(this);
	GifView gifView;
	private RelativeLayout layout;
	public String url;

	Handler progressHandler = null;
	private VoiceClickListener clickListener;

	public GifDownloader(Handler prog, String url, String filePath,
			RelativeLayout layout, VoiceClickListener clickListener) {
		this.filePath = filePath;
		this.url = url;
		progressHandler = prog;
		this.layout = layout;
		this.clickListener = clickListener;
		// Started last so that run sees every field set above.
		new Thread(this).start();

	}

	public final void run() {
		downloadFile(url, filePath);
	}

	private boolean downloadFile(String url, String filePath) {
		// The literal string "null" is rejected like a null reference, without connecting.
		if (url == null || "null".equals(url)) {
			return false;
		}
		InputStream is = null;
		OutputStream os = null;
		HttpURLConnection connection = null;
		int progress = 0;
		int max = 0;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Content length may be -1 when the server omits it; then total >= max holds whatever
			// was read.
			max = connection.getContentLength();
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK
					|| code == HttpURLConnection.HTTP_PARTIAL) {
			} else {
				return false;
			}
			if (code >= 400) {// 出错
				return false;
			}
			// A stream and file are opened only for 200, so a 206 reply writes nothing and sends
			// no message.
			if (code == HttpURLConnection.HTTP_OK) {
				is = connection.getInputStream();
				// Overwrites any existing file at filePath.
				os = new FileOutputStream(filePath, false);
			}
			byte[] buffer = new byte[1024 * 4];
			int length = -1;
			int total = 0;

			if (is != null) {
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
					total += length;
					progress = (int) total;
				}
				// Checked once the stream has ended, so the completion message is sent once, also
				// when the length is unknown (-1).
				if (total >= max) {
					if (progressHandler != null) {
						Message message = progressHandler.obtainMessage(3001);
						progressHandler.sendMessage(message);
						if (layout != null) {
							layout.setOnClickListener(clickListener);
						}
					} else {
						localHandler.sendEmptyMessage(12);
					}
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Runs on every path, early returns included; a failure while closing makes the result
			// false.
			try {
				if (is != null)
					is.close();
				if (os != null) {
					os.flush();
					os.close();
				}
			} catch (IOException ee) {
				ee.printStackTrace();
				return false;
			}
		}
		// True only when bytes read equal the reported length: 2048 of 2048 gives true, but an
		// unknown length of -1 gives false even after a full read.
		return (progress == max);
	}
}
