/*
 * Shows a pull-to-refresh list of recommended groups fetched from the URL in the starting intent,
 * sending the user's id as miyaid. A header pull reloads from scratch, and scrolling to rest on
 * the footer row requests the next page with the last group's id as lastId. The shared pullfalg
 * field, set before each request, tells disposed whether to replace or append results, and the
 * footer view marks whether more pages can load.
 */
package com.zennelio.miya.activity.mrecommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.GroupListAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MoregroupActivity extends CommonActivity implements
		AbsListView.OnScrollListener, PullToRefreshView1.OnHeaderRefreshListener, PullToRefreshView1.OnFooterRefreshListener{
	ApplicationUtil applicationUtil;
	private ArrayList<Grouphome> grouphomelist;
	private ListView listView;
	private PullToRefreshView1 mPullToRefreshView;
	private Activity mActivity;
	Dialog dialog;
	Config config;
	View footview;
	int lastVisibleIndex, firstVisibleItem;
	private GroupListAdapter adapter;
	/**
	 * 0 replaces the list on the next result and 1 appends; its default of 0 makes the first load
	 * from onCreate a replace.
	 */
	private int pullfalg;
	String miyaid,url;
	@ViewInject(R.id.img_back)
	ImageView img_back;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moregrouplayout);
		ViewUtils.inject(this);
		this.mActivity = MoregroupActivity.this;
		// Must precede initView, which attaches the adapter created here, and getdata, which needs
		// url and miyaid.
		initDate();
		initView();
		getdata(false, null, null);
	}
	public void initDate() {
		grouphomelist = new ArrayList<Grouphome>();
		adapter = new GroupListAdapter(mActivity, grouphomelist, 0);
		dialog = DialogHelper.showTextDialog(mActivity, mActivity, "");
		config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
		miyaid = config.getUsername();
		url=getIntent().getStringExtra("url");
	}
	public void initView() {
		this.mPullToRefreshView = (PullToRefreshView1) findViewById(R.id.moreg_refresh_view);
		this.listView = (ListView) findViewById(R.id.moreg_list);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		footview = LayoutInflater.from(
				mActivity.getApplicationContext()).inflate(
				R.layout.listviewfootview, null);
		// The footer's list position equals the adapter count, which onScrollStateChanged checks
		// to trigger paging, so removing it stops further page loads.
		listView.addFooterView(footview);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new myOnItemClickListener());
	}

	@OnClick(R.id.img_back)
	public void mback(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@SuppressWarnings("unchecked")
	final boolean disposed(String result) {
		try {
			List<Grouphome> list = (List<Grouphome>)JsonMapper.listFromJson(result, Grouphome.class);
			if (list.size() <= 0) {
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footview);
				}
			}
			if (pullfalg == 0) {
				grouphomelist.clear();
				// Replace mode clears the list, merges by the groupids key with the true flag, and
				// refreshes the header timestamp.
				JsonMapper.mergeInto(grouphomelist, list, "groupids", true);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
			} else {
				JsonMapper.mergeInto(grouphomelist, list, "groupids", false);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}
			// Fewer than 10 groups in total also drops the footer, so a first page of 7 ends
			// paging at once.
			if (grouphomelist.size() < 10) {
				if (listView.getFooterViewsCount() > 0) {
					listView.removeFooterView(footview);
				}
			}			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获取群组列表
	 */
	private void getdata(final boolean showProgress, final String lastId,
			final PullToRefreshView1 view) {
		// The second argument is miyaid plus an underscore only when lastId is exactly "0"; a
		// header refresh passes null, so it gets null.
		HttpUtil.loadRemote(url,
				new HttpUtil.RequestCallback(mActivity, "0".equals(lastId) ? miyaid
						+ "_" : null) {
					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						if (lastId != null)
							params.put("lastId", lastId);
						Log.i("==推荐群组=>", url + params.toString());
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {
						try {
							if (dialog.isShowing()) {
								dialog.cancel();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						endRefresh();
						return disposed(result);
					}

					@Override
					protected void processFailed(boolean cancel) {
						endRefresh();
					}

					// Only a header pull passes a non-null view, so initial and scroll loads skip
					// this; on success disposed ends the header animation a second time.
					private void endRefresh() {
						if (null != view) {
							// A non-null lastId other than "0" ends the footer animation; null
							// from a header refresh ends the header one.
							if (lastId != null && !"0".equals(lastId)) {
								view.onFooterRefreshComplete();
							}
							else {
								view.onHeaderRefreshComplete();
							}
						}
					}
				}, showProgress);

	}
	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// Footer pulls load nothing and end at once; next pages are fetched only from
		// onScrollStateChanged.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		pullfalg = 0;
		getdata(true, null, view);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Index of the last visible row, footer included: first item 5 with 6 visible gives 10.
		this.lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount()) {
			pullfalg = 1;
			if (grouphomelist.size() > 0) {
				getdata(true, grouphomelist.get(grouphomelist.size() - 1).getGroupids(),
						null);
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}

	class myOnItemClickListener implements AdapterView.OnItemClickListener {
		// 子项单击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The bound check ignores taps on the footer, whose position equals the list size.
			if (position >= 0 && position < grouphomelist.size()) {
				Intent mintent=new Intent(mActivity,OpenQun.class);
				mintent.putExtra("flag", "qunzu");
				mintent.putExtra("Groupsid", grouphomelist.get(position).getGroupids());
				mintent.putExtra("targetClassName",MoregroupActivity.class.getName());
				startActivity(mintent);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	}
}
