/*
 * Reports the result of the video upload as a long toast and a console line, using the owning
 * listener's activity as context.
 */
package com.yixia.camera;

import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

final class UploadCallBack extends RequestCallBack<String> {
    final UploadClickListener owner;

    UploadCallBack(UploadClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(HttpException e, String s) {
        Toast.makeText(owner.activity.getApplicationContext(), "onFailure", Toast.LENGTH_LONG).show();
        System.out.println("---onFailure--" + s);
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        // responseInfo.result holds the server's response body as a String, as the callback's type
        // parameter sets.
        Toast.makeText(owner.activity.getApplicationContext(), "ok", Toast.LENGTH_LONG).show();
        System.out.println("---ok--" + responseInfo.result);
    }
}
