/*
 * Lists the user's after-sales requests in a pull-to-refresh list, loading them page by page from
 * the mall server. Pulling down or tapping reload fetches the first page and replaces the list,
 * while pulling up sends the time of the last shown item as "lasttime" and appends the next page.
 * The shared pullfalg flag, set before each of these requests, tells disposed whether to replace
 * or append. morderList is the list the adapter reads, so it is changed in place and then
 * notified. The first load is started through a handler 200 ms after creation.
 */
package com.zennelio.miya.activity.shopping.orderapply;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.OrderApplyAdapter;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;
import com.zennelio.miya.bean.shoppingBean.OrderList;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class OrdersApplyListActivity extends CommonActivity implements
		View.OnClickListener  {
	private TextView reload;
	private ImageView back;
	private ListView listView;
	PullToRefreshListView mPullToRefreshListView;
	private OrderApplyAdapter orderApplyListAdapter = null;  
	/**
	 * Backing list shared with the adapter; it is only cleared and filled in place, never
	 * reassigned, so the adapter always sees the same list.
	 */
	ArrayList<OrderDetailInfo> morderList=new ArrayList<OrderDetailInfo>();
	String miyaid;
	/**
	 * Failure layout, shown only when a request fails while the list is empty.
	 */
	RelativeLayout onfaile;
	/**
	 * 0 means the next response is a first page that replaces the list, 1 means a later page that
	 * is appended.
	 */
	int pullfalg=0;
	private LinearLayout no_data_layout = null;
	private Handler mhander = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_apply_list_layout);
		initView();
		initData();
		initHander();
		initListener();
		// The first load runs from the handler 200 ms later, which turns on the refreshing
		// indicator before calling loadData(0); the message code 1 is not checked.
		mhander.sendEmptyMessageDelayed(1, 200);
	}


	private void initListener() {
		
		reload.setOnClickListener(this);
		back.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullfalg=0;
				 loadData(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging keys on the last item's time: if the last item has time 1500, the request
				// carries lasttime 1500; with an empty list there is nothing to page from, so the
				// indicator is just stopped.
				if (morderList.size() > 0) {
					 pullfalg=1;
					loadData(morderList.get(morderList.size() - 1).time);
				} else {
					mPullToRefreshListView.onRefreshComplete();
				}
			
			}
		});
	}
	private void initHander() {
		// Created on the main thread in onCreate, so it uses the main looper and handleMessage
		// runs on the UI thread.
		mhander = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mPullToRefreshListView.setRefreshing(true);
				loadData(0);
			}
		};
	}
	final void disposed(String result)
	{
		try {
			OrderList shoppinglist = new Gson().fromJson(result,
					OrderList.class);
			if (shoppinglist != null) {
				if (shoppinglist.status == 0) {
					
					ArrayList<OrderDetailInfo> data = shoppinglist.result.orders;
					// Replace mode: an empty or missing page clears the list and shows the no-data
					// layout in place of the list view.
					if (pullfalg == 0) {
						if (data == null || data.size() <= 0) {
							morderList.clear();
							orderApplyListAdapter.notifyDataSetChanged();
							no_data_layout.setVisibility(View.VISIBLE);
							mPullToRefreshListView.setVisibility(View.GONE);
						} else {
							morderList.clear();
							morderList.addAll(data);
							
							orderApplyListAdapter.notifyDataSetChanged();
							mPullToRefreshListView.onRefreshComplete();
						}

					} else {
						// Append mode adds the page at the end without checking for items already
						// shown.
						morderList.addAll(data);
						orderApplyListAdapter.notifyDataSetChanged();
						mPullToRefreshListView.onRefreshComplete();
					}
				
				} else {
					// A nonzero status only toasts the server's reason and leaves the list as it
					// was.
					toastText(shoppinglist.result.reason);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}
	
	final void loadData(final long lastTime)
	{

		// Both callbacks end the refresh indicator, whichever direction started it.
		HttpUtil.loadRemote(ServerConfig.MALL_URL+"front/orders/apply/list",
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected void processFailed(boolean isRefreshTokenFailed) {
						toastNoNet();
						// When items are already shown they stay visible after a failure; only an
						// empty list is replaced by the failure layout.
						if (morderList.size() == 0) {
							onfaile.setVisibility(View.VISIBLE);
							mPullToRefreshListView.setVisibility(View.GONE);
						}
						mPullToRefreshListView.onRefreshComplete();
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {
						onfaile.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						// The list starts as pull-down only, so pulling up to load more becomes
						// possible only after the first successful response.
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
						mPullToRefreshListView.onRefreshComplete();
						disposed(result);
						return false;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						try {
							JSONObject js = new JSONObject();
							js.put("miyaid", miyaid);
							// A lastTime of 0 marks a first-page request, so the lasttime key is
							// left out entirely.
							if (0!=lastTime) {
								js.put("lasttime", lastTime);
							}
							
							params.put("param", js.toString());
							params.toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}, true);
	
	}

	private void initView() {
		onfaile= (RelativeLayout) findViewById(R.id.onfaile);
		reload= (TextView) findViewById(R.id.reload);
		back= (ImageView) findViewById(R.id.image_back);
		final TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("订单售后申请列表");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
		// Pull-up stays disabled until processResult switches the mode to BOTH.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
		listView = mPullToRefreshListView.getRefreshableView();
		no_data_layout = (LinearLayout) findViewById(R.id.no_data_layout);
	}
	

	private void initData() {
		miyaid=getIntent().getStringExtra("miyaid");
		// The adapter is bound here, after initView has found the list view, and reads morderList
		// directly.
		orderApplyListAdapter  = new OrderApplyAdapter(this,morderList);
		listView.setAdapter(orderApplyListAdapter);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		switch (requestCode) { 
		// Request code 1 reloads the first page whatever result code the opened screen returned.
		case 1:
			pullfalg=0;
			loadData(0);
			break; 
		} 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		// Reload resets to replace mode and fetches the first page; processResult hides the
		// failure layout once a response arrives.
		case R.id.reload:
			pullfalg=0;
			loadData(0);
			break;
		case R.id.image_back:
			  back(null);
			  break;
		}
		
	
	}
}
