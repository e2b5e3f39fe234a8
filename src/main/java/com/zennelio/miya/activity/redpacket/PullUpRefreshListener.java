/*
 * Handles pull-up paging on the detail list. It asks RedPaperDetaileActivity for the next page and
 * passes the time of the last loaded record as the cursor, which DetailCallback sends as lasttime.
 * Pull-down does nothing, because the list only pulls from its end.
 */
package com.zennelio.miya.activity.redpacket;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullUpRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final RedPaperDetaileActivity activity;
	final String redid;

	PullUpRefreshListener(RedPaperDetaileActivity activity, String redid) {
		this.activity = activity;
		this.redid = redid;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With no records loaded there is no cursor, so it only ends the refresh animation and
		// sends no request.
		if (activity.recordsArrayList.size() > 0) {
			activity.getDetails(redid, activity.getMyApplication().getConfig().getUsername(), activity.recordsArrayList.get(activity.recordsArrayList.size() - 1).time);
		} else {
			activity.mPullToRefreshListView
					.onRefreshComplete();
		}
	}
}
