/*
 * Callback for UserApi.isInBlackName: copies the caller's map, if any, into the request
 * parameters, maps the reply to a Relation, copies its relative field into UserApi.relative, and
 * posts the whole Relation as 10083, or 2100 on failure.
 */
package com.zennelio.miya.api;

import android.content.Context;

import com.zennelio.miya.bean.Relation;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class RelationRequest extends HttpUtil.RequestCallback {
	final UserApi api;
	final HashMap params;
	
	RelationRequest(UserApi api, Context context, HashMap params) {
		super(context,false);
		this.api =api;
		this.params = params;
	}

	@Override
	protected final boolean processResult(String str) throws Exception {
		Relation relation = JsonMapper.fromJsonString(str, Relation.class);
		// api.relative is set before the post, so it is already current when the message is
		// handled.
		api.relative = relation.relative;
		api.postMessage(10083, relation);
		return true;
	}

	@Override
	protected final void processFailed(boolean timeOut) {
		api.postMessage(2100, null);
	}
	@Override
	protected final void initParams(Map<String,Object> params) {
		if (this.params != null) {
			Set<String> set = this.params.keySet();
			for (String key : set) {
				params.put(key, this.params.get(key));
			}
		}
	}
}
