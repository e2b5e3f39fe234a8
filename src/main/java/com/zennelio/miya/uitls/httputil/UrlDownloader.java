package com.zennelio.miya.uitls.httputil;

import com.lidroid.xutils.bitmap.download.Downloader;

/**
 * The downloader BitmapLoader gives its BitmapUtils; the loading itself is done by the image
 * loader BitmapUtils hands on to, so nothing is added here.
 */
public final class UrlDownloader extends Downloader {
}
