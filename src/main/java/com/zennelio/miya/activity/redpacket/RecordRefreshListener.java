/*
 * Handles pull-up paging for RedPaperRecordFragment. It takes the last record held by the
 * fragment's adapter, stores that record's timestamp as the fragment's lasttine cursor, and calls
 * initData. getJsonParam then sends the cursor as lasttime.
 */
package com.zennelio.miya.activity.redpacket;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zennelio.miya.bean.redpacketbean.RedRecorBean;

import java.util.ArrayList;

class RecordRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final RedPaperRecordFragment fragment;

	RecordRefreshListener(RedPaperRecordFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		if (fragment.mRedRecord != null) {
			ArrayList<RedRecorBean.Result.Records> records = fragment.mRedRecord.getRecords();
			if (records != null && records.size() > 0) {
				// mParam1 "0" is the received list, which pages by a record's time. The sent list
				// pages by createtime.
				if ("0".equals(fragment.mParam1)) {
					fragment.lasttine = records.get(records.size() - 1).time+ "";
				} else {
					fragment.lasttine = records.get(records.size() - 1).createtime+"";
				}
				// Sends a request only when an adapter exists and holds records.
				fragment.initData();
			}
		}
	}
}
