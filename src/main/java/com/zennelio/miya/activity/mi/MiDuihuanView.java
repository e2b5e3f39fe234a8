/*
 * Builds a pull-to-refresh list of the exchange orders for one miyaid and returns its root view
 * through getView. The constructor creates the adapter over the shared orderForms list, registers
 * a receiver, inflates the layout and starts a first load. Header and footer gestures set pullfalg
 * and call getdata. The request callback passes each response to disposed, which parses Order
 * items, merges them into orderForms by id and shows or hides the empty-state label. An
 * "updateorderlist" broadcast clears the list and loads it again from the first page.
 */
package com.zennelio.miya.activity.mi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.adapter.OrderListAdapter2;
import com.zennelio.miya.bean.Order;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * 我的兑换订单列表
 */
public class MiDuihuanView implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private Context mContext;
	private Activity mActivity;
	private View mitaskView;
	private ListView listView;
	private TextView no_data;
	private PullToRefreshView mPullToRefreshView;
	public OrderListAdapter2 adapter;
	/**
	 * Only assigned here and then changed in place (merged, cleared), so the adapter built over it
	 * in the constructor keeps showing current data.
	 */
	private ArrayList<Order> orderForms = new ArrayList<Order>();
	/**
	 * 0 for a header gesture, 1 for a footer gesture; disposed reads whatever value the latest
	 * gesture left, and the default 0 sends the constructor's load down the header branch.
	 */
	private int pullfalg;
	String miyaid;
	public MyBroadcastReceiver broadcastReceiver;
	/**
	 * Kept current by onScroll so disposed can reposition the list after a footer page arrives.
	 */
	int firstVisibleItem;
	private BitmapLoader imageUtils;

	public MiDuihuanView(Context mContext, Activity mActivity, String miyaid) {
		this.mContext = mContext;
		this.mActivity = mActivity;
		this.miyaid = miyaid;
		adapter = new OrderListAdapter2(mActivity, mContext, orderForms, miyaid);
		imageUtils = ((ApplicationUtil) mActivity.getApplication()).getFileManager();
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		// initView must run before getdata, because disposed uses mPullToRefreshView, listView and
		// no_data, which initView creates.
		initView();
		getdata(false, null, null);

	}

	public View getView() {
		return mitaskView;
	}

	public void initView() {
		mitaskView = LayoutInflater.from(mContext).inflate(R.layout.mitask_view, null);
		mPullToRefreshView = (PullToRefreshView) mitaskView.findViewById(R.id.mi_refresh_view);
		listView = (ListView) mitaskView.findViewById(R.id.mitask_listview);
		no_data = (TextView) mitaskView.findViewById(R.id.no_data);
		listView.setAdapter(adapter);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		listView.setOnScrollListener(this);
	}

	private void getdata(boolean refresh, final String lastId, final PullToRefreshView view) {
		String url = ServerConfig.BASE_URL + "front/mall/myorders.htm";
		// First-page requests get a key built from the url and the user, for example the url
		// followed by "_123" for miyaid 123; footer pages pass null instead of a key.
		String cacheKey = lastId != null ? null : url + "_" + miyaid;
		RequestCallback loadCallback = new RequestCallback(mContext, cacheKey) {
			private void endRefresh() {
				if (view != null) {
					// lastId is null for a header refresh and an id for a footer refresh, so a
					// non-null id takes the footer branch.
					if (lastId != null) {
						view.onFooterRefreshComplete();
					} else {
						view.onHeaderRefreshComplete();
					}
				}
			}

			@Override
			protected void processFailed(boolean toast) {
				if (toast) {
					toastNoNet();
				}
				endRefresh();
			}

			@Override
			protected boolean processResult(String s) throws Exception {
				disposed(s);
				Log.i("订单", s);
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

		};
		// refresh is false for the constructor and broadcast loads and true for gesture loads.
		HttpUtil.loadRemote(url, loadCallback, refresh);
	}

	@SuppressWarnings("unchecked")
	final void disposed(String s) {
		try {
			ArrayList<Order> ff = (ArrayList<Order>) JsonMapper.listFromJson(s, Order.class);
			// The header or first load merges with the last argument true, while a footer page
			// merges with false.
			if (pullfalg == 0) {
				JsonMapper.mergeInto(orderForms, ff, "id", true);
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
			} else {
				JsonMapper.mergeInto(orderForms, ff, "id", false);
				adapter.notifyDataSetChanged();
				// Moves the list one row past the row that was on top, so if row 7 was first
				// visible the list shows row 8 first.
				listView.setSelection(firstVisibleItem + 1);
				mPullToRefreshView.onFooterRefreshComplete();
			}
			 adapter.notifyDataSetChanged();
			// The empty-state label is visible only when no orders remain after the merge.
			if (orderForms != null && orderForms.size() > 0) {
				no_data.setVisibility(View.GONE);
			} else {
				no_data.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			// A parse or merge error is printed and the list keeps its previous contents.
			e.printStackTrace();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		pullfalg = 1;
		// An empty list sends no request and only closes the footer spinner.
		if (orderForms.size() > 0) {
			// The id of the last loaded order becomes the page cursor, so a last id of 345 sends
			// lastId "345".
			getdata(true, String.valueOf(orderForms.get(orderForms.size() - 1).id), view);
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullfalg = 0;
		getdata(true, null, view);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	/**
	 * 动态广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Only this one action is matched, and onReceive checks it again.
		myIntentFilter.addAction("updateorderlist");
		mActivity.registerReceiver(broadcastReceiver, myIntentFilter);
	}

	/** 自定义广播接收器 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("updateorderlist".equals(action)) {
				// Clearing and notifying first removes the old orders from the screen before the
				// fresh first page arrives.
				orderForms.clear();
				adapter.notifyDataSetChanged();
				getdata(false, null, null);
			}
		}
	}

}
