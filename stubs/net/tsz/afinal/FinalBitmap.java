// A working replacement of afinal (FinalBitmap), written for this app: shows an image from a url in an ImageView through universal-image-loader, cached in memory and on disk.
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FinalBitmap {
	private final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

	private FinalBitmap() {
	}

	// The flag's meaning is not known from its one caller, which passes false; it changes nothing.
	public static FinalBitmap create(Context ctx, boolean flag) {
		return new FinalBitmap();
	}

	public void display(ImageView imageView, String uri) {
		ImageLoader.getInstance().displayImage(uri, imageView, options);
	}
}
