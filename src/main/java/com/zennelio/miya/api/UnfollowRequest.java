/*
 * Callback for UserApi.delFocusUser: copies the caller's map into the request parameters and logs
 * them with the URL, then posts the reply's "status" string as 10082, or 2100 on failure.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.zennelio.miya.uitls.httputil.HttpUtil;

final class UnfollowRequest extends HttpUtil.RequestCallback {
	final UserApi api;
	final HashMap params;
	final String url;
	
	UnfollowRequest(UserApi api,Context context,HashMap params,String url) {
		super(context,false);
		this.api =api;
		this.params = params;
		this.url = url;
	}

	
	@Override
	protected final boolean processResult(String str) throws Exception {
		JSONObject obj = new JSONObject(str);
		// A reply without "status" makes getString throw JSONException out of processResult.
		String status =obj.getString("status");
		api.postMessage(10082, status);
		return true;	
    }

	@Override
	protected final void processFailed(boolean timeOut) {
		api.postMessage(2100, null);
	}
	@Override
    protected final void initParams(Map<String,Object> params) {
		// this.params must be non-null for putAll to succeed.
		params.putAll(this.params);
		Log.i("拉黑好友=====》", url+params.toString());
    }
}
