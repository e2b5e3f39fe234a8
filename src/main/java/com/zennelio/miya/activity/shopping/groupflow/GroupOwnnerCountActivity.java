/*
 * Shows owner statistics for the group whose id arrives in the intent: a header with commission
 * amounts and topic and deal counts sits above a paged list built by GroupCountAdapter from the
 * stats owner list endpoint. The request, callback and paging work as on the member screen: pageno
 * is sent as JSON, raised on pull-up, and lowered on failure or on an empty page. The list starts
 * in pull-from-start mode and switches to pull-from-end once a refresh returns rows, so the first
 * pull can reload an empty screen and later pulls load more pages. The activity is itself the
 * click listener; tapping the pick-up-money view opens an image dialog that is created once and
 * reused.
 */
package com.zennelio.miya.activity.shopping.groupflow;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.adapter.GroupCountAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Commodities;
import com.zennelio.miya.bean.shoppingBean.DataResult;
import com.zennelio.miya.bean.shoppingBean.GroupOwnnerBean;
import com.zennelio.miya.bean.shoppingBean.Summary;
import com.zennelio.miya.myview.ImageCommissionDialog;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class GroupOwnnerCountActivity extends CommonActivity implements
		OnClickListener {

	final String TAG = GroupOwnnerCountActivity.class.getSimpleName();
	ImageView back;
	TextView id_vitality, history_income, pick_up_money, history_strike_count,
			history_count, yestaday_strike_count, yestaday_subject;
	PullToRefreshListView mPullToRefreshListView;
	ListView mlistview;
	String groupid, miyaid;
	ApplicationUtil applicationUtil;
	GroupOwnnerBean groupOwnnerBean;
	GroupCountAdapter groupDataAdapter;

	Dialog mDialog;
	/**
	 * Index of the page last requested, starting at 0.
	 */
	int pageno = 0;
	/**
	 * Created on the first pick-up-money tap and reused after that.
	 */
	ImageCommissionDialog dialog2 = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set first so that findViewById in initView can find the activity's views.
		setContentView(R.layout.activity_group_data_count);
		mDialog = DialogHelper.showCancelableDialog(
				getApplicationContext(), this, true);
		applicationUtil = (ApplicationUtil) getApplication();
		miyaid = applicationUtil.getConfig().getUsername();
		groupid = getIntent().getStringExtra("groupid");

		initView();
		initData(true);
		setLisener();
	}

	private void initView() {
		View view = View.inflate(this, R.layout.group_ownner_count_header,
				null);

		back = (ImageView) findViewById(R.id.image_back);
		((TextView) findViewById(R.id.back_textview_id)).setText("社群流量统计");

		id_vitality = (TextView) view.findViewById(R.id.id_vitality);
		history_income = (TextView) view.findViewById(R.id.history_income);
		pick_up_money = (TextView) view.findViewById(R.id.pick_up_money);
		history_strike_count = (TextView) view
				.findViewById(R.id.history_strike_count);
		history_count = (TextView) view.findViewById(R.id.history_count);
		yestaday_strike_count = (TextView) view
				.findViewById(R.id.yestaday_strike_count);
		yestaday_subject = (TextView) view.findViewById(R.id.yestaday_subject);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mama_d_list);
		// Pull-from-start lets the user reload if the first load brings no rows; getDataSeccesss
		// changes the mode once rows arrive.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
		mlistview = mPullToRefreshListView.getRefreshableView();
		// 加载头眉
		mlistview.addHeaderView(view);
	}

	final void initData(final boolean reflash) {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Declared final so the anonymous callback can use it in initParams.
		final String url = ServerConfig.MALL_URL + "front/stats/owner/list";

		HttpUtil.loadRemote(url,
				new RequestCallback(this, false) {
					@Override
					protected void processFailed(boolean is_no_net) {
						// Undoes the pull-up increment so the failed page is requested again on
						// the next pull.
						pageno--;
						mPullToRefreshListView.onRefreshComplete();
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (is_no_net) {
							super.toastNoNet();
						} else {
							Toast.makeText(getApplicationContext(), "网络异常", 1)
									.show();
						}
					}

					@Override
					protected boolean processResult(String rawResult)
							throws Exception {
						mPullToRefreshListView.onRefreshComplete();
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (!TextUtils.isEmpty(rawResult)) {
							getDataSeccesss(reflash, rawResult);
						}
						return false;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("param", getJsonParam());
						new StringBuilder().append(params.toString())
								.append("  url  = ").append(url);
					}
				}, true);
	}

	/**
	 * A non-zero status shows nothing here, unlike the member screen, and exceptions are
	 * swallowed.
	 */
	final void getDataSeccesss(boolean reflash, String rawResult) {
		try {
			groupOwnnerBean = new Gson().fromJson(rawResult, GroupOwnnerBean.class);
			if (reflash) {
				if (groupOwnnerBean != null) {
					if (groupOwnnerBean.status == 0) {
						DataResult result = groupOwnnerBean.result;
						if (result != null) {
							Summary summary = result.summary;
							if (summary != null) {
								// 更新 数据显示
								setData(summary);
							}
							ArrayList<Commodities> list = result.commodities;
							if (list != null) {
								// The adapter also gets groupid, along with the rows.
								groupDataAdapter = new GroupCountAdapter(this,
										list, groupid);
								mlistview.setAdapter(groupDataAdapter);
								// Once rows exist the list switches to load-more, and pull-down
								// refresh is no longer offered.
								if (list.size() > 0) {
									mPullToRefreshListView
											.setMode(Mode.PULL_FROM_END);
								}
							}
						}
					}
				}
			} else {
				if (groupOwnnerBean != null) {
					if (groupOwnnerBean.status == 0) {
						DataResult result = groupOwnnerBean.result;
						if (result != null) {
							ArrayList<Commodities> list = result.commodities;
							if (list != null) {
								if (groupDataAdapter == null) {
									groupDataAdapter = new GroupCountAdapter(
											this, list, groupid);
									mlistview.setAdapter(groupDataAdapter);
								} else {
									// An empty page lowers pageno so the next pull-up asks for the
									// same page number again.
									if (list != null && list.size() == 0) {
										pageno--;
									}
									groupDataAdapter.addData(list);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void setData(Summary summary) {
		if (summary != null) {
			try {
				// "#0.00" keeps at least one integer digit and exactly two decimals, e.g. 12.3 →
				// "12.30" and 0.5 → "0.50".
				DecimalFormat df = new DecimalFormat("#0.00");
				// id_vitality shows yesterday's commission (yestcomm) here, and history_income
				// shows the historical commission.
				id_vitality.setText(df.format(summary.yestcomm));
				history_income.setText(df.format(summary.histcomm));
				history_strike_count.setText(summary.histcount + "");
				yestaday_strike_count.setText(summary.yestcount + "");
				history_count.setText(summary.histtopic + "");
				yestaday_subject.setText(summary.yesttopic + "");
			} catch (Exception e) {
				// format throws if it is given a non-numeric value; the trace is printed, and the
				// fields already set keep their new text.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends miyaid, groupid and the current pageno; returns an empty string if building the JSON
	 * throws.
	 */
	final String getJsonParam() {
		String json = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("miyaid", miyaid);
			jsonObject.put("groupid", groupid);
			jsonObject.put("pageno", pageno);
			json = jsonObject.toString();
		} catch (Exception e) {
		}
		return json;
	}

	private void setLisener() {
		// Both views route to this activity's onClick.
		back.setOnClickListener(this);
		pick_up_money.setOnClickListener(this);
		mPullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts at page 0 and rebuilds the header and list.
						pageno = 0;
						initData(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Raised before the request so getJsonParam sends the next page.
						pageno++;
						initData(false);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and the event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.pick_up_money:
			// The empty setdismiss override adds no behaviour when the dialog closes.
			if (dialog2 == null) {
				dialog2 = new ImageCommissionDialog(
						GroupOwnnerCountActivity.this) {
					@Override
					public void setdismiss() {

					}
				};
				// The background image is set once, when the dialog is created.
				dialog2.image_bg.setBackgroundResource(R.drawable.group_commission);
			}
			dialog2.showDialog();
			break;
		default:
			break;
		}
	}
}
