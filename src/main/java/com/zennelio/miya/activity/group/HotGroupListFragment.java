/*
 * Shows groups matching a search keyword. The list is seeded from the "groupList" argument or,
 * when that is empty, fetched from front/group/list.htm. Three paths call getdata: the first
 * automatic load, a header pull, and a scroll that stops with the footer in view. Each response
 * goes through disposed, which merges it into the one shared list and refreshes the adapter. The
 * fields change and pullfalg, set around each request, decide whether the result replaces,
 * refreshes or appends. The footer row is also the paging trigger and is removed once a page
 * brings fewer than 10 groups; tapping a row opens OpenQun for that group.
 */
package com.zennelio.miya.activity.group;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.GroupListAdapter;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.myview.PullToRefreshView.OnFooterRefreshListener;
import com.zennelio.miya.myview.PullToRefreshView.OnHeaderRefreshListener;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HotGroupListFragment extends Fragment implements
		OnScrollListener, OnHeaderRefreshListener, OnFooterRefreshListener {
	private Activity mActivity;
	private View groupview;

	/**
	 * When true, disposed clears the list before merging, so the response replaces what was shown.
	 * It is set for the first automatic load and cleared by each header or scroll request right
	 * after the request is sent, which is before its response arrives.
	 */
	private boolean change = false;
	private Config config;
	/**
	 * Rows behind the adapter. After initData it is only cleared, merged into and read in place,
	 * and the last row's groupids is used as the paging cursor.
	 */
	private ArrayList<Grouphome> grouphomelist = null;
	private GroupListAdapter adapter;
	private UserDBManager mUserDB = null;
	String keyword;

	@ViewInject(R.id.search_group_list)
	private ListView listView;
	@ViewInject(R.id.search_group_refresh_view)
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Index of the last visible ListView row, footer included; onScroll updates it.
	 */
	int lastVisibleIndex;
	private View footview;
	/**
	 * 0 for a header reload and 1 for bottom paging; it picks the merge branch in disposed and
	 * starts at 0.
	 */
	private int pullfalg;
	int firstVisibleItem;
	String miyaid;

	/**
	 * The user id comes from the app config; initData falls back to the local user database when
	 * it is empty.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
		miyaid = config.getUsername();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		groupview = inflater
				.inflate(R.layout.search_group_fragment, container, false);
		ViewInjector.inject(this, groupview);
		// The fragment must be created with arguments holding "groupList" (which may be null) and
		// "keyword".
		grouphomelist = (ArrayList<Grouphome>) getArguments().getSerializable(
				"groupList");
		keyword = getArguments().getString("keyword");
		initData();
		return groupview;
	}

	private void initData() {
		String userDbName = ((ApplicationUtil) mActivity.getApplication())
				.getUserDbName();
		mUserDB = ((ApplicationUtil) mActivity.getApplication()).getDbManager(
				UserDBManager.class, userDbName);
		if (TextUtils.isEmpty(miyaid)) {
			miyaid = mUserDB.getUser().getMiyaid();
		}
		if (grouphomelist == null) {
			grouphomelist = new ArrayList<Grouphome>();
		}

		adapter = new GroupListAdapter(mActivity, grouphomelist, 1);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

		footview = LayoutInflater.from(mActivity).inflate(
				R.layout.listviewfootview, null);

		// The footer is added before setAdapter and marks the bottom row that onScrollStateChanged
		// watches for paging.
		listView.addFooterView(footview);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(this);

		listView.setOnItemClickListener(new myOnItemClickListener());
		// With preset rows, fewer than 10 means there is no further page, so the footer is
		// dropped. With no rows, a first page is fetched with change set, so it replaces the empty
		// list.
		if (grouphomelist != null && grouphomelist.size() > 0) {
			if (grouphomelist.size() < 10) {
				listView.removeFooterView(footview);
			}
		} else {
			change = true;
			getdata(false, "0", null);
		}

	}

	/**
	 * A lastId of "0" means the first page: the request omits lastId, and the callback gets miyaid
	 * plus '_' instead of null. view is non-null only for header pulls, and endRefresh uses it to
	 * stop the matching indicator before disposed runs.
	 */
	private void getdata(boolean doWithProgress, final String lastId,
			final PullToRefreshView view) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/list.htm",
				new RequestCallback(mActivity, "0".equals(lastId) ? miyaid
						+ '_' : null) {

					private void endRefresh() {
						if (view != null) {
							if (!"0".equals(lastId)) {
								view.onFooterRefreshComplete();
							} else {
								view.onHeaderRefreshComplete();
							}
						}
					}

					@Override
					protected void processFailed(boolean net) {
						endRefresh();
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {
						endRefresh();
						return disposed(result);
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						params.put("orderBy", 2);
						if (!"0".equals(lastId))
							params.put("lastId", lastId);
						params.put("keyword", keyword);
					}
				}, doWithProgress);
	}

	// 刷新加载更多
	final boolean disposed(String result) {
		boolean sucess = true;
		try {
			List<Grouphome> grouphomelist2 = JsonMapper.listFromJson(result,
					Grouphome.class);
			// A page under 10 items, or a null parse result, removes the footer. Later paging then
			// stops, because the bottom index can no longer equal the adapter count; for example,
			// 7 items back means the footer is gone.
			if (grouphomelist2 == null || grouphomelist2.size() < 10) {
				listView.removeFooterView(footview);
			}
			// There are three cases. With change set (first automatic load), the list is cleared
			// and then merged with true; with pullfalg 0 (header pull), it is merged with true
			// without clearing; otherwise (bottom paging), it is merged with false. Any exception,
			// parsing included, makes the method return false.
			if (change) {
				grouphomelist.clear();
				JsonMapper.mergeInto(grouphomelist, grouphomelist2, "groupids",
						true);

				adapter.notifyDataSetChanged();
			} else if (pullfalg == 0) {
				JsonMapper.mergeInto(grouphomelist, grouphomelist2, "groupids",
						true);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
			} else {
				JsonMapper.mergeInto(grouphomelist, grouphomelist2, "groupids",
						false);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		} catch (Exception e) {
			sucess = false;
			e.printStackTrace();
		}
		return sucess;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the footer in view. With 10 rows the footer is index 10,
		// so showing rows 5 to 10 gives 5+6-1 = 10, which equals getCount(). The last row's
		// groupids becomes lastId, and the null view means endRefresh stops no indicator.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()) {
			pullfalg = 1;
			if (grouphomelist.size() > 0) {
				getdata(true,
						grouphomelist.get(grouphomelist.size() - 1)
								.getGroupids(), null);
				change = false;
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	class myOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions at or past the list size belong to the footer and open nothing.
			if (position < grouphomelist.size()) {
				Intent intent = new Intent(mActivity, OpenQun.class);
				intent.putExtra("flag", "qunzu");
				intent.putExtra("Groupsid", grouphomelist.get(position)
						.getGroupids());
				intent.putExtra("targetClassName",
						SearchGroupActivity.class.getName());
				TransitionAnim.setAnim(R.anim.push_right_in,
						R.anim.push_left_out);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The pull-up gesture only closes its indicator; paging is driven by onScrollStateChanged
		// instead.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reloads from the first page without clearing the list; change is reset after the request
		// is sent but before its response arrives.
		pullfalg = 0;
		getdata(true, "0", view);
		change = false;
	}
}
