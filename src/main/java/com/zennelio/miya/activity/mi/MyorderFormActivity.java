/*
 * Shows the user's orders in a pull-to-refresh list. Pulling down reloads from the start, pulling
 * up fetches orders after the last one held, and an "updateorderlist" broadcast clears the list
 * and reloads it. All loads go through getdata, whose callback hands the JSON to disposed.
 * disposed merges the parsed orders into the shared orders list by id and closes the matching
 * refresh indicator, choosing the mode from pullfalg as set by the refresh callbacks. On failure,
 * endRefresh closes the indicator instead.
 */
package com.zennelio.miya.activity.mi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.adapter.OrderListAdapter2;
import com.zennelio.miya.bean.Order;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 我的订单
 */
public class MyorderFormActivity extends CommonActivity implements AbsListView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	String miyaid;
	@ViewInject(R.id.orderlistview)
	private ListView listView;
	@ViewInject(R.id.order_refresh_view)
	private PullToRefreshView mPullToRefreshView;

	private ArrayList<Order> orders = new ArrayList<Order>();
	public OrderListAdapter2 adapter;
	int firstVisibleItem;
	public MyBroadcastReceiver broadcastReceiver;
	/**
	 * 0 for a pull-down load and 1 for a pull-up load; it starts at 0, so the first load from
	 * onCreate is handled as a pull-down.
	 */
	private int pullfalg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorderform_layout);
		ViewUtils.inject(this);
		miyaid = getIntent().getStringExtra("miyaid");
		// The adapter is given the same orders list, so changes followed by notifyDataSetChanged
		// appear directly.
		adapter = new OrderListAdapter2(this, getApplicationContext(), orders, miyaid);
		listView.setAdapter(adapter);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mPullToRefreshView.onFooterRefreshComplete();// 先设置造成没有黄色凸起箭头
		listView.setOnScrollListener(this);
		getdata(true, null, null);
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
	}

	@OnClick(R.id.order_back)
	private void back1(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * A null lastId requests the first page; otherwise the id is sent so the server continues
	 * after it. The view, when given, is closed here only on failure, because disposed handles
	 * success.
	 */
	private void getdata(boolean useCache, final String lastId, final PullToRefreshView view) {
		final String url = ServerConfig.BASE_URL + "front/mall/myorders.htm";
		String cacheKey = null;
		// Only first-page requests get a cache key, built from the URL and miyaid; later pages
		// pass a null key.
		if (lastId == null) {
			cacheKey = url + "_" + miyaid;
		}
		HttpUtil.load(url, new HttpUtil.RequestCallback(getApplicationContext(), cacheKey) {

			@Override
			protected boolean processResult(String result) throws Exception {
				disposed(result);
				return true;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				if (lastId != null) {
					params.put("lastId", lastId);
				}
				Log.i("----我的订单------>", url + params.toString());
			}

			// A non-null lastId marks a pull-up load, so the footer is closed; otherwise the
			// header is closed.
			private void endRefresh() {
				if (view != null) {
					if (lastId != null) {
						view.onFooterRefreshComplete();
					} else {
						view.onHeaderRefreshComplete();
					}
				}
			}

			@Override
			protected void processFailed(boolean isNoNet) {
				if (isNoNet) {
					toastNoNet();
				}
				endRefresh();
			}
		}, useCache);
	}

	final void disposed(String result) {
		try {
			// Parse failures are caught below and only printed, which leaves orders and the
			// indicators unchanged.
			List<Order> list = JsonMapper.listFromJson(result, Order.class);
			if (pullfalg == 0) {// 下拉
				// Merges by the "id" property; the last argument is true for pull-down loads and
				// false for pull-up loads.
				JsonMapper.mergeInto(orders, list, "id", true);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
			} else {// 上拉
				JsonMapper.mergeInto(orders, list, "id", false);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();// 去掉黄色箭头
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullfalg = 1;// 表示上拉刷新
		if (orders.size() > 0) {
			// Sends the id of the last order held; for example, a list ending in an order with id
			// 7 sends lastId "7".
			getdata(true, String.valueOf(orders.get(orders.size() - 1).id), view);
		} else
			mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullfalg = 0;
		getdata(true, null, view);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("updateorderlist".equals(intent.getAction())) {
				// Clears the list before reloading the first page; disposed then uses whichever
				// pullfalg was last set.
				orders.clear();
				adapter.notifyDataSetChanged();
				getdata(true, null, null);
			}
		}
	}

	/**
	 * 注册广播接收者
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("updateorderlist");
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
