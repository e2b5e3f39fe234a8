/*
 * Bitmap helpers for photos: decode a file at reduced resolution, read its EXIF rotation, and
 * rotate a bitmap. The degrees from getExifRotation are the values rotateBitmap takes.
 */
package com.zennelio.miya.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public final class ImageUtils {

    // 将图片旋转指定角度，bitmap 为 null 时原样返回
    public static Bitmap rotateBitmap(Bitmap bitmap, final int degree) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            // Filtering smooths the rotated pixels. The input bitmap is not recycled here, so the
            // caller still owns it.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(String filePath) {
        int reqWidth = 480;
        int reqHeight = 800;
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int scale = 1;
        int realHeight = options.outHeight;
        int realWidth = options.outWidth;

        // Takes the smaller of the two rounded ratios so neither side drops far below the target.
        // A 3000 x 4000 image gives round(4000/800)=5 and round(3000/480)=6, so the scale is 5,
        // about 600 x 800.
        if (realHeight > reqHeight || realWidth > reqWidth) {
            int scaleHeight = Math.round((float) realHeight / (float) reqHeight);
            int scaleWidth = Math.round((float) realWidth / (float) reqWidth);
            scale = (scaleHeight < scaleWidth) ? scaleHeight : scaleWidth;
        }
        // Images within 480 x 800 keep scale 1 and decode at full size.
        options.inSampleSize = scale;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int result = 0;
            // Only the three plain rotation tags map to degrees. A missing tag, normal or mirrored
            // orientation, or an IOException all give 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

}
