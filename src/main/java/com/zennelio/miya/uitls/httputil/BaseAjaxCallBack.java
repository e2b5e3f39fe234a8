/*
 * Adapts the request callback so that subclasses override only onSuccess. It adds no parameters,
 * accepts every reply and ignores failures.
 */
package com.zennelio.miya.uitls.httputil;

import android.content.Context;

import java.util.Map;

/**
 * A request callback that only wants the reply text: onSuccess gets it, a failure is dropped.
 */
public abstract class BaseAjaxCallBack<T> extends HttpUtil.RequestCallback {

	public BaseAjaxCallBack(Context context, boolean get) {
		super(context, get);
	}

	public BaseAjaxCallBack(Context context, String key) {
		super(context, key);
	}

	@Override
	protected void initParams(Map<String, Object> params) {
	}

	/**
	 * This cast is unchecked. Only a T of String works; with another T, an overriding onSuccess
	 * fails with ClassCastException when it gets the text.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected boolean processResult(String result) throws Exception {
		onSuccess((T) result);
		// Returns true for every reply, empty text included.
		return true;
	}

	@Override
	protected void processFailed(boolean isOffline) {
	}

	protected void onSuccess(T result) {
	}
}
