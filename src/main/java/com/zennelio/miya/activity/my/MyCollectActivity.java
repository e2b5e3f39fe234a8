/*
 * Shows the signed-in user's saved favorites in a pull-to-refresh list and lets each one be
 * deleted. Startup reads the user id from the app config, builds the adapter over the shared
 * collectlist and requests the first page. getdetail posts to the favorite list endpoint and hands
 * the response text to disposed, which parses it, merges the items into collectlist and refreshes
 * the adapter. Pulling the footer requests the next page, using the id of the last loaded item.
 * Each row's delete button opens a confirm dialog, and the item leaves the list only after the
 * server replies with status "1".
 */
package com.zennelio.miya.activity.my;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Collect;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCollectActivity extends CommonActivity implements
		AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(R.id.mama_d_list)
	private ListView listView;
	@ViewInject(R.id.mamaquan_refresh_view)
	private PullToRefreshView mPullToRefreshView;
	MycollectAdapter adapter;
	private ApplicationUtil applicationUtil;
	public String miyaid, mynickname;
	/**
	 * Shared backing list: the adapter, the paging logic and delete all read or change it
	 * directly, so every change must be followed by adapter.notifyDataSetChanged().
	 */
	ArrayList<Collect> collectlist;
	@ViewInject(R.id.mamaquan_subject)
	private TextView tiltle;

	public EmojiLoader loader;
	public Dialog dialog;
	public Config config;
	/**
	 * 0 makes disposed treat a response as a first-page load and 1 as a further page. It starts at
	 * 0 and is set to 1 by onFooterRefresh.
	 */
	private int pullfalg;
	View bottomview;
	public BitmapLoader utils;
	public BitmapUtils bitmapUtils;
	public InputMethodManager inputManager;
	int firstVisibleItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atmemamaquan_layout);
		ViewUtils.inject(this);
		// 初始化变量
		initData();
		// 初始化控件
		initView();
		// The first load passes no lastId, so the response is cached. It passes no refresh view,
		// so nothing has to be marked complete.
		getdetail(true,null,null);
	}

	/**
	 * Must run before initView, which binds the adapter created here, and before getdetail, which
	 * sends miyaid.
	 */
	public void initData() {
		collectlist = new ArrayList<Collect>();
		applicationUtil = (ApplicationUtil) getApplication();
		config = applicationUtil.getConfig();
		miyaid = config.getUsername();
		mynickname = config.getName();
		utils=((ApplicationUtil) getApplicationContext()).getFileManager();
		bitmapUtils = utils.getChatBitmapUtils(this);
		adapter = new MycollectAdapter();
	}

	public void initView() {
		// The loading dialog stays up until the first request finishes; both callback branches
		// cancel it.
		dialog = DialogHelper.showCancelableDialog(
				getApplicationContext(), this, true);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		tiltle.setText("我的收藏");
	}

	@OnClick(R.id.friends_title_return)
	private void backp(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	private void getdetail(final boolean setdefaut, final String id , final PullToRefreshView view) {
		final String url = ServerConfig.BASE_URL + "front/favorite/list.htm";
		// 只有首页请求使用缓存
		final String cache = id== null ? url+"_"+miyaid: null ;
		
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(MyCollectActivity.this, cache) {
			protected boolean processResult(String result) throws Exception {
				try {
					// Guarded so that a failure while cancelling the dialog does not stop the
					// response from being merged and the refresh view from being reset.
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				disposed(result);
				
				endRefresh();
				return true;
			}

			protected void processFailed(boolean triedSync) {

				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The no-network toast appears only when triedSync is true.
				if(triedSync)
				toastNoNet();
				
				endRefresh();
			}

			@Override
			protected void initParams(Map<String, Object> param) {
				// Cleared first so that the request carries only miyaid and, when paging, lastId.
				param.clear();
				param.put("miyaid", miyaid);
				if(id!=null)
					param.put("lastId", id);
				Log.i("=收藏列表=>", url + param.toString());
			}

			// Stops the matching animation: footer when paging by id, header otherwise. On the
			// initial load view is null, so this does nothing.
			private void endRefresh(){
				if(view!=null)
					if(id!=null)
						view.onFooterRefreshComplete();
					else
						view.onHeaderRefreshComplete();
			}
		},  setdefaut);
		
	}

	final void disposed(String result) {
		try {
			List<Collect> objs = JsonMapper.listFromJson(result, Collect.class);

			 // In first-page mode an empty response is skipped entirely, so the list and header
			 // label stay as they were. In paging mode the parsed items are always merged, with
			 // the flag set to false. Parse errors are caught below and leave the list unchanged.
			 if (pullfalg==0) {
				if (!"".equals(result)) {
					JsonMapper.mergeInto(collectlist, objs, "id", true );
					adapter.notifyDataSetChanged();
					mPullToRefreshView.onHeaderRefreshComplete("更新于:"
							+ new Date().toLocaleString());
				}
			} else {
				JsonMapper.mergeInto(collectlist, objs, "id", false );
				adapter.notifyDataSetChanged();
				mPullToRefreshView.onFooterRefreshComplete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MycollectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while the list is null, so the ListView can query the adapter safely.
			return collectlist != null ? collectlist.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Viewholder   viewholder;
			
			// Recycled rows already carry a Viewholder in their tag, which avoids repeated
			// findViewById calls.
			if(convertView==null){
				viewholder = new Viewholder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.mycollect_item,null);
				viewholder.content = (TextView) convertView.findViewById(R.id.collect_content);
				viewholder.desc = (TextView) convertView.findViewById(R.id.collect_desc);
				viewholder.pic =(ImageView) convertView.findViewById(R.id.collect_pic);
				viewholder.delete = (TextView) convertView.findViewById(R.id.delete_mycollect);
				convertView.setTag(viewholder);
			}else
				viewholder = (Viewholder) convertView.getTag();
			Collect itemdata= collectlist.get(position);
			DensityUtil.setEmojiText((ApplicationUtil) getApplication(), loader, viewholder.content,itemdata.content );
			viewholder.desc.setText(itemdata.desc);
			bitmapUtils.display(viewholder.pic, itemdata.pic);
			// The position tag is rewritten on every bind, so a recycled row's button always
			// refers to the item it currently shows.
			viewholder.delete.setOnClickListener(new deleteOnclick());
			viewholder.delete.setTag(position);
			return convertView;
		}

	}

	class deleteOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Reads the position stored on the button by getView.
			int position = (Integer) v.getTag();
			Collect delcollect = collectlist.get(position);
			showAlertDialog(delcollect);
		}

	}

	class Viewholder {
		TextView content;
		TextView desc;
		ImageView pic;
		TextView delete;
	}

	@Override
	protected void onDestroy() {
		ViewInjector.uninject(this);
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// Example: if the last loaded item has id 42, the request sends lastId "42". With an empty
		// list there is nothing to page from, so only the footer animation is stopped.
		if (collectlist.size() > 0) {
			pullfalg=1;
			String id = String.valueOf(collectlist.get(collectlist.size()-1).id);
			getdetail(true, id, view);
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Pulling the header only updates the "updated at" label with the current time; no request
		// is made.
		mPullToRefreshView.onHeaderRefreshComplete("更新于:"
				+ new Date().toLocaleString());

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}
	
	private void showAlertDialog(final Collect collect) {
		// Confirming runs delete for this item; cancelling only closes the dialog.
		BaseDialog alertDialog = new BaseDialog(MyCollectActivity.this) {

			@Override
			public void setconfirm() {
				delete(collect);
			}

			@Override
			public void setcancle() {
				dismissDialog();
			}

			@Override
			public void setdismiss() {

			}
		};
		alertDialog.setTitle("消息提示");
		alertDialog.setContent("确定要删除这条收藏的内容吗？");
		alertDialog.showDialog();
	}
	
	final void delete(final Collect collect) {
		final String url = ServerConfig.BASE_URL + "front/favorite/delete.htm";
		// No cache key is passed, so every delete goes to the server.
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(getApplicationContext(), false) {

			
			protected boolean processResult(String result) throws Exception {
				ResponseStatus status = JsonMapper.fromJsonString(result, ResponseStatus.class);
				
				// On any other status the list is left unchanged. remove uses the same Collect
				// instance that was taken from collectlist, so it removes exactly that row.
				if ("1".equals(status.getStatus()))
					{
					collectlist.remove(collect);
					adapter.notifyDataSetChanged();
					}
				return true;
			}
			@Override
			protected void processFailed(boolean triedSync) {
				if (triedSync)
					toastNoNet();
			}

			protected void initParams(Map<String, Object> param) {
				param.put("miyaid", miyaid);
				param.put("id", collect.id);
				Log.i("****删除收藏****--》", url + param.toString());
			}
		}, false);
	}

}
