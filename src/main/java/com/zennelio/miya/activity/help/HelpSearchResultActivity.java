/*
 * Shows the help entries that match a keyword passed in the launching intent, loading them from
 * the server one page at a time. The first page is fetched in initData with lastId "0", and a
 * pull-down refresh fetches that first page again. When scrolling stops with the footer row in
 * view, the id of the last loaded entry is sent as lastId to get the next page. Each response goes
 * through disposed, which reads the shared orderBychange flag to replace or merge the list, and
 * drops the footer once a page holds fewer than 10 entries. Tapping a row opens the details
 * screen, at most once per second.
 */
package com.zennelio.miya.activity.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.HelpAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Helps;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.myview.PullToRefreshView1.OnFooterRefreshListener;
import com.zennelio.miya.myview.PullToRefreshView1.OnHeaderRefreshListener;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

//搜索结果界面
public class HelpSearchResultActivity extends CommonActivity implements
		OnScrollListener,OnHeaderRefreshListener,OnFooterRefreshListener {

	
	@ViewInject(R.id.home_refresh_view)
	private PullToRefreshView1 mPullToRefreshView = null;
	
	@ViewInject(R.id.help_listview)
	private ListView mHelpListView = null;
	
	@ViewInject(R.id.tv_top_nav_title)
	private TextView tv_tile = null;
	
	@ViewInject(R.id.ibt_top_nav_left)
	private ImageButton ibt_top_nav_left = null;
	
	private HelpAdapter mAdapter;
	private ArrayList<Helps> mHelpsList;
	/**
	 * True makes the next response replace the list (first load and header refresh), false makes
	 * it merge a further page; each trigger sets it.
	 */
	private boolean orderBychange = true;
	Config config;
	int firstVisibleItem;
	/**
	 * Adapter position of the last row on screen, written by onScroll and read by
	 * onScrollStateChanged.
	 */
	int lastVisibleIndex;
	private View helpview;
	/**
	 * Time of the last accepted item click, used for the one-second click throttle.
	 */
	private long currentTime = 0;
	private View footview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_search);
		// Must run before initView, because it fills the @ViewInject fields that initView uses.
		ViewInjector.inject(this);
		initView();
		// initView adds the footer before initData sets the adapter; older platform versions
		// reject addFooterView once an adapter is set.
		initData();
		
	}
	
	private void initView() {
		
		tv_tile.setText("搜索结果");
		ibt_top_nav_left.setVisibility(View.VISIBLE);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		//设置底部
		footview = LayoutInflater.from(this).inflate(R.layout.listviewfootview,null);
		mHelpListView.addFooterView(footview);
		mHelpListView.setOnScrollListener(this);
		mHelpListView.setOnItemClickListener(new myOnItemClickListener());
	
	}
	
	private void initData() {
		config = ((ApplicationUtil) getApplication()).getConfig();
		mHelpsList = new ArrayList<Helps>();
		mAdapter = new HelpAdapter(this, mHelpsList);
		mHelpListView.setAdapter(mAdapter);
		// First page without a progress dialog; with no refresh view passed, endRefresh does
		// nothing.
		getdata(false,"0", null);
		
	}
	
	/**
	 * A lastId of "0" asks for the first page and sends no lastId parameter; the callback then
	 * gets the key username + "_" + url, and null for later pages.
	 */
	private void getdata(boolean isShowProgress, final String lastId,final PullToRefreshView1 refreshView) {

		String url = ServerConfig.BASE_URL + "front/user/findhelplist.htm";

		HttpUtil.loadRemote(
				url,
				new HttpUtil.RequestCallback(this, "0".equals(lastId) ? config.getUsername()
						+ "_" + url :null
						) {
					// Closes the footer spinner after a paging request or the header spinner after
					// a first-page request, but only when a refresh view was passed.
					private void endRefresh() {
						if (refreshView == null)
							return;
						if (!"0".equals(lastId)) {
							refreshView.onFooterRefreshComplete();
						} else {
							refreshView.onHeaderRefreshComplete();
						}
					}
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", config.getUsername());
						params.put("keyword", getIntent().getStringExtra("keyword"));
						if (!"0".equals(lastId)) {
							params.put("lastId", lastId);
						}
					}
					protected boolean processResult(String obj)
							throws Exception {
						endRefresh();
						// Logs one search event with Baidu mobile stats for each response that
						// reaches processResult.
						StatService.onEvent(getApplicationContext(),"HELP_SEARCH", "求助-问题推荐-搜索", 1);
						return disposed(obj);
					}

					protected void processFailed(boolean tip) {
						endRefresh();
					}
				}, isShowProgress);
	}

	
	/**
	 * Returns true when the body is non-empty and was handled, and false for an empty body or any
	 * exception, which is printed.
	 */
	final boolean disposed(String obj) {
		try {
			
			if (!TextUtils.isEmpty(obj)) {
				ArrayList<Helps> items = (ArrayList<Helps>) JsonMapper
						.listFromJson(obj, Helps.class);

				// A short page means there is nothing more to load, so the footer goes and
				// scrolling can no longer reach it; for example, 7 items remove it and 10 keep it.
				if (items != null && items.size() < 10) {
				
					mHelpListView.removeFooterView(footview);
				}
						if (orderBychange) {
							if (items != null && items.size()>0) {
								mHelpsList.clear();
								mHelpsList.addAll(items);
								JsonMapper.mergeInto(mHelpsList, items, "id",true);
								
								mAdapter.notifyDataSetChanged();
								mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
							}else if(items != null && items.size()<=0) {
								Toast.makeText(HelpSearchResultActivity.this,"无数据",Toast.LENGTH_SHORT).show();
					        }
						} else {
							// Paging branch: the new page is merged into the existing list by its
							// "id" field.
							JsonMapper.mergeInto(mHelpsList, items, "id", false);
							mAdapter.notifyDataSetChanged();
							mPullToRefreshView.onFooterRefreshComplete();
						}
						
				
				return true;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}
	@OnClick(R.id.ibt_top_nav_left)
	public void backMain(View view) {
		back(null);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// For example, with first visible row 5 and 6 rows on screen, the last visible index is
		// 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// With 10 entries in rows 0–9, the footer sits at position 10, so equality means the
			// footer is on screen.
			if (lastVisibleIndex == mAdapter.getCount()) {

				if (mHelpsList.size() > 0) {
					orderBychange = false;
					// The flag is cleared before the request so that its response is merged and
					// not used to replace the list.
					getdata(true,String.valueOf(mHelpsList.get(mHelpsList.size() - 1).id), null);
				}else {
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// The footer pull gesture is closed at once; loading more is driven by scrolling instead.
		mPullToRefreshView.onFooterRefreshComplete();
		
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		getdata(true,"0", view);
		orderBychange = true;
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewInjector.uninject(this);
	}
	
	

	class myOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions at or past the list size are the footer row, and clicks within 1000 ms of
			// the last accepted one are ignored.
			if (position < mHelpsList.size() && System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				Intent intent = new Intent(HelpSearchResultActivity.this, HelpDetailsActivity.class);
				intent.putExtra("targetClassName", HelpMainActivity.class.getName());
				intent.putExtra("id", String.valueOf(mHelpsList.get(position).id));
				intent.putExtra("position", position);
				
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}

		}
	}
	
	
	

}
