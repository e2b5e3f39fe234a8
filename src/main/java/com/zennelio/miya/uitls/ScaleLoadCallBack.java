/*
 * Display callback that resizes short images to a screen-width square and ignores the start and
 * failure events.
 */
package com.zennelio.miya.uitls;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

final class ScaleLoadCallBack extends DefaultBitmapLoadCallBack {
	final BitmapLoader owner;

	ScaleLoadCallBack (BitmapLoader loader) {
		this.owner = loader;
	}

	@Override
	public final void onLoadCompleted(View container, String uri,
			Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		ImageView view = (ImageView) container;
		// Before getChatBitmapUtils records the screen width, 400 is used, so a 200x100 image
		// becomes 400x400.
		bitmap = BitmapLoader.scaleBitmap(bitmap,
				this.owner.screenWidth == 0? 400: this.owner.screenWidth);
		super.onLoadCompleted(view, uri, bitmap, config, from);
	}

	@Override
	public final void onLoadFailed(View imageView, String uri, Drawable drawable) {

	}

	@Override
	public final void onLoadStarted(View container, String uri,
			BitmapDisplayConfig config) {

	}
}
