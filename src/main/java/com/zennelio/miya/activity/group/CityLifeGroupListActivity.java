/*
 * Lists chat groups of one category fetched from the server, with pull-to-refresh at the top and
 * next-page loading when the list is scrolled to its end. onCreate injects the views and wires the
 * list; initData then reads the category, location and city from the launching intent, fetches the
 * user's level and requests the first page. getdata picks the endpoint and parameters per
 * category, and its callback passes the response to disposed, which parses it and merges it into
 * grouphomelist. orderBychange and pullfalg, set by the refresh handlers, choose between replacing
 * and merging. A group-created broadcast triggers a reload, and the search header slides the top
 * bar away before opening search.
 */
package com.zennelio.miya.activity.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.adapter.GroupListAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.homepage.HomeActivtiy1;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/*
 * 城市生活群
 */
public class CityLifeGroupListActivity extends CommonActivity implements
		PullToRefreshView1.OnHeaderRefreshListener,
		PullToRefreshView1.OnFooterRefreshListener,
		AbsListView.OnScrollListener {
	@ViewInject(R.id.home_refresh_view)
	private PullToRefreshView1 mPullToRefreshView = null;
	@ViewInject(R.id.group_listview)
	private ListView mGroupListView = null ;
	private GroupListAdapter adapter = null;
	/**
	 * Starts true so the first response replaces the list; it is set false once a pull refresh or
	 * a page load is requested, after which disposed merges according to pullfalg.
	 */
	private boolean orderBychange = true;
	/**
	 * Set in onScroll and compared with the adapter count in onScrollStateChanged to detect that
	 * the end of the list is showing.
	 */
	int lastVisibleIndex;
	int firstVisibleItem;
	private View footview;
	
	/**
	 * Overwritten in initData from the "type" extra, where "0" is then remapped to "9".
	 */
	String mGroupType = "0";//默认为随便看看：推荐群
	private View mHeaderView = null;
	@ViewInject(R.id.create_group)
	private TextView mCreateGroup;//创建群
	private String typeName = "";
	/**
	 * Sent as "searchtype" (with mGroupNummber as "nummber") only for category "3".
	 */
	int mExpectType = 0;//期待类型
	int mGroupNummber = 0;//分诊群的数量
	String mLocationCity = null;
	private UserDBManager mUserDB = null;
	/**
	 * Backing list for the adapter; disposed clears or merges into it in place and then notifies
	 * the adapter.
	 */
	private ArrayList<Grouphome> grouphomelist ;

	@ViewInject(R.id.no_data)
	private TextView noDataText;
	/**
	 * Time of the last accepted tap, shared by create-group, item click and search, so a second
	 * tap on any of them within 1000 ms is ignored.
	 */
	private long currentTime = 0;
	@ViewInject(R.id.image_back)
	private ImageView mBackImg;
	@ViewInject(R.id.back_textview_id)
	private TextView mBackTitle;
	/**
	 * Both default to 0.0 when the intent lacks them, and initParams leaves out zero values.
	 */
	Double lon ;
	Double lat ;
	@ViewInject(R.id.top_layout)
	private RelativeLayout mTopLayout;
	@ViewInject(R.id.parent_layout)
	private LinearLayout mParentLayout;
	/**
	 * Captured when search is opened and used in onActivityResult to slide the layout back.
	 */
	float topLayoutHeight;
	private LinearLayout mSearchLayout;
	String miyaid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_life_group_list_layout);
		ViewInjector.inject(this);
		initView();
		initData();
	}

	private void initView() {
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		mHeaderView = getLayoutInflater().inflate(R.layout.search_group_headview, null);
		// The header occupies list position 0, so list positions are one ahead of grouphomelist
		// indexes; the item click handler subtracts 1.
		mGroupListView.addHeaderView(mHeaderView);
		footview = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listviewfootview, null);
		// disposed removes this footer once a page shorter than 10 entries arrives.
		mGroupListView.addFooterView(footview);
		mGroupListView.setOnScrollListener(this);
		mGroupListView.setOnItemClickListener(new myOnItemClickListener());
		mSearchLayout = (LinearLayout) mHeaderView.findViewById(R.id.search_layout);
		mSearchLayout.setOnClickListener(new OnSearchClick());
	}

	private void initData() {
		grouphomelist = new ArrayList<Grouphome>();
		adapter = new GroupListAdapter(CityLifeGroupListActivity.this, grouphomelist, 1);
		// Fills chat with the user's level; until it answers, chat is null and creating a group is
		// refused.
		gettitle();
		// Set after the header and footer are added, which ListView requires on older platform
		// versions.
		mGroupListView.setAdapter(adapter);
		config = ((ApplicationUtil) getApplication()).getConfig();
		miyaid = config.getUsername();
		// 初始化数据库
		String dbName = getMyApplication().getUserDbName();
		mUserDB = ((ApplicationUtil) getApplication()).getDbManager(UserDBManager.class,dbName);
		// Falls back to the user stored in the local database when the config has no username yet.
		if(TextUtils.isEmpty(miyaid)){//防止第一次进入为空
			miyaid = mUserDB.getUser().getMiyaid();
		}
		// Registered here and unregistered in onDestroy.
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		lon = getIntent().getDoubleExtra("lon",0.0);
		lat = getIntent().getDoubleExtra("lat",0.0);
		mGroupType = getIntent().getStringExtra("type");
		mExpectType = getIntent().getIntExtra("expectType", 0);
		mGroupNummber = getIntent().getIntExtra("nummber", 0);
		mLocationCity = getIntent().getStringExtra("city");
		typeName = getIntent().getStringExtra("typeName");
		// Category "1" is nearby groups, "0" is remapped to "9", "3" is triage-selected groups,
		// and anything else shows the passed title and hides create-group unless it is "9".
		if("1".equals(mGroupType)){//1:同城群
			adapter.isNearby = true;
			mBackTitle.setText(R.string.group_near);
			typeName = "同城群";
		}else if("0".equals(mGroupType)){//随便看看：所有群
			// With "9", getdata uses findbytype1 with gtypeid 9 and disposed unwraps the "list"
			// field of the response.
			mGroupType = "9";
			mBackTitle.setText(R.string.group_recommend);
		} else if("3".equals(mGroupType)){//尿途分诊选择的群
			mBackTitle.setText(typeName);
		}else{//其他类型的群
			mBackTitle.setText(typeName);
			if(!"9".equals(mGroupType))
				mCreateGroup.setVisibility(View.GONE);//非随便看看和病友助诊下，不可见创建群
		}
		// lastId "0" asks for the first page; no view is passed, so endRefresh does nothing for
		// this request.
		getdata(false, mGroupType, "0", null);
	}
	@OnClick(R.id.image_back)
	public void backMain(View v) {
		back(null);
	}
	@OnClick(R.id.create_group)
	public void onCreateGroup(View V){
		// Debounce: taps within 1000 ms of the previous accepted tap are ignored.
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			if(config.getName().indexOf("游客")>=0){//游客不可以创建群
				ToastUtil.show(this, HomeActivtiy1.class.getName(),"游客不能建群~");
			}else if (chat!=null && chat > 0) {// 等级大于0才能建群
				StatService.onEvent(CityLifeGroupListActivity.this, "GROUP_CREATE","group_create", 1);
				CreateGroupValidate verifyFun = new CreateGroupValidate(this,
						miyaid);
				verifyFun.validate(false,null, null,typeName, CityLifeGroupListActivity.class.getName());
			} else {
				ToastUtil.show(this, CityLifeGroupListActivity.class.getName(), "您还不符合建群资格");
			}
		}
	}
	@Override
	public void onActivityResult(int i, int j, Intent intent2) {
		// Runs for any returning request, including search (101). The top bar is shown again and
		// the parent slides from -topLayoutHeight to 0, reversing the movement made when search
		// was opened.
		mTopLayout.setVisibility(View.VISIBLE);
		TranslateAnimation a = new TranslateAnimation(0, 0, -topLayoutHeight, 0);
		a.setDuration(300);
		a.setFillAfter(true);
		mParentLayout.startAnimation(a);
		super.onActivityResult(i, j, intent2);
	}

	/**
	 * Returns true when a non-empty response was parsed and merged, false when it was empty or
	 * parsing threw; processResult passes this value on.
	 */
	final boolean disposed(String response) {
		try {
			// Only categories other than "1", "3" and "0" wrap the group array in a "list" field.
			if (!"1".equals(mGroupType)&&!"3".equals(mGroupType)&&!"0".equals(mGroupType)) {
				JSONObject json = new JSONObject(response);
				if(!TextUtils.isEmpty(json.getString("list")))
					response = json.getString("list");
			}
			if (!TextUtils.isEmpty(response)) {
				final List<Grouphome> list = JsonMapper.listFromJson(response,
						Grouphome.class);
				// A page shorter than 10 is treated as the last one, so the footer goes away: 7
				// entries remove it, 10 keep it.
				if (list != null && list.size() < 10) {
					mGroupListView.removeFooterView(footview);
				}

				// Only the first load takes this branch: the list is cleared, so the response
				// replaces what was shown.
				if (orderBychange) {
					grouphomelist.clear();
					JsonMapper.mergeInto(grouphomelist, list, "groupids", true);
					adapter.notifyDataSetChanged();
					if (list != null && list.size() <= 0) {
						Toast.makeText(getApplicationContext(), "无数据", 0).show();
					}
				} else {
					// pullfalg 0 means a first-page reload and 1 means a scroll to the bottom. The
					// last mergeInto argument differs between the two cases, so fresh results and
					// the next page are merged differently.
					if (pullfalg == 0) {
						JsonMapper.mergeInto(grouphomelist, list, "groupids", true);
						adapter.notifyDataSetChanged();
						mPullToRefreshView.onHeaderRefreshComplete("更新于:"+ new Date().toLocaleString());
					} else {
						JsonMapper.mergeInto(grouphomelist, list, "groupids",false);
						adapter.notifyDataSetChanged();
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * lastId "0" requests the first page; any other value is the id of the last loaded group. view
	 * is non-null only for a pull refresh.
	 */
	private void getdata(boolean refresh, final String groupType, final String lastId, final PullToRefreshView1 view) {
		final String url;
		if("1".equals(groupType)){
			url = ServerConfig.BASE_URL + "front/group/list.htm";
		}else if("0".equals(groupType)){
			url = ServerConfig.BASE_URL + "front/group/findbytype1.htm";
		}else if("3".equals(groupType)){//尿途分诊选择的群
			url = ServerConfig.BASE_URL + "front/recommend/groupinoculationtype.htm";
		}else{
			url = ServerConfig.BASE_URL + "front/group/findbytype1.htm";
		}
		Log.i("=========",url);
		HttpUtil.loadRemote(url,
				new RequestCallback(CityLifeGroupListActivity.this, "0".equals(lastId) ? miyaid + "_"
						+ mGroupType : null) {

					// Closes the footer indicator after a page load and the header indicator after
					// a first-page reload, and only when a view was supplied.
					private void endRefresh() {
						if (view != null)
							if (!"0".equals(lastId)) {
								view.onFooterRefreshComplete();
							} else {
								view.onHeaderRefreshComplete();
							}
					}

					@Override
					protected void processFailed(boolean noNetwork) {
						endRefresh();
					}

					@Override
					protected boolean processResult(String response)
							throws Exception {
						// Called before parsing, so the indicator stops even when disposed returns
						// false.
						endRefresh();
						return disposed(response);
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
						if("3".equals(groupType)){//分诊
							params.put("searchtype", mExpectType);
							params.put("nummber", mGroupNummber);
						}else if("1".equals(groupType)){
							// Zero coordinates are treated as unknown and not sent.
							if(lon!=null && lon!=0)
								params.put("lon",lon);
							if(lat!=null && lat!=0)
								params.put("lat",lat);
							params.put("orderBy", 4);
							if(!TextUtils.isEmpty(mLocationCity))
								params.put("city", mLocationCity);
						}else{
							// Every other category, including the remapped "9", sends its type as
							// gtypeid.
							params.put("gtypeid", groupType);
						}
						// lastId is sent only for pages after the first.
						if (!"0".equals(lastId)) {
							params.put("lastId", lastId);
						}
						params.toString();
					}
				}, refresh);
	}

	Integer chat;
	
	private void gettitle() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/titles.htm",
				new RequestCallback(CityLifeGroupListActivity.this, true) {

					@Override
					protected boolean processResult(String response)
							throws Exception {
						ArrayList<Grade> titl = (ArrayList<Grade>) JsonMapper
								.listFromJson(response, Grade.class);
						// Only the first entry's level is kept; onCreateGroup requires it to be
						// above 0.
						chat = titl.get(0).level;
						return true;
					}

					@Override
					protected void processFailed(boolean noNetwork) {
						if (noNetwork) {
							super.toastNoNet();
						}
					}
					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaid);
					}
				}, false);
	}

	class myOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				// position - 1 turns a list position into a grouphomelist index, where -1 is the
				// header and size is the footer. Example: with 5 groups, position 3 opens
				// grouphomelist[2] and position 6, the footer, does nothing.
				if (position - 1 != grouphomelist.size() && position - 1 != -1&& grouphomelist.get(position - 1) != null) {
					Intent intent = new Intent(CityLifeGroupListActivity.this, OpenQun.class);
					intent.putExtra("flag", "qunzu");
					intent.putExtra("Groupsid",grouphomelist.get(position - 1).getGroupids());
					intent.putExtra("targetClassName", CityLifeGroupListActivity.class.getName());
					TransitionAnim
							.setAnim(R.anim.push_right_in, R.anim.push_left_out);
					startActivity(intent);
					CityLifeGroupListActivity.this.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}

	}
	/**
	 * 注册广播接收者：接收建群完成广播
	 */
	public void registerBoradcastReceiver() {
		IntentFilter filter = new IntentFilter();
		// onReceive reloads the first page when this action arrives.
		filter.addAction("creatgroupok");// 建群完成广播
		registerReceiver(broadcastReceiver, filter);
	}
	/**
	 * 建群完成广播接收者
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!TextUtils.isEmpty(action)){
				if("creatgroupok".equals(action)){//创建群完成过后回调刷新一次
					// Requests the first page again; if orderBychange is still true the list is
					// replaced, otherwise the result is merged as a first-page reload.
					pullfalg = 0;
					getdata(false, mGroupType, "0", null);
				}
			}
		}
	}

	private MyBroadcastReceiver broadcastReceiver ;
	private Config config;

	@Override
	public void onFooterRefresh(PullToRefreshView1 view) {
		// Only closes the indicator; next pages are loaded from onScrollStateChanged.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView1 view) {
		// Set before the request so disposed merges the answer as a first-page reload.
		pullfalg = 0;
		getdata(true, mGroupType, "0", view);
		orderBychange = false; // 判断是否更多点击排序
	}
	private int pullfalg;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires once scrolling stops with the end of the list showing. Example: with the header at
		// position 0, ten rows and then the footer, the footer shows when first + visible - 1 =
		// 11, giving lastVisibleIndex 10, equal to an adapter count of 10.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&& lastVisibleIndex == adapter.getCount()) {
			pullfalg = 1;
			if (grouphomelist.size() > 0) {
				// The last loaded group's id is sent as lastId for the next page.
				getdata(true, mGroupType,grouphomelist.get(grouphomelist.size() - 1).getGroupids(), null);
				orderBychange = false; // 判断是否更多点击排序
			} else {
				// With nothing loaded there is no lastId to page from, so only the indicator is
				// closed.
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
		// Subtracts 2 rather than 1 so the header at position 0 does not count against the adapter
		// count.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
	}

	/**
	 * 点击列表头部的搜索栏，进入群搜索
	 */
	class OnSearchClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				// Read while the bar is still visible; onActivityResult needs it for the return
				// animation.
				topLayoutHeight = mTopLayout.getHeight();
				mTopLayout.setVisibility(View.GONE);
				// After the bar is hidden the parent starts one bar-height lower and slides to 0,
				// so the content appears to move up into the bar's place.
				TranslateAnimation a = new TranslateAnimation(0, 0, topLayoutHeight, 0);
				a.setDuration(300);
				a.setFillAfter(true);
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}
					@Override
					public void onAnimationRepeat(Animation animation) {

					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Search opens only after the slide finishes, so the transition is not cut
						// short.
						StatService.onEvent(CityLifeGroupListActivity.this, "GROUP_SEARCH","group_search", 1);
						TCAgent.onEvent(getApplicationContext(), "GROUP_SEARCH", "group_search");
						Intent intent = new Intent(CityLifeGroupListActivity.this, SearchGroupActivity.class);
						intent.putExtra("targetClassName", CityLifeGroupListActivity.class.getName());
						if("1".equals(mGroupType)){//1:同城群
							// Passed as an int here, while this activity receives its own type as
							// a string.
							intent.putExtra("type", 1);
						}else{
							intent.putExtra("type", 0);
						}
						intent.putExtra("lon", lon);
						intent.putExtra("lat", lat);
						intent.putExtra("city", mLocationCity);
						TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
						startActivityForResult(intent, 101);// 搜索群组
						CityLifeGroupListActivity.this.overridePendingTransition(R.anim.search_animation_in, R.anim.search_animation_out);
					}
				});
				mParentLayout.startAnimation(a);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Matches the registration in initData; the receiver must not outlive the activity.
		unregisterReceiver(broadcastReceiver);
		ViewInjector.uninject(this);
		super.onDestroy();
	}
}
