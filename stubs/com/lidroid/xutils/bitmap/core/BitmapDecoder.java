// A working replacement of xUtils 2 (BitmapDecoder), written for this app: decodes image bytes, sampled down by powers of two to about the given size.
package com.lidroid.xutils.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {

	/**
	 * A null size, or one without a positive width and height, decodes at full size.
	 */
	public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, BitmapSize maxSize, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (maxSize != null && maxSize.getWidth() > 0 && maxSize.getHeight() > 0) {
			while (options.outWidth / (sample * 2) >= maxSize.getWidth()
					&& options.outHeight / (sample * 2) >= maxSize.getHeight()) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
