/*
 * Runs on the Looper of the thread that creates it. It applies a finished picture upload to the
 * comment row that AddMorePicListener marked as current, then redraws the list.
 */
package com.zennelio.miya.adapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * Receives upload results and adds the uploaded picture to the row being edited.
 */
final class GoodsCommentHandler extends Handler {
    final GoodsCommentAdapter adapter;

    GoodsCommentHandler(GoodsCommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1343891319:// 图片上传完成
            // msg.obj must be an Object[] whose index 1 holds the picture URL. A null or empty URL
            // is skipped, but the list is still refreshed.
            String url = (String) ((Object[]) msg.obj)[1];
            if (!TextUtils.isEmpty(url)) {
                // The new picture is appended to the end of that row's picsList.
                adapter.comments.get(adapter.currentPosition).picsList.add(url);
            }
            adapter.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }
}
