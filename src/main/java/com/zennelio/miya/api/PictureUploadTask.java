/*
 * Uploads a bitmap under an image name through UploadHelper.upload on the thread PictureUploadApi
 * starts, parses the returned text into a path, stores it in the API's result field and posts it
 * to the handler as 3001 with the path as obj; exceptions post 2100.
 */
package com.zennelio.miya.api;

import android.graphics.Bitmap;
import android.os.Message;

import com.zennelio.miya.upload.UploadHelper;

import java.util.HashMap;

final class PictureUploadTask implements Runnable {
    final PictureUploadApi uploader;
    final HashMap   params;
    final Bitmap bitmap;
    final String imageName;

    PictureUploadTask(PictureUploadApi uploader, HashMap params, Bitmap bitmap,String ImageName) {
        this.uploader = uploader;
        this.params = params;
        this.bitmap = bitmap;
        this.imageName = ImageName;
    }

    @Override
    public final void run() {
        try {
            // An empty or null response posts 2100, as a failed upload does.
            String str = UploadHelper.upload(params, bitmap, imageName);//上传图片
            if(str!=null&&str.length()>0){	
            	// parsePath runs inside the try block, so any exception it throws also ends in
            	// 2100.
            	uploader.result = UploadHelper.parsePath(str);//保存远程服务器返回的图片路径
            	Message msg = uploader.handler.obtainMessage();   
            	msg.what = 3001;
            	msg.obj = uploader.result;
            	uploader.handler.sendMessage(msg);
            } else {
            	uploader.handler.sendEmptyMessage(2100);
            }
        } catch (Exception e) {
        	uploader.handler.sendEmptyMessage(2100);
        }
    }
}
