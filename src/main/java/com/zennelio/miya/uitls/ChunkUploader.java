/*
 * Starts one chunked upload of a file to the upload1 endpoint and keeps its Closeable handle.
 * pause closes that handle through FileUtils and forgets it, and the tag goes boxed to
 * FileTransfer with each upload.
 */
package com.zennelio.miya.uitls;

import android.os.Handler;

import com.zennelio.miya.uitls.httputil.FileTransfer;

import java.io.Closeable;
import java.io.File;

/**
 * 分块上传一个文件（FileTransfer.uploadFile），上传消息发给 handler，以 tag 为标识
 */
public final class ChunkUploader {
	private Closeable upload;

	public final void startUpload(Handler handler, String path, int tag) {
		upload = FileTransfer.uploadFile(handler, ServerConfig.extra + "upload1", new File(path),
				new FileTransfer.UploadOptions(), Integer.valueOf(tag));
	}

	public final void pause() {
		FileUtils.close(upload);
		upload = null;
	}
}
