/*
 * Shows a diary feed with category tabs, pull-to-refresh paging and a menu for posting photos or
 * videos. Startup loads the user, the tabs, a flag on deleted diaries and a time limit kept in the
 * "isfirst" preferences. Building the tabs schedules the first list refresh, which calls
 * getdetail, and every load response passes through disposed. Tab taps, the top button, pulls and
 * broadcasts all share the fields type, videotype, clear and pullfalg. Those fields decide which
 * query is sent and whether the response replaces or merges into mamaQuanDetails.
 */
package com.zennelio.miya.activity.mama;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.SendLastLogin;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.MamaHomeAdapter;
import com.zennelio.miya.bean.Grade;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.TypeInfo;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.yixia.camera.c.a;
import com.yixia.camera.ui.record.MediaRecorderActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MamaHomeActivty2 extends CommonActivity implements OnClickListener, OnScrollListener {
    String TAG = "MamaHomeActivty2";
    HorizontalScrollView mHorizontalScrollView;
    LinearLayout mLinlayoutClassfy;
    /**
     * True until the first getdetail call, which uses a different callback constructor from later
     * calls.
     */
    private boolean fistEnter = true;
    /**
     * Category id sent as "videotype" when a plain category tab is selected; it is null whenever
     * type is set, so a request carries at most one of the two.
     */
    Integer videotype;
    /**
     * Starts at 1, the id given to the "最热" tab that getClassfySuccece puts first, so the default
     * query matches the first highlighted tab.
     */
    public Integer type = 1;
    public boolean isDeleteDiary = false;//判断是否从未审核中删除
    /**
     * true:刷新全部 false:下拉或上拉刷新
     */
    public boolean clear;
    /**
     * Latest first visible row from onScroll; the "updatestateok" broadcast reloads only while
     * this is below 10.
     */
    int firstVisibleItem;
    int lastVisibleIndex;
    PullToRefreshListView mPullToRefreshGridView;
    ListView mGridView;
    ApplicationUtil applicationUtil;
    /**
     * 下拉还是上拉
     */
    int pullfalg;
    public String miyaid;
    public String mynickname;
    ArrayList<MamaQuanDetail> mamaQuanDetails;
    MamaHomeAdapter mamaquanAdapter;
    float y;
    /**
     * Time of the last accepted item tap or share tap; both handlers ignore a tap within 1000 ms
     * of it, so the two share one debounce.
     */
    long currentTime = 0;
    String keyword;
    private MyBroadcastReceiver broadcastReceiver;
    TextView mamaquan_share;
    TextView search_text;
    // popu
    PopupWindow mTitleMenuPopupWindow;
    String id = null;
    private View newMessages;
    private String startflag;
    public Config config;
    Users users = null;
    private UserDBManager mUserDB = null;
    /**
     * itemClassfyOld is the tab that is currently highlighted, so a click can restore its colour
     * and underline.
     */
    TextView itemClassfy, itemClassfyOld;
    /**
     * Tab list from the server with "最热" inserted first; null until a non-empty list arrives,
     * which initClassfyData and the pull-down handler use to decide whether to load it again.
     */
    ArrayList<TypeInfo> mlistClassfy;
    private LinearLayout mParentLayout;
    private RelativeLayout mTopLayout;
    private ImageView mTopSelection = null;
    /**
     * Name of the photo file the camera writes; it is saved and restored across recreation so the
     * 202 result can find the file.
     */
    String fileName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fileName is restored before anything else so a camera result delivered after recreation
        // can still build its path.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mama_home_activty2);
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
        }
        String userDbName = getMyApplication().getUserDbName();
        mUserDB = getMyApplication().getDbManager(UserDBManager.class, userDbName);
        // users comes from the per-user database and may be null; later code reads it for
        // SendLastLogin and for the profile screen extras.
        users = mUserDB.getUser();
        // The views must exist before initData binds the adapter to mGridView, and initData sets
        // applicationUtil, which the listeners and request params read.
        initView();
        initData();
        setLisener();
        getIsDeleteDiary();
        gettitle();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    private void initView() {
        mTopLayout = (RelativeLayout) findViewById(R.id.tile_rel);
        mParentLayout = (LinearLayout) findViewById(R.id.fr_parent);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);
        mLinlayoutClassfy = (LinearLayout) findViewById(R.id.mLinlayoutClassfy);
        newMessages = findViewById(R.id.view_new_messages);
        search_text = (TextView) findViewById(R.id.search_text);
        mTopSelection = (ImageView) findViewById(R.id.top_selection);
        mamaquan_share = (TextView) findViewById(R.id.mamaquan_share);
        mPullToRefreshGridView = (PullToRefreshListView) findViewById(R.id.mama_d_list);
        mGridView = mPullToRefreshGridView.getRefreshableView();
        // Only pull-down is allowed until the first successful load switches the mode to BOTH, so
        // paging can't start on an empty list.
        mPullToRefreshGridView.setMode(Mode.PULL_FROM_START);
    }

    /**
     * 获取最新标题
     */
    private void gettitle() {
        // Stores the server value grade.tm as the string "time" in the "isfirst" preferences; the
        // recorder launches read it back, defaulting to "10" when it was never stored.
        final String url = ServerConfig.BASE_URL + "front/user/userlevel.htm";
        HttpUtil.loadRemote(url, new RequestCallback(this, url) {
            @Override
            protected boolean processResult(String result) throws Exception {
                Grade grade = JsonMapper.fromJsonString(result, Grade.class);
                SharedPreferences isFIrst = getSharedPreferences("isfirst", MODE_PRIVATE);
                isFIrst.edit().putString("time", String.valueOf(grade.tm)).commit();
                return true;
            }

            @Override
            protected void processFailed(boolean noNet) {
                if (noNet) {
                    super.toastNoNet();
                }
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", applicationUtil.getConfig().getUsername());
            }
        }, false);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // startflag is only checked for null in onKeyDown to choose the custom back handling.
        startflag = getIntent().getStringExtra("startflag");
        applicationUtil = (ApplicationUtil) getApplication();
        mamaQuanDetails = new ArrayList<MamaQuanDetail>();

        config = applicationUtil.getConfig();

        miyaid = config.getUsername();
        mynickname = config.getName();
        // The adapter wraps the same list object that disposed and the receiver change, so each
        // change is followed by notifyDataSetChanged.
        mamaquanAdapter = new MamaHomeAdapter(this, mamaQuanDetails);
        mGridView.setAdapter(mamaquanAdapter);
        broadcastReceiver = new MyBroadcastReceiver();
        registerBoradcastReceiver();
        initClassfyData();
    }

    /**
     * 分类
     */
    public void initClassfyData() {
        // Skips the request once tabs are loaded, so a repeat call only fetches again after an
        // earlier load failed or came back empty.
        if (mlistClassfy == null || mlistClassfy.size() == 0) {
            final String url = ServerConfig.BASE_URL + "front/diary/listclassify.htm";
            HttpUtil.loadRemote(url, new RequestCallback(this, url) {
                @Override
                protected void processFailed(boolean noNet) {
                    if (noNet) {
                        super.toastNoNet();
                        // Ends the spinner started by a pull-down so the user can pull again to
                        // retry.
                        mPullToRefreshGridView.onRefreshComplete();
                    }
                }

                @Override
                protected boolean processResult(String result) throws Exception {
                    getClassfySuccece(result);
                    return true;
                }

                @Override
                protected void initParams(Map<String, Object> params) {
                    params.put("miyaid", applicationUtil.getConfig().getUsername());
                }
            }, false);
        }
    }

    /**
     * Expects a JSON array of objects with "id" and "name". Each entry becomes a TypeInfo, and the
     * list is copied into the static ApplicationUtil.typeInfos for other screens. An extra "最热"
     * item with id "1" is then put at index 0 before the tabs are built. For example, a response
     * with three categories gives four tabs, the first being "最热". An empty array leaves
     * mlistClassfy and the tab strip unchanged, and malformed JSON is only printed.
     */
    final void getClassfySuccece(String s) {
        try {
            JSONArray jsonArray = new JSONArray(s);
            if (jsonArray.length() > 0) {
                mlistClassfy = new ArrayList<TypeInfo>();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    TypeInfo item = new TypeInfo();
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    item.id = jsonObject.getString("id");
                    item.name = jsonObject.getString("name");
                    mlistClassfy.add(item);
                }
                ApplicationUtil.typeInfos = new ArrayList<TypeInfo>(mlistClassfy);
            }

            if (mlistClassfy != null && mlistClassfy.size() > 0) {
                TypeInfo item = new TypeInfo();
                // Id "1" matches the default type, so the first highlighted tab agrees with the
                // query sent at startup.
                item.id = "1";
                item.name = "最热";
                mlistClassfy.add(0, item);
                // The tab strip is made visible only once there is at least one tab to show.
                mHorizontalScrollView.setVisibility(View.VISIBLE);
                addChildView();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels rounded to the nearest integer: at density 1.5, 5 dp gives 7.5 + 0.5 =
     * 8.0, so 8 px; at density 2.0 it gives 10.5, truncated to 10 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rebuilds the tab strip from mlistClassfy, clearing old tabs first so a repeated load doesn't
     * duplicate them. With more than six tabs each wraps its text with 5 dp side margins and the
     * strip scrolls. With six or fewer each gets an equal fixed width: if a.a returns 720 and
     * there are 4 tabs, each is 180 px wide. Each tab's view id is its category id, which its
     * click handler later sends as type or videotype.
     */
    private void addChildView() {
        mLinlayoutClassfy.removeAllViews();
        int sizeClassfy = mlistClassfy.size();
        // One hotLine and one normalLine drawable are shared by every tab, which is why setBounds
        // is applied again before each use.
        final Drawable hotLine = getResources().getDrawable(R.drawable.hot_line);
        final Drawable normalLine = getResources().getDrawable(R.drawable.normal_line);
        int screenWidth = a.a(this);
        int max = screenWidth / sizeClassfy;
        for (int i = 0; i < sizeClassfy; i++) {
            final TypeInfo item = mlistClassfy.get(i);
            itemClassfy = new TextView(this);
            itemClassfy.setTextColor(getResources().getColor(R.color.title_color1));
            itemClassfy.setTextSize(17);
            LayoutParams lp = null;
            if (mlistClassfy.size() > 6) {
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lp.leftMargin = dip2px(this, 5);
                lp.rightMargin = dip2px(this, 5);
            } else {
                lp = new LayoutParams(max, LayoutParams.MATCH_PARENT);
            }
            itemClassfy.setGravity(Gravity.CENTER);
            itemClassfy.setLayoutParams(lp);
            // The tag records the tab's index; the view id is set from the category id, so
            // Integer.parseInt requires every id to be a numeric string.
            itemClassfy.setTag(String.valueOf(i));
            itemClassfy.setId(Integer.parseInt(item.id));
            itemClassfy.setText(item.name);
            normalLine.setBounds(0, 0, normalLine.getMinimumWidth(), normalLine.getMinimumHeight());
            itemClassfy.setCompoundDrawables(null, null, null, normalLine);// 设置底部图标
            // The first tab starts selected. The delayed message 1 sets the list refreshing after
            // the tabs are attached, which leads to the first load through the pull-down listener.
            if (i == 0) {
                itemClassfyOld = itemClassfy;
                itemClassfy.setTextColor(getResources().getColor(R.color.red));
                hotLine.setBounds(0, 0, hotLine.getMinimumWidth(), hotLine.getMinimumHeight());
                itemClassfy.setCompoundDrawables(null, null, null, hotLine);// 设置底部图标
                mhander.sendEmptyMessageDelayed(1, 100);
            }
            itemClassfy.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Without a network the tap is ignored entirely, so the highlighted tab and
                    // the query fields keep their previous values.
                    if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                        mPullToRefreshGridView.onRefreshComplete();
                        Toast.makeText(getApplicationContext(), "连接异常", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (itemClassfyOld != null) {
                        itemClassfyOld.setTextColor(getResources().getColor(R.color.title_color1));
                    }
                    ((TextView) arg0).setTextColor(getResources().getColor(R.color.red));
                    normalLine.setBounds(0, 0, normalLine.getMinimumWidth(), normalLine.getMinimumHeight());
                    itemClassfyOld.setCompoundDrawables(null, null, null, normalLine);
                    hotLine.setBounds(0, 0, hotLine.getMinimumWidth(), hotLine.getMinimumHeight());
                    ((TextView) arg0).setCompoundDrawables(null, null, null, hotLine);
                    itemClassfyOld = (TextView) arg0;
                    int idtype = arg0.getId();
                    // "最热" and "最新" are sent as type with their id; any other tab is sent as
                    // videotype. For example, tapping a category with id 7 sets type null and
                    // videotype 7, so the request carries videotype=7 and no type.
                    if (((TextView) arg0).getText().equals("最热") || (((TextView) arg0).getText().equals("最新"))) {
                        type = idtype;
                        videotype = null;
                        if (((TextView) arg0).getText().equals("最热")) {
                            StatService.onEvent(MamaHomeActivty2.this, "MAMAQUAN_HOT", "妈妈圈最热", 1);
                        }
                        if (((TextView) arg0).getText().equals("最新")) {
                            StatService.onEvent(MamaHomeActivty2.this, "MAMAQUAN_NEW", "妈妈圈最新", 1);
                        }
                    } else {
                        type = null;
                        videotype = idtype;
                        StatService.onEvent(MamaHomeActivty2.this, "MAMAQUAN_TYPE", "妈妈圈分类", 1);
                    }
                    // The list is emptied before the request and clear is set, so a result for
                    // another tab never mixes with old rows; switching back to PULL_FROM_START
                    // disables paging until the load succeeds.
                    clear = true;
                    mamaQuanDetails.clear();
                    mamaquanAdapter.notifyDataSetChanged();
                    mPullToRefreshGridView.setMode(Mode.PULL_FROM_START);
                    mPullToRefreshGridView.setRefreshing(true);
                    selectTab(((TextView) arg0).getId());
                    // The tab view id is passed to selectTab, which reads the child at twice that
                    // value; when no child exists there, the strip does not scroll.
                    getdetail(false, null);
                }
            });
            mLinlayoutClassfy.addView(itemClassfy);
        }
    }

    /**
     * Scrolls the tab strip so the chosen child's centre lines up with half of the value returned
     * by a.a.
     */
    final void selectTab(int position) {
        /* 1.拿到当前点击的组件 */
        View currView = mLinlayoutClassfy.getChildAt(position * 2);
        if (currView != null) {
            /* 2.获取到点击的组件的宽度 */
            int measuredWidth = currView.getMeasuredWidth();
            /* 3.获取到当前组件距离最左侧的距离 */
            int left2 = currView.getLeft();
            /* 4.计算组件中心点,再减去屏幕宽度的一半 */
            int i2 = left2 + measuredWidth / 2;
            int data = a.a(this);
            int i3 = data / 2;
            // Example: a child at left 400 px with width 120 px has its centre at 460; with a.a
            // returning 720 the half is 360, so the strip scrolls to 100. smoothScrollTo clamps
            // the position to the scrollable range.
            int scroll = i2 - i3;
            /* 5.调用控件方法 向左移动即可 */
            mHorizontalScrollView.smoothScrollTo(scroll, 0);
        }
    }

    /**
     * 设置监听
     */
    private void setLisener() {
        mTopSelection.setOnClickListener(this);
        search_text.setOnClickListener(this);
        mamaquan_share.setOnClickListener(this);
        mGridView.setOnScrollListener(this);
        mPullToRefreshGridView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no tab list loaded, a pull-down retries the tab request instead of asking
                // for diaries.
                if (mlistClassfy == null) {
                    // The spinner is dismissed so the tab load can start it again on success.
                    mPullToRefreshGridView.onRefreshComplete();
                    initClassfyData();
                } else {
                    // A pull-down always asks for the newest page (lastId null) and marks the
                    // response as a refresh through pullfalg 0.
                    clear = false;
                    getdetail(true, null);
                    pullfalg = 0;
                }
                // SendLastLogin only sends when its own isSendFlag allows it; this pull-down path
                // reads users without the null check that the pull-up path has.
                SendLastLogin sendLastLogin = new SendLastLogin(MamaHomeActivty2.this, users.getMiyaid());
                if (sendLastLogin.isSendFlag()) {
                    sendLastLogin.sendLastLogin();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                clear = false;
                // Paging uses the id of the last row as lastId, so the server is asked for items
                // after it. An empty list has nothing to page from, so the spinner is ended right
                // away.
                if (mamaQuanDetails.size() > 0) {
                    pullfalg = 1;
                    String id = String
                            .valueOf(mamaQuanDetails.get(mamaQuanDetails.size() - 1).id);
                    getdetail(false, id);
                    if (users != null) {
                        SendLastLogin sendLastLogin = new SendLastLogin(MamaHomeActivty2.this, users.getMiyaid());
                        if (sendLastLogin.isSendFlag()) {
                            sendLastLogin.sendLastLogin();
                        }
                    }
                } else {
                    mPullToRefreshGridView.onRefreshComplete();
                }
            }
        });
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within one second of the last accepted tap, or of a share tap, are dropped,
                // so double taps can't open the detail screen twice.
                if (System.currentTimeMillis() - currentTime > 1000) {
                    currentTime = System.currentTimeMillis();
                    // The list reports positions with a row before the data, so one is subtracted
                    // to get the data index. A result equal to the list size is the row after the
                    // data and is ignored.
                    position = position - 1;
                    if (position == mamaQuanDetails.size()) {
                        return;
                    }
                    if (mamaQuanDetails.get(position) != null) {
                        Intent intent = new Intent(MamaHomeActivty2.this,
                                MumDetailsActivity.class);
                        intent.putExtra("targetClassName", MamaHomeActivty2.class.getName());
                        // The item and its index are both passed on, so later "mum_update"
                        // broadcasts can name the row to replace or delete by position.
                        intent.putExtra("mamaQuanDetail", (Serializable) mamaQuanDetails.get(position));
                        intent.putExtra("position", position);
                        intent.putExtra("type", "mum");
                        // isDeleteDiary is sent as the strings "true" or "false" here, but as a
                        // boolean extra to the search screen.
                        if (isDeleteDiary) {
                            intent.putExtra("isDeleteDiary", "true");
                        } else if (!isDeleteDiary) {
                            intent.putExtra("isDeleteDiary", "false");
                        }
                        TransitionAnim.setAnim(R.anim.push_right_in,
                                R.anim.push_left_out);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_left_out);
                    }
                }
            }
        });
    }

    /**
     * 是否从未审核列表中删除
     */
    private void getIsDeleteDiary() {
        final String url = ServerConfig.BASE_URL + "front/user/finddeldiray.htm";
        // The callback key is url + miyaid. Only the exact replies "true" and "false" change
        // isDeleteDiary; any other reply or a failure leaves the previous value in place.
        HttpUtil.loadRemote(url, new RequestCallback(this, url + miyaid) {
            @Override
            protected boolean processResult(String result) throws Exception {
                if ("true".equals(result)) {
                    isDeleteDiary = true;
                } else if ("false".equals(result)) {
                    isDeleteDiary = false;
                }
                return true;
            }

            @Override
            protected void processFailed(boolean noNet) {
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
            }
        }, false);
    }

    /**
     * Requests one page of diaries and passes the reply to disposed. The first call in the
     * activity's life builds its callback with the key url + miyaid + type and forwards isShow;
     * later calls use the other constructor and always pass false. Both branches end the spinner,
     * enable pull in both directions and send the same query. On the hot tab's first load the
     * query is miyaid and type=1. A pull-up adds lastId, and a category tab replaces type with
     * videotype.
     */
    public void getdetail(boolean isShow, final String lastId) {
        final String url = ServerConfig.BASE_URL + "front/diary/list2.htm";
        final String url_miyaid_type = url + miyaid + type;
        // 仅第一次请求以 url+miyaid+type 构造回调
        if (fistEnter) {
            fistEnter = false;
            HttpUtil.loadRemote(url, new RequestCallback(this, url_miyaid_type) {
                @Override
                protected boolean processResult(String result) throws Exception {
                    mPullToRefreshGridView.onRefreshComplete();
                    mPullToRefreshGridView.setMode(Mode.BOTH);
                    disposed(result);
                    return true;
                }

                @Override
                protected void processFailed(boolean noNet) {
                    if (noNet) {
                        super.toastNoNet();
                    }
                    mPullToRefreshGridView.onRefreshComplete();
                }

                @Override
                protected void initParams(Map<String, Object> params) {
                    // The params map is cleared first so only the fields set below are sent; each
                    // optional field is added only when it is non-null.
                    params.clear();
                    params.put("miyaid",miyaid);
                    if (lastId != null) {
                        params.put("lastId",lastId);
                    }
                    if (keyword != null) {
                        params.put("keyword", keyword);
                    }
                    if(type!=null){
                        params.put("type",type);
                    }
                    if (videotype != null) {
                        params.put("videotype",videotype);
                    }
                    Log.i("==读日记=>", url + params.toString());
                }
            }, isShow);
        }
        else {
            // After the first call, the callback is built with the other constructor and its
            // processResult returns false.
            HttpUtil.loadRemote(url, new RequestCallback(this,false) {
                @Override
                protected boolean processResult(String result) throws Exception {
                    mPullToRefreshGridView.onRefreshComplete();
                    mPullToRefreshGridView.setMode(Mode.BOTH);
                    disposed(result);
                    return false;
                }

                @Override
                protected void processFailed(boolean noNet) {
                    mPullToRefreshGridView.onRefreshComplete();
                    if (noNet) {
                        super.toastNoNet();
                    }
                }

                @Override
                protected void initParams(Map<String, Object> params) {
                    params.clear();
                    params.put("miyaid",miyaid);
                    if (lastId != null) {
                        params.put("lastId", lastId);
                    }
                    if (keyword != null) {
                        params.put("keyword", keyword);
                    }
                    if(type!=null){
                        params.put("type",type);
                    }
                    if (videotype != null) {
                        params.put("videotype", videotype);
                    }
                    Log.i("==读日记=>", url + params.toString());
                }
            },false);
        }
    }

    /**
     * Parses the reply and updates mamaQuanDetails according to pullfalg and clear. For pullfalg
     * 0, a non-empty page replaces the list; an empty one empties it only when clear is set, and
     * then shows "暂无数据". For pullfalg 1, clear replaces the list, and otherwise the page is merged
     * in by "id" through JsonMapper.mergeInto. A non-empty page is then reported through
     * addRefreshData. Any exception, including a null parse result, is only printed.
     */
    final void disposed(String s) {
        try {
            ArrayList<MamaQuanDetail> newDetails = (ArrayList<MamaQuanDetail>) JsonMapper.listFromJson(s, MamaQuanDetail.class);
            // pullfalg 0 covers pull-downs and any refresh before the first pull-up, because only
            // the pull-up handler sets it to 1.
            if (pullfalg == 0) {
                if (newDetails != null && newDetails.size() > 0) {
                    mamaQuanDetails.clear();
                    mamaQuanDetails.addAll(newDetails);
                    mamaquanAdapter.notifyDataSetChanged();
                    mPullToRefreshGridView.onRefreshComplete();
                } else {
                    // When a pull-down returns nothing, existing rows are kept unless this load
                    // came from a tab tap or the top button.
                    if (clear) {
                        mamaQuanDetails.clear();
                        mamaquanAdapter.notifyDataSetChanged();
                    }
                    if (newDetails != null && newDetails.size() > 0) {
                        mGridView.setSelection(0);
                    }
                    mPullToRefreshGridView.onRefreshComplete();
                    Toast.makeText(getApplicationContext(), "暂无数据", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (clear) {
                    mamaQuanDetails.clear();
                    mamaQuanDetails.addAll(newDetails);
                    mamaquanAdapter.notifyDataSetChanged();
                    if (newDetails != null && newDetails.size() > 0) {
                        mGridView.smoothScrollToPosition(0);
                    }
                    mPullToRefreshGridView.onRefreshComplete();
                } else {
                    // Merging by "id" lets a page that overlaps rows already shown be added
                    // without the rows being doubled.
                    JsonMapper.mergeInto(mamaQuanDetails, newDetails,"id", false);
                    mamaquanAdapter.notifyDataSetChanged();
                    mPullToRefreshGridView.onRefreshComplete();
                }

            }
            // 刷新列表
            if (newDetails.size() > 0) {
                addRefreshData(newDetails);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新列表
     */
    private void addRefreshData(final ArrayList<MamaQuanDetail> newdetail) {
        final String url = ServerConfig.BASE_URL + "front/diaryBrowse/reflash.htm";
        HttpUtil.loadRemote(url, new RequestCallback(this, false) {
            @Override
            protected boolean processResult(String result) throws Exception {
                return false;
            }

            @Override
            protected void processFailed(boolean noNet) {

            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.clear();
                params.put("miyaid",miyaid);
                int size = newdetail.size();
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < size; i++) {
                    MamaQuanDetail detail = newdetail.get(i);
                    buffer.append(detail.id).append(",");
                }
                params.put("diaryid",buffer.toString());
            }
        },true);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Only the position is tracked. lastVisibleIndex is one past the last visible row, so 0 first
     * and 8 visible rows give 8.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("updatestateok");
        myIntentFilter.addAction("atmestateok");
        myIntentFilter.addAction("deletestateok");
        myIntentFilter.addAction("updateuser");
        myIntentFilter.addAction("mum_update");
        // 注册广播
        registerReceiver(broadcastReceiver, myIntentFilter);
    }

    // 接受广播
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("mum_update".equals(action)) {
                    MamaQuanDetail mamaQuanDetail = (MamaQuanDetail) intent.getSerializableExtra("mamaQuanDetail");
                    // The position defaults to 0 when missing, and the id check keeps a stale
                    // position from changing the wrong row.
                    int positon = intent.getIntExtra("position", 0);
                    if ("delete".equals(intent.getStringExtra("action"))) {
                        if (mamaQuanDetails.get(positon) != null
                                && mamaQuanDetails.get(positon).id == mamaQuanDetail.id) {
                            mamaQuanDetails.remove(positon);
                        }
                    } else {
                        if (mamaQuanDetails.get(positon) != null
                                && mamaQuanDetails.get(positon).id == mamaQuanDetail.id) {
                            mamaQuanDetails.set(positon, mamaQuanDetail);
                        }
                    }
                    mamaquanAdapter.notifyDataSetChanged();
                }
                if ("updatestateok".equals(action)) {
                    // Reloads only while the user is near the top, so a reader further down the
                    // list isn't moved by a refresh.
                    if (firstVisibleItem < 10) {
                        getdetail(true, null);
                    }
                }
                if ("atmestateok".equals(action)) {
                    int dairy = intent.getIntExtra("diary", -1);
                }
                if ("deletestateok".equals(action)) {
                    MamaQuanDetail delete = (MamaQuanDetail)intent.getSerializableExtra("state");
                    mamaQuanDetails.remove(delete);
                }
                if ("updateuser".equals(action)) {
                    // miyaid and mynickname are copied again because requests and the guest check
                    // read these fields, not config.
                    applicationUtil = (ApplicationUtil) getApplication();
                    config = applicationUtil.getConfig();
                    miyaid = config.getUsername();
                    mynickname = config.getName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onEventStart(getApplicationContext(), "MAMA_DURATION", "妈妈圈停留时间");
        // Shows the new-message marker only for a positive diary reminder count; with no remind
        // object the marker keeps its last visibility.
        if (applicationUtil != null && newMessages != null) {
            if (applicationUtil.getRemind() != null) {
                Integer i = applicationUtil.getRemind().getDiary();
                if (i != null && !TextUtils.isEmpty(String.valueOf(i)) && i > 0) {
                    newMessages.setVisibility(View.VISIBLE);
                } else {
                    newMessages.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onEventEnd(getApplicationContext(), "MAMA_DURATION", "妈妈圈停留时间");
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver); //注销广播
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_text:
                // The height is read before the top bar is hidden; the parent then slides from
                // that offset up to 0 in 300 ms, and the search screen opens only when the
                // animation ends.
                y = mTopLayout.getHeight();
                mTopLayout.setVisibility(View.GONE);
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, y, 0);
                translateAnimation.setDuration(300);
                translateAnimation.setFillAfter(true);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent searchIntent = new Intent(MamaHomeActivty2.this, SearchMumCircleActivity.class);
                        searchIntent.putExtra("miyaid", miyaid);
                        searchIntent.putExtra("isDeleteDiary", isDeleteDiary);
                        // Request code 100 makes onActivityResult show the top bar again with the
                        // reverse slide.
                        startActivityForResult(searchIntent, 100);
                        TransitionAnim.setAnim(R.anim.search_animation_in, R.anim.search_animation_out);
                    }
                });
                mParentLayout.startAnimation(translateAnimation);
                break;
            case R.id.mamaquan_share:
                // The video cache folder is set and emptied on every share tap, before the
                // debounce and the guest check.
                fileDelete();
                if (System.currentTimeMillis() - currentTime > 1000) {
                    currentTime = System.currentTimeMillis();
                    // A nickname containing "游客" is treated as a guest and may not post; everyone
                    // else gets the posting menu.
                    if (mynickname.indexOf("游客") >= 0) {
                        ToastUtil.show(
                                this,
                                MamaHomeActivty2.class
                                        .getName(), "游客不能发动态哦~");
                    } else {
                        showPopu();
                    }
                }
                break;
            case R.id.top_selection:
                if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                    mPullToRefreshGridView.onRefreshComplete();
                    Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
                    return;
                }
                // Reloads the current tab from the top, but only when rows are shown; an empty
                // list ignores the tap.
                if (mamaquanAdapter != null && mamaquanAdapter.getCount() > 0) {
                    clear = true;
                    mamaQuanDetails.clear();
                    mamaquanAdapter.notifyDataSetChanged();
                    mPullToRefreshGridView.setMode(Mode.PULL_FROM_START);
                    mPullToRefreshGridView.setRefreshing(true);
                    getdetail(false, null);
                }
                break;
            case R.id.ll1:
                // Recording needs enough free storage as judged by FileTransfer; otherwise only a
                // toast is shown.
                if (!FileTransfer.hasStorageSpace()) {
                    Toast.makeText(getApplicationContext(), "您的磁盘空间不足100M", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(getApplicationContext(), MediaRecorderActivity.class);
                SharedPreferences isfirst = getSharedPreferences("isfirst", MODE_PRIVATE);
                // Passes the "time" value stored by gettitle, or "10" when it was never fetched;
                // request code 101 is not handled in onActivityResult.
                intent.putExtra("time", isfirst.getString("time", "10"));
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                mTitleMenuPopupWindow.dismiss();
                break;
            case R.id.ll2:
                mTitleMenuPopupWindow.dismiss();
                StatService.onEvent(this, "MAMA_ATME", "妈妈圈与我相关", 1);
                Intent atme = new Intent(this, AtMineStateActivity.class);
                TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                startActivity(atme);
                // Opening the related-to-me screen clears the "diary" reminder, which hides the
                // counts in the menu and the marker on the next onResume.
                applicationUtil.getRemind().clearParam(applicationUtil, "diary");
                break;
            case R.id.ll3:
                mTitleMenuPopupWindow.dismiss();
                TCAgent.onEvent(getApplicationContext(), "MAMA_SELF", "妈妈圈点击个人图像");
                StatService.onEvent(getApplicationContext(), "MAMA_SELF", "妈妈圈点击个人图像", 1);
                Intent homeIntent = new Intent(getApplicationContext(), PersonageStateActivity.class);
                homeIntent.putExtra("miyaid", applicationUtil.getConfig().getUsername());
                homeIntent.putExtra("nickname", applicationUtil.getConfig().getName());
                homeIntent.putExtra("pic", applicationUtil.getConfig().getPic());
                homeIntent.putExtra("self", true);
                // The profile screen receives empty strings for these two extras when no user
                // record was loaded.
                homeIntent.putExtra("excepted",
                        users == null ? "" : users.getExpected());
                homeIntent.putExtra("signature",
                        users == null ? "" : users.getSignature());
                TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                startActivity(homeIntent);
                break;
        }
    }

    /**
     * Builds a new popup on each call and stores it in mTitleMenuPopupWindow, which the menu item
     * handlers dismiss. It is focusable and touchable outside, with an empty background drawable,
     * so a touch outside it closes it. Its width is fixed at 130 dp. The count badge becomes
     * INVISIBLE rather than GONE, so the row keeps its layout when there are no messages.
     */
    private void showPopu() {
        //装载popu布局
        View view = View.inflate(this, R.layout.mum_hone_popu, null);
        //popu初始化，并设置宽度
        mTitleMenuPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitleMenuPopupWindow.setFocusable(true);
        mTitleMenuPopupWindow.setOutsideTouchable(true);
        mTitleMenuPopupWindow.setWidth(DensityUtil.dip2px(getApplicationContext(), 130));
        mTitleMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //初始化控件
        TextView tv_myself_sum = (TextView) view.findViewById(R.id.tv_myself_sum);
        LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.ll2);
        LinearLayout ll3 = (LinearLayout) view.findViewById(R.id.ll3);
     //判断自己消息的条数进行相应显示并且设置popu上控件监听
        Integer i = applicationUtil.getRemind().getDiary();
        if (i != null && !TextUtils.isEmpty(String.valueOf(i)) && i > 0) {
            tv_myself_sum.setVisibility(View.VISIBLE);
            tv_myself_sum.setText(String.valueOf(i));
        } else {
            tv_myself_sum.setVisibility(View.INVISIBLE);
        }
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        //显示popu
        mTitleMenuPopupWindow.showAsDropDown(findViewById(R.id.mamaquan_share), 0, -12);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only when the activity was opened with a startflag extra does back finish it here with
        // the reverse slide; the method returns false in every case.
        if (startflag != null && KeyEvent.KEYCODE_BACK == keyCode) {
            this.finish();
            overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_right_out);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code and the result code are checked in two separate switches, so one result
        // can match a case in each.
        switch (requestCode) {
            case 100:
                mTopLayout.setVisibility(View.VISIBLE);
                int height = mTopLayout.getHeight();
                TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0, -height, 0);
                translateAnimation2.setDuration(300);
                translateAnimation2.setFillAfter(true);
                mParentLayout.startAnimation(translateAnimation2);
                // The super call runs again here, so on request code 100 super.onActivityResult is
                // called twice.
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 202:
                Intent intents = new Intent(MamaHomeActivty2.this,
                        SendPhotoActivity.class);
                // fileName is set in the -3 branch just before the capture starts. If the activity
                // is recreated in between, it is restored from the saved instance state.
                File file = new File(applicationUtil.getFileManager()
                        .getImageDir(), fileName);
                // The photo path goes to SendPhotoActivity only when getTotalSpace for the file is
                // non-zero.
                if (file.getTotalSpace() > 0) {
                    intents.putExtra("path", file.getPath());
                    startActivity(intents);
                }
                break;
            default:
                break;
        }
        // Result codes -4 and -3 are matched for any request code: -4 opens the recorder again,
        // and -3 opens the system camera.
        switch (resultCode) {
            case -4:
                Intent intent = new Intent(MamaHomeActivty2.this,
                        MediaRecorderActivity.class);
                SharedPreferences isfirst = getSharedPreferences("isfirst", MODE_PRIVATE);
                intent.putExtra("time", isfirst.getString("time", "10"));
                startActivityForResult(intent, 101);
                break;
            case -3:
                // The camera needs external storage that exists and is writable; otherwise a toast
                // is shown and nothing starts.
                File externalStorageDirectory = Environment
                        .getExternalStorageDirectory();
                if (externalStorageDirectory == null
                        || !externalStorageDirectory.exists()
                        || !externalStorageDirectory.canWrite()) {
                    Toast.makeText(getApplicationContext(), "SD卡不存在",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent imageCapture = new Intent(
                        "android.media.action.IMAGE_CAPTURE");
                ApplicationUtil mApplication = (ApplicationUtil) getApplication();
                // The name is the current time in milliseconds plus ".jpeg", so each capture uses
                // a new file; it is stored in fileName, which request code 202 reads back.
                this.fileName = System.currentTimeMillis() + ".jpeg";
                imageCapture.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(mApplication.getFileManager()
                                .getImageDir(), fileName)));
                try {
                    // The catch covers a missing camera app, shown as a toast instead of a crash.
                    startActivityForResult(imageCapture, 202);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),
                            "无相机程序或相机被其它程序占用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * The handler runs on the thread that creates the activity. Message 1 puts the list into the
     * refreshing state, and message 2 reloads the newest page with isShow true.
     */
    Handler mhander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    mPullToRefreshGridView.setRefreshing(true);
                    break;
                case 2:
                    getdetail(true, null);
                    break;
            }
        }
    };

    /**
     * 设置缓存文件的位置
     */
    private void fileDelete() {
        File dcim = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if(a.b()){
            if(dcim.exists()){
            	com.yixia.camera.m_2.setVideoCachePath(dcim + "/Camera/MiYa/");
                DeleteAllFile(new File(dcim + "/Camera/MiYa/"));
            }else{
            	com.yixia.camera.m_2.setVideoCachePath(dcim.getPath().replace("/sdcard/", "/sdcard-ext/") + "/Camera/MiYa/");
            	DeleteAllFile(new File(dcim.getPath().replace("/sdcard/", "/sdcard-ext/") + "/Camera/MiYa/"));
            }
        }else{
        	com.yixia.camera.m_2.setVideoCachePath(dcim + "/Camera/MiYa/");
            DeleteAllFile(new File(dcim + "/Camera/MiYa/"));
        }
    }

    /**
     * Deletes depth first: files at once, each directory's contents before the directory. A path
     * that doesn't exist is ignored, and a directory whose listing is null or empty is deleted
     * directly. Failed deletes are not reported.
     */
    public void DeleteAllFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        DeleteAllFile(files[i]);
                    }
                    file.delete();
                }
            }
        }
    }
}
