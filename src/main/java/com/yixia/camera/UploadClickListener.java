/*
 * When tapped, uploads the current recorded video as a multipart POST, or shows a toast if no
 * video path has come back yet. UploadCallBack handles the result.
 */
package com.yixia.camera;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

final class UploadClickListener implements View.OnClickListener {
    final MainActivity activity;

    UploadClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (TextUtils.isEmpty(activity.videoPath)) {
            Toast.makeText(activity.getApplicationContext(), "KONG", Toast.LENGTH_LONG).show();
        } else {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams requestParams = new RequestParams();
            // The body part is named "file", which the receiving endpoint has to expect.
            requestParams.addBodyParameter("file", new File(activity.videoPath));
            httpUtils.send(HttpRequest.HttpMethod.POST, 
                    "http://192.168.1.240/front/upload0.htm", 
                    requestParams, new UploadCallBack(this));
        }
    }
}
