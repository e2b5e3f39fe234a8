/*
 * Shows server-provided groups as an expandable list, expands every group and scrolls to the group
 * matching the user's due month. onCreate reads the account name from the app config. onCreateView
 * reads lon, lat and city from the arguments, adds a loading header, works out the target group
 * and starts the request. disposed fills the root and child lists shared with the adapter, removes
 * the header and expands the groups. onScroll and getHeight keep a floating copy of the top
 * group's title over the list and push it up as the next group arrives, and child clicks open a
 * group or the full group list.
 */
package com.zennelio.miya.activity.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.UnBornGroupExpandAdapter;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ExpectGroup;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.time.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * 类描述：同龄群待產群
 */
@SuppressLint("NewApi")
public class ExpectUnBornFragment extends Fragment implements AbsListView.OnScrollListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	public Users users;
	public UserDBManager userDBManager;
	private Double lon;
	private Double lat;
	private Config config;
	String miyaid;

	private SimpleDateFormat format;
	private View groupview;
	private Activity mActivity;
	@ViewInject(R.id.group_listview)
	ExpandableListView mGroupListView;

	private UnBornGroupExpandAdapter mUnBornGroupExpandAdapter = null;

	/**
	 * Height of the last group row measured at the top of the list; while it is 0, onScroll
	 * returns before touching the floating header.
	 */
	private int mIndicatorGroupHeight;
	/**
	 * Group the floating header belongs to and that onExpandGroup toggles; it is -1 until a group
	 * is expanded or scrolled to, and onScroll skips moving the header while it is -1.
	 */
	int mGroupExpandPosition = -1;
	/**
	 * Expanded groups keyed by position; its size is copied to mCountExpand on every expand and
	 * collapse, so mCountExpand counts the open groups.
	 */
	Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
	@ViewInject(R.id.top_group)
	private LinearLayout mViewFlotage = null;
	@ViewInject(R.id.group_item)
	TextView group_content = null;
	View mHeaderview = null;
	/**
	 * Index of the group to select once data arrives: the months from the current month to the due
	 * month. It stays 0 when there is no due date or the due year is earlier.
	 */
	private int goToposition = 0;
	/**
	 * disposed clears and refills these same list objects that were handed to the adapter, then
	 * notifies it.
	 */
	private ArrayList<ExpectGroup> mGroupRootList;
	private ArrayList<ArrayList<Grouphome>> mGroupChildList;
	int mCountExpand;
	/**
	 * Time of the last handled child click, used to ignore clicks less than 1000 ms apart.
	 */
	private long currentTime = 0;
	
	private String mLocationCity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		config = ((ApplicationUtil) mActivity.getApplication()).getConfig();
		miyaid = config.getUsername();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		groupview = inflater.inflate(R.layout.expected_unborn_list_layout, container, false);
		ViewInjector.inject(this, groupview);
		// The creator must set arguments (the activity passes lon, lat and city); missing
		// coordinates default to 0.
		lon = this.getArguments().getDouble("lon", 0);
		lat = this.getArguments().getDouble("lat", 0);
		mLocationCity = this.getArguments().getString("city");
		initView();
		initData();
		return groupview;
	}

	private void initView() {
		// Placeholder header shown while data loads; both disposed and processFailed remove it.
		mHeaderview = LayoutInflater.from(mActivity.getApplicationContext()).inflate(R.layout.listviewfootview, null);
		mGroupListView.addHeaderView(mHeaderview);
	}

	@OnClick(R.id.group_item)
	public void onExpandGroup(View view) {
		if (mGroupListView.isGroupExpanded(mGroupExpandPosition)) {
			mGroupListView.collapseGroup(mGroupExpandPosition);
		} else {
			mGroupListView.expandGroup(mGroupExpandPosition, false);
		}
	}

	private void initData() {
		String userDbName = ((ApplicationUtil) mActivity.getApplication()).getUserDbName();
		userDBManager = ((ApplicationUtil) mActivity.getApplication()).getDbManager(UserDBManager.class, userDbName);
		users = userDBManager.getUser();
		format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

		if (users != null && !StringUtil.isEmpty(users.getExpected())) {
			Date date;
			try {
				date = DateUtil.parseDate(users.getExpected(), false);
				// The month offset below is only worked out for due dates that DateUtil
				// accepts; otherwise goToposition stays 0 and the first group is selected.
				if (com.zennelio.miya.uitls.DateUtil.isWithinDueRange(date)) {
				  
				    // Same year gives due month minus current month, e.g. due month 7 and current
				    // month 5 give 2. A later year adds the months left in this year, e.g. due
				    // month 3 after current month 11 gives 11-11+3+1 = 4.
				    Calendar c = Calendar.getInstance();
					c.setTime(date);
					int uyear = c.get(Calendar.YEAR);
					int umonth = c.get(Calendar.MONTH)+1;
					try {
						// Round-trips today through the yyyy-MM-dd format to drop the time of day.
						// If parsing fails, date keeps the due date, so both year and month match
						// and the offset is 0.
						date = format.parse(format.format(new Date()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					c.setTime(date);
					int myear = c.get(Calendar.YEAR);
					int mmonth = c.get(Calendar.MONTH)+1;
					
					if(uyear == myear){
					 goToposition = umonth-mmonth;	
					}else if(uyear>myear){
					 goToposition = 11-mmonth+umonth+1;	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mGroupRootList = new ArrayList<ExpectGroup>();
		mGroupChildList = new ArrayList<ArrayList<Grouphome>>();
		// The adapter is built over the empty lists before the request starts, so disposed only
		// has to fill them and notify.
		mUnBornGroupExpandAdapter = new UnBornGroupExpandAdapter(mActivity, mGroupRootList, mGroupChildList);
		mGroupListView.setAdapter(mUnBornGroupExpandAdapter);
		mGroupListView.setGroupIndicator(null);
		getdata(0);

		mGroupListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Every expansion, including those disposed triggers, records the group and makes
				// it the floating header's target.
				mGroupExpandPosition = groupPosition;
				ids.put(groupPosition, groupPosition);
				mCountExpand = ids.size();
			}
		});
		mGroupListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				// Collapsing forgets the group and selects it so its header row stays in view.
				ids.remove(groupPosition);
				mGroupListView.setSelectedGroup(groupPosition);
				mCountExpand = ids.size();
			}
		});
		mGroupListView.setOnScrollListener(this);
		mGroupListView.setOnGroupClickListener(this);
		mGroupListView.setOnChildClickListener(this);
	}

	
	/**
	 * Parses the response into groups, builds each group's child rows and refreshes the list. It
	 * returns true when done and false if any step throws, for example on a group whose groups
	 * array is null. A group with 5 or more children gets one extra Grouphome with remark "更多"
	 * after them. A group with no children still gets an empty list, so child lists stay
	 * index-aligned with groups. An empty or null parsed list leaves both lists unchanged but
	 * still refreshes and returns true.
	 */
	final boolean disposed(String result){
		boolean issucceed = false;
		try {
			List<ExpectGroup> list = JsonMapper.listFromJson(result, ExpectGroup.class);
			if (null != list && list.size() > 0) {
				int groupSize = list.size();
				 mGroupChildList.clear();
				for (int i = 0; i < groupSize; i++) {
					int childSize = list.get(i).groups.length;
					Grouphome[] goups = list.get(i).groups;
					ArrayList<Grouphome> list1 = new ArrayList<Grouphome>();
					if (childSize > 0) {
						for (int j = 0; j < childSize; j++) {
							list1.add(goups[j]);
						}
						if (childSize >= 5) {
							Grouphome g = new Grouphome();
							String content = "更多";
							g.remark = content;
							list1.add(g);
						}
						mGroupChildList.add(list1);
					} else {
						mGroupChildList.add(list1);
					}
				}

				mGroupRootList.clear();
				JsonMapper.mergeInto(mGroupRootList, list, "name", true);
			}
			mUnBornGroupExpandAdapter.notifyDataSetChanged();
			// The loading header is removed whether or not any groups arrived.
			mGroupListView.removeHeaderView(mHeaderview);
			int groupCount = mGroupRootList.size();
			if (groupCount > 0) {
				for (int i = 0; i < groupCount; i++) {
					mGroupListView.expandGroup(i);
				}
				// Selects the due-month group only if that index exists; e.g. an offset of 4 with
				// 3 groups leaves the list where it is.
				if(goToposition<=groupCount-1){
					mGroupListView.setSelectedGroup(goToposition);
					}
			}
			issucceed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return issucceed;
	}
	private void getdata(final int i) {
		// The callback gets the activity and a key made of the account name, "_" and the
		// searchtype; processResult's result comes straight from disposed.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/recommend/groupinoculation.htm", new RequestCallback(mActivity, miyaid + "_" + i) {
			@Override
			protected boolean processResult(String resultData) throws Exception {
				return disposed(resultData);
			}

			@Override
			protected void processFailed(boolean networkError) {
				// On failure only the loading header is removed, and the lists stay empty.
				mGroupListView.removeHeaderView(mHeaderview);
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", miyaid);
				params.put("searchtype", i);
			}
		}, false);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			mViewFlotage.setVisibility(View.GONE);
		}
		// Flat position of the row at the top-left corner. Its packed position gives the group,
		// and when the child part is INVALID_POSITION the row is a group row whose height is
		// stored.
		int firstVisibleListPos = view.pointToPosition(0, 0);
		if (firstVisibleListPos != AdapterView.INVALID_POSITION) {
			long firstVisibleExpandableListPos = mGroupListView.getExpandableListPosition(firstVisibleListPos);

			int firstVisibleChildPos = ExpandableListView.getPackedPositionChild(firstVisibleExpandableListPos);
			int firstVisibleGroupPos = ExpandableListView.getPackedPositionGroup(firstVisibleExpandableListPos);
			if (firstVisibleChildPos == AdapterView.INVALID_POSITION) {
				int firstVisibleGroupViewPos = firstVisibleListPos - mGroupListView.getFirstVisiblePosition();
				mIndicatorGroupHeight = mGroupListView.getChildAt(firstVisibleGroupViewPos).getHeight();
			}
			if (mIndicatorGroupHeight == 0) {
				return;
			}
			// With any group open, the floating header takes the title of the group at the top and
			// is shown only if that group is expanded.
			if (mCountExpand > 0) {
				mGroupExpandPosition = firstVisibleGroupPos;
				group_content.setText(mGroupRootList.get(mGroupExpandPosition).name);
				if (mGroupExpandPosition == firstVisibleGroupPos && mGroupListView.isGroupExpanded(firstVisibleGroupPos)) {
					mViewFlotage.setVisibility(View.VISIBLE);
				} else {
					mViewFlotage.setVisibility(View.GONE);
				}
			}
			if (mCountExpand == 0) {
				mViewFlotage.setVisibility(View.GONE);
			}
		}
		// Example: header height 80 and the next group's row top at 50 give topMargin -(80-50) =
		// -30, sliding the floating header up by 30 px. When getHeight returns 80, the margin is
		// 0.
		if (mGroupExpandPosition != -1) {
			int totalHeight = getHeight();
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mViewFlotage.getLayoutParams();
			lp.topMargin = -(mIndicatorGroupHeight - totalHeight);
			mViewFlotage.setLayoutParams(lp);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 自动展开/折叠 GroupView
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Toggles the group without animation and returns true so the list does not toggle it a
		// second time.
		if (parent.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition);
		} else {
			parent.expandGroup(groupPosition, false);
		}

		return true;
	}

	/**
	 * Returns where the floating header should end. That is the header height, unless the row at y
	 * = header height belongs to a group other than the floating one, in which case it is that
	 * row's top.
	 */
	private int getHeight() {
		int firstVisibleItemPosition = mIndicatorGroupHeight;
		int secondVisibleItemPosition = mGroupListView.pointToPosition(0, mIndicatorGroupHeight);
		int totalHeight = firstVisibleItemPosition;

		if (secondVisibleItemPosition != AdapterView.INVALID_POSITION) {
			long firstVisibleExpandableListPos = mGroupListView.getExpandableListPosition(secondVisibleItemPosition);
			int firstVisibleGroupPos = ExpandableListView.getPackedPositionGroup(firstVisibleExpandableListPos);
			if (firstVisibleGroupPos != mGroupExpandPosition) {
				int secondVisibleGroupViewPos = secondVisibleItemPosition - mGroupListView.getFirstVisiblePosition();
				totalHeight = mGroupListView.getChildAt(secondVisibleGroupViewPos).getTop();
			}
		}
		return totalHeight;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Clicks within 1000 ms of the last handled one are ignored; returning false leaves
		// further handling to the list.
		if ((System.currentTimeMillis() - currentTime) > 1000) {
			currentTime = System.currentTimeMillis();
			// Child position 5 opens the full list, passing the group index as "nummber" with the
			// coordinates and city. Any other child opens that group's page by its group ids.
			if (childPosition == 5) {
				Intent intent = new Intent(mActivity, CityLifeGroupListActivity.class);
				intent.putExtra("targetClassName", ExpectedGroupListActivity.class.getName());
				intent.putExtra("type", "3");
				intent.putExtra("typeName", "孕育群");
				intent.putExtra("expectType", 0);
				intent.putExtra("nummber", groupPosition);
				intent.putExtra("lon", lon);
				intent.putExtra("lat", lat);
				intent.putExtra("city", mLocationCity);
				TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				Grouphome grouphome = (Grouphome) mUnBornGroupExpandAdapter.getChild(groupPosition, childPosition);
				if (grouphome != null) {
					// 进入群组
					Intent intent = new Intent(mActivity, OpenQun.class);
					intent.putExtra("flag", "qunzu");
					intent.putExtra("Groupsid", grouphome.getGroupids());
					intent.putExtra("targetClassName", ExpectedGroupListActivity.class.getName());
					TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
					startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
		}
		return false;
	}

}
