/*
 * Shows order statistics for one commodity in a group: the product picture and title in a header,
 * plus a paged list of orders fetched from the mall server. The first load, initData(true), fills
 * the header and creates one adapter shared by two list views. One is a pull-to-refresh list; the
 * other is a horizontally scrollable list inside a pull-to-refresh scroll view. Pulling up on
 * either view raises the shared pageno and calls initData(false), which appends the returned
 * orders, and a failed or empty page rolls pageno back.
 */
package com.zennelio.miya.activity.shopping.groupflow;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.adapter.GroupOrderAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Commodity;
import com.zennelio.miya.bean.shoppingBean.GroupOrderBean;
import com.zennelio.miya.bean.shoppingBean.GroupOrderresult;
import com.zennelio.miya.myview.NoScrollListView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class GroupCountDetaileActivity extends CommonActivity implements
		OnClickListener {
	final String TAG = "GroupCountDetaileActivity";
	ImageView back;
	ApplicationUtil applicationUtil;
	ImageLoader imageLoader;
	String miyaid;
	ListView listView;
	GroupOrderBean groupOrderBean;
	GroupOrderAdapter groupCountDetaileAdapter;
	String groupid;
	ImageView pic;
	String commid;
	String endtime;
	String begintime;
	/**
	 * Zero-based page index sent with each request. The pull-up handlers raise it before loading,
	 * and a failure or an empty page lowers it again.
	 */
	int pageno = 0;
	TextView title_name;
	Dialog mDialog;
	NoScrollListView lv;
	PullToRefreshListView mPullToRefreshListView;
	PullToRefreshScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_count_detaile);
		mDialog = DialogHelper.showCancelableDialog(getApplicationContext(),
				this, true);
		applicationUtil = (ApplicationUtil) getApplication();
		imageLoader = applicationUtil.getImageLoader();
		miyaid = applicationUtil.getConfig().getUsername();
		commid = getIntent().getStringExtra("commid");
		endtime = getIntent().getStringExtra("endtime");
		begintime = getIntent().getStringExtra("begintime");
		groupid = getIntent().getStringExtra("groupid");
		initWedget();
		initData(true);
		setLisener();
	}

	private void initWedget() {
		back = (ImageView) findViewById(R.id.image_back);
		((TextView) findViewById(R.id.back_textview_id)).setText("社群流量统计");
		pic = (ImageView) findViewById(R.id.pic);
		title_name = (TextView) findViewById(R.id.title_name);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mama_d_list);
		// Pulling stays off until the first load returns at least one order; see getDataOver.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = mPullToRefreshListView.getRefreshableView();
		// listView and lv each get their own inflated header view, since a view can have only one
		// parent.
		View header = View.inflate(this, R.layout.hrea, null);
		listView.addHeaderView(header);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.mScrollView);
		///需要横向滚动
		lv = new NoScrollListView(this);
		// lv sits inside a HorizontalScrollView, which sits inside the vertical pull-to-refresh
		// scroll view. Wide rows can scroll sideways while the outer view handles vertical
		// scrolling and pull-up paging.
		HorizontalScrollView scrollview = new HorizontalScrollView(this);
		scrollview.addView(lv);
		lv.setDivider(null);
		lv.addHeaderView(View.inflate(this, R.layout.hrea, null));
		lv.setDividerHeight(0);
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		((ScrollView) mScrollView.getRefreshableView()).addView(scrollview);
	}

	final void initData(final boolean isFlash) {
		// The dialog is shown only when it is not already visible, so repeated loads reuse the
		// same one.
		if (mDialog != null) {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
		HttpUtil.loadRemote(ServerConfig.MALL_URL
				+ "front/stats/owner/order/list",
				new RequestCallback(this, false) {

					@Override
					protected void processFailed(boolean isNoNet) {
						mPullToRefreshListView.onRefreshComplete();
						mScrollView.onRefreshComplete();
						// Undoes the increment made by the pull-up handler, so the next pull asks
						// for the same page again.
						pageno--;
						if (mDialog != null) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
						if (isNoNet) {
							toastNoNet();
						} else {
							Toast.makeText(getApplicationContext(), "网络异常",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {
						mScrollView.onRefreshComplete();
						mPullToRefreshListView.onRefreshComplete();
						if (mDialog != null) {
							if (mDialog.isShowing()) {
								mDialog.dismiss();
							}
						}
						// An empty response only ends the refresh and dismisses the dialog;
						// nothing else on screen changes.
						if (!TextUtils.isEmpty(result)) {
							getDataOver(isFlash, result);
						}
						return false;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						// The JSON is built when the request is made, so it carries whatever
						// pageno the caller has just set.
						params.put("param", getJsonParam());
						getJsonParam();
					}

				}, true);
	}

	/**
	 * Parses the response with Gson and acts only when status is 0 and result is present. The
	 * first load sets the picture and title and builds a new adapter from the orders, set on both
	 * list views so they show the same rows. Later loads append to that adapter. Any exception is
	 * swallowed, which leaves the screen as it was.
	 */
	final void getDataOver(boolean isFlash, String result) {
		try {
			Gson gson = new Gson();
			groupOrderBean = gson.fromJson(result, GroupOrderBean.class);
			if (groupOrderBean == null) {
				return;
			}
			if (isFlash) {
				if (groupOrderBean.status == 0) {
					GroupOrderresult groupOrderresult = groupOrderBean.result;
					if (groupOrderresult != null) {
						Commodity commodity = groupOrderresult.commodity;
						if (commodity != null) {
							imageLoader.displayImage(commodity.pic, pic);
							title_name.setText(commodity.title);
						}
						ArrayList<GroupOrderresult.Orders> orders = groupOrderresult.orders;
						if (orders != null) {
							groupCountDetaileAdapter = new GroupOrderAdapter(
									this, orders);
							listView.setAdapter(groupCountDetaileAdapter);
							lv.setAdapter(groupCountDetaileAdapter);
							// When the first page has no orders, pulling stays disabled on this
							// list.
							if (orders.size() > 0) {
								mPullToRefreshListView
										.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}
						}
					}
				}
			} else {
				if (groupOrderBean.status == 0) {
					GroupOrderresult groupOrderresult = groupOrderBean.result;
					if (groupOrderresult != null) {
						ArrayList<GroupOrderresult.Orders> orders = groupOrderresult.orders;
						if (orders != null) {
							if (orders.size() != 0) {
								groupCountDetaileAdapter.addData(orders);
							} else {
								// An empty page rolls pageno back to the last page that had rows.
								// Example: pages 0 and 1 are loaded and a pull sets 2; an empty
								// reply returns it to 1, so the next pull requests page 2 again.
								pageno--;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the request JSON from the intent extras, the username and pageno. If building fails,
	 * it returns the empty string.
	 */
	final String getJsonParam() {
		String json = "";
		try {
			JSONObject object = new JSONObject();
			object.put("miyaid", miyaid);
			object.put("groupid", groupid);
			object.put("endtime", endtime);
			object.put("begintime", begintime);
			object.put("comid", commid);
			object.put("pageno", pageno);
			json = object.toString();
		} catch (Exception e) {
		}
		return json;
	}

	private void setLisener() {
		back.setOnClickListener(this);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉加载
				pageno++;
				// pageno is raised before the call so getJsonParam sends the next page. Both views
				// share this counter.
				initData(false);

			}

		});

		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// 上拉加载
				pageno++;
				// Uses the same paging as the list view's handler, for the scroll view that wraps
				// lv.
				initData(false);

			}

		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			back(null);
			break;
		default:
			break;
		}

	}

}
