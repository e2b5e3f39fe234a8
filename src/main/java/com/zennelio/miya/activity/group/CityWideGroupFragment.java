/*
 * Shows a list of groups found by a search and pages more in as the user scrolls. The list either
 * comes in through the fragment arguments or is fetched from the group list endpoint. onCreateView
 * reads the arguments and calls initData, which wires up the adapter, the pull-to-refresh
 * listeners and a footer row, and loads the first page only when no list was passed in. getdata
 * sends each request and hands the reply to disposed, which merges it into grouphomelist, the list
 * shared with the adapter. The flags change and pullfalg are set around each request and decide
 * how disposed merges the reply.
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
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennelio.miya.adapter.GroupListAdapter;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.myview.PullToRefreshView.OnFooterRefreshListener;
import com.zennelio.miya.myview.PullToRefreshView.OnHeaderRefreshListener;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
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

/**
 * description: 同城群fragment（搜索结果）
 */
public class CityWideGroupFragment extends Fragment implements OnScrollListener, OnHeaderRefreshListener,
		OnFooterRefreshListener {
	@ViewInject(R.id.search_group_list)
	private ListView listView;// 加载数据的ListView
	private View groupview;
	private GroupListAdapter adapter;
	private Config config;
	@ViewInject(R.id.search_group_refresh_view)
	private PullToRefreshView mPullToRefreshView;
	private Activity mActivity;// 当前activity
	/**
	 * True only for the first load started by initData; in that case disposed clears grouphomelist
	 * before merging, instead of taking the pullfalg branches.
	 */
	private boolean change = false;
	private ArrayList<Grouphome> grouphomelist = null;
	private View footview;
	String mLocationCity = null; 
	private UserDBManager mUserDB =null;
	/**
	 * lastVisibleIndex is the ListView position of the last visible row, footer included, recorded
	 * by onScroll so that onScrollStateChanged can compare it with the adapter size.
	 */
	int lastVisibleIndex, firstVisibleItem;
	String miyaid;
	/**
	 * Set to 0 for a pull-down refresh and 1 for a scroll-triggered page load; disposed reads it
	 * only when change is false.
	 */
	private int pullfalg;
	String keyword;
	/**
	 * Read with a default of 0, so a missing coordinate arrives as 0 and initParams leaves it out
	 * of the request.
	 */
	Double lon, lat;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
		// May be empty here; initData then falls back to the user stored in the user database.
		miyaid = config.getUsername();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup p1, Bundle p2) {
		groupview = inflater.inflate(R.layout.search_group_fragment, p1, false);
		ViewInjector.inject(this, groupview);// 注入管理控件
		grouphomelist = (ArrayList<Grouphome>) getArguments().getSerializable("groupList");
		keyword = getArguments().getString("keyword");
		lon = getArguments().getDouble("lon", 0);
		lat = getArguments().getDouble("lat", 0);
		mLocationCity = getArguments().getString("city");
		initData();
		return groupview;
	}

	/**
	 * 初始化
	 */
	private void initData() {
		String userDbName = ((ApplicationUtil) mActivity.getApplication()).getUserDbName();
		mUserDB = ((ApplicationUtil) mActivity.getApplication()).getDbManager(UserDBManager.class,userDbName);
		if(TextUtils.isEmpty(miyaid)){
			miyaid = mUserDB.getUser().getMiyaid();
		}

		if (grouphomelist == null) {
			grouphomelist = new ArrayList<Grouphome>();// 群列表
		}
		adapter = new GroupListAdapter(mActivity, grouphomelist, 1);// 新建群列表适配器

		mPullToRefreshView.setOnHeaderRefreshListener(this);// 下拉监听
		mPullToRefreshView.setOnFooterRefreshListener(this);// 上拉监听
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());// 当前系统时间
		/* 底部提示 */
		footview = LayoutInflater.from(mActivity).inflate(R.layout.listviewfootview, null);
		listView.addFooterView(footview);
		listView.setAdapter(adapter);// 给ListView设置适配器
		listView.setOnScrollListener(this);// 设置ListView滑动监听
		listView.setOnItemClickListener(new myOnItemClickListener());// 添加点击监听事件
		// A passed-in list of fewer than 10 entries is taken as the whole result, so the footer is
		// removed and scroll paging can no longer trigger; an empty or missing list starts the
		// first request instead.
		if (grouphomelist != null && grouphomelist.size() > 0) {// 如果群列表不为空且大于0
			if (grouphomelist.size() < 10) {
				listView.removeFooterView(footview);// 移除底部提示
			}
		} else {
			change = true;
			getdata(false, "0", null);// 加载并显示群数据
		}
	}

	/**
	 * 加载数据
	 * 
	 * @param dialog
	 *            是否显示dialog
	 * @param lastid
	 *            最后一个id
	 * @param v
	 *            PullToRefreshView为null，刷新方式为上拉
	 */
	private void getdata(boolean dialog, final String lastid, final PullToRefreshView v) {
		// A lastid of "0" marks a first-page request: no lastId parameter is sent and the callback
		// receives a non-null second argument built from miyaid. Any other value is the id of the
		// last group already shown.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/list.htm",
				new HttpUtil.RequestCallback(mActivity, "0".equals(lastid)?miyaid+"_":null) {

					@Override
					protected boolean processResult(String json) throws Exception {
						endRefresh();// 结束刷新效果
						return disposed(json);
					}

					// v is non-null only for pull-down refreshes, so for scroll-triggered loads
					// this does nothing and disposed ends the footer state itself.
					private void endRefresh() {
						if (v != null) {
							if ("0".equals(lastid))
								v.onHeaderRefreshComplete();// 结束头部刷新效果
							else
								v.onFooterRefreshComplete();// 结束尾部刷新效果
						}
					}

					@Override
					protected void processFailed(boolean noNet) {
						endRefresh();// 结束刷新效果
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						if (!"0".equals(lastid)) {
							params.put("lastId", lastid);
						}
						params.put("orderBy", 4);
						// Zero counts as no coordinate, so a position of exactly 0 is never sent.
						if (lon != null && lon != 0) {
							params.put("lon", lon);
						}
						if (lat != null && lat != 0) {
							params.put("lat", lat);
						}
						if(!TextUtils.isEmpty(mLocationCity)){
							params.put("city", mLocationCity);
						}
						// Unlike the optional fields above, keyword is always put, even when the
						// argument was absent.
						params.put("keyword", keyword);
					}
				}, dialog);
	}

	/**
	 * 处理数据
	 */
	final boolean disposed(String json) {
		try {
			List<Grouphome> gruplist = JsonMapper.listFromJson(json, Grouphome.class);
			// A reply shorter than a full page of 10 means there are no more pages, so the footer
			// goes and the check in onScrollStateChanged can no longer match.
			if (gruplist == null || gruplist.size() < 10) {
				listView.removeFooterView(footview);
			}
			if (change) {// 获得数据刷新或初次进入
				grouphomelist.clear();// 先清空
				JsonMapper.mergeInto(grouphomelist, gruplist, "groupids", true);// 合并显示
				adapter.notifyDataSetChanged();// 通知适配器显示
				// The toast appears only for a parsed empty list; a null parse result shows
				// nothing.
				if (gruplist != null && gruplist.size() <= 0) {
					Toast.makeText(mActivity, "无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (pullfalg == 0) {// 刷新数据
					// A pull-down refresh merges into the existing entries without clearing them;
					// the last mergeInto argument is true here and false for paged results.
					JsonMapper.mergeInto(grouphomelist, gruplist, "groupids", true);// 合并数据
					adapter.notifyDataSetChanged();// 通知适配器更新列表
					mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());// 更新刷新效果状态
				} else {// 上拉数据
					JsonMapper.mergeInto(grouphomelist, gruplist, "groupids", false);// 合并数据
					adapter.notifyDataSetChanged();// 通知适配器更新列表
					mPullToRefreshView.onFooterRefreshComplete();// 结束刷新效果
				}
			}
		} catch (Exception e) {
			// Any parse or merge error marks the response as not processed.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With the footer attached, the ListView holds adapter.getCount() + 1 rows, so the footer
		// sits at position adapter.getCount(). For example, with 10 groups and first = 3, visible
		// = 8, lastVisibleIndex is 3 + 8 - 1 = 10, which matches and loads the next page.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount()) {
			pullfalg = 1;// 上拉刷新
			if (grouphomelist.size() > 0) {
				// The id of the last group shown becomes lastId for the next page; clearing change
				// steers disposed to the paging branch.
				getdata(true, grouphomelist.get(grouphomelist.size() - 1).getGroupids(), null);
				change = false;
			} else {
				mPullToRefreshView.onFooterRefreshComplete();// 结束刷新效果
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 上拉刷新
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up gestures are ended at once; further pages load through the scroll listener
		// instead.
		mPullToRefreshView.onFooterRefreshComplete();// 结束刷新效果
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullfalg = 0;
		// Passing the view lets endRefresh end the header state on failure as well as on success.
		getdata(true, "0", view);
		change = false;
	}

	class myOnItemClickListener implements OnItemClickListener {

		/**
		 * 跳转群主页
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past the list size belong to the footer row and are ignored.
			if (position < grouphomelist.size()) {
				Intent intent = new Intent(mActivity, OpenQun.class);// 新建意图
				intent.putExtra("flag", "qunzu");// 传入参数
				intent.putExtra("Groupsid", grouphomelist.get(position).getGroupids());
				intent.putExtra("targetClassName", SearchGroupActivity.class.getName());
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);// 启动新的activity
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	}
}
