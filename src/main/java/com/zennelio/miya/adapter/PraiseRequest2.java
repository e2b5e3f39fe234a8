/*
 * Sends a praise request for one item id. A response is handed with the list position to the
 * owner's onPraiseResponse. A failure removes the view's entry from the owner's praisingViews.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

final class PraiseRequest2 extends HttpUtil.RequestCallback {
	final MamaQuanAdapter3 owner;
	final int position;
	final TextView view;
	final String id;

	PraiseRequest2(MamaQuanAdapter3 owner, Context context, int position,
			TextView view, String id) {
		super(context, false);
		this.owner = owner;
		this.position = position;
		this.view = view;
		this.id = id;
	}

	@Override
	protected boolean processResult(String responseInfo) throws Exception {
		owner.onPraiseResponse(responseInfo, position);
		return true;
	}

	@Override
	protected void processFailed(boolean isNoNetError) {
		// The view's tag must hold an integer string, or parseInt throws; e.g. tag "7" removes key
		// 7 when it is mapped.
		int id = Integer.parseInt(view.getTag().toString());
		if (owner.praisingViews.get(id) != null) {
			owner.praisingViews.remove(Integer.valueOf(id));
		}
		if (isNoNetError) {
			toastNoNet();
		}
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		// Reads the user name through the owner activity's config field, where the other requests
		// go through getMyApplication().
		params.put("miyaid", owner.activity.config.getUsername());
		params.put("id", id);
	}
}
