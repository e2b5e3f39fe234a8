/*
 * Shows the user's favorited shop items in a pull-to-refresh list that is paged from the server.
 * When the view is created, a cached copy from SharedPreferences is shown first, and then the
 * first page is requested. Pulling down reloads from the start, and pulling up asks for the next
 * page, keyed by the last item's id. Every response goes through getDataSucess, which replaces or
 * extends the shared list and adapter and caches each refreshed first page. noData switches
 * between the list and the empty panel, and the reload panel appears on failure only when nothing
 * has been loaded yet.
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
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.MyAllOrderActivity;
import com.zennelio.miya.activity.shopping.shopping.ShoppingDetaileActivity;
import com.zennelio.miya.adapter.CollectAdapter;
import com.zennelio.miya.bean.Collect;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.CacheCodec;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.List;
import java.util.Map;

public class ShopConllectFragment extends Fragment {

	Activity context;

	public ShopConllectFragment() {
	}

	/**
	 * Keeps the host activity; with the no-argument constructor, onCreateView takes the attached
	 * activity instead.
	 */
	@SuppressLint("ValidFragment")
	public ShopConllectFragment(Activity context) {
		this.context = (Activity) context;
	}

	SharedPreferences sp;

	View view;
	Config config;
	ApplicationUtil applicationUtil;

	PullToRefreshListView data_list_view;
	ListView mlistview;
	CollectAdapter adapter;

	RelativeLayout no_comllect;
	TextView reload;
	TextView tv_des;

	String url;
	List<Collect> list;

	String miyaid, mynickname;

	Dialog mDialog;

	/**
	 * A null lastId means the first page; otherwise it holds the id of the last loaded item and is
	 * sent as the paging cursor.
	 */
	String lastId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		view = inflater.inflate(R.layout.fragment_conllect, container, false);
		data_list_view = (PullToRefreshListView) view
				.findViewById(R.id.data_list_view);
		// Starts in pull-down-only mode; getDataSucess turns on pull-up once a refresh returns at
		// least one item.
		data_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mlistview = data_list_view.getRefreshableView();
		tv_des = (TextView) view.findViewById(R.id.tv_des);
		reload = (TextView) view.findViewById(R.id.reload);
		no_comllect = (RelativeLayout) view.findViewById(R.id.no_comllect);
		// Created here once, then shown by laodData and dismissed when the request succeeds or
		// fails.
		mDialog = DialogHelper.showCancelableDialog(
				context.getApplicationContext(), context, true);
		// The cache is loaded before the network request, so saved content appears before the
		// reply arrives; the cache path passes xy as 0.
		iniCach();
		iniData();
		setLisener();
		return view;
	}

	private void iniCach() {
		sp = context.getSharedPreferences("dataCache", Activity.MODE_PRIVATE);
		// Reads the key that getDataSucess writes after each successful refresh.
		String result = sp.getString("ShopConllectFragment", "");// 获取缓存
		if (!TextUtils.isEmpty(result)) {
			try {
				byte[] strBytes = CacheCodec.decode(result);
				// Decoding or parsing errors are swallowed, and the list stays empty until the
				// network reply.
				getDataSucess(new String(strBytes), true, 0);
			} catch (Exception e) {
			}
		}
	}

	public void iniData() {
		sp = context.getSharedPreferences("dataCache", Activity.MODE_PRIVATE);
		applicationUtil = ((ApplicationUtil) context.getApplication());
		config = applicationUtil.getConfig();
		miyaid = config.getUsername();
		mynickname = config.getName();

		url = ServerConfig.BASE_URL + "front/mall/listfavorite.htm";
		// Resets the cursor so that the request fetches the first page.
		lastId = null;
		laodData(true);
	}

	private void setLisener() {

		// 下拉刷新，上拉加载更多
		data_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					lastId = null;
					laodData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if (list.size() > 0) {
						// For example, if the last item's id is 57, lastId becomes "57" and the
						// next request asks for up to 10 items after it.
						lastId = list.get(list.size() - 1).id + "";
						laodData(false);
					} else {
						// With no items there is nothing to page from, so the spinner is stopped.
						data_list_view.onRefreshComplete();
					}

			}
		});
		
		
		data_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is ignored and list entries are indexed with position - 1, so
				// position 3 opens list entry 2; the commid string is parsed to an int and sent as
				// "id".
				if (position != 0) {
					Intent intent = new Intent(context, ShoppingDetaileActivity.class);

					intent.putExtra("targetClassName", MyAllOrderActivity.class.getName());
					intent.putExtra("miyaid", config.getUsername());
					intent.putExtra("id", Integer.parseInt(list.get(position -1).commid));
					intent.putExtra("groupid", list.get(position -1).groupid);
					startActivity(intent);
					context.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}
			}
		});
		
		
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lastId = null;
				laodData(true);
			}
		});

	}

	/**
	 * isRefresh decides whether getDataSucess replaces the list or appends to it; the current
	 * lastId is read when the parameters are built.
	 */
	public void laodData(final boolean isRefresh) {

		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		data_list_view.setRefreshing(true);

		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(context, false) {
			@Override
			protected boolean processResult(String result) throws Exception {

				data_list_view.onRefreshComplete();

				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// The empty panel is hidden up front; noData shows it again if a refresh returns
				// no items.
				no_comllect.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(result)) {
					// A literal "null" body is ignored, and the current list is left unchanged.
					if (!"null".equals(result)) {
						getDataSucess(result, isRefresh, 1);
					}
				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				// Request parameters: miyaid, lastId only when paging, and a page size of 10.
				params.clear();
				params.put("miyaid", miyaid);
				if (lastId != null) {
					params.put("lastId", lastId);
				}
				params.put("number", "10");

				Log.i("=收藏列表=>", (url) + params.toString());

			}

			@Override
			protected void processFailed(boolean isNoNet) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				data_list_view.onRefreshComplete();

				// The failure panel with the reload button appears only while list is still null,
				// meaning neither the cache nor an earlier response was parsed; otherwise the
				// existing items stay visible.
				if (list == null) {
					no_comllect.setVisibility(View.VISIBLE);
					data_list_view.setVisibility(View.GONE);
					tv_des.setText("加载失败");
					reload.setVisibility(View.VISIBLE);
				}
				// A no-network failure uses the callback's own toast; other failures show a
				// generic network-error toast.
				if (isNoNet){
					super.toastNoNet();
				}else{
					Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
				}
			}
		}, false);

	}

	public void noData(String string) {

		// An empty list shows the message and hides the list and the reload button, a non-empty
		// list shows the list, and a null list changes nothing.
		if (list != null && list.size() == 0) {
			reload.setVisibility(View.GONE);
			tv_des.setText(string);
			no_comllect.setVisibility(View.VISIBLE);
			data_list_view.setVisibility(View.GONE);
		} else {
			if (list != null) {
				no_comllect.setVisibility(View.GONE);
				data_list_view.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * xy is 0 for cached data and 1 for network data; any parse or UI exception is swallowed.
	 */
	final void getDataSucess(String result, boolean isRefresh, int xy) {
		try {
			
			// The cache path resets to pull-down-only mode before the items are checked.
			if(xy == 0){
				data_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			if (isRefresh) {
				list = JsonMapper.listFromJson(result, Collect.class);
				if(list!=null){
					if(list.size()>0){
						data_list_view.setMode(PullToRefreshBase.Mode.BOTH);
					}
					noData("这个人真懒，啥也没有收藏");
					adapter = new CollectAdapter(context, list, miyaid, mDialog, this);
					mlistview.setAdapter(adapter);
					// Only refresh results are saved, encoded with CacheCodec, so the cache always
					// holds the first page.
					sp.edit().putString("ShopConllectFragment", CacheCodec.encode(result.getBytes())).commit();
				}

			} else {
				// Paging with no list yet builds the list and adapter, but without caching the
				// result or changing the refresh mode.
				if (list == null) {
					list = JsonMapper.listFromJson(result, Collect.class);
					adapter = new CollectAdapter(context, list, miyaid, mDialog, this);
					mlistview.setAdapter(adapter);

				} else {
					// Appends the new page to the shared list the adapter already holds, then
					// redraws.
					list.addAll(JsonMapper.listFromJson(result, Collect.class));
					adapter.notifyDataSetChanged();
				}

			}

		} catch (Exception e) {

		}

	}

}
