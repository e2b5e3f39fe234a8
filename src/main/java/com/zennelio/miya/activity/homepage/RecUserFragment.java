/*
 * Shows recommended users as a tab: a pull-to-refresh list under a header row whose button opens
 * NearmamaActivity for same-city users. onCreate starts the first load with id "0" before
 * onCreateView builds the views, and each answer from front/user/list.htm goes through disposed,
 * which merges rows into recommendusers keyed by miyaid. Stopping a scroll with the footer in view
 * fetches the next page after the last row's miyaid and logintm. pullfalg tells disposed which
 * kind of load it is finishing.
 */
package com.zennelio.miya.activity.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zennelio.miya.adapter.RecommendUserAdapter;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.bean.RecommendUsers;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/***
 * 推荐妈妈达人
 * 
 */
@SuppressLint("NewApi")
public class RecUserFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshView1.OnHeaderRefreshListener, PullToRefreshView1.OnFooterRefreshListener{
	private Activity mActivity;
	private RecommendUserAdapter adapter;
	// 下拉刷新容器
	private PullToRefreshView1 mPullToRefreshView;
	private ListView listView;
	View footview, headview;
	// 最后数目
	int lastVisibleIndex;
	int firstVisibleItem;
	/**
	 * 0 for the first load and for pull-down, 1 for a load-more.
	 */
	private int pullfalg;
	String type;
	ApplicationUtil applicationUtil;
	Config config;
	String miyaid;
	String url;
	TextView nearmama;
	private View userView;
	// 数据填充的集合
	private ArrayList<RecommendUsers> recommendusers = new ArrayList<RecommendUsers>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		initDate();
		// pullfalg is still 0 here, so the first page is merged as a pull-down; no view is given,
		// so only disposed closes the indicator.
		getdata(false, "0", null, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		userView = inflater.inflate(R.layout.mamalayout, container, false);
		// initheadview must come first because initView adds headview to the list.
		initheadview();
		initView();
		return userView;
	}

	public void initDate() {
		config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
		miyaid = config.getUsername();
		adapter = new RecommendUserAdapter(mActivity, recommendusers);
		miyaid = config.getUsername();
	}

	public void initView() {
		mPullToRefreshView = (PullToRefreshView1) userView.findViewById(R.id.user_refresh_view);
		listView = (ListView) userView.findViewById(R.id.h_u_list);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		// listView上拉加载时的布局文件
		footview = LayoutInflater.from(mActivity.getApplicationContext()).inflate(
				R.layout.listviewfootview, null);
		listView.addFooterView(footview);
		// With the header added, data rows take list positions 1 to size and the footer comes
		// right after them.
		listView.addHeaderView(headview);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new myOnItemClickListener());
	}

	public void initheadview() {
		headview = LayoutInflater.from(mActivity).inflate(R.layout.recuserheadview, null);
		nearmama = (TextView) headview.findViewById(R.id.findnearmama);
		nearmama.setOnClickListener(this);
	}

	/**
	 * 对加载数据的处理方法
	 */
	final Boolean disposed(String result) {
		Boolean jsonisnull;
		try {	
			List<RecommendUsers> users = JsonMapper.listFromJson(result,
					RecommendUsers.class);
			// Only an empty, non-null page removes the footer, and only while one is attached; a
			// page of 3 rows keeps it, unlike NearmamaActivity, which checks for fewer than 10.
			if (null != users && users.size() <= 0) {
				if (listView.getFooterViewsCount() > 0)
					listView.removeFooterView(footview);
			}
			// A pull-down merges with true and a load-more with false, each then redrawing and
			// closing its own indicator.
			if (pullfalg == 0) {
				// 下拉刷新
            //合并集合中的数据到列表
				JsonMapper.mergeInto(recommendusers, users, "miyaid", true);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
			} else {
				// 上拉加载
				JsonMapper.mergeInto(recommendusers, users, "miyaid", false);
                adapter.notifyDataSetChanged();
				// 停止刷新
				mPullToRefreshView.onFooterRefreshComplete();
			}
			jsonisnull = true;
		} catch (Exception e) {
			e.printStackTrace();
			jsonisnull = false;
		}
		// true when parsing and merging finish, false if they throw.
		return jsonisnull;
	}

	 private void getdata(final boolean noCache,final String id,final PullToRefreshView1 view,final String logintm) {
		 // Stored in the field so initParams can log the full request.
		 url = ServerConfig.BASE_URL + "front/user/list.htm";
	        // Only a load with id "0" (the first load or a header refresh) gets a cache key and
	        // sends no lastId; it ends the header rather than the footer.
	        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(mActivity.getApplicationContext(),("0".equals(id)?miyaid:null)) {
	
                private void endRefresh() {
                    if (view != null)
                        if (!"0".equals(id)) view.onFooterRefreshComplete();
                        else view.onHeaderRefreshComplete();
                }

                @Override
                protected void processFailed(boolean networkError) {
                    endRefresh();
                }

                @Override
                protected boolean processResult(String response) throws Exception {
                    endRefresh();
                    return disposed(response);
                }

                @Override
                protected void initParams(Map<String, Object> params) {
                    params.put("miyaid", miyaid);
                    if (!"0".equals(id)) params.put("lastId", id);
                    // logintm is added only when non-empty, so the first load and pull-downs,
                    // which pass null, omit it.
                    if (!TextUtils.isEmpty(logintm)) params.put("logintm", logintm);
                    Log.i("----推荐妈妈达人----->",  url + params.toString());
                }
                
            }, noCache);
		}

	/**
	 * 上拉
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// Pulling up only closes the footer; further pages are fetched from onScrollStateChanged.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 下拉
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		pullfalg = 0;
		// A pull-down reloads from id "0" with noCache true, so no lastId is sent and the header
		// indicator is the one closed.
		getdata(true, "0",view, null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存任何状态
	}
	
	/**
	 * listview滚动处理
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Example: 10 rows, first visible 4, 8 visible gives 4+8-2 = 10, so when getCount() is
			// the row count a load-more starts as the footer at position 11 comes into view.
			if (lastVisibleIndex == adapter.getCount()) {
				pullfalg = 1;
				if (recommendusers.size() > 0) {
					// Both the last row's miyaid and its logintm go to the next request; with no
					// view passed, disposed closes the footer.
					getdata(true, recommendusers.get(
							recommendusers.size() - 1).miyaid,null, recommendusers.get(
									recommendusers.size() - 1).logintm);
				} else {
					// 停止刷新
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Subtracts 2, one more than NearmamaActivity, to offset the header row at position 0.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
	}

	/**
	 * 监听listview，进入妈咪达人页面
	 * 
	 */
	class myOnItemClickListener implements AdapterView.OnItemClickListener {
		long currentTime = 0;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps within 1000 ms of the last accepted one are dropped.
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				// 跳转到妈咪达人页面，位置0是列表头
				if (position > 0 && position <= recommendusers.size()) {
					Intent i2 = new Intent(mActivity.getApplicationContext(),
							Discover_MyHome.class);
					i2.putExtra("flag", "other");
					// A data row at position p is recommendusers item p-1; the header at 0 and the
					// footer at size+1 fall outside the check and open nothing.
					i2.putExtra("miyaId", recommendusers.get(position - 1).miyaid);
					// The slide pair is registered through TransitionAnim before startActivity,
					// whereas the activities in this package call overridePendingTransition
					// afterwards.
					TransitionAnim.setAnim(R.anim.push_right_in,
							R.anim.push_left_out);
					mActivity.startActivity(i2);
			
				}
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findnearmama:{
			// Records a SAME_CITY_PERSON event with StatService before opening the same-city list.
			StatService.onEvent(mActivity, "SAME_CITY_PERSON", "同城妈妈", 1);
			Intent intent =new Intent(mActivity.getApplicationContext(),NearmamaActivity.class);
			// NearmamaActivity reads this "url" extra in initDate as the endpoint for its list
			// request.
			intent.putExtra("url", ServerConfig.BASE_URL + "front/user/samecity.htm");
			mActivity.startActivity(intent);
			TransitionAnim.setAnim(R.anim.push_right_in,
					R.anim.push_left_out);

			break;
		}
		default:
			break;
		}
		
	}
}
