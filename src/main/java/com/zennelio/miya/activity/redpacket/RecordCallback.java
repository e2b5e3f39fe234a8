/*
 * Request callback for RedPaperRecordFragment's list. RecordCallback itself does no parsing: the
 * request body comes from the fragment's getJsonParam, and a successful response goes whole to
 * getDataSucess. Both paths first end the refresh animation and dismiss the loading dialog.
 */
package com.zennelio.miya.activity.redpacket;

import android.content.Context;
import android.view.View;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

class RecordCallback extends HttpUtil.RequestCallback {
	final RedPaperRecordFragment fragment;

	RecordCallback(RedPaperRecordFragment fragment, Context ctx, boolean isLoadStr) {
		super(ctx, isLoadStr);
		this.fragment = fragment;
	}

	@Override
	protected void processFailed(boolean isCache) {
		fragment.mPullToRefreshListView
				.onRefreshComplete();
		super.toastNoNet();
		if (fragment.mDialog != null && fragment.mDialog.isShowing()) {
			fragment.mDialog.dismiss();
		}
		// On failure, a list that already has records stays visible. Otherwise the empty layout
		// appears with "加载失败" (load failed).
		if (fragment.recordAll != null && fragment.recordAll.size() > 0) {
			fragment.no_data_layout.setVisibility(View.GONE);
		} else {
			fragment.nodata_dis.setText("加载失败");
			fragment.no_data_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean processResult(String data) throws Exception {
		fragment.mPullToRefreshListView
				.onRefreshComplete();
		if (fragment.mDialog != null && fragment.mDialog.isShowing()) {
			fragment.mDialog.dismiss();
		}
		do {
			StringBuilder sb = new StringBuilder();
			sb.append(fragment.url).append("processResult").append(fragment.mParam1);
		} while (false);
		// The fragment parses the response and updates the views; this callback only passes the
		// raw string on.
		fragment.getDataSucess(data);
		return false;
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		params.put("param", fragment.getJsonParam());
	}
}
