/*
 * Shows the groups in one group category, read from the "groupInfo" extra, as a list that a
 * pull-to-refresh view reloads from the top or extends at the bottom. onCreate injects views,
 * creates the loading dialog and the user database handle, wires up the list, then requests the
 * first page. Each request goes through getgroupdata, whose callback closes the dialog, ends the
 * pull gesture and passes the response text to disposed. disposed merges the parsed groups into
 * groupList and refreshes the adapter. The refresh listeners set pullfalg before each request, and
 * disposed reads that field to pick the merge mode, so the two must stay in step.
 */
package com.zennelio.miya.activity.group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.GroupInfo;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class QunZuFenlei extends CommonActivity implements AbsListView.OnScrollListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    
    public GroupInfo groupInfo;
    
    public Users users;
    public UserDBManager userDBManager;
    ListView listView;
    /**
     * Backing data for QunZuAdapter; disposed merges into it by the "groupids" key, and its last
     * entry supplies the paging cursor for footer refreshes.
     */
    ArrayList<GroupUsers> groupList = new ArrayList<GroupUsers>();
    
    QunZuAdapter adapter;
    
    private BitmapLoader imageUtils;
    
    View footView;
    
    TextView qunname;
    
    ImageView back;
    
    TextView chuangjian;
    @ViewInject(R.id.home_refresh_view)
    private PullToRefreshView mPullToRefreshView;
    public Dialog dialog;
    String flag;
    
    Intent intent;
    
    int firstVisibleItem;
    
    TextView more;
    /**
     * 0 after a header refresh or the first load, 1 after a footer refresh; disposed uses this
     * field, not the request's lastId, to choose how results are merged.
     */
    int pullfalg = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupfenlei_layout);
        // Must run before findView, which uses mPullToRefreshView without looking it up itself.
        ViewInjector.inject(this);
        imageUtils = ((ApplicationUtil) getApplication()).getFileManager();
        adapter = new QunZuAdapter();
        // Read before findView and the first request, both of which call its getters, so the extra
        // must be present.
        groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        initDate();
        findView();
        // Initial load: a null lastId asks for the first page, and a null view means no pull
        // gesture is ended; pullfalg is still 0, so results merge as a header refresh.
        getgroupdata(null, null);
    }
    
    public void initDate() {
        // The dialog is created here and only shown by getgroupdata, so initDate must run before
        // any request.
        dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this,
                true);
        String userDbName = getMyApplication().getUserDbName();
        userDBManager = getMyApplication().getDbManager(UserDBManager.class,
                userDbName);
        users = userDBManager.getUser();
    }
    
    void findView() {
        listView = (ListView) findViewById(R.id.qunzu_listView_id);
        qunname = (TextView) findViewById(R.id.qun_name_id);
        qunname.setText(groupInfo.getGtypename());
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
        listView.setAdapter(adapter);
        back = (ImageView) findViewById(R.id.image_id);
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Positions at or past the data size have no GroupUsers behind them and are
                // ignored.
                if (position < groupList.size()) {
                    intent = new Intent(getApplicationContext(), OpenQun.class);
                    // OpenQun receives the group id under "Groupsid", a fixed "qunzu" flag, and
                    // this class's name as targetClassName.
                    intent.putExtra("flag", "qunzu");
                    intent.putExtra("Groupsid", groupList.get(position).getGroupids());
                    intent.putExtra("targetClassName", QunZuFenlei.class.getName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });
        chuangjian = (TextView) findViewById(R.id.chuangjian_qunzu_id);
        chuangjian.setVisibility(View.GONE);
    }
    
    // 根据群组分类id获取该分类下的群组并分页显示
    private void getgroupdata(final String lastId, final PullToRefreshView view) {
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only the first page (lastId null) passes the category id as the callback's cache key;
        // paged requests pass null.
        String cacheKey = null;
        if (lastId == null) {
            cacheKey = groupInfo.getGtypeid();
        }
        final String url = ServerConfig.BASE_URL + "front/group/findbytype.htm";
        HttpUtil.RequestCallback callback = new HttpUtil.RequestCallback(this,
                cacheKey) {
            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("gtypeid", groupInfo.getGtypeid());
                // Omitted on the first page; when paging it carries the groupids of the last
                // loaded group as the cursor.
                if (lastId != null) {
                    params.put("lastId", lastId);
                }
                Log.i("群分类-url-->", url + params.toString());
            }
            
            @Override
            protected int getTimeout() {
                return 3000;
            }
            
            // A null lastId means a header refresh; any other value means footer paging. Nothing
            // is done when view is null.
            private void endRefresh() {
                if (view != null) {
                    if (lastId != null) {
                        view.onFooterRefreshComplete();
                    } else {
                        view.onHeaderRefreshComplete();
                    }
                }
            }
            
            @Override
            protected boolean processResult(String result) throws Exception {
                try {
                    // The dialog call is wrapped so that a failure there cannot stop endRefresh
                    // and disposed from running.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                endRefresh();
                // The callback gets whatever disposed returns, which is true only when a non-empty
                // "list" was parsed and merged.
                return disposed(result);
            }
            
            @Override
            protected void processFailed(boolean isNoNet) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // On failure groupList is left unchanged; only the dialog and the pull gesture are
                // closed.
                endRefresh();
            }
        };
        HttpUtil.loadRemote(url, callback, false);
    }
    
    final boolean disposed(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // getString throws when "list" is missing, which lands in the catch below and yields
            // false; an empty string also yields false without touching the list.
            if (json.getString("list") != null
                    && !"".equals(json.getString("list"))) {
                ArrayList<GroupUsers> list = (ArrayList<GroupUsers>) JsonMapper
                        .listFromJson(json.getString("list"), GroupUsers.class);
                // pullfalg 0 passes true to mergeInto and stamps the header with the update time;
                // pullfalg 1 passes false and closes the footer.
                if (pullfalg == 0) {
                    JsonMapper.mergeInto(groupList, list, "groupids", true);
                    adapter.notifyDataSetChanged();
                    mPullToRefreshView.onHeaderRefreshComplete("更新于:"
                            + new Date().toLocaleString());
                } else {
                    JsonMapper.mergeInto(groupList, list, "groupids", false);
                    adapter.notifyDataSetChanged();
                    mPullToRefreshView.onFooterRefreshComplete();
                }
                return true;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }
    
    class ViewHolder {
        @SuppressWarnings("unused")
        TextView username, usernum, usercontent;
        @SuppressWarnings("unused")
        ImageView userpic;
    }
    
    public class QunZuAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return groupList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return groupList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and their child views cached in a ViewHolder tag; recycled
            // rows reuse those cached views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(QunZuFenlei.this).inflate(
                        R.layout.tuijianqun_item, null);
                holder.username = (TextView) convertView
                        .findViewById(R.id.tuijianqunname_id);
                holder.usercontent = (TextView) convertView
                        .findViewById(R.id.tuijian_usercontent_id);
                holder.usernum = (TextView) convertView
                        .findViewById(R.id.tuijian_usernum_id);
                holder.userpic = (ImageView) convertView
                        .findViewById(R.id.tuijian_user_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupUsers groupUsers = groupList.get(position);
            holder.username.setText(groupUsers.getGroupname());
            // Shows the member count against the total, e.g. 12 of 50 gives "12/50".
            holder.usernum.setText(groupUsers.getMembers() + "/"
                    + groupUsers.getTotalmembers());
            holder.usercontent.setText(groupUsers.getSignature());
            imageUtils.getUserBitmapUtils().display(holder.userpic,
                    groupUsers.getPic(), imageUtils.getChatCallback());
            return convertView;
        }
        
    }
    
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pullfalg = 1;
        // Paging needs a cursor from the last loaded group, so an empty list closes the footer
        // without a request. With three groups loaded, for example, the groupids at index 2
        // becomes lastId.
        if (groupList.size() > 0) {
            getgroupdata(groupList.get(groupList.size() - 1).getGroupids(), view);
        } else {
            view.onFooterRefreshComplete();
        }
    }
    
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Resets pullfalg so that disposed merges the reloaded first page in header mode.
        pullfalg = 0;
        getgroupdata(null, view);
    }
    
}
