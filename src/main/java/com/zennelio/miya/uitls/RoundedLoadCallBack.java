/*
 * Display callback that rounds image corners with the given radius before showing them, and caches
 * the rounded bitmap by url so later displays skip the work. On failure the 150-radius variant
 * also rounds the failed placeholder.
 */
package com.zennelio.miya.uitls;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

import java.lang.ref.SoftReference;

final class RoundedLoadCallBack extends DefaultBitmapLoadCallBack {
	final BitmapLoader owner;
	final int size;

	RoundedLoadCallBack(BitmapLoader loader, int size) {
		this.owner = loader;
		this.size = size;
	}

	@Override
	public final void onLoadCompleted(View container, String url, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		ImageView imageView = (ImageView) container;
		// The cache is keyed by url only, so a bitmap rounded at one radius is reused by callbacks
		// with the other radius.
		SoftReference<Bitmap> softReference = BitmapLoader.bitmapCache.get(url);
		Bitmap roundBitmap = null;
		if (softReference != null) {
			roundBitmap = softReference.get();
		}
		if (roundBitmap == null) {
			// A null input makes roundBitmap return null, and nothing is then cached.
			roundBitmap = BitmapLoader.roundBitmap(bitmap, this.size);

			if (bitmap != null) {
				BitmapLoader.bitmapCache.put(url, new SoftReference<Bitmap>(
						roundBitmap));
			}
		}
		super.onLoadCompleted(imageView, url, roundBitmap, config, from);
	}

	@Override
	public final void onLoadFailed(View container, String url, Drawable drawable) {
		ImageView imageView = (ImageView) container;
		if (this.size == 150) {
			// Requires the failed drawable to be a BitmapDrawable for the cast to succeed.
			Bitmap bitmap = BitmapLoader.roundBitmap(((BitmapDrawable) drawable)
					.getBitmap(), this.size);
			super.onLoadFailed(imageView, url,
					new BitmapDrawable(this.owner.application.getResources(), bitmap));
		} else {
			super.onLoadFailed(imageView, url, drawable);
		}
	}
}
