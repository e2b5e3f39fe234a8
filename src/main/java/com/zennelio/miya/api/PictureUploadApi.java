/*
 * Starts picture uploads on new threads. uploadPicture runs a PictureUploadTask, which posts 3001
 * with the path, and uploadBitmap runs a BitmapUploadTask, which posts 5001. Both write the parsed
 * path into the shared result field and report failures as 2100, so with overlapping uploads the
 * last one to finish sets result.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.zennelio.miya.upload.UploadHelper;

import java.util.HashMap;

public final class PictureUploadApi {
	public Context context;
	public Handler handler;
	public String result;
	public UploadHelper helper;

	public PictureUploadApi(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
		helper = new UploadHelper();
	}

	/**
	 * 图片上传
	 */
	public final void uploadPicture(HashMap<String, String> restParams,
			Bitmap bitmap, String imageName) {
		new Thread(new PictureUploadTask(this, restParams, bitmap, imageName))
				.start();
	}

	/**
	 * 再次上传 只针对图片
	 */
	public final void uploadBitmap(HashMap<String, String> restParams,
			Bitmap bitmap, String tempPath) {
		new Thread(new BitmapUploadTask(this, restParams, bitmap, tempPath))
				.start();
	}

}
