/*
 * Shows the signed-in user's shop orders in a pull-to-refresh list, filtered by the "type" extra
 * when it is present, and keeps that list in step with order changes announced by broadcast.
 * onCreate builds the views, binds the adapter over morderList and wires the listeners, then posts
 * a delayed message whose handler starts the first load. loadData posts to the orders endpoint,
 * and disposed parses the reply: it replaces the list on a pull-down and appends to it on a
 * pull-up, as chosen by pullfalg. Tapping a row records its index, which the broadcast receiver
 * later uses to remove or update that row. A successful payment result triggers billresult, which
 * opens OrderPaySuccessActivity when the server confirms the bill.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.adapter.OrderListAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.BillResult;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;
import com.zennelio.miya.bean.shoppingBean.OrderList;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MyAllOrderActivity extends CommonActivity {
	private final String TAG = "MyAllOrderActivity";
	RelativeLayout onfaile;
	private ImageView back;
	private ApplicationUtil applicationUtil;
	Config config = null;
	private static final int REQUEST_CODE_PAYMENT = 1;
	public String type = null;
	private TextView reload;
	String miyaid;
	private ListView listView;
	private OrderListAdapter myOrderListAdapter = null;
	ArrayList<OrderDetailInfo> morderList = new ArrayList<OrderDetailInfo>();

	/** 上下拉的加载类 **/
	PullToRefreshListView mPullToRefreshListView;
	/**
	 * Read by disposed to decide whether a reply replaces the list (0) or extends it (1). The pull
	 * listeners and the reload button set it before calling loadData, and the first automatic load
	 * relies on its default of 0.
	 */
	int pullfalg = 0;// 0为下拉，1为上拉

	private LinearLayout no_data_layout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_order);
		// initData later replaces this with the configured username, so the request and detail
		// extras use that value.
		miyaid = getIntent().getStringExtra("miyaid");
		initView();
		initData();
		setLisener();
		// The handler must exist before the next line posts to it, so this call has to come first.
		initHander();
		// Schedules the first load 200 ms after creation. The handler ignores the message code.
		mhander.sendEmptyMessageDelayed(1, 200);
	}

	private Handler mhander = null;

	private void initHander() {
		mhander = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Shows the refresh header and then loads the newest page, with lasttime 0.
				mPullToRefreshListView.setRefreshing(true);
				loadData(0);
			}
		};
	}

	/**
	 * Status 0 means success. On a pull-down, an empty or missing orders array clears the list and
	 * swaps it for the no-data layout. On a pull-up, an empty reply leaves the rows untouched. Any
	 * other status toasts the server's reason. Parse errors are printed and swallowed.
	 */
	final void disposed(String result) {
		try {
			OrderList orderList=new Gson().fromJson(result, OrderList.class);
			if (orderList != null) {
				if (orderList.status==0) {
					ArrayList<OrderDetailInfo> mmorderList=orderList.result.orders;
					
					if (pullfalg == 0) {// 下拉刷新，数据清空
						if (mmorderList==null||mmorderList.size()<=0) {
							morderList.clear();
							myOrderListAdapter.notifyDataSetChanged();
							no_data_layout.setVisibility(View.VISIBLE);
							mPullToRefreshListView.setVisibility(View.GONE);
							return;
						} else {
							morderList.clear();
							morderList.addAll(mmorderList);
							myOrderListAdapter.notifyDataSetChanged();
						}
					} else {
						if (mmorderList!=null&&mmorderList.size()>0) {
							morderList.addAll(mmorderList);
							myOrderListAdapter.notifyDataSetChanged();
						} 
					}
					mPullToRefreshListView.onRefreshComplete();
				} else {
					String errxor=orderList.result.reason;
					toastText(errxor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A lasttime of 0 sends no cursor and asks for the first page. Any other value is sent as
	 * "lasttime", taken from the last loaded order, so the server can return older orders. All
	 * fields travel as one JSON string under the "param" key.
	 */
	final void loadData(final long lasttime) {
		HttpUtil.loadRemote(ServerConfig.MALL_URL+"front/orders/list", new RequestCallback(this,
				false) {

			@Override
			protected void processFailed(boolean isTimeOut) {
				toastNoNet();
				// The retry layout replaces the list only when nothing has been loaded yet.
				// Otherwise the existing rows stay visible.
				if(morderList.size()==0){
					mPullToRefreshListView.setVisibility(View.GONE);
					onfaile.setVisibility(View.VISIBLE);
				}
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				onfaile.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
				// The list starts pull-down only. After the first successful reply, pull-up paging
				// is enabled as well.
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				mPullToRefreshListView.onRefreshComplete();
				disposed(result);
				
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				try {
					JSONObject param = new JSONObject();
					param.put("miyaid", config.getUsername());
					if (!TextUtils.isEmpty(type)) {
						param.put("status", type);
					}
					if(lasttime!=0l){
						param.put("lasttime", lasttime);
					}
					params.put("param", param.toString());
					params.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, true);
	}

	private void initView() {
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		// Created once and reused by billresult as its progress dialog.
		dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, false);
		// Read before any load, because initParams sends it as the status filter and it also
		// serves as the title.
		type = getIntent().getStringExtra("type");
		onfaile = (RelativeLayout) findViewById(R.id.onfaile);
		reload = (TextView) findViewById(R.id.reload);

		back = (ImageView) findViewById(R.id.image_back);
		no_data_layout = (LinearLayout) findViewById(R.id.no_data_layout);
		TextView btn_title = (TextView) findViewById(R.id.back_textview_id);
		if (!TextUtils.isEmpty(type)) {
			btn_title.setText(type);
		} else {
			btn_title.setText("我的全部订单");
		}
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mPullToRefreshListView);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = mPullToRefreshListView.getRefreshableView();
	}

	private void initData() {
		applicationUtil = (ApplicationUtil) getApplication();
		config = applicationUtil.getConfig();
		miyaid = config.getUsername();
		myOrderListAdapter = new OrderListAdapter(this, null, 0, this, this,
				morderList);
		listView.setAdapter(myOrderListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// List positions are one ahead of morderList, so row 1 maps to order 0.
					// Position 0 gives index -1, and the resulting exception is swallowed by the
					// catch.
					if (morderList.get(position - 1) != null) {
						// Remembers which order was opened, so later broadcasts know which row to
						// change.
						index = position - 1;
						OrderDetailInfo info = morderList.get(position - 1);
						Intent intent = new Intent(getApplicationContext(),
								MyShopOrderDetaleActivity.class);
						intent.putExtra("orderid", info.orderid);
						intent.putExtra("miyaid", miyaid);
						intent.putExtra("targetClassName", MyAllOrderActivity.class.getName());
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setLisener() {
		MyOnclick myOnclick = new MyOnclick();
		back.setOnClickListener(myOnclick);
		reload.setOnClickListener(myOnclick);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pullfalg = 0;
						loadData(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The time of the last order is the paging cursor. For example, a last
						// order with time 1500 requests orders after cursor 1500. With no rows
						// there is nothing to page from, so the refresh simply ends.
						if (morderList.size() > 0) {
							pullfalg = 1;
							loadData(morderList.get(morderList.size() - 1).time);
						} else {
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 with RESULT_OK asks the server for the bill result. Request code 2
		// returns a "position" extra naming the row to drop, where -1 means no change.
		switch (requestCode) {
		case REQUEST_CODE_PAYMENT:
			if (resultCode == RESULT_OK) {
				data.getExtras().getString("pay_result");
				billresult();
			}
			break;
		case 2:
			if (data != null) {
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					morderList.remove(position);
					myOrderListAdapter.notifyDataSetChanged();
					// Removing the last row shows the no-data layout instead of an empty list.
					if (morderList.size() == 0) {
						no_data_layout.setVisibility(View.VISIBLE);
						mPullToRefreshListView.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
	}

	/**
	 * Sent by billresult and forwarded to OrderPaySuccessActivity as its orderid and totalprice
	 * extras.
	 */
	public String orderid = null;
	public double totalprice = 0;
	Dialog dialog = null;

	/**
	 * Shows the progress dialog and posts miyaid, orderid, the package name and apptype. Both
	 * callbacks cancel the dialog. Status 0 opens the success screen and finishes this activity.
	 * Status 1 toasts the reason and goes back. Any other status only closes the dialog.
	 */
	private void billresult() {
		String url = ServerConfig.MALL_URL + "front/orders/bill/result";
		try {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HttpUtil.loadRemote(url, new RequestCallback(this, false) {

			@Override
			protected void processFailed(boolean isTimeOut) {
				toastNoNet();
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				BillResult billresult =new Gson().fromJson(result, BillResult.class);
				if (billresult != null) {
					if (billresult.status==0) {
						Intent intent = new Intent(MyAllOrderActivity.this,
								OrderPaySuccessActivity.class);
						intent.putExtra("totalprice", totalprice);
						intent.putExtra("orderid", orderid);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					} else if (1 == billresult.status) {
						String errxor=billresult.result.reason;
						toastText(errxor);
						back(null);
					}
				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				try {

					JSONObject param = new JSONObject();
					param.put("miyaid", miyaid);
					param.put("orderid", orderid);
					param.put("appid", getPackageName());
					param.put("apptype", "android");
					params.put("param", param.toString());
					params.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, true);
	}

	/**
	 * Back leaves the screen. Reload restarts from the first page with replace semantics.
	 */
	class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_back:
				back(null);
				
				break;
			case R.id.reload:
				pullfalg = 0;
				loadData(0);
				break;
			}
		}
	}

	/*----------------------------------广播监听----------------------------------------------------*/
	private MyBroadcastReceiver broadcastReceiver;

	/**
	 * Listens for three actions: an operation on an order, a deletion and a confirmed receipt.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("OperorderSUCCESS");
		myIntentFilter.addAction("DeleterorderSUCCESS");
		myIntentFilter.addAction("ReceiveorderSUCCESS");
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Position in morderList of the last tapped order. It stays -1 until a row is tapped.
	 */
	int index = -1;

	/* 定义一个BroadcastReceiver */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try {
				if (action.equals("OperorderSUCCESS")) {
					// The row is removed only in a status-filtered view. In the unfiltered view it
					// stays in the list.
					if (index != -1 && !TextUtils.isEmpty(type)) {
						morderList.remove(index);
						myOrderListAdapter.notifyDataSetChanged();
						if (morderList.size() == 0) {
							no_data_layout.setVisibility(View.VISIBLE);
							mPullToRefreshListView.setVisibility(View.GONE);
						}
					}
				}
				if (action.equals("DeleterorderSUCCESS")) {
					if (index != -1) {
						if (morderList.get(index) != null) {
							morderList.remove(index);
							myOrderListAdapter.notifyDataSetChanged();
						}
						if (morderList.size() == 0) {
							no_data_layout.setVisibility(View.VISIBLE);
							mPullToRefreshListView.setVisibility(View.GONE);
						}
					}
				}
				if (action.equals("ReceiveorderSUCCESS")) {
					if (index != -1) {
						if (morderList.get(index) != null) {
							// A received order keeps its row; only its status changes to
							// "RECEIVED".
							morderList.get(index).status = "RECEIVED";
							myOrderListAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (Exception e) {
				// Errors such as an index outside the current list are printed and ignored.
				e.printStackTrace();
			}
		}

	}
}
