/*
 * Pull-to-refresh listener for the chat list. Pulling down calls the activity's refreshLastData;
 * pulling up loads nothing and ends the refresh indicator at once.
 */
package com.zennelio.miya.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final ChatDetailActivity activity;

	PullRefreshListener(ChatDetailActivity activity) {
		this.activity = activity;
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		this.activity.refreshLastData();
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
	{
		this.activity.mPullToRefreshView.onRefreshComplete();
	}
}
