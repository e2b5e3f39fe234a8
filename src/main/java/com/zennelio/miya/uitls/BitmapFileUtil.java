/*
 * Writes a bitmap to a file, creating missing parent folders first.
 */
package com.zennelio.miya.uitls;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapFileUtil {

	/**
	 * Saves the bitmap to path, as PNG for a ".png" name and as JPEG otherwise.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// The extension check ignores case, so '.PNG' also selects PNG; quality 100 is the top
			// JPEG quality, and PNG ignores it.
			Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			// Closed in finally, so the stream is released even when compression throws.
			out.close();
		}
	}
}
