/*
 * Drives a home-screen tab of group listings: on creation it requests group categories and, once a
 * city is known from the arguments or from a location fix, requests recommended groups. Both
 * requests go through HttpUtil.loadRemote with callbacks that parse JSON and refill a category
 * grid and a recommendation list. One Handler receives the location result, stores city and
 * coordinates, and sends the recommendation request. Pull-to-refresh repeats that request and
 * re-runs location on every tenth refresh. Click handlers open group, category or search screens,
 * passing on the same coordinates and city.
 */
package com.zennelio.miya.activity.homepage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.GroupTypeAdapter;
import com.zennelio.miya.adapter.RecommendGroupAdapter;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.group.CityLifeGroupListActivity;
import com.zennelio.miya.activity.group.ExpectedGroupListActivity;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.group.SearchGroupActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.GroupInfo;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.myview.NoScrollListView;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.LocationHelper;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as its own click, scroll and pull-to-refresh listener; the scroll callbacks have empty
 * bodies.
 */
@SuppressLint("NewApi")
public class GroupFragment extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener, PullToRefreshView1.OnHeaderRefreshListener,
		PullToRefreshView1.OnFooterRefreshListener {

	private RelativeLayout mSearchLayout;

	private GridView gridView;
	private GroupTypeAdapter gridViewAdapter;
	private RecommendGroupAdapter adapter;

	private ArrayList<GroupInfo> groupInfolist;// 群组分类实体

	/**
	 * Backing list of the recommendation adapter; disposedRec replaces it with the list addGroups
	 * returns, and RecOnItemClickListener indexes into it by position.
	 */
	private ArrayList<Grouphome> grouphomelist;// 群组实体集合

	private View groupview;

	Activity mActivity;

	@ViewInject(R.id.recommend_listview)
	private NoScrollListView mRecommendListView;

	public int scrollY = 0;// 纵坐标

	@ViewInject(R.id.home_refresh_view)
	PullToRefreshView1 mPullToRefreshView = null;

	/**
	 * Hidden once a recommendation response is handled or the request fails.
	 */
	LinearLayout loadMore = null;

	// 加载footView 查看更多推荐群组
	View mRecommend_footview;
	private TextView mRecMoreData;

	View mNear_footview;

	LocationHelper locationUitl;

	/**
	 * Same-city and expected-group results, each merged on groupids before being handed to the
	 * adapter.
	 */
	private ArrayList<Grouphome> mNearGrouphomelist;
	private ArrayList<Grouphome> mExceptedGrouphomelist;
	
	/**视图根节点*/
	private LinearLayout mParentLayout;

	String miyaid;// 米吖号
	Config config;
	String mLocationCity = null;// 定位地理位置
	/**
	 * Boxed, so initParams can test for null as well as zero.
	 */
	Double lon;
	Double lat;

	/**
	 * Created in initDate with empty text.
	 */
	Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initDate, which builds the adapters and dialog with it.
		mActivity = getActivity();
		config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
		miyaid = config.getUsername();
		// Runs before the arguments are read, so the category request goes out without waiting for
		// a location.
		initDate();

		if (getArguments() != null) {
			mLocationCity = getArguments().getString("locationCity");
			// Bundle.getDouble gives 0.0 for a missing key, which initParams then treats as no
			// coordinate.
			lon = getArguments().getDouble("lon");
			lat = getArguments().getDouble("lat");
		}

		// Without a city, the recommendation request waits until the Handler receives a location;
		// otherwise it is sent at once.
		if (TextUtils.isEmpty(mLocationCity)) {
			locationUitl = new LocationHelper(
					mActivity.getApplicationContext(), handler);
			locationUitl.start();
		} else {
			getdata(false, null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Looked up in the host activity's layout, not in this fragment's view; the search
		// animation moves it.
		mParentLayout = (LinearLayout) mActivity.findViewById(R.id.parent_layout);
		groupview = inflater.inflate(R.layout.homepagegroup, container, false);
		/**findviewbyid */
		mTopLayout = (RelativeLayout) mActivity.findViewById(R.id.tile_rel);

		// Fills the @ViewInject fields mRecommendListView and mPullToRefreshView from groupview;
		// they are null until this runs, so it must come before their use below.
		ViewInjector.inject(this, groupview);

		mRecommend_footview = LayoutInflater.from(mActivity
				.getApplicationContext()).inflate(
				R.layout.listview_more_footview, null);
		mRecMoreData = (TextView) mRecommend_footview
				.findViewById(R.id.more_data);
		// Type "1" selects the same-city branch of the statistics events in onMoreGroupClick.
		mRecMoreData.setOnClickListener(new onMoreGroupClick("1"));
		
		gridView = (GridView) groupview.findViewById(R.id.grouptype_gridview);

		/** footview */
		loadMore = (LinearLayout) groupview.findViewById(R.id.load_more);

		mSearchLayout = (RelativeLayout) groupview
				.findViewById(R.id.search_layout);
		mSearchLayout.setOnClickListener(this);

		/** listview-footview */
		mRecommendListView.addFooterView(mRecommend_footview);
		// Stays hidden until disposedRec finds a non-empty sametag section.
		mRecommend_footview.setVisibility(View.GONE);

		// Both adapters already exist because onCreate ran initDate.
		mRecommendListView.setAdapter(adapter);
		gridView.setAdapter(gridViewAdapter);
		mRecommendListView.setOnItemClickListener(new RecOnItemClickListener());
		/** 刷新 上拉加载 */
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());

		mRecommendListView.setOnScrollListener(this);
		return groupview;
	}

	public void initDate() {
		grouphomelist = new ArrayList<Grouphome>();
		mNearGrouphomelist = new ArrayList<Grouphome>();
		mExceptedGrouphomelist = new ArrayList<Grouphome>();
		
		adapter = new RecommendGroupAdapter(mActivity, grouphomelist);

		dialog = DialogHelper.showTextDialog(mActivity, mActivity, "");
		
		/** gridview分类*/
		groupInfolist = new ArrayList<GroupInfo>();
		gridViewAdapter = new GroupTypeAdapter(groupInfolist, mActivity);
		// Its response handler replaces gridView's adapter, and gridView is only assigned in
		// onCreateView.
		getGroupTypes();
	}

	/**
	 * Empty body, so nothing is written to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Debounce timestamp shared by the list, search and more-groups click handlers: a click is
	 * accepted only when more than 1000 ms have passed since the last accepted one. For example,
	 * with clicks at 5000 ms and 5800 ms, only the first is accepted.
	 */
	private long currentTime = 0;
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The only case handled; msg.obj is cast to BDLocation. A null location keeps the
			// previous city and coordinates but still sends the request.
			case 201581:
				BDLocation location = (BDLocation) msg.obj;
				if (location != null) {
					mLocationCity = location.getCity();
					lon = location.getLongitude();
					lat = location.getLatitude();
				}
				getdata(false, null);
				// Stops the location client after the first result, so later fixes do not send
				// more requests.
				if (null != locationUitl.locationClient) {
					locationUitl.locationClient.stop();
				}
				break;
			}
		};
	};

	private void getGroupTypes() {
		final String url = ServerConfig.BASE_URL + "front/group/types2.htm";
		
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(
				mActivity, url) {
			
			@Override
			protected boolean processResult(String responseStr) throws Exception {
				// The returned boolean tells RequestCallback whether the response was handled.
				boolean disposedResult = showGroupTypeData(responseStr);
				return disposedResult;
			}
			
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
			}
			
			@Override
			protected void processFailed(boolean showExit) {
			}
		}, false);
	}

	/**
	 * 展示群组分类
	 * @param result
	 */
	final boolean showGroupTypeData(String result) {
		boolean disposedResult = false;
		// Empty input leaves the list and grid untouched and returns false.
		if (!TextUtils.isEmpty(result)) {

			try {
				groupInfolist.clear();

				groupInfolist = (ArrayList<GroupInfo>) JsonMapper
						.listFromJson(result, GroupInfo.class);
				// A new adapter is built because the field now points to a new list object; the
				// click listener is attached only when at least one category arrived.
				if (groupInfolist != null && groupInfolist.size() > 0) {
					gridViewAdapter = new GroupTypeAdapter(groupInfolist,
							mActivity);
					gridView.setAdapter(gridViewAdapter);

					gridView.setOnItemClickListener(new groupTypeClick());
				}
				// Set to true even when the parsed list is empty.
				disposedResult = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return disposedResult;
	}

	/**
	 * 处理服务器返回的推荐群组
	 * 
	 */
	final boolean disposedRec(String result) {
		boolean disposedResult = false;
		try {
			// org.json getString throws when a key is absent, so a response lacking any of
			// sametag, samecity or sameage ends in the catch below and returns false.
			JSONObject obj = new JSONObject(result);

			// 解析相同个性的组合
			if (!TextUtils.isEmpty(obj.getString("sametag"))) {
				List<Grouphome> data2 = JsonMapper.listFromJson(
						obj.getString("sametag"), Grouphome.class);
				// Cleared so the merge rebuilds the list from this response alone.
				grouphomelist.clear();

				mRecommend_footview.setVisibility(View.VISIBLE);
				JsonMapper.mergeInto(grouphomelist, data2, "groupids", true);

			}
			// 解析相同地理位置的组合
			if (!TextUtils.isEmpty(obj.getString("samecity"))) {
				List<Grouphome> data2 = JsonMapper.listFromJson(
						obj.getString("samecity"), Grouphome.class);
				int count = data2.size();
				// 判断adapter 是否需要显示 查看同城群组
				adapter.setLocation(lon, lat, mLocationCity);// 传入数据 更改文本显示
				if (data2 != null && count > 0) {// 有数据
					adapter.hasMore = true;
					/* 获取同城群组的查看更多 */
					adapter.moreIndex = count;

					mNearGrouphomelist.clear();
					JsonMapper.mergeInto(mNearGrouphomelist, data2, "groupids",
							true);
				}

			}
			// 解析期望群组的信息
			if (!TextUtils.isEmpty(obj.getString("sameage"))) {
				List<Grouphome> data2 = JsonMapper.listFromJson(
						obj.getString("sameage"), Grouphome.class);
				int count = data2.size();
				if (data2 != null && count > 0) {// 如果有数据
					adapter.hasExcepted = true;

					mExceptedGrouphomelist.clear();
					JsonMapper.mergeInto(mExceptedGrouphomelist, data2,
							"groupids", true);

				}
			}
			// Both lists are passed even when a section was empty this time, in which case that
			// list keeps its previous contents.
			grouphomelist = adapter.addGroups(mNearGrouphomelist);
			grouphomelist = adapter.addGroups(mExceptedGrouphomelist);

			 adapter.notifyDataSetChanged();// 每次适配器更新一个变化

			loadMore.setVisibility(View.GONE);
			disposedResult = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return disposedResult;
	}

	/**
	 * Sends the recommended-groups request; refresh is passed through to loadRemote.
	 */
	final void getdata(final boolean refresh, final PullToRefreshView1 view1) {
		final String url = ServerConfig.BASE_URL
				+ "front/recommend/grouplist2.htm";

		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(
				mActivity, url + miyaid) {
			
			@Override
			protected boolean processResult(String responseStr) throws Exception {
				// Ends the header refresh animation before parsing; processFailed does the same on
				// the failure path.
				if (mPullToRefreshView != null) {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				boolean disposedResult = disposedRec(responseStr);
				return disposedResult;
			}
			
			@Override
			protected void processFailed(boolean showExit) {
				if (mPullToRefreshView != null) {
					mPullToRefreshView.onHeaderRefreshComplete();
				}
				loadMore.setVisibility(View.GONE);
			}
			
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				// Zero coordinates are left out, so lon 0.0 from missing arguments sends no lon
				// key.
				if (null != lon && 0 != lon) {
					params.put("lon", lon);
				}
				if (null != lat && 0 != lat) {
					params.put("lat", lat);
				}
				if (!TextUtils.isEmpty(mLocationCity)) {
					params.put("city", mLocationCity);
				}
				Log.i("==推荐群组=>", url + params.toString());
			}
		}, refresh);

	}

	/**
	 * Opens the city-life group list for one category, carrying coordinates, city and the class
	 * name of the home activity.
	 */
	private void goToCityLifeGroup(String type, String typeName) {
		Intent intent = new Intent(mActivity, CityLifeGroupListActivity.class);
		intent.putExtra("lon", lon);
		intent.putExtra("lat", lat);
		intent.putExtra("type", type);
		intent.putExtra("typeName", typeName);
		intent.putExtra("city", mLocationCity);
		intent.putExtra("targetClassName", HomeActivtiy1.class.getName());
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private int refreshCount = 0;

	/**
	 * Counts refreshes only while a city is known. Refreshes 1 to 9 resend the request. On the
	 * 10th, refreshCount reaches 10, is reset to 0, and location runs again. With no city, every
	 * refresh starts location, and the Handler then sends the request.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		if (!TextUtils.isEmpty(mLocationCity)) {
			refreshCount++;
		}
		if (refreshCount < 10 && !TextUtils.isEmpty(mLocationCity)) {
			getdata(false, null);
		} else {
			if (refreshCount >= 10) {
				refreshCount = 0;
			}
			locationUitl = new LocationHelper(
					mActivity.getApplicationContext(), handler);
			locationUitl.start();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// Nothing loads from the footer; the footer spinner is closed at once.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 推荐群组列表点击
	 * 
	 */
	class RecOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				// Guards against an invalid position before indexing into grouphomelist.
				if (position == -1) {
					return;
				}
				Grouphome item = grouphomelist.get(position);

				// A null entry opens nothing, but the debounce timestamp has already been updated.
				if (item == null) {
					return;
				}
				Intent intent = new Intent(mActivity, OpenQun.class);
				intent.putExtra("flag", "qunzu");
				intent.putExtra("Groupsid", item.getGroupids());
				intent.putExtra("targetClassName", HomeActivtiy1.class.getName());
				TransitionAnim.setAnim(R.anim.push_right_in,
						R.anim.push_left_out);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
	}

	float y;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search_layout:
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();

				// The parent layout starts y pixels lower, where it sat before the title bar was
				// hidden, and slides up to its new place over 300 ms.
				y = mTopLayout.getHeight();
				mTopLayout.setVisibility(View.GONE);

				TranslateAnimation animation = new TranslateAnimation(0, 0, y,
						0);
				animation.setDuration(300);
				animation.setFillAfter(true);
				
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						TCAgent.onEvent(mActivity, "GROUP_SEARCH", "group_search");
						StatService.onEvent(mActivity, "GROUP_SEARCH",
								"group_search", 1);
						
						Intent intent = new Intent(mActivity,
								SearchGroupActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("lon", lon);
						intent.putExtra("lat", lat);
						intent.putExtra("city", mLocationCity);
						// Started from the activity, so the result with request code 100 goes to
						// the activity's onActivityResult, not to this fragment.
						mActivity.startActivityForResult(intent, 100);
						TransitionAnim.setAnim(R.anim.search_animation_in,
								R.anim.search_animation_out);
					}
				});

				mParentLayout.startAnimation(animation);
			}
			break;
		default:
			break;
		}
	}
	
	/**顶部布局*/
	private RelativeLayout mTopLayout;
	
	/**
	 * Opens the expected-group list. mType only decides which statistics events are logged.
	 */
	class onMoreGroupClick implements View.OnClickListener {

		private String mType;

		public onMoreGroupClick(String type) {
			mType = type;
		}

		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - currentTime > 1000) {
				if ("0".equals(mType)) {
					StatService.onEvent(mActivity, "GROUP_RECOMMEND_MORE",
							"群组推荐更多", 1);
					TCAgent.onEvent(mActivity, "GROUP_RECOMMEND_MORE", "群组推荐更多");
				} else {
					StatService.onEvent(mActivity, "GROUP_CITY_MORE",
							"同城群组更多", 1);
					TCAgent.onEvent(mActivity, "GROUP_RECOMMEND_MORE", "群组推荐更多");
				}
				// Updated after the events are logged, sharing the outer debounce timestamp.
				currentTime = System.currentTimeMillis();

				Intent intent = new Intent(mActivity,
						ExpectedGroupListActivity.class);
				intent.putExtra("lon", lon);
				intent.putExtra("lat", lat);
				intent.putExtra("city", mLocationCity);
				intent.putExtra("targetClassName", HomeActivtiy1.class.getName());
				TransitionAnim.setAnim(R.anim.push_right_in,
						R.anim.push_left_out);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in,
						 R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * Its own currentTime field hides the outer one, so category clicks are debounced apart from
	 * the other handlers.
	 */
	class groupTypeClick implements AdapterView.OnItemClickListener {
		long currentTime = 0;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				// Fetched before branching; position 1 does not use it, and position 2 uses only
				// its name.
				GroupInfo groupInfo = groupInfolist.get(position);
				// Positions 0 and above 2 open the city-life list with the category's own id;
				// position 2 always sends type "1".
				if (position == 0) {
					
					StatService.onEvent(mActivity, "GROUP_TYPE", "群组分类", 1);
					TCAgent.onEvent(mActivity, "GROUP_TYPE", "群组分类");
					goToCityLifeGroup(groupInfo.gtypeid, groupInfo.gtypename);
					
				}  else if (1 == position) {
					StatService.onEvent(mActivity, "GROUP_TYPE", "群组分类", 1);
					TCAgent.onEvent(mActivity, "GROUP_TYPE", "群组分类");
					Intent intent = new Intent(mActivity,
							ExpectedGroupListActivity.class);
					intent.putExtra("lon", lon);
					intent.putExtra("lat", lat);
					intent.putExtra("city", mLocationCity);
					intent.putExtra("targetClassName", HomeActivtiy1.class.getName());
					TransitionAnim.setAnim(R.anim.push_right_in,
							R.anim.push_left_out);

					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_right_in,
							 R.anim.push_left_out);
					
				} else if (2 == position) {
					StatService.onEvent(mActivity, "GROUP_TYPE", "群组分类", 1);
					TCAgent.onEvent(mActivity, "GROUP_TYPE", "群组分类");
					TCAgent.onEvent(mActivity, "GROUP_CITY", "同城群组");
					StatService.onEvent(mActivity, "GROUP_CITY", "同城群组", 1);
					goToCityLifeGroup("1", groupInfo.gtypename);
				} else {
					StatService.onEvent(mActivity, "GROUP_TYPE", "群组分类", 1);
					TCAgent.onEvent(mActivity, "GROUP_TYPE", "群组分类");
					goToCityLifeGroup(groupInfo.gtypeid, groupInfo.gtypename);
				}
			}
		}
	}
}
