/*
 * Callback for UserApi.focusUser: copies the caller's map into the request parameters, logs them
 * with the URL, and posts the reply's "status" string to UserApi as 10081, or 2100 on failure.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.zennelio.miya.uitls.httputil.HttpUtil;

final class FollowRequest extends HttpUtil.RequestCallback {
	final UserApi api;
	final HashMap params;
	final String url;

	FollowRequest(UserApi api,Context context,HashMap params,String url) {
		super(context,false);
		this.api =api;
		this.params = params;
		this.url = url;
	}

	@Override
	protected final boolean processResult(String str) throws Exception {
		JSONObject obj = new JSONObject(str);
		String status =obj.getString("status");
		api.postMessage(10081, status);
		return true;
	}

	@Override
	protected final void processFailed(boolean timeOut) {
		api.postMessage(2100, null);
	}

	@Override
	protected final void initParams(Map<String,Object> params) {
		// A null map is allowed and simply adds no parameters, so only the log line runs.
		if (this.params != null) {
			Set<String> set = this.params.keySet();
			for (String key : set) {
				params.put(key, this.params.get(key));
			}
		}
		Log.i("关注好友=====》", url+params.toString());
	}

}
