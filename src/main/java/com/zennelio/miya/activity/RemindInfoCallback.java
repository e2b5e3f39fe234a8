/*
 * HTTP callback that requests reminder info with type 0 and the current user's miya id. The raw
 * reply goes to the activity's showRemindInfo, and failures are ignored.
 */
package com.zennelio.miya.activity;

import android.content.Context;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

class RemindInfoCallback extends HttpUtil.RequestCallback {
	final ChatDetailActivity activity;

	RemindInfoCallback(ChatDetailActivity activity, Context context,
			boolean flag) {
		super(context, flag);
		this.activity = activity;
	}

	protected boolean processResult(String result) throws Exception {
		this.activity.showRemindInfo(result);
		// Returns true once the reply is handed off, without checking its content.
		return true;
	}

	protected void processFailed(boolean flag) {

	}

	protected void initParams(Map<String, Object> params) {
		params.put("type", Integer.valueOf(0));
		params.put("miyaid", this.activity.users.getMiyaid());
	}
}
