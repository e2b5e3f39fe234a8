/*
 * Shows member statistics for the group whose id arrives in the intent: a header with three
 * summary counts sits above a paged list of commodity rows, fetched from the stats member list
 * endpoint. initData posts miyaid, groupid and pageno as JSON, and its callback hands the raw
 * response to getDataSeccesss. On a refresh that method fills the header and builds a new adapter;
 * on a load-more it appends to the existing adapter. pageno is shared state: pull-up raises it
 * before the request, while a failure or an empty page lowers it again so the same page is asked
 * for next time. initView must run before initData and setLisener, because both use the views it
 * looks up.
 */
package com.zennelio.miya.activity.shopping.groupflow;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.adapter.CommodityCountAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Commodities;
import com.zennelio.miya.bean.shoppingBean.DataResult;
import com.zennelio.miya.bean.shoppingBean.GroupOwnnerBean;
import com.zennelio.miya.bean.shoppingBean.Summary;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class GroupMenberDataCountActivity extends CommonActivity {

	final String TAG = GroupMenberDataCountActivity.class.getSimpleName();
	ImageView back;
	TextView vitalityCount, subjectCount, shopCount;
	PullToRefreshListView mPullToRefreshListView;
	ListView mlistView;
	/**
	 * groupid comes from the "groupid" intent extra and miyaid from the app config username; both
	 * go into every request.
	 */
	String groupid, miyaid;
	ApplicationUtil applicationUtil;
	GroupOwnnerBean groupOwnnerBean;
	CommodityCountAdapter groupDataAdapter;
	LinearLayout shopLayout, subjectLayout;
	Dialog mDialog;
	/**
	 * Index of the page last requested, starting at 0 for the first page.
	 */
	int pageno=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The progress dialog is created before the layout so that initData can show it and both
		// callbacks can dismiss it.
		mDialog = DialogHelper.showCancelableDialog(
				getApplicationContext(), this, true);
		applicationUtil = (ApplicationUtil) getApplication();
		miyaid = applicationUtil.getConfig().getUsername();
		groupid = getIntent().getStringExtra("groupid");

		setContentView(R.layout.activity_group_data_count);
		
		initView();
		initData(true);
		setLisener();
	}

	private void initView() {
		// The header is inflated without a parent, so its summary TextViews are found through this
		// view rather than through the activity.
		View view = View.inflate(this, R.layout.groupcout_header, null);
		back = (ImageView) findViewById(R.id.image_back);
		((TextView) findViewById(R.id.back_textview_id)).setText("社群流量统计");
		
		vitalityCount = (TextView) view.findViewById(R.id.id_vitality);
		subjectLayout = (LinearLayout) view.findViewById(R.id.subject_layout);
		subjectCount = (TextView) view.findViewById(R.id.subject_count);
		shopLayout = (LinearLayout) view.findViewById(R.id.shop_layout);
		shopCount = (TextView) view.findViewById(R.id.shop_count);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mama_d_list);
		// Only pulling from the end is enabled, so under this mode only onPullUpToRefresh fires.
		mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
		mlistView = mPullToRefreshListView.getRefreshableView();
		
		mlistView.addHeaderView(view);
	}

	/**
	 * reflash true replaces the header and the whole list; false appends the next page to the
	 * current adapter.
	 */
	final void initData(final boolean reflash) {
		
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		HttpUtil.loadRemote(ServerConfig.MALL_URL + "front/stats/member/list", new RequestCallback(this, false) {
			@Override
			protected void processFailed(boolean is_no_net) {
				// Undoes the pull-up increment, so a retry asks for the same page; for example,
				// pageno 2 falls back to 1 and the next pull-up requests 2 again.
				pageno--;
				mPullToRefreshListView.onRefreshComplete();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (is_no_net) {
					super.toastNoNet();
				} else {
					Toast.makeText(getApplicationContext(), "网络异常", 1).show();
				}
			}

			@Override
			protected boolean processResult(String rawResult) throws Exception {
				// Stops the pull indicator and the dialog whether or not the body has content.
				mPullToRefreshListView.onRefreshComplete();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if(!TextUtils.isEmpty(rawResult)){
					getDataSeccesss(reflash,rawResult);
				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// The server reads every argument from one "param" value holding JSON such as
				// {"miyaid":…,"groupid":…,"pageno":0}.
				params.put("param", getJsonParam());
				params.toString();
			}
		}, true);
	}
	
	/**
	 * Success means status 0 with a non-null result; each null level is skipped quietly, and any
	 * parse or UI exception is swallowed.
	 */
	final void getDataSeccesss(boolean reflash,String rawResult){
		try {
			groupOwnnerBean = new Gson().fromJson(rawResult, GroupOwnnerBean.class);
			if(reflash){
				if(groupOwnnerBean!=null){
					if(groupOwnnerBean.status == 0){
						DataResult result = groupOwnnerBean.result;
						if(result != null){
							Summary summary = result.summary;
							if(summary != null){
								//更新 数据显示
								setData(summary);
							}
							ArrayList<Commodities> list = result.commodities;
							if(list != null){
								if(list.size() >0) {
									mPullToRefreshListView.setMode(Mode.PULL_FROM_END);
								}
								// A new adapter drops the pages that were appended earlier, so the
								// list restarts from the rows of this response.
								groupDataAdapter = new CommodityCountAdapter(this, list);
								mlistView.setAdapter(groupDataAdapter);
							}
						}
					}else{
						Toast.makeText(getApplication(), groupOwnnerBean.result.reason,Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				if(groupOwnnerBean!=null){
					if(groupOwnnerBean.status == 0){
						DataResult result = groupOwnnerBean.result;
						if(result != null){
							ArrayList<Commodities> list = result.commodities;
							if(list != null){
								// With no adapter yet, as when earlier refreshes failed, this page
								// starts the list instead of being appended.
								if(groupDataAdapter == null){
									groupDataAdapter = new CommodityCountAdapter(this, list);
									mlistView.setAdapter(groupDataAdapter);
								}else{
									// An empty page means the end has been passed; lowering pageno
									// makes the next pull-up ask for the same page again, e.g.
									// page 3 empty → pageno 2 → next pull requests 3.
									if(list !=null &&list.size() == 0){
										pageno--;
									}
									groupDataAdapter.addData(list);
								}
							}
						}
					}else{
						Toast.makeText(getApplication(), groupOwnnerBean.result.reason,Toast.LENGTH_SHORT).show();
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	private void setData(Summary summary){
		if(summary!=null){
			// The header shows group activity, historical topics and historical count in that
			// order, each turned into a string.
			vitalityCount.setText(summary.groupactive+"");
			subjectCount.setText(summary.histtopic+"");
			shopCount.setText(summary.histcount+"");
		}
	}
	
	/**
	 * Returns an empty string if building the JSON throws.
	 */
	final String getJsonParam(){
		String json = "";
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("miyaid", miyaid);
			jsonObject.put("groupid", groupid);
			jsonObject.put("pageno", pageno);
			json = jsonObject.toString();
		}catch (Exception e) {
		}
		return json;
	}
	
	/**
	 * Only the back icon is handled; any other id does nothing.
	 */
	class MyOnclick implements OnClickListener{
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
	
	private void setLisener(){
		MyOnclick mOnclick = new MyOnclick();
		back.setOnClickListener(mOnclick);
		
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from the first page and requests it as a full refresh.
				pageno=0;
				initData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The increment happens before initData, so getJsonParam sends the new page
				// number.
				pageno++;
				initData(false);
			}
		});
	}
}
