/*
 * A Robolectric shadow of BitmapFactory, applied through a test's @Config shadows, that decodes
 * resources as ShadowBitmapFactory does, except that an id the app lacks yields null.
 */
package com.zennelio.miya;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * BitmapFactory as a device has it: decoding a resource the app does not hold gives null (the
 * emoji loader asks for such ids), where Robolectric's own shadow throws.
 */
@Implements(BitmapFactory.class)
public class DeviceBitmapFactory extends ShadowBitmapFactory {

	@Implementation
	protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
		try {
			return ShadowBitmapFactory.decodeResource(res, id, options);
		} catch (Resources.NotFoundException e) {
			// only NotFoundException becomes null; other errors still propagate.
			return null;
		}
	}
}
