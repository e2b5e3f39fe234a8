/*
 * Shows the user's favorites list, with pull-to-refresh and paging from the favorite/list
 * endpoint. onCreateView binds the views, first fills the list from a cached string in the
 * "dataCache" preferences, and then requests the first page. Pull-down and the reload button reset
 * lastId and fetch again. Pull-up sends the last item's id to fetch the next 10. Every response
 * passes through getDataSucess, which replaces or extends the shared list field and its adapter.
 * Tapping an item opens the details screen for that favorite's key.
 */
package com.zennelio.miya.activity.shopping.personcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.adapter.CollectAdapter2;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mama.MumDetailsActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Collect;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.CacheCodec;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.List;
import java.util.Map;

/**
 * 收藏列表的fragment
 */
public class ConllectFragment extends Fragment {

	/**
	 * The context is set by the argument constructor. When the empty constructor is used, onCreate
	 * fills it from getActivity. Every later step reads it.
	 */
	Activity context;
	View view;
	String miyaid, mynickname, url;
	PullToRefreshListView data_list_view;
	ListView mlistview;
	List<Collect> list;
	TextView tv_des, reload;
	RelativeLayout no_comllect;// 没有收藏
	Dialog mDialog;
	SharedPreferences sp;
	ApplicationUtil applicationUtil;
	CollectAdapter2 adapter;
	Config config;
	/**
	 * A null lastId requests the first page. Otherwise it holds the id of the last loaded item,
	 * sent so the server returns the entries after it.
	 */
	String lastId = null;
	/**
	 * Time in milliseconds of the last accepted item tap. It is updated only when a tap passes the
	 * one-second guard.
	 */
	long currentTime = 0;

	/**
	 * Empty constructor leaves context null; onCreate then takes it from the host activity.
	 */
	public ConllectFragment() {

	}

	@SuppressLint("ValidFragment")
	public ConllectFragment(Activity context) {
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater
				.inflate(R.layout.fragment_conllect, container, false);
		data_list_view = (PullToRefreshListView) view
				.findViewById(R.id.data_list_view);
		// At first only pull-down is allowed. getDataSucess switches to BOTH once a refreshed page
		// holds at least one item, so pull-up paging appears only after data exists.
		data_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);// 设置刷新模式
		mlistview = data_list_view.getRefreshableView();
		tv_des = (TextView) view.findViewById(R.id.tv_des);
		reload = (TextView) view.findViewById(R.id.reload);
		no_comllect = (RelativeLayout) view.findViewById(R.id.no_comllect);

		// The dialog must exist before iniData, because laodData shows it and both callbacks
		// dismiss it.
		mDialog = DialogHelper.showCancelableDialog(context
				.getApplicationContext(), context, true);
		// 缓存
		iniCach();
		iniData();
		setLisener();
		return view;
	}

	private void iniCach() {
		// Reads the cached payload under the key "ConllectFragment" and renders it as a refresh,
		// so the list can appear before the network answers. A decode or parse failure leaves the
		// screen as it was, and the network load still runs.
		sp = context.getSharedPreferences("dataCache", 0);
		String object = sp.getString("ConllectFragment", "");
		if (!TextUtils.isEmpty(object)) {
			try {
				byte[] bytes = CacheCodec.decode(object);
				String jsonObject = new String(bytes);
				getDataSucess(jsonObject, true);
			} catch (Exception e) {

			}
		}
	}

	public void iniData() {
		applicationUtil = (ApplicationUtil) context.getApplication();
		config = applicationUtil.getConfig();
		// The account's username is sent as miyaid with every request and is handed to each
		// adapter built in getDataSucess.
		miyaid = config.getUsername();
		mynickname = config.getName();
		url = ServerConfig.BASE_URL + "front/favorite/list.htm";
		lastId = null;
		laodData(true);
	}

	private void setLisener() {

		data_list_view
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						lastId = null;
						laodData(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: with 10 items whose last id is 57, lastId becomes "57", the
						// next page is requested and getDataSucess appends it. With an empty list
						// the refresh animation just ends.
						if (list.size() > 0) {
							lastId = list.get(list.size() - 1).id + "";
							laodData(false);
						} else {
							data_list_view.onRefreshComplete();
						}
					}
				});
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// A second tap within 1000 ms of an accepted one is ignored. currentTime only
				// moves when a tap is accepted.
				if (System.currentTimeMillis() - currentTime > 1000) { //防止多次点击
					currentTime = System.currentTimeMillis();
					// The position includes the pull-to-refresh header row, so subtracting one
					// maps it to the index in list.
					Collect collect = list.get(position - 1);
					Intent intent = new Intent(context, MumDetailsActivity.class);
					intent.putExtra("targetClassName", MumDetailsActivity.class.getName());
					intent.putExtra("id", collect.key);
					TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out );
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out );
				}
			}
		});
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lastId = null;
				laodData(true);
			}
		});
	}

	/** 加载收藏列表 **/
	public void laodData(final boolean isRefresh) {

		// The dialog is shown only if it is not already showing, so a new load while one is
		// pending reuses the same dialog.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		data_list_view.setRefreshing(true);

		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(context, false) {

			@Override
			protected boolean processResult(String object) throws Exception {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				data_list_view.onRefreshComplete();
				no_comllect.setVisibility(View.GONE);
				// An empty body or the literal text "null" leaves the current list untouched,
				// though the empty-state panel has already been hidden.
				if (!TextUtils.isEmpty(object) && !"null".equals(object)) {
					getDataSucess(object, isRefresh);
				}
				return false;
			}

			@Override
			protected void processFailed(boolean isNetAvailable) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				data_list_view.onRefreshComplete();
				// The failure panel with its reload button appears only when no list has ever been
				// parsed. If data exists, it stays on screen and only a toast appears.
				if (list == null) {
					no_comllect.setVisibility(View.VISIBLE);
					data_list_view.setVisibility(View.GONE);
					tv_des.setText("加载失败");
					reload.setVisibility(View.VISIBLE);
				}
				if (isNetAvailable) {
					super.toastNoNet();
				} else {
					Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// The params are rebuilt from scratch on each call. lastId is left out for the
				// first page, and the page size is always "10".
				params.clear();
				params.put("miyaid", miyaid);
				if (lastId != null) {
					params.put("lastId", lastId);
				}
				params.put("number", "10");
				Log.i("=收藏列表=>", url + params.toString());
			}
		}, false);
	}

	public void noData(String string) {
		// An empty list shows the given text without the reload button, since this is not a
		// failure. A non-empty list shows the list view. A null list changes nothing.
		if (list != null && list.size() == 0) {
			tv_des.setText(string);
			reload.setVisibility(View.GONE);
			no_comllect.setVisibility(View.VISIBLE);
			data_list_view.setVisibility(View.GONE);
		} else if (list != null) {
			no_comllect.setVisibility(View.GONE);
			data_list_view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取收藏列表成功数据处理
	 */
	final void getDataSucess(String object, boolean isRefresh) {
		try {
			// A refresh replaces the list and builds a new adapter, which also resets the list to
			// the top. noData then picks between the empty panel and the list.
			if (isRefresh) {
				list = JsonMapper.listFromJson(object, Collect.class);
				if(list != null){
					if (list.size() > 0) {
						data_list_view.setMode(PullToRefreshBase.Mode.BOTH);
					}
					adapter = new CollectAdapter2(context, list, miyaid, mDialog, this);
					mlistview.setAdapter(adapter);
					noData("这个人真懒，啥也没有收藏");
				}
				
			} else {
				// Paging with no list yet, for example when both the cache and the first load
				// produced nothing, builds the list from this page. Otherwise the page is appended
				// and the existing adapter is notified. Any exception while parsing leaves the
				// current list as it was.
				if (list == null) {
					list = JsonMapper.listFromJson(object, Collect.class);
					adapter = new CollectAdapter2(context, list, miyaid, mDialog, this);
					mlistview.setAdapter(adapter);
				} else {
					
					List<Collect> tempList = JsonMapper.listFromJson(object, Collect.class);
					list.addAll(tempList);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {

		}		
	}
}
