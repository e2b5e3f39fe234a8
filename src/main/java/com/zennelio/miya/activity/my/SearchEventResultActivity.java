/*
 * Shows the events matching a search keyword, grouped by day, with pull-down refresh and pull-up
 * paging. onCreate sends anyone with no stored user to the login screen and finishes; otherwise it
 * reads the event type from the "miyaEvent" extra and requests the first page. loadData posts the
 * user id, device id, type and the "keyword" extra to the notifies endpoint, and a successful
 * reply goes through disposed, which merges the new day groups into miyaEventsLists and rebuilds
 * listData for the adapter. pullfalg, set by the refresh callbacks before each request, tells
 * disposed whether the reply came from a pull-down or a load-more.
 */
package com.zennelio.miya.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.MyEventAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.RegistLoginActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.bean.MiyaEvents;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果页面
 */
public class SearchEventResultActivity extends CommonActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	// 顶部活动标题---------
	@ViewInject(R.id.event_title)
	private TextView tiltle;
	// 顶部活动标题---------------------end

	private List<Map<String, Object>> listData;
	private ApplicationUtil applicationUtil = null;
	Config config;

	private MyEventAdapter adapter;
	private ArrayList<MiyaEvents> miyaEventsLists;
	/**
	 * Kept current by onScroll; after a load-more the list is moved one row past it.
	 */
	int firstVisibleItem; // 第一个可见的item
	@ViewInject(R.id.h_arguelist)
	private ListView listView;// 日刊列表显示
	// 下拉与上拉加载更多-----------
	@ViewInject(R.id.home_refresh_view)
	private PullToRefreshView mPullToRefreshView;
	// 下拉与上拉加载更多-----------------end
	private String miyaid;// 当前登录用户id
	private String eventtype;
	/**
	 * 0 means pull-down and 1 means load-more; it stays 0 until the first pull-up, so the initial
	 * load takes the pull-down path in disposed.
	 */
	private int pullfalg;
	/**
	 * 创建活动
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miyaevnet);
		ViewUtils.inject(this);
		ImageView createEvent_iv = (ImageView) findViewById(R.id.seach_iv);
		createEvent_iv.setVisibility(View.GONE);
		applicationUtil = (ApplicationUtil) this.getApplication();
		String dbName = applicationUtil.getUserDbName();
		UserDBManager manager = getMyApplication().getDbManager(
				UserDBManager.class, dbName);
		Users user = manager.getUser();
		if (user != null) {
			config = applicationUtil.getConfig();
			initDate();
			initView();
			// No request is made here when the passed event has an empty type.
			if (!TextUtils.isEmpty(eventtype)) {
				// refresh is false and no view is given, so a failed first load shows no toast and
				// ends no spinner.
				loadData(false, "0", eventtype, null);
			}

		} else {
			Intent intent = new Intent(getApplicationContext(),RegistLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			finish();
		}
	}

	@OnClick(value = R.id.image_id)
	public void backMain(View v) {
		back(null);
	}

	/**
	 * 初始化数据
	 */
	public void initDate() {
		miyaid = config.getUsername();
		listData = new ArrayList<Map<String, Object>>();
		miyaEventsLists = new ArrayList<MiyaEvents>();
		// The adapter is bound to this listData object, so disposed clears and refills this same
		// list rather than replacing it.
		adapter = new MyEventAdapter(this, listData, 1);
		MiyaEvent miyaEventss = (MiyaEvent) getIntent().getSerializableExtra(
				"miyaEvent");
		eventtype = miyaEventss.type;
		tiltle.setText("搜索结果");
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}

	/**
	 * 处理请求返回成功数据
	 * 
	 * @param result 返回的json
	 */
	final void disposed(String result) {
		try {
			List<MiyaEvents> list = JsonMapper.listFromJson(result,
					MiyaEvents.class);
			if (pullfalg == 0) {// 重新加载数据
				// A pull-down reply is merged with the flag true and a load-more reply with false;
				// both go into the same miyaEventsLists, keyed by "day".
				JsonMapper.mergeInto(miyaEventsLists, list, "day", true);
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
			} else {
				JsonMapper.mergeInto(miyaEventsLists, list, "day", false);
				// Example: if row 7 was the first visible row, the selection moves to row 8.
				listView.setSelection(firstVisibleItem + 1);
				mPullToRefreshView.onFooterRefreshComplete();
			}
			// listData is rebuilt from the whole merged list, not just the new page: one map per
			// day holding the day string and its events.
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (MiyaEvents miyaEvents : miyaEventsLists) {
				Map<String, Object> m = new HashMap<String, Object>();
				List<MiyaEvent> dayList = new ArrayList<MiyaEvent>();
				MiyaEvent[] eventList = miyaEvents.dataList;
				String day = miyaEvents.day;
				// The keys are put inside this loop, so a day whose dataList is empty still adds a
				// map, but a map with neither key.
				for (MiyaEvent miyaEvent : eventList) {
					dayList.add(miyaEvent);
					m.put("day", day);
					m.put("dayList", dayList);
				}
				data.add(m);
			}
			// Clearing happens only after the rebuild finishes; if parsing or the loop throws, the
			// catch leaves the displayed list as it was.
			listData.clear();
			listData.addAll(data);// 将新数据添加到listData中
			adapter.notifyDataSetChanged();
			// The check is on the merged total, so after a load-more the toast appears only if
			// nothing at all has been found.
			if(data.isEmpty()){
				Toast.makeText(getApplicationContext(), "未搜索到符合条件的日刊", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载搜索结果
	 * 
	 * @param refresh 失败时是否提示无网络
	 * @param lastId 最后一条的id, "0" 表示从头加载
	 * @param type 日刊类型
	 * @param view 需要结束刷新的控件, 可为空
	 */

	private void loadData(final boolean refresh, final String lastId,
			final String type, final PullToRefreshView view) {
		final String url = ServerConfig.BASE_URL + "front/user/notifies.htm";
		String cacheKey = "0".equals(lastId) ? miyaid + "_" + type : null;
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", config.getUsername());// 用户ID
				params.put("appType", 2);// app类型
				params.put("deviceId", config.getDeviceId());// 设备号
				params.put("type", type);// 标识
				params.put("key", getIntent().getStringExtra("keyword"));// 搜索关键字
				// A lastId of "0" means loading from the start, so this parameter is sent only
				// when paging.
				if (!"0".equals(lastId)) {
					params.put("lastId", lastId);// 最后一条的id
				}
				Log.i("活动日刊列表------>", url + params.toString());
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				// The spinner passed in is ended here too, even though disposed already completes
				// the header or footer on the stored view.
				disposed(result);
				endRefresh();
				return true;
			}

			@Override
			protected void processFailed(boolean isTimeOut) {
				if (refresh) {
					toastNoNet();
				}
				endRefresh();
			}

			// Chooses the footer for a paging request and the header for a from-the-start one,
			// judged by lastId rather than by pullfalg.
			private void endRefresh() {
				if (view != null) {
					if (!"0".equals(lastId)) {
						view.onFooterRefreshComplete();
					} else {
						view.onHeaderRefreshComplete();
					}
				}
			}

		}, refresh);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullfalg = 1;// 上拉
		if (miyaEventsLists.size() > 0) {
			// lastId is the id of the first event in the last day group: with groups [Mon: ids 9,
			// 8] and [Sun: ids 5, 4], it is "5".
			loadData(true, miyaEventsLists.get(miyaEventsLists.size() - 1).dataList[0].id
					+ "", eventtype, view);
		} else {
			// With nothing loaded there is no id to page from, so the footer spinner is just
			// stopped.
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullfalg = 0;// 下拉
		// Passes the view and refresh=true, so a failed pull-down shows a toast and finishes the
		// header spinner.
		loadData(true, "0", eventtype, view);
		// Any footer loading state is cleared at once, without waiting for the pull-down reply.
		mPullToRefreshView.onFooterRefreshComplete();;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes with push_left_in/push_right_out, the reverse of the push_right_in/push_left_out
		// pair used when screens are opened in these files.
		case R.id.image_id:// 返回
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Saved to the field so that disposed can keep the reader's place after a load-more.
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
