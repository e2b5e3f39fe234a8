/*
 * Shows the recommended help questions as a paged list with pull-to-refresh. The first page is
 * requested when the view is built; pulling down reloads it, and scrolling until the footer row is
 * visible requests the next page after the last loaded id. Each response goes through disposed,
 * which replaces the list for a first-page load and merges by id when paging, chooses this by the
 * shared orderBychange flag, and keeps or drops the footer by page size. It also takes over the
 * host activity's title buttons, turning one into a search button that opens HelpSearchActivity,
 * and a tapped item opens HelpDetailsActivity.
 */
package com.zennelio.miya.activity.help;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.HelpAdapter;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Helps;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HelpRecommendFragment extends Fragment implements
		AbsListView.OnScrollListener, PullToRefreshView1.OnHeaderRefreshListener,
		PullToRefreshView1.OnFooterRefreshListener {

	@ViewInject(R.id.home_refresh_view)
	private PullToRefreshView1 mPullToRefreshView = null;
	@ViewInject(R.id.help_listview)
	private ListView mHelpListView = null;
	private HelpAdapter mAdapter;
	private ArrayList<Helps> mHelpsList;

	private View helpview;

	private Context mContext;
	
	Activity mActivity;
	private View footview;
	Config config;
	/**
	 * true means the next parsed response replaces the list; false means it is merged in as a
	 * later page.
	 */
	private boolean orderBychange = true;
	/**
	 * Time of the last accepted item click, used for the one-second click throttle.
	 */
	private long currentTime = 0;
	int firstVisibleItem;
	int lastVisibleIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mContext = mActivity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		helpview = inflater.inflate(R.layout.help_list_layout, container, false);
		ViewInjector.inject(this, helpview);
		initView();
		initData();
		return helpview;
	}

	private TextView mSendBtn = null;

	private void initView() {
		// These views live in the host activity's layout, so this works only after the activity
		// has set its content view.
		mSendBtn = (TextView) mActivity.findViewById(R.id.title_right1);
		mSendBtn.setText("搜索");
		TextView create = (TextView) mActivity.findViewById(R.id.create_group);
		create.setVisibility(View.GONE);
		mSendBtn.setVisibility(View.VISIBLE);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated((new Date()).toLocaleString());

		// The footer row sits just past the last data item, at index mAdapter.getCount(), which is
		// what onScrollStateChanged checks to request the next page.
		footview = LayoutInflater.from(mContext).inflate(R.layout.listviewfootview, null);
		mHelpListView.addFooterView(footview);
		mHelpListView.setOnScrollListener(this);
		mHelpListView.setOnItemClickListener(new myOnItemClickListener());
		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						HelpSearchActivity.class);
				intent.putExtra("targetClassName", HelpMainActivity.class
						.getName());
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

	}

	private void initData() {

		// initData is called from onCreateView, so the list and adapter are rebuilt each time the
		// view is built.
		config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
		mHelpsList = new ArrayList<Helps>();
		mAdapter = new HelpAdapter(mContext, mHelpsList);
		mHelpListView.setAdapter(mAdapter);
		getdata(false, "0", null);
	}

	private void getdata(boolean pd, String lastId,
			final PullToRefreshView1 refreshView) {
		// lastId 为 "0" 时，下拉刷新新数据
		String url = ServerConfig.BASE_URL + "front/user/findhelplist.htm";

		HttpUtil.loadRemote(
				url,
				new HttpUtil.RequestCallback(mActivity, "0".equals(lastId) ? config
						.getUsername() + "_" + url : null) {

					@Override
					protected void processFailed(boolean isNetOk) {
						endRefresh();
					}

					private void endRefresh() {
						// refreshView is null for scroll-driven paging, so only a pull gesture has
						// an indicator to end here.
						if (refreshView != null) {
							if (!"0".equals(lastId)) {
								refreshView.onFooterRefreshComplete();
							} else {
								refreshView.onHeaderRefreshComplete();
							}
						}
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {
						endRefresh();
						Log.i("问题推荐求助结果", result);
						return disposed(result);
					}

					@Override
					protected void initParams(Map<String, Object> p) {
						p.put("miyaid", config.getUsername());
						// lastId is sent only for later pages; the first page omits it.
						if (!"0".equals(lastId)) {
							p.put("lastId", lastId);
						}
					}

				}, pd);

	}

	@SuppressWarnings("unchecked")
	final boolean disposed(String result) {
		// Returns false for an empty body or any parse error, true otherwise.
		boolean rs = true;
		try {
			if (!TextUtils.isEmpty(result)) {
				List<Helps> helpsList = null;
				helpsList = (List<Helps>) JsonMapper.listFromJson(result,
						Helps.class);
				// A page under 10 items is taken as the last one and the footer is removed, which
				// also stops scroll paging; a page of 10 or more re-adds the footer if missing.
				if (helpsList != null && helpsList.size() < 10) {
					mHelpListView.removeFooterView(footview);
				} else if (helpsList != null && mHelpListView.getFooterViewsCount() == 0) {
					mHelpListView.addFooterView(footview);
				}
				// 下拉刷新：替换列表数据
				if (orderBychange) {
					if (helpsList != null && helpsList.size() > 0) {
						mHelpsList.clear();
						mHelpsList.addAll(helpsList);
						// 注意：是合并所有集合的值
						JsonMapper.mergeInto(mHelpsList, helpsList, "id", true);
						mAdapter.notifyDataSetChanged();
						mPullToRefreshView.onHeaderRefreshComplete("更新于:"
								+ new Date().toLocaleString());
					} else {
						// An empty but valid list leaves the current items shown and only toasts.
						if (helpsList != null && helpsList.size() <= 0) {
							Toast.makeText(mContext, "无数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// 注意：不合并所有集合的值，合并单个类的属性的值

					JsonMapper.mergeInto(mHelpsList, helpsList, "id", false);
					mAdapter.notifyDataSetChanged();
					mPullToRefreshView.onFooterRefreshComplete();
				}
			} else {
				rs = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			rs = false;
		}
		return rs;
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Index of the last visible row, counting the footer; e.g. first 3 with 8 visible gives
		// 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int scrollState) {
		// With 10 items the footer is at index 10, so the example above triggers a load using the
		// id of item 9; without the footer the index reaches at most 9 and nothing loads.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mAdapter.getCount()) {
			if (mHelpsList.size() > 0) {
				// Set before the request so disposed merges the next response instead of replacing
				// the list.
				orderBychange = false;
				getdata(true, String
						.valueOf(mHelpsList.get(mHelpsList.size() - 1).id),
						null);
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// Pulling up only closes the indicator; paging is driven by scrolling in
		// onScrollStateChanged.
		mPullToRefreshView.onFooterRefreshComplete();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		// Resets to replace mode so the reloaded first page overwrites the list.
		getdata(true, "0", view);
		orderBychange = true;
	}

	class myOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// Positions at or past the data size are the footer row, which has no item to open.
			if (arg2 >= mHelpsList.size()) {
				return;
			}
			long current_time = System.currentTimeMillis();
			long untils = Long.valueOf(current_time) - Long.valueOf(currentTime);
			// Clicks within one second of the last accepted one are ignored; e.g. a click 600 ms
			// later does nothing.
			if (untils > 1 * 1000) {
				currentTime = System.currentTimeMillis();
				StatService.onEvent(mContext, "HELP_DETAILS","求助-问题推荐-查看", 1);
				TCAgent.onEvent(mContext, "HELP_DETAILS","求助-问题推荐-查看");
				Intent intent = new Intent(mActivity,HelpDetailsActivity.class);
				intent.putExtra("targetClassName", HelpMainActivity.class.getName());
				// The item id goes as a string and the position as an int.
				intent.putExtra("id", String.valueOf(mHelpsList.get(arg2).id));
				intent.putExtra("position", arg2);
				TransitionAnim.setAnim(R.anim.push_right_in,R.anim.push_left_out);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
		
	}
}
