/*
 * Request callback that uploads an exception caught in SafeViewAdapter. It sends the stack trace
 * filtered to app frames, the app version name and the configured username. Both the result and
 * any failure are discarded.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

final class ErrorReportCallback extends HttpUtil.RequestCallback {
	final Exception error;
	final SafeViewAdapter owner;

	ErrorReportCallback(SafeViewAdapter owner,
			Context context, Exception error) {
		super(context, false);
		this.owner = owner;
		this.error = error;
	}

	@Override
	protected void processFailed(boolean cancel) {
	}

	@Override
	protected boolean processResult(String result) throws Exception {
		return true;
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		params.put("params", SafeViewAdapter.formatStackTrace(error));
		params.put("version", owner.app.getVersionName());
		params.put("miyaid", owner.app.getConfig().getUsername());
	}
}
