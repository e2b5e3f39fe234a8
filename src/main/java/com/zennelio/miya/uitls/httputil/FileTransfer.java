/*
 * Static entry points for moving files: a free-space check, loading a resource into a byte stream
 * from a local path, a cached file or an http URL, starting chunked uploads, and queueing an APK
 * download through the system DownloadManager. Network loads and uploads share one three-thread
 * pool, so at most three run at once and the rest wait in its queue. Both return a Closeable the
 * caller can use to stop them. The APK download instead registers a DownloadReceiver that hands
 * the finished download to an InstallDownloadListener.
 */
package com.zennelio.miya.uitls.httputil;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FileTransfer
{
	public static boolean hasStorageSpace()
	{
		File sdcard = Environment.getExternalStorageDirectory();
		String path = sdcard.getAbsolutePath();
		// Falls back to the internal data directory when external storage is absent or not
		// writable.
		if (!sdcard.exists() || !sdcard.canWrite())
			path = Environment.getDataDirectory().getAbsolutePath();

		return hasEnoughSpace(path);
	}

	private static boolean hasEnoughSpace(String path)
	{
		try
		{
			StatFs statFs = new StatFs(path);
			long blocks = statFs.getAvailableBlocks();
			// Available bytes are free blocks times block size, and anything below 100 MiB
			// (104857600 bytes) is too little. If StatFs throws, the exception is printed and the
			// method still reports enough space.
			long size = blocks * statFs.getBlockSize();
			if (size < MIN_STORAGE_SIZE.longValue())
				return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Returns a Closeable only when a network load was started. A local file is read synchronously
	 * on the caller's thread, and every error case calls callback.onDownloadError() and returns
	 * null.
	 */
	public static Closeable loadResource(DownloadCallback callback, String url, ByteArrayOutputStream output)
	{
		Closeable repository = null;
		if ((url == null) || (url.length() == 0))
		{
			callback.onDownloadError();
		}
		else
		{
			boolean isUrl = url.toLowerCase().startsWith("http://");
			if (isUrl)
			{
				File cache = callback.getTargetFile();
				// A non-empty cached copy replaces the URL with its absolute path, so the '/'
				// branch below reads it instead of downloading.
				if ((cache != null) && (cache.exists()) && (cache.length() > 0L))
					url = cache.getAbsolutePath();
			}

			if (url.charAt(0) == '/')
			{
				File file = new File(url);
				if ((file.exists()) && (file.length() > 0L))
				{
					new StreamLoader(callback, output).read(file);
				}
				else
				{
					callback.onDownloadError();
				}
			}
			else if (isUrl)
			{
				repository = new LoadTask(new StreamLoader(callback, output), url, output);
				executor.execute((Runnable)repository);
			}
			else
			{
				callback.onDownloadError();
			}
		}
		return repository;
	}

	public static Closeable uploadFile(Handler handler, String url, File file, UploadOptions options, Object... token)
	{
		if (file.getTotalSpace() < 0L)
			return null;
		UploadTask uploader = null;
		String name = file.getName().toLowerCase();
		// Only these extensions start an upload, and any other file returns null. The last two
		// match without a dot, e.g. photo.jpeg.
		if ((name.endsWith(".zip")) || (name.endsWith(".jpg")) || (name.endsWith(".png")) || (name.endsWith(".bmp")) || (name.endsWith("jpeg")) || (name.endsWith("mp4")))
		{
			uploader = new UploadTask(handler, url, file, options);
			// The varargs token is sent back in every handler message the upload sends.
			uploader.token = token;
			executor.execute(uploader);
		}
		return uploader;
	}

	public static void downloadApk(Context context, String url, String title)
	{
		Uri uri = Uri.parse(url);
		InstallDownloadListener listener = new InstallDownloadListener(context);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(3).setTitle(title).setDescription("更新APK");
		File storage = Environment.getExternalStorageDirectory();
		// Without writable external storage no destination is set, and DownloadManager uses its
		// default location.
		if ((storage != null) && (storage.exists()) && (storage.canWrite()))
		{
			Random ran = new Random();
			// A random suffix from 0 to 9999 varies the file name, e.g. MiYa4821.apk.
			int n = ran.nextInt(10000);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "MiYa" + n + ".apk");
		}
		DownloadManager manager = (DownloadManager)context.getSystemService("download");
		long id = manager.enqueue(request);
		// The receiver gets the manager, the listener and this download's id, and is registered
		// for every DOWNLOAD_COMPLETE broadcast.
		DownloadReceiver receiver = new DownloadReceiver(manager, listener, id);
		IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Shared by loadResource and uploadFile; a fourth task waits until one of the three threads is
	 * free.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Long MIN_STORAGE_SIZE = Long.valueOf(104857600L);

	public static final class UploadOptions
	{
		public int height;
		public int width;
		public boolean compress;
		public String miyaId;
		/**
		 * Bounds the whole upload, not each chunk. A zero height or width, or a null miyaId,
		 * leaves its header out.
		 */
		public long timeoutMillis = 60000L;
	}
}
