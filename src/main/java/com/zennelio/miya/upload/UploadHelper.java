/*
 * Static helpers that send a bitmap and form parameters as a multipart request to
 * ServerConfig.extra plus "upload0", then read the stored path from the JSON reply. upload and
 * uploadAgain run the same steps, and each returns the raw response text or null when the upload
 * throws IOException. parsePath takes that text and returns its path field.
 */
package com.zennelio.miya.upload;

import android.graphics.Bitmap;
import android.util.Log;

import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.MultipartUploader;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadHelper {

    public static String upload(Map<String, String> param, Bitmap img, String name) {
        String uploadUrl = ServerConfig.extra + "upload0";
        String json = null;
        try {
            json = MultipartUploader.upload(uploadUrl, param, img, name);
        } catch (IOException e) {
            // IOException becomes a null return, so a caller must check for null before passing
            // the result to parsePath.
            json = null;
            e.printStackTrace();
        }

        // Log.i rejects a null message
        Log.i("上传文件返回数据--->", String.valueOf(json));
        return json;
    }
    public static String uploadAgain(Map<String, String> param, Bitmap img, String name) {
        String uploadUrl = ServerConfig.extra + "upload0";
        String json = null;
        try {
            json = MultipartUploader.upload(uploadUrl, param, img, name);
        } catch (IOException e) {
            json = null;
            e.printStackTrace();
        }

        Log.i("上传文件返回数据--->", String.valueOf(json));
        return json;
    }
    public static String parsePath(final String json) throws JSONException {
        // Text that is not a JSON object, or that has no path key, raises JSONException to the
        // caller.
        JSONObject jsonH = new JSONObject(json);

        String path = jsonH.getString("path");
        Log.i("上传文件返回数据--->", path);
        return path;
    }
}
