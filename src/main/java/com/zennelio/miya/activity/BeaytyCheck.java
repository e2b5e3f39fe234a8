/*
 * A request callback whose parameters are the user's name from the application config and the
 * given type. Subclasses override onSuccess to read the reply.
 */
package com.zennelio.miya.activity;

import android.content.Context;

import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

/**
 * 按类型取列表的请求，结果按 key 缓存。回复是网页（不是 json）时 json 为 null。
 */
public abstract class BeaytyCheck extends HttpUtil.RequestCallback {

	private final Context context;
	private final String type;

	public BeaytyCheck(Context context, String key, String type) {
		super(context, key);
		this.context = context;
		this.type = type;
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		params.put("miyaid", ((ApplicationUtil) context.getApplicationContext()).getConfig()
				.getUsername());
		params.put("type", type);
	}

	@Override
	protected boolean processResult(String result) throws Exception {
		// Leading whitespace is ignored, so a reply such as "  <html>" counts as a page. The
		// method returns false only in that case.
		boolean html = result.trim().startsWith("<");
		onSuccess(html, html ? null : result);
		return !html;
	}

	@Override
	protected void processFailed(boolean isOffline) {
	}

	protected void onSuccess(boolean html, String json) {
	}
}
