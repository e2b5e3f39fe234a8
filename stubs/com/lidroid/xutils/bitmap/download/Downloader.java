// A working replacement of xUtils 2 (Downloader), written for this app: the type of the downloader BitmapUtils.configDownloader takes.
package com.lidroid.xutils.bitmap.download;

public abstract class Downloader {
}
