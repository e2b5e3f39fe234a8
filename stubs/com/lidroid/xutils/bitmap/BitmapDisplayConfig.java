// A working replacement of xUtils 2 (BitmapDisplayConfig), written for this app: the size limit and the loading and failure drawables of one display.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapDisplayConfig {
	private BitmapSize bitmapMaxSize;
	private Drawable loadingDrawable;
	private Drawable loadFailedDrawable;

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Drawable getLoadingDrawable() {
		return loadingDrawable;
	}

	public void setLoadingDrawable(Drawable loadingDrawable) {
		this.loadingDrawable = loadingDrawable;
	}

	public Drawable getLoadFailedDrawable() {
		return loadFailedDrawable;
	}

	public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
		this.loadFailedDrawable = loadFailedDrawable;
	}

	/**
	 * Copies only the three settings this class holds. xUtils's config also carries an animation
	 * and a bitmap config, which are not kept here.
	 */
	public BitmapDisplayConfig cloneNew() {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.bitmapMaxSize = bitmapMaxSize;
		config.loadingDrawable = loadingDrawable;
		config.loadFailedDrawable = loadFailedDrawable;
		return config;
	}
}
