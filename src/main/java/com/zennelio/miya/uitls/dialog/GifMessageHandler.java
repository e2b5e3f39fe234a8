/*
 * Handles messages posted to a GifDownloader's local handler; for message 12 it opens the
 * downloaded file and hands its stream to the downloader's GIF view.
 */
package com.zennelio.miya.uitls.dialog;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

final class GifMessageHandler extends Handler {
	final GifDownloader	downloader;

	GifMessageHandler(GifDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 0: // '\0'
				if (this.downloader.state != 2) {
					if (this.downloader.state == 3) {
						break;
					}
					break;
				}
				break;
			case 12: // '\f'
				// The path is read from the downloader when the message arrives, so it names the
				// file just written.
				File file = new File(this.downloader.filePath);
				FileInputStream fr;
				try {
					fr = new FileInputStream(file);
					this.downloader.gifView.setMovieResource(fr);
				} catch (FileNotFoundException e) {

					// A missing file is only logged, leaving the view unchanged.
					e.printStackTrace();
				}
		}
	}
}
