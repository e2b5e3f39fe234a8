/*
 * Lists users in a pull-to-refresh list and opens a user's home page on tap. Each load runs as two
 * requests: the first posts miyaid to front/user/info.htm and parses a Users, then the second
 * posts to the URL from the launching intent. disposed merges that answer's rows into
 * recommendusers keyed by miyaid. pullfalg, set before a load, tells disposed whether it is
 * finishing a pull-down or a load-more, and a load-more starts when scrolling stops with the
 * footer as the last visible row.
 */
package com.zennelio.miya.activity.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennelio.miya.adapter.RecommendUserAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.bean.RecommendUsers;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NearmamaActivity extends CommonActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshView1.OnHeaderRefreshListener, PullToRefreshView1.OnFooterRefreshListener{
	private Activity mActivity;
	@ViewInject(R.id.img_back)
	ImageView img_back;
	private RecommendUserAdapter adapter;
	// 下拉刷新容器
	private PullToRefreshView1 mPullToRefreshView;
	private ListView listView;
	View footview;
	// 最后数目
	int lastVisibleIndex;
	int firstVisibleItem;
	//是否下拉刷新
	private int pullfalg;
	String type;
	ApplicationUtil applicationUtil;
	Config config;
	String miyaid;
	/**
	 * Read from the "url" extra of the launching intent; RecUserFragment sets it to the same-city
	 * endpoint.
	 */
	String url;

	// 数据填充的集合
	private ArrayList<RecommendUsers> recommendusers = new ArrayList<RecommendUsers>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearmamalayout);
		ViewUtils.inject(this);
		mActivity = this;
		initDate();
		// The first load passes id "0": being non-null it is sent as lastId and picks the cache
		// key miyaid+"_area", while pullfalg is still 0 so the rows are merged as a pull-down.
		getdata(false, "0", null);
		initView();
		img_back.setOnClickListener(this);
	}

	public void initDate() {
		config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
		miyaid = config.getUsername();
		adapter = new RecommendUserAdapter(mActivity, recommendusers);
		miyaid = config.getUsername();
		url =getIntent().getStringExtra("url");
		
	}

	public void initView() {
		mPullToRefreshView = (PullToRefreshView1) findViewById(R.id.nearuser_refresh_view);
		listView = (ListView) findViewById(R.id.near_u_list);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		// listView上拉加载时的布局文件
		footview = LayoutInflater.from(mActivity.getApplicationContext()).inflate(
				R.layout.listviewfootview, null);
		listView.addFooterView(footview);
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new myOnItemClickListener());

	}


	/**
	 * 对加载数据的处理方法
	 */
	final Boolean disposed(String result) {
		Boolean jsonisnull;
		try {
			List<RecommendUsers> users = JsonMapper.listFromJson(result,
					RecommendUsers.class);
			// Fewer than 10 rows is taken as the last page: for example 7 rows swap the loading
			// footer for the no-more footer with its text set, and a null list does the same.
			if (null == users || users.size() < 10) {
				listView.removeFooterView(footview);
				footview = LayoutInflater.from(
						mActivity.getApplicationContext()).inflate(
								R.layout.listview_no_more, null);
				TextView textview = (TextView) footview
						.findViewById(R.id.no_data);
				textview.setText("没有更多同城妈妈");
				listView.addFooterView(footview);
			}
		
			// mergeInto gets true for a pull-down and false for a load-more; both paths then
			// redraw and close the matching indicator.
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
			// Returns true whenever parsing and merging finish, false if anything in them throws.
			jsonisnull = true;
		} catch (Exception e) {
			e.printStackTrace();
			jsonisnull = false;
		}
		return jsonisnull;
	}

	private void getdata(final boolean noCache,final String id,final PullToRefreshView1 view) {
		    // Step one fetches the user's info with cache key miyaid, and its area is handed to
		    // the list request.
		    HttpUtil.load(ServerConfig.BASE_URL+"front/user/info.htm", new HttpUtil.RequestCallback(this,miyaid) {

	            @Override
	            protected void initParams(Map<String, Object> params) {
	                params.put("miyaid", miyaid);
	            }

	            @Override
	            protected void processFailed(boolean networkError) {
	                // When this step fails the list request is never made, so the indicator of
	                // view, if any, is closed here: the footer when id is set, otherwise the
	                // header.
	                if (view != null)
	                    if (id != null) view.onFooterRefreshComplete();
	                    else view.onHeaderRefreshComplete();
	            }

	            @Override
	            protected boolean processResult(String response) throws Exception {
					Users u= JsonMapper.fromJsonString(response, Users.class);	
					getdata(noCache, id,u.getArea(), view);
	                return true;
	            }

	        });
	}

	final void getdata(final boolean noCache,final String id,final String area,final PullToRefreshView1 view) {
	    // A cache key, miyaid+"_area", is given only when id is non-null, so a pull-down with id
	    // null has none.
	    HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(mActivity,(id!=null?(miyaid+"_area"):null)) {

            private void endRefresh() {
                if (view != null)
                    if (id != null) view.onFooterRefreshComplete();
                    else view.onHeaderRefreshComplete();
            }

            @Override
            protected void processFailed(boolean networkError) {
                endRefresh();
            }

            @Override
            protected boolean processResult(String response) throws Exception {
                // The indicator of view is closed before disposed runs, and disposed then closes
                // mPullToRefreshView for the matching direction.
                endRefresh();
				return disposed(response);
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
                // lastId is the last loaded row's miyaid for a load-more or "0" on the first load;
                // a pull-down omits it.
                if (id != null) params.put("lastId", id);
                Log.i("----推荐妈妈达人----->",  url + params.toString());
            }
            
        }, noCache);
	}

	/**
	 * 上拉
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// Pulling up only closes the footer indicator; more rows are fetched from
		// onScrollStateChanged instead.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 下拉
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		// pullfalg is 0 for the first load and for pull-down and 1 for a load-more; disposed reads
		// it to choose the merge mode and the indicator to close.
		pullfalg = 0;
		getdata(true, null,view);
	}

	/**
	 * listview滚动处理
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The footer sits right after the adapter's rows: with 10 rows it is position 10, and
			// first visible 3 with 8 visible gives 3+8-1 = 10, which matches getCount() when that
			// is the row count, so a load-more starts.
			if (lastVisibleIndex == adapter.getCount()) {
				pullfalg = 1;
				if (recommendusers.size() > 0) {
					// The next page follows the last row's miyaid; no view is passed, so disposed
					// alone closes the footer.
					getdata(true, recommendusers.get(
							recommendusers.size() - 1).miyaid,null);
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
		// Counts every visible row including the footer, so the result is a list position, not a
		// data index.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * 监听listview，进入推荐达人页面
	 * 
	 */
	class myOnItemClickListener implements AdapterView.OnItemClickListener {
		long currentTime = 0;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Taps within 1000 ms of the last accepted tap are ignored, so a double tap opens the
			// page once; the footer's position equals the list size and opens nothing.
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				// 跳转到妈咪达人页面
				if (position >= 0 && position < recommendusers.size()) {
					Intent i2 = new Intent(mActivity.getApplicationContext(),
							Discover_MyHome.class);
					i2.putExtra("flag", "other");
					i2.putExtra("miyaId", recommendusers.get(position).miyaid);
					i2.putExtra("targetClassName", NearmamaActivity.class.getName());
					mActivity.startActivity(i2);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back: {
			finish();
			// Back finishes with the left-in/right-out slide, the mirror of the pair used when
			// opening a user page.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
		default:
			break;
		}

	}
}
