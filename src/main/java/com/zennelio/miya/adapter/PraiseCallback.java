/*
 * Request callback for a praise toggle. It sends the current user's id and the post id, and passes
 * any reply to MamaHomeAdapter.handleStatus. On failure it shows a no-network toast only when the
 * cancel flag is true.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

final class PraiseCallback extends HttpUtil.RequestCallback {
	final MamaHomeAdapter adapter;
	final int position;
	final TextView statusView;
	final String targetId;

	PraiseCallback(MamaHomeAdapter adapter,
			Context mContext, int position, TextView statusView,
			String targetId) {
		super(mContext, false);

		this.adapter = adapter;
		this.position = position;
		this.statusView = statusView;
		this.targetId = targetId;
	}

	@Override
	protected boolean processResult(String result) throws Exception {
		adapter.handleStatus(result);
		return true;
	}

	@Override
	protected void processFailed(boolean cancel) {
		Integer.parseInt(statusView.getTag().toString());
		if (cancel) {
			toastNoNet();
		}
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		params.put("miyaid", adapter.activity.miyaid);
		params.put("id", targetId);
	}
}
