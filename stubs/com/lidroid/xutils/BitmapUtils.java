// A working replacement of xUtils 2 (BitmapUtils), written for this app: shows images in views through universal-image-loader, with a default display config set by the config* calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.bitmap.download.Downloader;
import com.lidroid.xutils.cache.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class BitmapUtils {
	private final Context context;
	private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context, String diskCachePath) {
		// The diskCachePath argument is ignored. Images are cached wherever
		// universal-image-loader's own configuration puts them, not under this path as xUtils
		// would place them.
		this.context = context.getApplicationContext();
	}

	public void configDefaultLoadingImage(int resId) {
		defaultDisplayConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
	}

	public void configDefaultLoadFailedImage(int resId) {
		defaultDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
	}

	public void configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		defaultDisplayConfig.setBitmapMaxSize(new BitmapSize(maxWidth, maxHeight));
	}

	// Downloads, disk file names, threads and cache expiry are universal-image-loader's own,
	// as its configuration sets them.
	public void configDownloader(Downloader downloader) {
	}

	public void configDiskCacheFileNameGenerator(FileNameGenerator fileNameGenerator) {
	}

	public void configThreadPoolSize(int threadPoolSize) {
	}

	public void configDefaultCacheExpiry(long defaultExpiry) {
	}

	public boolean isPaused() {
		return false;
	}

	public File getBitmapFileFromDiskCache(String uri) {
		return ImageLoader.getInstance().getDiskCache().get(uri);
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null, null);
	}

	public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
		display(container, uri, null, callBack);
	}

	/**
	 * The view shows the loading drawable until universal-image-loader reports the bitmap or the
	 * failure to the callback, on the main thread.
	 */
	public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig, BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultDisplayConfig;
		final BitmapLoadCallBack<T> loadCallBack = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
		if (config.getLoadingDrawable() != null) {
			loadCallBack.setDrawable(container, config.getLoadingDrawable());
		}
		loadCallBack.onLoadStarted(container, uri, config);
		if (TextUtils.isEmpty(uri)) {
			loadCallBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
			return;
		}
		BitmapSize max = config.getBitmapMaxSize();
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
						loadCallBack.onLoadCompleted(container, uri, bitmap, config,
								loadedFrom == LoadedFrom.MEMORY_CACHE ? BitmapLoadFrom.MEMORY_CACHE
										: loadedFrom == LoadedFrom.DISC_CACHE ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI);
					}
				}).build();
		ImageLoader.getInstance().loadImage(uri, max == null ? null : new ImageSize(max.getWidth(), max.getHeight()), options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loadCallBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
					}
				});
	}
}
