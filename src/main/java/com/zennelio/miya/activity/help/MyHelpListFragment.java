/*
 * Lists the current user's own help entries inside a fragment, using the same paging as the search
 * screen: the first page is fetched with lastId "0", and further pages use the last entry's id
 * when scrolling stops on the footer. The flags orderBychange and pullfalg are set by the scroll
 * and refresh handlers and read in disposed, which picks one of three ways to apply a response:
 * replace the list, merge it as a refresh, or merge it as the next page. Long-pressing an entry
 * opens a popup that toggles its public or private flag through postData, and the flag is flipped
 * locally when the server reports success. A "RefreshHelpData" broadcast carrying a position
 * clears that row's new-reply count. The receiver is registered while the view is built and
 * unregistered in onDestroy.
 */
package com.zennelio.miya.activity.help;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennelio.miya.adapter.HelpsAdapter;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Helps;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.myview.MenuPopup;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.myview.PullToRefreshView1.OnFooterRefreshListener;
import com.zennelio.miya.myview.PullToRefreshView1.OnHeaderRefreshListener;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class MyHelpListFragment extends Fragment implements OnScrollListener,OnHeaderRefreshListener,OnFooterRefreshListener {
	/**
	 * Created and registered in initView, and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver broadcastReceiver;
	Activity mActivity;
	Context mContext;
	@ViewInject(R.id.home_refresh_view)
	private PullToRefreshView1 mPullToRefreshView = null;
	@ViewInject(R.id.help_listview)
	ListView mHelpListView = null;
	HelpsAdapter mAdapter;
	ArrayList<Helps> mHelpsList;
	Config config;
	int firstVisibleItem;
	int lastVisibleIndex;
	private View helpview;
	private long currentTime = 0;
	private View footview;
	private boolean orderBychange = true;
	/**
	 * Read by disposed only when orderBychange is false.
	 */
	private int pullfalg;//0 下拉刷新, 1 加载更多
	/**
	 * Created on the first long press that shows a menu, then reused.
	 */
	MenuPopup helper1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mContext = getActivity().getApplicationContext();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		helpview = inflater.inflate(R.layout.help_list_layout, container, false);
		// Fills the @ViewInject fields from the inflated layout, so it must run before initView.
		ViewInjector.injectView(this, helpview);
		initView();
		initData();
		return helpview;
	}
	private void initView() {
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		footview = LayoutInflater.from(mContext).inflate(R.layout.listviewfootview,null);
		mHelpListView.addFooterView(footview);
		mHelpListView.setOnScrollListener(this);
		mHelpListView.setOnItemClickListener(new myOnItemClickListener());
	}
	private void initData() {
		config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
		mHelpsList = new ArrayList<Helps>();
		mAdapter = new HelpsAdapter(getActivity(), mHelpsList);
		mHelpListView.setAdapter(mAdapter);
		getdata(false,"0", null);
		mHelpListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final int pos = position;
				// Positions at or past the list size are the footer; returning false leaves that
				// long press unhandled.
				if (position >= mHelpsList.size()) {
					return false;
				}
				Helps helps = mHelpsList.get(position);
				// Entries of type "A3SOFT" or with an empty publicFlag get no menu, but the long
				// press is still consumed.
				if(!"A3SOFT".equals(helps.type)){
					if(!TextUtils.isEmpty(helps.publicFlag)){
						// Holds one label chosen by the current flag; any other flag value leaves
						// the menu empty.
						ArrayList<String> wenhao = new ArrayList<String>();
						if("QP_PUBLIC".equals(helps.publicFlag)){
							wenhao.add("在问题推荐中隐藏");
						}else if("QP_PRIVATE".equals(helps.publicFlag)){
							wenhao.add("公开到问题推荐");
						}
						if(helper1 == null){
							helper1 = new MenuPopup(mHelpListView, mActivity);
						}
						// Binds the entry and its index, so that onMenuClick receives them back.
						helper1.setMenuListener(helps, new reportitemclick(), pos);
						helper1.showpop(wenhao);
					}
				}

				return true;
			}
		});
		
	}
	/**
	 * Asks the server to change an entry's visibility: status 0 is sent for a currently public
	 * entry and 1 for a currently private one, and no status for any other flag.
	 */
	private void postData(final int pos, final String publicFlag,final int questionId) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "/front/user/findhelpstatus.htm",
			new HttpUtil.RequestCallback(mActivity, false) {
				protected void initParams(Map<String, Object> params) {
					params.put("miyaid", config.getUsername());
					params.put("questionid", questionId);
					if("QP_PUBLIC".equals(publicFlag)){
						params.put("status", 0);
					}else if("QP_PRIVATE".equals(publicFlag)){
						params.put("status", 1);
					}
				}
				protected boolean processResult(String obj) throws Exception {
					StatusBean item = JsonMapper.fromJsonString(obj, StatusBean.class);
					// Status "1" means success: the local flag is flipped so that the next long
					// press offers the opposite action. Either way, the server's reason is shown.
					if ("1".equals(item.getStatus())) {
						// A duration of 1 equals Toast.LENGTH_LONG.
						Toast.makeText(mContext, item.getReason(), 1).show();
						if("QP_PUBLIC".equals(publicFlag)){
							mHelpsList.get(pos).publicFlag = "QP_PRIVATE";
						}else if("QP_PRIVATE".equals(publicFlag)){
							mHelpsList.get(pos).publicFlag = "QP_PUBLIC";
						}
						
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(mContext, item.getReason(), 1).show();
						
					}
					return true;
				}

				@Override
				protected void processFailed(boolean status) {
					// Shows the no-network toast only when the callback passes true.
					if (status)
						toastNoNet();
				}
			}, false);
	}
	class reportitemclick implements MenuPopup.HelpsMenuClickListener{
		@Override
		public void onMenuClick(int type, int position, Helps s) {
			// Only menu type 0 sends the request and hides the popup; other types are ignored.
			switch (type) {
			case 0:
				postData(position,s.publicFlag,s.id);
				if(helper1 != null){
					helper1.hidden();
				}
				break;

			default:
				break;
			}
			
		}
		
	}
	
	
	/**
	 * Same paging request as the search screen but for the user's own list, with no keyword; "0"
	 * still marks the first page.
	 */
	private void getdata(boolean isShowProgress, final String lastId,final PullToRefreshView1 refreshView) {

		String url = ServerConfig.BASE_URL + "front/user/findhelpmylist.htm";

		HttpUtil.loadRemote(
				url,
				new HttpUtil.RequestCallback(mActivity, "0".equals(lastId) ? config.getUsername()
						+ "_" + url :null
						) {
					private void endRefresh() {
						if (refreshView == null)
							return;
						if (!"0".equals(lastId)) {
							refreshView.onFooterRefreshComplete();
						} else {
							refreshView.onHeaderRefreshComplete();
						}
					}
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", config.getUsername());
						if (!"0".equals(lastId)) {
							params.put("lastId", lastId);
						}
						Log.i("我的求助", params.toString());
					}
					protected boolean processResult(String obj)
							throws Exception {
						endRefresh();
						Log.i("我的求助结果", obj);
						return disposed(obj);
					}
					protected void processFailed(boolean tip) {
						endRefresh();
					}
				}, isShowProgress);
	}

	/**
	 * Returns true when the body is non-empty and was handled, and false for an empty body or a
	 * printed exception.
	 */
	final boolean disposed(String obj) {
		try {
			if (!TextUtils.isEmpty(obj)) {
				ArrayList<Helps> items = (ArrayList<Helps>) JsonMapper.listFromJson(obj, Helps.class);
						if(items != null && items.size()<10){
							mHelpListView.removeFooterView(footview);
						}
						// Nothing in this class sets the flag back to true, so this branch applies
						// only to the first load before any refresh or paging.
						if(orderBychange == true){
							// The list is cleared before the merge, so an empty first page leaves
							// the list empty and shows the "no data" toast.
							mHelpsList.clear();
							JsonMapper.mergeInto(mHelpsList,items, "id",true);
							mAdapter.notifyDataSetChanged();
							if(items != null && items.size()<=0){
								Toast.makeText(mContext,"无数据",Toast.LENGTH_SHORT).show();
					        }
						}else{
							// Value 0 (header refresh) merges with true and stamps the header
							// time; value 1 (load more) merges with false and closes the footer.
							if(pullfalg == 0){
								JsonMapper.mergeInto(mHelpsList,items, "id", true);
								mAdapter.notifyDataSetChanged();
								mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
								}else{
									 JsonMapper.mergeInto(mHelpsList, items, "id", false);
									mAdapter.notifyDataSetChanged();
									mPullToRefreshView.onFooterRefreshComplete();
								}
						}
						
				
				return true;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// For example, with first visible row 3 and 8 rows on screen, the last visible index is
		// 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount -1;

	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// With 10 entries in rows 0–9, the footer is at 10, so equality means the footer is on
			// screen.
			if (lastVisibleIndex == mAdapter.getCount()) {
				// Set before the request so that disposed treats the response as the next page.
				pullfalg = 1;
				if(mHelpsList.size()>0){
					getdata(true,String.valueOf(mHelpsList.get(mHelpsList.size() - 1).id), null);
					orderBychange = false;
				}else{
					mPullToRefreshView.onFooterRefreshComplete();
				}
				
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		mPullToRefreshView.onFooterRefreshComplete();
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		// Value 0 sends the response down the refresh-merge path in disposed.
		pullfalg = 0;
		getdata(true,"0", view);
		orderBychange = false;
	}
	
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("RefreshHelpData");
		mActivity.registerReceiver(broadcastReceiver, myIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(broadcastReceiver);
	}
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			try{
				if (action.equals("RefreshHelpData")) {
					int position = -1;
					// A missing extra gives -1 and changes nothing; an index outside the list
					// throws, and the exception is caught and printed below.
					position = intent.getIntExtra("position", -1);
					if (position != -1) {
						// Clears the new-reply count so the adapter redraws that row without it.
						mHelpsList.get(position).newReplyNum = 0;
						mAdapter.notifyDataSetChanged();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	class myOnItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (position >= mHelpsList.size()) {
				return;
			}
			// Clicks within 1000 ms of the last accepted one are ignored, so one tap cannot open
			// the details screen twice.
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				Intent intent = new Intent(mActivity, HelpDetailsActivity.class);
				intent.putExtra("targetClassName", HelpMainActivity.class.getName());
				intent.putExtra("id", String.valueOf(mHelpsList.get(position).id));
				// The "isnew" extra is added only when the entry has unread replies.
				if(mHelpsList.get(position).newReplyNum!=0){
					intent.putExtra("isnew", true);
				}
				// Sends the list index, the same kind of index the receiver reads from its
				// "position" extra.
				intent.putExtra("position", position);
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			
			}

		}
	}
	

}
