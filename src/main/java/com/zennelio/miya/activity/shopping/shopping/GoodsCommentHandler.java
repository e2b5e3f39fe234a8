/*
 * Handles upload messages for GoodsCommentActivity. For its one message code, it cancels the
 * dialog, appends the non-empty URL found at index 1 of the Object array, and redraws the slots;
 * any error is only logged.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class GoodsCommentHandler extends Handler {

	final GoodsCommentActivity activity;

	GoodsCommentHandler(GoodsCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1343891319:// 图片上传完成
			try {
				if (activity.dialog.isShowing()) {
					activity.dialog.cancel();
				}
				String url = (String) ((Object[]) msg.obj)[1];
				if (!TextUtils.isEmpty(url))
					activity.picpath.add(url);
				activity.setnewpic();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}
};
