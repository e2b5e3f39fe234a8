/*
 * Runs UploadHelper.uploadAgain for a bitmap and temp path on the thread
 * PictureUploadApi.uploadBitmap starts, stores the parsed path in the API's result field and
 * signals the outcome through its handler: 5001 on a non-empty response, 2100 on an empty one or
 * any exception.
 */
package com.zennelio.miya.api;

import android.graphics.Bitmap;
import android.os.Message;

import com.zennelio.miya.upload.UploadHelper;

import java.util.HashMap;

final class BitmapUploadTask implements Runnable {
    final PictureUploadApi uploader;
    final HashMap   params;
    final Bitmap bitmap;
    final String tempPath;

    BitmapUploadTask(PictureUploadApi uploader, HashMap params,Bitmap bitmap,String temasa) {
        this.uploader = uploader;
        this.params = params;
        this.bitmap=bitmap;
        this.tempPath=temasa;
    }

    @Override
    public final void run() {
        try {
            String str = UploadHelper.uploadAgain(params,bitmap,tempPath);
            if(str!=null&&str.length()>0){	
            	uploader.result = UploadHelper.parsePath(str);
            	Message msg = uploader.handler.obtainMessage();   
            	// obj is left unset here, so the path is reachable only through uploader.result.
            	msg.what = 5001;
            	uploader.handler.sendMessage(msg);
            } else {
            	uploader.handler.sendEmptyMessage(2100);
            }
        } catch (Exception e) {
        	uploader.handler.sendEmptyMessage(2100);
        }
    }
}
