/*
 * Shows a two-level list of groups and their Grouphome entries, loaded from the server when the
 * view is created, with a floating bar pinned over the list top that carries the title of the
 * group scrolled there. onCreate reads the user id, onCreateView injects views and reads location
 * arguments, and initData binds the adapter to two shared lists before getdata requests data that
 * disposed parses into them. The expand and collapse listeners keep ids, mCountExpand and
 * mGroupExpandPosition, which onScroll reads to show, title and offset the bar. Child clicks open
 * a fuller list or one group's screen.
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
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.UnBornGroupExpandAdapter;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ExpectGroup;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.uitls.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ExpectBornFragment extends Fragment implements OnScrollListener, OnChildClickListener, OnGroupClickListener {
    /**
     * Group rows shown by the adapter; disposed clears and refills this same instance, so the
     * adapter keeps seeing it.
     */
    private ArrayList<ExpectGroup> mGroupRootList;
    // 存放每一个分组底下所有的名片信息
    private ArrayList<ArrayList<Grouphome>> mGroupChildList;
    private Activity mActivity;
    private UnBornGroupExpandAdapter mBornGroupExpandAdapter = null;
    /**
     * Measured from the top row whenever that row is a group header; it stays 0 until then, and
     * onScroll returns early while it is 0.
     */
    private int mIndicatorGroupHeight;// 悬浮提示框高度
    /**
     * Group the floating bar follows; -1 until a group is expanded, and while it is -1 onScroll
     * leaves the bar's margin alone.
     */
    int mGroupExpandPosition = -1;
    /**
     * Keys are the positions of currently expanded groups, each value repeating its key; putting a
     * key that is already present leaves the size unchanged.
     */
    Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
    int mCountExpand;
    @ViewInject(R.id.group_listview)
    ExpandableListView mGroupListView;
    @ViewInject(R.id.top_group)//是listview悬浮
    private LinearLayout mViewFlotage = null;
    /**
     * Title text inside the floating bar, set to the name of the group at the list top.
     */
    @ViewInject(R.id.group_item)
    private TextView group_content = null;
    View mHeaderview = null;
    /**
     * Current user name from Config; sent as the miyaid parameter and joined with the request type
     * to form the callback key.
     */
    String miyaid;
    private View groupview;
    private Config config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        config = ((ApplicationUtil) mActivity.getApplication())
                .getConfig();// 初始化sp工具类
        miyaid = config.getUsername();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        groupview = inflater.inflate(R.layout.expected_unborn_list_layout,
                container, false);
        ViewInjector.inject(ExpectBornFragment.this, groupview);
        // getArguments() must be non-null here; a missing lon or lat falls back to 0.0 and is
        // boxed into the Double fields.
        lon = getArguments().getDouble("lon", 0.0);
        lat = getArguments().getDouble("lat", 0.0);
        mLocationCity = getArguments().getString("city");
        // initView runs before initData so the header is added before setAdapter; on older
        // platform versions adding a header after the adapter is set throws.
        initView();
        initData();
        return groupview;
    }

    private void initView() {
        // Added as the first list row while the request is pending, and removed again by disposed
        // or processFailed.
        mHeaderview = LayoutInflater.from(mActivity.getApplicationContext())
                .inflate(R.layout.listviewfootview, null);


        mGroupListView.addHeaderView(mHeaderview);
    }

    /**
     * Toggles the group shown in the bar without animation; collapsing also fires the collapse
     * listener, which scrolls that group to the top.
     */
    @OnClick(R.id.top_group)
    public void onExpandGroup(View view) {
        if (mGroupListView.isGroupExpanded(mGroupExpandPosition)) {
            mGroupListView.collapseGroup(mGroupExpandPosition);
        } else {
            mGroupListView.expandGroup(mGroupExpandPosition, false);
        }
    }

    private void initData() {
        // 定义两个ArrayList存储数据(一个分组名称ArrayList，另外一个是一个分组底下所有的POI名片)
        mGroupRootList = new ArrayList<ExpectGroup>();
        mGroupChildList = new ArrayList<ArrayList<Grouphome>>();
        // The adapter holds these two list objects, so later changes only need
        // notifyDataSetChanged rather than a new adapter.
        mBornGroupExpandAdapter = new UnBornGroupExpandAdapter(mActivity, mGroupRootList,
                mGroupChildList);
        mGroupListView.setAdapter(mBornGroupExpandAdapter);
        mGroupListView.setGroupIndicator(null);

        getdata(1);
        mGroupListView
                .setOnGroupExpandListener(new OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // A newly expanded group becomes the one the floating bar follows.
                        mGroupExpandPosition = groupPosition;
                        ids.put(groupPosition, groupPosition);
                        mCountExpand = ids.size();
                    }
                });

        mGroupListView
                .setOnGroupCollapseListener(new OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        ids.remove(Integer.valueOf(groupPosition));
                        mGroupListView.setSelectedGroup(groupPosition);//关闭一个group，该一个group默认显示在listview的首项。
                        mCountExpand = ids.size();
                    }
                });
        mGroupListView.setOnScrollListener(this);
        mGroupListView.setOnGroupClickListener(this);//设置一个组点击的监听器。当这组点击，此回调被调用。
        mGroupListView.setOnChildClickListener(this);
    }

    /**
     * Parses the response into ExpectGroup objects, rebuilds both lists, refreshes the adapter,
     * drops the header row and expands every group; returns false only when something on that path
     * throws, and processResult passes that value back.
     */
    final boolean disposed(String response) {
        try {
            List<ExpectGroup> expectgroup = JsonMapper.listFromJson(response,
                    ExpectGroup.class);
            // On a null or empty result both lists keep their earlier contents, yet the header is
            // still removed and existing groups are expanded.
            if (expectgroup != null && expectgroup.size() > 0) {
                int size = expectgroup.size();
                ArrayList<Grouphome> mId_Name_Relationship = new ArrayList<Grouphome>();
                // One child list per parsed group, in parsed order and empty groups included, so
                // child list i comes from parsed group i.
                mGroupChildList.clear();
                for (int i = 0; i < size; i++) {
                    // A null groups array throws here, which makes the whole parse return false.
                    int ilength = expectgroup.get(i).groups.length;
                    Grouphome[] ENGS = expectgroup.get(i).groups;
                    ArrayList<Grouphome> mapgroup = new ArrayList<Grouphome>();
                    if (ilength > 0) {
                        for (int j = 0; j < ilength; j++) {
                            Grouphome groups = ENGS[j];
                            mapgroup.add(groups);
                        }
                        // Groups with five or more entries get an extra child whose remark is
                        // "更多"; with exactly five entries they fill positions 0 to 4 and the extra
                        // child sits at 5, the position onChildClick treats as the more row.
                        if (ilength >= 5) {
                            Grouphome groups = new Grouphome();
                            groups.remark = "更多";
                            mapgroup.add(groups);
                        }
                        mGroupChildList.add(mapgroup);
                    } else {
                        mGroupChildList.add(mapgroup);
                    }
                }
                mGroupRootList.clear();
                JsonMapper.mergeInto(mGroupRootList, expectgroup, "name", true);
            }
            // Notifying before the expand loop lets the list know the new group count before
            // expandGroup is called on each position.
            mBornGroupExpandAdapter.notifyDataSetChanged();
            mGroupListView.removeHeaderView(mHeaderview);
            // 默认伸展开
            int ieCount = mGroupRootList.size();
            if (ieCount > 0) {
                for (int i = 0; i < ieCount; i++) {
                    // Each call fires the expand listener, so ids ends up holding every position
                    // and mGroupExpandPosition ends at the last group.
                    mGroupListView.expandGroup(i);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends miyaid and searchtype to the group recommendation endpoint; the callback key joins
     * them with an underscore, so a user id "abc" with type 1 gives "abc_1".
     */
    private void getdata(final int type) {
        HttpUtil.loadRemote(ServerConfig.BASE_URL
                        + "front/recommend/groupinoculation.htm", new HttpUtil.RequestCallback(
                        mActivity, miyaid + "_" + type) {

                    @Override
                    protected void processFailed(boolean isError) {
                        // On failure only the header row is removed; the lists stay empty and
                        // nothing is expanded.
                        mGroupListView.removeHeaderView(mHeaderview);
                    }

                    @Override
                    protected boolean processResult(String response) throws Exception {
                        boolean result = disposed(response);
                        return result;
                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        params.put("miyaid", miyaid);
                        params.put("searchtype", type);
                    }
                }, false
        );
    }

    @Override
    public void
    onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
             int totalItemCount) {

        if (firstVisibleItem == 0) {//如果滑动到第一项
            mViewFlotage.setVisibility(View.GONE);
        }

        int firstPosition = view.pointToPosition(0, 0);
        if (firstPosition != AdapterView.INVALID_POSITION) {
            // Converts the flat position into a packed group/child value; a child part of
            // INVALID_POSITION means the top row is a group header.
            long firstPos = mGroupListView
                    .getExpandableListPosition(firstPosition);
            int firstChildPos = ExpandableListView
                    .getPackedPositionChild(firstPos);
            int firstGroupPos = ExpandableListView
                    .getPackedPositionGroup(firstPos);

            if (firstChildPos == AdapterView.INVALID_POSITION) {
                // getChildAt takes an index among visible rows, so the flat position is offset by
                // the first visible one; flat 12 with first visible 10 gives child 2.
                View firstGroup = mGroupListView.getChildAt(firstPosition
                        - mGroupListView.getFirstVisiblePosition());
                mIndicatorGroupHeight = firstGroup.getHeight();// 得到一个分组的高度
            }
            if (mIndicatorGroupHeight == 0) {// 还没等测量一项group的高度时，直接响应onScrollListener,避免报空指针
                return;
            }
            // With any group expanded, the bar follows the group at the top and is shown only
            // while that group is expanded, so a collapsed group at the top hides it.
            if (mCountExpand > 0) {
                mGroupExpandPosition = firstGroupPos;
                group_content.setText(mGroupRootList.get(
                        mGroupExpandPosition).name);

                if (mGroupExpandPosition == firstGroupPos
                        && mGroupListView.isGroupExpanded(firstGroupPos)) {
                    mViewFlotage.setVisibility(View.VISIBLE);
                } else {
                    mViewFlotage.setVisibility(View.GONE);
                }
            }
            if (mCountExpand == 0) {
                mViewFlotage.setVisibility(View.GONE);
            }
        }
        // Pushes the bar up by how far the next group's header has entered its area: getHeight
        // returns the full indicator height while the row below the bar belongs to the same group,
        // giving margin 0; with height 60 and the next header's top at 40 the margin becomes -20.
        if (mGroupExpandPosition != -1) {
            int getTop = getHeight();
            final MarginLayoutParams mps = (MarginLayoutParams) mViewFlotage
                    .getLayoutParams();
            mps.topMargin = -(mIndicatorGroupHeight - getTop);
            mViewFlotage.setLayoutParams(mps);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    private Double lon;
    private Double lat;

    /**
     * Toggles the group by hand without animation and returns true so the list's own toggle does
     * not also run.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition);
        } else {
            parent.expandGroup(groupPosition, false);
        }
        return true;
    }

    /**
     * Finds where the bar's bottom edge may sit: the indicator height, or the top of the row at
     * that height when it belongs to a different group than the one the bar shows.
     */
    private int getHeight() {
        int top = mIndicatorGroupHeight;
        int pointPosition = mGroupListView.pointToPosition(0,
                mIndicatorGroupHeight);
        if (pointPosition != AdapterView.INVALID_POSITION) {
            long pointChild = mGroupListView
                    .getExpandableListPosition(pointPosition);
            int pointGroup = ExpandableListView
                    .getPackedPositionGroup(pointChild);
            if (pointGroup != mGroupExpandPosition) {
                View pointGroupView = mGroupListView.getChildAt(pointPosition
                        - mGroupListView.getFirstVisiblePosition());
                top = pointGroupView.getTop();
            }
        }
        return top;
    }

    /**
     * Time of the last accepted child click in milliseconds, used by the one-second guard in
     * onChildClick.
     */
    private long currentTime = 0L;
    private String mLocationCity;


    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, final int childPosition, long id) {
        // Clicks within 1000 ms of the last accepted one are ignored; after one accepted at 5000,
        // a click at 5600 does nothing and one at 6100 goes through.
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            // Child position 5 is treated as the more row and opens the full list, passing the
            // group index, location and city.
            if (childPosition == 5) {
                Intent i = new Intent(mActivity, CityLifeGroupListActivity.class);
                i.putExtra("targetClassName", ExpectedGroupListActivity.class.getName());
                i.putExtra("type", "3");
                i.putExtra("typeName", "孕育群");
                int recommendtypes = 1;
                i.putExtra("expectType", recommendtypes);
                i.putExtra("lon", lon);
                i.putExtra("lat", lat);
                i.putExtra("nummber", groupPosition);
                i.putExtra("city", mLocationCity);
                TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                startActivity(i);
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

            } else {
                // Any other position fetches its Grouphome from the adapter and opens OpenQun with
                // that entry's group id.
                Grouphome poi = (Grouphome) mBornGroupExpandAdapter.getChild(
                        groupPosition, childPosition);
                if (poi != null) {
                    Intent i = new Intent(mActivity,
                            OpenQun.class);
                    i.putExtra("flag", "qunzu");
                    i.putExtra("Groupsid", poi.getGroupids());
                    i.putExtra("targetClassName", ExpectedGroupListActivity.class.getName());
                    TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                    startActivity(i);
                    mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        }
        // Returning false reports the click as not handled to the list.
        return false;
    }
}
