/*
 * Holds the handler, context, result slot and UploadUrl that FileUploadTask reads; upload starts
 * one task on a new thread per call, so results arrive through the handler and concurrent uploads
 * write the same result field.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.os.Handler;

import com.zennelio.miya.upload.UploadUrl;

import java.util.HashMap;

public final class FileUploadApi {
	public Context context;
	public Handler handler;
	public String result;
	public UploadUrl helper;

	public FileUploadApi(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
		helper = new UploadUrl();
	}

	/**
	 * 文件上传
	 */
	public final void upload(HashMap<String, String> restParams,
			String filepath, String fileType) {
		new Thread(new FileUploadTask(this, restParams, filepath, fileType))
				.start();
	}
}
