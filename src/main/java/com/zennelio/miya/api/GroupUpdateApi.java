/*
 * Sends a group update to BASE_URL + "front/group/update.htm". GroupUpdateRequest carries the
 * caller's parameters and the URL, which it uses for logging, and it posts the outcome straight to
 * this class's public handler: 2025 with a StatusBean, or 2100.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

public final class GroupUpdateApi {
	public Handler handler;
	public Context context;

	public GroupUpdateApi(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
	}

	public final void getData(HashMap<String, Object> restParams) {
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/group/update.htm");
		String str = url.toString();
		HttpUtil.loadRemote(str,
				new GroupUpdateRequest(this, context, restParams, str), false);
	}

}
