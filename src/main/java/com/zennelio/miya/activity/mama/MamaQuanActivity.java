/*
 * Shows a paged feed of diary entries (MamaQuanDetail) loaded from the server. With no "groupids"
 * extra it loads the general list; with one it loads that group's list. onCreate injects views and
 * builds the shared list and adapter in initData, wires the list header, popups and listeners,
 * then makes the first getdetail request. Each response goes to disposed, which either replaces or
 * merges into mamaQuanDetails depending on pullfalg, and the adapter holds that same list.
 * Comments are sent from the shared hashMap that setinfosub fills, while a dynamically registered
 * receiver and the @Broadcast methods keep the list and header in step with edits, deletes and
 * profile changes made on other screens.
 */
package com.zennelio.miya.activity.mama;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.EmojiGridAdapter;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.adapter.EmojiPagerAdapter;
import com.zennelio.miya.adapter.MamaQuanAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.SendLastLogin;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.PictureUploadApi;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.chat.EmojiGridClickListener;
import com.zennelio.miya.myview.HeadBgPopup;
import com.zennelio.miya.myview.PullToRefreshView1;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;
import com.zennelio.miya.uitls.DensityUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.util.ToastUtil;
import com.yixia.camera.ui.record.MediaRecorderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own listener for button clicks, list scrolling and both pull directions of
 * the refresh view, so all of those callbacks share the fields below without any extra wiring.
 */
public class MamaQuanActivity extends CommonActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        PullToRefreshView1.OnHeaderRefreshListener, PullToRefreshView1.OnFooterRefreshListener {

    public InputMethodManager inputManager;
    public Config config;
    public BitmapLoader utils;
    /**
     * Created in initData and added as the list's header in initView, so it must exist before
     * initView runs; the header occupies list position 0.
     */
    public HeadView headView;
    public BitmapUtils bitmapUtils;
    /**
     * Both come from the app config in initData and are read again when the "updateuser" broadcast
     * arrives; miyaid is sent with every request in this class.
     */
    public String miyaid, mynickname;
    @ViewInject(R.id.mama_d_list)
    public ListView listView;
    MamaQuanAdapter mamaquanAdapter;
    /**
     * Null selects the general feed and non-null the group feed. It also decides which back
     * control is shown in onCreate and whether the back key closes the screen.
     */
    String groupids;
    /**
     * Optional filters that initParams adds to the list request only when they are non-null;
     * group_1 resets both to null and group_2 sets type to 1.
     */
    public String keyword;
    public Integer type;
    public String time;
    /**
     * One progress dialog shared by every load and upload. Each show or cancel is wrapped in a try
     * block, so a failure there never stops the request logic.
     */
    public Dialog dialog;
    public PopupWindow popupWindow;
    public Button popupWindow_PicButton;
    public Button popupWindow_CancleButton;
    @ViewInject(R.id.fr_parent)
    LinearLayout mParentLayout;
    @ViewInject(R.id.tile_rel)
    RelativeLayout mTopLayout;
    /**
     * The same instance is handed to MamaQuanAdapter in initData, so it is always changed in place
     * and followed by notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    ArrayList<MamaQuanDetail> mamaQuanDetails;
    /**
     * Set in onScroll and compared with the adapter count in onScrollStateChanged to decide when
     * the next page is due.
     */
    int lastVisibleIndex;
    View footview;
    float y;
    @ViewInject(R.id.mamaquan_refresh_view)
    private PullToRefreshView1 mPullToRefreshView;
    @ViewInject(R.id.mama_sendcomment)
    public TextView sendcomment;
    @ViewInject(R.id.mama_bottom_lin)
    public LinearLayout bottomlin;
    /**
     * Parameters for the next comment. setinfosub clears it and sets the target entry and reply
     * fields, the send button adds "content", and sendComment copies everything into the request.
     */
    private HashMap<String, Object> hashMap = new HashMap<String, Object>();
    @ViewInject(R.id.mamaquancomment_editText)
    public EditText mamaquancomment_editText;
    @ViewInject(R.id.mama_biaoqing)
    private ImageView biaoqing;
    @ViewInject(R.id.mama_emoji_laout)
    LinearLayout emojilayout;
    private ViewPager emojiviewpager;
    private EmojiPagerAdapter pageradapter;
    private ArrayList<View> viewlist;
    ApplicationUtil applicationUtil;
    public EmojiLoader loader;
    /**
     * Half the screen width in dp plus 50 dp, converted to pixels in onCreate.
     */
    public int width = 0;
    public DefaultBitmapLoadCallBack<ImageView> roundCallback;
    @ViewInject(R.id.image_id)
    private ImageView back;
    public HeadBgPopup mMumHeadBgPopup;
    public boolean refresh = true;
    private MyBroadcastReceiver broadcastReceiver;
    private Users users = null;
    private UserDBManager mUserDB = null;
    /**
     * Filled asynchronously by getIsDeleteDiary and forwarded to the search and detail screens; it
     * stays false until the server answers exactly "true".
     */
    public boolean isDeleteDiary = false;
    /**
     * One debounce timestamp shared by item clicks, the write-post control and the send button:
     * any of them within 1000 ms of another is ignored.
     */
    long currentTime = 0;
    /**
     * Set true when a comment is sent and back to false when the request succeeds or fails.
     */
    boolean commending = false;
    @ViewInject(R.id.fr_parent)
    private LinearLayout fr_parent;
    /**
     * Separate debounce timestamps for the group_1 and group_3 buttons, so those do not block, and
     * are not blocked by, the controls that share currentTime.
     */
    private long currentTime2 = 0;
    private long currentTime3 = 0;
    /**
     * Last first-visible row from onScroll; the "updatestateok" receiver reloads only while this
     * is below 10.
     */
    int firstVisibleItem;
    /**
     * Wires the list. The header and footer are added before setAdapter, which older ListView
     * versions require. Because of the header, data index equals list position minus 1 everywhere
     * below.
     */
    public void initView() {
        // Only created here; it is shown later by the filter buttons, search, upload and broadcast
        // reloads.
        dialog = DialogHelper.showCancelableDialog(this.getApplicationContext(), MamaQuanActivity.this, true);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
        listView.addHeaderView(headView.getheadview());
        footview = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.listviewfootview, null);
        listView.addFooterView(footview);
        listView.setAdapter(mamaquanAdapter);
        listView.setOnScrollListener(this);
        headView.mSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Hides the top bar, then slides the parent layout up from the bar's height to 0.
                // Only when the animation ends does it open the search screen with request code
                // 100, whose result branch shows the bar again and slides back.
                y = mTopLayout.getHeight();
                mTopLayout.setVisibility(View.GONE);
                TranslateAnimation anima = new TranslateAnimation(0, 0, y, 0);
                anima.setDuration(300);

                anima.setFillAfter(true);
                anima.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Intent inte = new Intent(MamaQuanActivity.this, SearchMumCircleActivity.class);
                        inte.putExtra("groupids", groupids);
                        inte.putExtra("miyaid", miyaid);
                        inte.putExtra("isDeleteDiary", isDeleteDiary);
                        MamaQuanActivity.this.startActivityForResult(inte, 100);
                        TransitionAnim.setAnim(R.anim.search_animation_in, R.anim.search_animation_out);
                    }
                });
                mParentLayout.startAnimation(anima);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps within 1000 ms of the last debounced action are dropped.
                if (System.currentTimeMillis() - currentTime > 1000) {
                    currentTime = System.currentTimeMillis();
                    // Position 0 is the header. With 3 entries, positions 1 to 3 map to indexes 0
                    // to 2, and position 4 (index 3 == size) is the footer, so it returns.
                    if (position == 0)
                        return;
                    if (position - 1 == mamaQuanDetails.size())
                        return;
                    if (mamaQuanDetails.get(position - 1) == null)
                        return;
                    Intent intent = new Intent(MamaQuanActivity.this, MumDetailsActivity.class);
                    intent.putExtra("targetClassName", MamaQuanActivity.class.getName());
                    // The entry and its index are sent together; the detail screen's "mum_update"
                    // broadcast echoes this position, and the receiver checks the id before
                    // changing anything there.
                    intent.putExtra("mamaQuanDetail", mamaQuanDetails.get(position - 1));
                    intent.putExtra("position", position - 1);
                    intent.putExtra("type", "mum");
                    // Sent as a "true"/"false" string here, while the search screen receives the
                    // same flag as a boolean extra.
                    if (isDeleteDiary) {
                        intent.putExtra("isDeleteDiary", "true");
                    } else if (!isDeleteDiary) {
                        intent.putExtra("isDeleteDiary", "false");
                    }
                    TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            }
        });
    }

    /**
     * Opens the recorder with request code 101, forwarding the time field; a nickname containing
     * "游客" only gets a toast instead.
     */
    @OnClick(R.id.tile_rel) private void gotoWriteState(View v) {
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            // guests may not post
            if (mynickname.indexOf("游客") >= 0) {
                ToastUtil.show(this, MamaQuanActivity.class.getName(), "游客不能发动态哦~");
            } else {
                Intent intent = new Intent(getApplicationContext(), MediaRecorderActivity.class);
                intent.putExtra("time", time);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    }

    /**
     * Builds one GridView page per unit of applicationUtil.density. Each page has 8 columns, and
     * the page index goes to both the adapter and the click listener, so a tapped emoji is written
     * into the comment field. It runs on every emoji button press, rebuilding all pages each time.
     */
    public void initEmojiView() {
        emojiviewpager = (ViewPager) findViewById(R.id.mama_emojiviewpager);
        int density = applicationUtil.density;
        viewlist = new ArrayList<View>();
        for (int i = 0; i < density; i++) {
            GridView gridview = new GridView(this);
            EmojiGridAdapter gridadapter = new EmojiGridAdapter(getApplicationContext(), loader, i, applicationUtil);
            gridview.setAdapter(gridadapter);
            gridview.setPadding(25, 25, 25, 0);
            gridview.setTag(i);
            gridview.setNumColumns(8);
            gridview.setVerticalSpacing(25);
            gridview.setOnItemClickListener(new EmojiGridClickListener(loader, i, applicationUtil, mamaquancomment_editText));
            viewlist.add(gridview);
        }
        pageradapter = new EmojiPagerAdapter(viewlist);
        emojiviewpager.setAdapter(pageradapter);
    }

    /**
     * Order matters: views are injected before any field touches them, initData creates headView
     * and the adapter before the user lookup and initView use them, and the first load starts only
     * after every listener is in place.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mamaquan_layout);
        ViewInjector.inject(this);
        // Restores the camera file name so that a capture that recreated the activity can still be
        // found in onActivityResult request 202.
        if (savedInstanceState != null) {
            fileName = savedInstanceState.getString("fileName");
        }
        // Screen width in dp, rounded: a 1080 px screen at density 3 gives 360, so width becomes
        // dip2px(180 + 50) = 690 px at that density.
        int i = (int) (this.getApplicationContext().getResources().getDisplayMetrics().widthPixels / DensityUtil.getDensity(getApplicationContext()) + 0.5f);
        width = DensityUtil.dip2px(getApplicationContext(), (i / 2) + 50);
        inputManager = (InputMethodManager) mamaquancomment_editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        initData();
        String userDbName = getMyApplication().getUserDbName();
        mUserDB = getMyApplication().getDbManager(UserDBManager.class, userDbName);
        users = mUserDB.getUser();
        // With no stored user row, the header is initialised with empty strings instead of a
        // picture and expected value.
        headView.initheadview(users == null ? "" : users.getPic(), users == null ? "" : users.getExpected());
        initView();
        setOnClickListener();
        addTextChanged();
        initPopupWindow();
        startflag = this.getIntent().getStringExtra("startflag");
        // The general feed shows the news area and no back button; a group feed shows the back
        // button and hides the news area.
        if (groupids == null) {
            back.setVisibility(View.GONE);
            headView.newslin.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.VISIBLE);
            headView.newslin.setVisibility(View.GONE);
        }
        getIsDeleteDiary();
        // First page: no lastId and no refresh view, so failures do not try to complete a pull
        // gesture.
        getdetail(false, null, null);
    }

    /**
     * Updates the header only when the stored user is the one this screen was opened for (same
     * miyaid).
     */
    @Broadcast("updateuser") private void onUpdateUser() {
        users = mUserDB.getUser();
        if (users != null && users.getMiyaid().equals(miyaid)) {
            headView.updateExcepted(users.getPic(), users.getExpected(), users.getNickname());
        }
    }

    /**
     * The list is created before the adapter so the adapter wraps this exact instance. The
     * receiver registered here is unregistered in onDestroy.
     */
    public void initData() {
        applicationUtil = (ApplicationUtil) getApplication();
        mamaQuanDetails = new ArrayList<MamaQuanDetail>();
        config = applicationUtil.getConfig();
        miyaid = config.getUsername();
        mynickname = config.getName();
        loader = new EmojiLoader(this);
        utils = ((ApplicationUtil) getApplicationContext()).getFileManager();
        bitmapUtils = utils.getUserBitmapUtils();
        roundCallback = utils.getChatCallback();
        mamaquanAdapter = new MamaQuanAdapter(this, getApplicationContext(), mamaQuanDetails);
        broadcastReceiver = new MyBroadcastReceiver();
        registerBoradcastReceiver();
        groupids = getIntent().getStringExtra("groupids");
        headView = new HeadView(getApplicationContext(), this, this);
    }

    /**
     * Attaches the emoji watcher, whose FaceWatcherImpl turns the send button on or off as the
     * text changes.
     */
    private void addTextChanged() {
        mamaquancomment_editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MamaQuanActivity.this.getWindow().getAttributes().softInputMode == 0) {
                    emojilayout.setVisibility(View.GONE);
                }
            }
        });
        loader.addEmojiWatcher(mamaquancomment_editText, new FaceWatcherImpl(), true);
    }

    /**
     * Reads the new picture from the "pic" extra and passes it straight to the header.
     */
    @Broadcast("updateuserpic") private void onPicChanged(Context context, Intent intent) {
        String userpic = intent.getExtras().getString("pic");
        headView.updatePic(userpic);
    }

    /**
     * Routes the send, text and emoji controls to onClick, and makes any touch on the list close
     * the bottom bar and keyboard.
     */
    private void setOnClickListener() {
        sendcomment.setOnClickListener(this);
        mamaquancomment_editText.setOnClickListener(this);
        biaoqing.setOnClickListener(this);
        frparent(listView);
    }

    /**
     * Asks the server whether this user may delete diaries. A failure is silent and leaves
     * isDeleteDiary unchanged.
     */
    private void getIsDeleteDiary() {
        final String url = ServerConfig.BASE_URL + "front/user/finddeldiray.htm";
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(MamaQuanActivity.this, url + miyaid) {
            @Override protected boolean processResult(String text) throws Exception {
                // Only the exact texts "true" and "false" change the flag; any other body keeps
                // the previous value, which starts as false.
                if ("true".equals(text)) {
                    isDeleteDiary = true;
                } else if ("false".equals(text)) {
                    isDeleteDiary = false;
                }
                return true;
            }

            @Override protected void processFailed(boolean showToast) {
            }

            @Override protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
            }
        }, false);
    }

    /**
     * Loads one page. A null lastId asks for the first page; otherwise entries follow that id. The
     * refreshing flag is passed to loadRemote, and mPull, when given, is completed on failure.
     */
    private void getdetail(boolean refreshing, final String lastId, final PullToRefreshView1 mPull) {
        final String url;
        String suffix;
        if (groupids == null) {
            url = ServerConfig.BASE_URL + "front/diary/list1.htm";
            // Both feeds use the same suffix rule. For miyaid "u1", the first page gives the key
            // url + "u1_f" and a page after id 57 gives url + "u157".
            suffix = lastId == null ? "_f" : lastId;
        } else {
            url = ServerConfig.BASE_URL + "front/diary/group1.htm";
            suffix = lastId == null ? "_f" : lastId;
        }
        final String testurl = url + miyaid + suffix;
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(MamaQuanActivity.this, testurl) {
            @SuppressWarnings("unchecked") @Override protected boolean processResult(String text) throws Exception {
                try {
                    if (dialog.isShowing())
                        dialog.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Callers set clear beforehand: the filter buttons and search set it true so the
                // old entries vanish before the new ones arrive; pull refresh and paging set it
                // false.
                if (clear) {
                    mamaQuanDetails.clear();
                    mamaquanAdapter.notifyDataSetChanged();
                }
                disposed(text);
                return true;
            }

            // Closes the dialog and optionally shows the no-network toast. The header refresh is
            // completed only when a refresh view was passed, which only onHeaderRefresh does.
            @Override protected void processFailed(boolean showToast) {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (showToast) {
                    toastNoNet();
                }
                if (mPull != null) {
                    mPull.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
                }
            }

            // Starts from empty params so that only current values are sent. For example, after
            // group_2 on a group feed, the request holds miyaid, groupids and type=1, but no
            // keyword or lastId.
            @Override protected void initParams(Map<String, Object> params) {
                params.clear();
                params.put("miyaid", miyaid);
                if (groupids != null) {
                    params.put("groupids", groupids);
                }
                if (lastId != null) {
                    params.put("lastId", lastId);
                }

                if (keyword != null) {
                    params.put("keyword", keyword);
                }
                if (type != null) {
                    params.put("type", type);
                }
                Log.i("==读日记=>", url + params.toString());
            }
        }, refreshing);
    }

    /**
     * Parses the response and applies it according to pullfalg as it stands when the response
     * arrives: 0, left by a header refresh, replaces the list, and 1, left by scroll paging,
     * merges by "id".
     */
    final void disposed(String text) {
        try {
            ArrayList<MamaQuanDetail> mamaquanlist = (ArrayList<MamaQuanDetail>) JsonMapper.listFromJson(text, MamaQuanDetail.class);
            if (pullfalg == 0) {
                // An empty or null result does not clear the current entries; it only shows the
                // "无数据" toast and ends the header refresh.
                if (mamaquanlist != null && mamaquanlist.size() > 0) {
                    mamaQuanDetails.clear();
                    mamaQuanDetails.addAll(mamaquanlist);
                    Log.i("list11===", mamaQuanDetails.size() + "");
                    mamaquanAdapter.notifyDataSetChanged();
                    mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
                } else {
                    Toast.makeText(MamaQuanActivity.this.getApplicationContext(), "无数据", 0).show();
                    mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
                }
            } else {
                // The page is merged into the existing list by its "id" field rather than blindly
                // appended.
                JsonMapper.mergeInto(mamaQuanDetails, mamaquanlist, "id", false);
                mamaquanAdapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();
            }
            // A page with fewer than 10 entries, or none, is treated as the end, so the footer row
            // is removed. Later pages are still requested by scrolling.
            if (mamaquanlist == null || mamaquanlist.size() < 10) {
                listView.removeFooterView(footview);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false so the touch still reaches the list for scrolling and item clicks after the
     * keyboard is hidden.
     */
    private void frparent(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View arg0, MotionEvent arg1) {
                if (bottomlin.getVisibility() == View.VISIBLE) {
                    bottomlin.setVisibility(View.GONE);
                }
                if (emojilayout.getVisibility() == View.VISIBLE) {
                    bottomlin.setVisibility(View.GONE);
                }
                inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * Handles clicks from the activity's own controls, the header's group buttons and the
     * background popup; ids that are not listed do nothing.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mama_biaoqing:
                // The emoji pages are rebuilt before the panel is toggled, and the keyboard is
                // hidden either way.
                initEmojiView();
                if (emojilayout.getVisibility() == View.GONE) {
                    emojilayout.setVisibility(View.VISIBLE);
                } else {
                    emojilayout.setVisibility(View.GONE);
                }
                setInputMethod(false);
                break;
            case R.id.mama_sendcomment:
                if (System.currentTimeMillis() - currentTime > 1000) {
                    currentTime = System.currentTimeMillis();
                    commending = true;
                    // The trimmed text joins the target fields that setinfosub put in hashMap. The
                    // input is cleared only after sendComment has read the map, so the text is not
                    // lost.
                    hashMap.put("content", mamaquancomment_editText.getText().toString().trim());
                    sendComment(hashMap);
                    bottomlin.setVisibility(View.GONE);
                    emojilayout.setVisibility(View.GONE);
                    mamaquancomment_editText.setText("");
                    inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
                }
                break;
            case R.id.group_1:
                if (System.currentTimeMillis() - currentTime2 > 1000) {
                    currentTime2 = System.currentTimeMillis();
                    keyword = null;
                    type = null;
                    // Resets both filters and sets clear so the response replaces the list, then
                    // highlights "all" and greys "hot" and "search".
                    clear = true;
                    getdetail(false, null, null);
                    try {
                        if (dialog.isShowing() == false) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    headView.keyword.setVisibility(View.GONE);
                    // setBounds is needed because setCompoundDrawables draws each drawable with
                    // the bounds it already has.
                    Drawable drawable = getResources().getDrawable(R.drawable.all_state);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    headView.all.setCompoundDrawables(drawable, null, null, null);
                    headView.all.setTextColor(0xffff6599);
                    Drawable drawable1 = getResources().getDrawable(R.drawable.hot_stated);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    headView.hot.setCompoundDrawables(drawable1, null, null, null);
                    headView.hot.setTextColor(0xff4b4b4b);

                    Drawable drawable2 = getResources().getDrawable(R.drawable.search_stated);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    headView.search.setCompoundDrawables(drawable2, null, null, null);
                    headView.search.setTextColor(0xff4b4b4b);
                }
                break;
            case R.id.group_2:
                // Unlike group_1, this has no debounce: each tap sends a new type=1 request and
                // restyles the header with "hot" highlighted.
                clear = true;
                type = 1;
                getdetail(false, null, null);
                try {
                    if (dialog.isShowing() == false) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                headView.keyword.setVisibility(View.GONE);
                Drawable dra = getResources().getDrawable(R.drawable.all_stated);
                dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
                headView.all.setTextColor(0xff4b4b4b);
                headView.all.setCompoundDrawables(dra, null, null, null);
                Drawable dr = getResources().getDrawable(R.drawable.hot_state);
                dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                headView.hot.setCompoundDrawables(dr, null, null, null);
                headView.hot.setTextColor(0xffff6599);
                Drawable d = getResources().getDrawable(R.drawable.search_stated);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                headView.search.setCompoundDrawables(d, null, null, null);
                headView.search.setTextColor(0xff4b4b4b);
                break;
            case R.id.group_3:
                // Has its own debounce timestamp, then runs search with whatever keyword and type
                // are currently set.
                if (System.currentTimeMillis() - currentTime3 > 1000) {
                    currentTime3 = System.currentTimeMillis();
                    search();
                }
                break;
            // The popup's picture button starts the header background change through
            // mMumHeadBgPopup; the cancel button only dismisses.
            case R.id.hostpersonpopupwindow_picce:
                popupWindow.dismiss();
                mMumHeadBgPopup.startUpdateHeadBg();
                break;
            case R.id.hostpersonpopupwindow_cancle:
                popupWindow.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Reloads the first page with clear set. Unlike group_1 it keeps the current keyword and type,
     * so the search runs with those filters.
     */
    private void search() {
        clear = true;
        try {
            if (dialog.isShowing() == false) {
                dialog.show();
            }
        } catch (Exception e) {

        }
        inputManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
        getdetail(false, null, null);
    }

    /**
     * 获得键盘的显示和隐藏
     *
     * @param show
     */
    public void setInputMethod(boolean show) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (show) {
            if (!inputMethodManager.isActive()) {
                inputMethodManager.showSoftInput(mamaquancomment_editText, InputMethodManager.SHOW_FORCED);
            }
        } else {
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(mamaquancomment_editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Scans every entry and keeps the last one whose id equals type. A null type or no match
     * returns null. With ids [5, 8, 5] and type 5, the entry at index 2 is returned.
     */
    public MamaQuanDetail checkStateList(Integer type) {
        MamaQuanDetail diar = null;
        for (MamaQuanDetail md : mamaQuanDetails) {
            diar = type != null && md.id == type.intValue() ? md : diar;
        }
        return diar;
    }

    private String startflag;

    /**
     * 发送评论/留言
     *
     * @param hashMap
     */
    public void sendComment(final HashMap<String, Object> hashMap) {
        final String url = ServerConfig.BASE_URL + "front/diary/comment.htm";
        final MamaQuanDetail state = checkStateList((Integer) hashMap.get("id"));
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(MamaQuanActivity.this, false) {
            @Override protected boolean processResult(String text) throws Exception {
                commending = false;
                Log.i("回复---返回-->", text);
                ResponseStatus status = JsonMapper.fromJsonString(text, ResponseStatus.class);
                if (null == status) {
                    return true;
                }
                switch (Integer.valueOf(status.getStatus())) {
                    case 0:
                    case 2:
                        Toast.makeText(applicationUtil, status.getReason(), 0).show();
                        break;
                    default:
                        // 把评论加到列表中
                        mamaquanAdapter.addComment(hashMap, state, Integer.valueOf(status.getStatus()));
                }
                return true;
            }

            @Override protected void processFailed(boolean showToast) {
                commending = false;
                if (showToast) {
                    toastNoNet();
                }
            }

            // "type" is put first and the map is copied after it, so a "type" key in hashMap would
            // replace the value 1.
            @Override protected void initParams(Map<String, Object> params) {
                params.put("type", 1);
                params.putAll(hashMap);
                Log.i("回复--url--->", url + params.toString());
            }
        }, false);
    }

    /**
     * 写调用接口的参数
     */
    public void setinfosub(Integer mamaQuanDetailsId, String miyaID, String peaerId, String peaerName) {
        hashMap.clear();
        hashMap.put("miyaid", miyaID);
        hashMap.put("id", mamaQuanDetailsId);
        if (peaerId != null) {
            hashMap.put("toId", peaerId);
            hashMap.put("toNickname", peaerName);
        }
    }

    //动态注册广播接收者
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("updatestateok");
        myIntentFilter.addAction("atmestateok");
        myIntentFilter.addAction("deletestateok");
        myIntentFilter.addAction("updateuser");
        myIntentFilter.addAction("mum_update"); //日记更新
        //注册广播
        registerReceiver(broadcastReceiver, myIntentFilter);
    }

    /**
     * The unregister call pairs with the registration in initData; it must run before the activity
     * is torn down.
     */
    @Override protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        ViewInjector.uninject(this);
        super.onDestroy();
    }

    /**
     * 实现按下返回键要执行的操作
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (mamaquanAdapter.actionPopup != null) {
            mamaquanAdapter.actionPopup.hidden();
        }
        if (mamaquanAdapter.commentPopup != null) {
            mamaquanAdapter.commentPopup.hidden();
        }
        if (mamaquanAdapter.detailPopup != null) {
            mamaquanAdapter.detailPopup.hidden();
        }
        if (null != groupids && KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

        }
        if (null != startflag && KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

        }
        return false;
    }

    @OnClick(R.id.image_id) private void backp(View v) {
        this.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * 0 after a header refresh and 1 after scroll paging; disposed reads it to choose between
     * replace and merge.
     */
    private int pullfalg;

    /**
     * Only ends the footer animation; the next page is requested from onScrollStateChanged
     * instead.
     */
    @Override public void onFooterRefresh(PullToRefreshView1 view) {
        mPullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * Reloads the first page without clearing first, passing the view so a failure still ends the
     * pull. The list is replaced in disposed only when the new page is non-empty.
     */
    @Override public void onHeaderRefresh(PullToRefreshView1 view) {
        clear = false;
        getdetail(true, null, view);
        pullfalg = 0;
        if (users != null) {
            SendLastLogin sendLastLogin = new SendLastLogin(MamaQuanActivity.this, users.getMiyaid());
            if (sendLastLogin.isSendFlag()) {
                sendLastLogin.sendLastLogin();
            }
        }

    }

    public boolean clear;

    /**
     * Loads the next page when scrolling stops at the end. With the header, 10 entries and the
     * footer all visible, onScroll gives 0 + 12 - 2 = 10, which equals an adapter count of 10, so
     * the last entry's id is sent as lastId.
     */
    @Override public void onScrollStateChanged(AbsListView views, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == mamaquanAdapter.getCount()) {
            clear = false;
            if (mamaQuanDetails.size() > 0) {
                pullfalg = 1;
                getdetail(false, String.valueOf(mamaQuanDetails.get(mamaQuanDetails.size() - 1).id), null);
                if (users != null) {
                    SendLastLogin sendLastLogin = new SendLastLogin(MamaQuanActivity.this, users.getMiyaid());
                    if (sendLastLogin.isSendFlag()) {
                        sendLastLogin.sendLastLogin();
                    }
                }
            } else {
                // With no entries there is no lastId to page from, so the footer state is just
                // completed.
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }

    }

    /**
     * Subtracting 2 offsets the header and footer rows so lastVisibleIndex can be compared with
     * the adapter count.
     */
    @Override public void onScroll(AbsListView arg0, int firstVisibleItem1, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem1;
        lastVisibleIndex = firstVisibleItem1 + visibleItemCount - 2;
    }

    /**
     * The window built by HeadBgPopup is kept in popupWindow, which onKeyDown and the popup button
     * cases in onClick dismiss.
     */
    public void initPopupWindow() {
        mMumHeadBgPopup = new HeadBgPopup(getApplicationContext(), MamaQuanActivity.this, popupWindow, popupWindow_PicButton,
                popupWindow_CancleButton, MamaQuanActivity.this);
        popupWindow = mMumHeadBgPopup.createPopupWindow();
    }

    /**
     * Name of the camera output file inside the app image directory, saved in onSaveInstanceState
     * so request 202 can still find it.
     */
    private String fileName = null;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fileName", fileName);
    }

    /**
     * The request-code switch and the result-code switch are separate, so both can act on the same
     * result.
     */
    @SuppressLint("NewApi") @Override protected void onActivityResult(int requestCode, int resultCode,
                                                                      final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                // Back from search (request 100): shows the top bar again and slides the parent
                // down from minus the bar's height to 0, reversing the slide in initView.
                mTopLayout.setVisibility(View.VISIBLE);
                int height = mTopLayout.getHeight();
                TranslateAnimation anima = new TranslateAnimation(0, 0, -height, 0);
                anima.setDuration(300);
                anima.setFillAfter(true);
                mParentLayout.startAnimation(anima);
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case 202:
                // Continues only on a successful capture with a known file name. The "path" extra
                // is added only when getTotalSpace is above zero, but SendPhotoActivity is started
                // in either case.
                if (resultCode != RESULT_OK || fileName == null) {
                    break;
                }
                Intent it = new Intent(this, SendPhotoActivity.class);
                File f1 = new File(applicationUtil.getFileManager().getImageDir(), fileName);
                if (f1.getTotalSpace() > 0) {
                    it.putExtra("path", f1.getPath());
                }
                startActivity(it);
                break;
        }
        switch (resultCode) {
            // A -3 result from any request starts a camera capture when external storage exists
            // and is writable. The output file is named from the current milliseconds, for example
            // 1700000000000.jpeg, and the result returns as request 202.
            case -3:
                File sdcardDir = Environment.getExternalStorageDirectory();
                if (sdcardDir != null && sdcardDir.exists() && sdcardDir.canWrite()) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    final ApplicationUtil applicationUtil = (ApplicationUtil) getApplication();
                    fileName = System.currentTimeMillis() + ".jpeg";
                    Uri imageUri = Uri.fromFile(new File(applicationUtil.getFileManager().getImageDir(), fileName));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    try {
                        startActivityForResult(intent, 202);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "无相机程序或相机被其它程序占用", 0).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "SD卡不存在", 0).show();
                }
                break;

        }
    }

    /**
     * Takes the "bitmap" extra and hands it to setPicToView; a null intent does nothing.
     */
    @Broadcast("mum_head_bg") private void onUpdateBg(Intent intent) {
        if (intent != null) {
            Bitmap photo = intent.getParcelableExtra("bitmap");
            setPicToView(photo);
        }
    }

    /**
     * Shows the new bitmap in the header at once, then uploads it with miyaid. The result comes
     * back through handler, which closes the dialog. A null bitmap does nothing.
     */
    private void setPicToView(Bitmap bitmap) {
        PictureUploadApi uploadApi = new PictureUploadApi(handler, MamaQuanActivity.this.getApplicationContext());
        if (null != bitmap) {
            try {
                if (dialog.isShowing() == false) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            headView.bgImage.setImageBitmap(bitmap);
            HashMap<String, String> extraUserInfo = new HashMap<String, String>();
            extraUserInfo.put("miyaid", this.miyaid);
            uploadApi.uploadPicture(extraUserInfo, bitmap, "pic.jpg");
        }
    }

    /**
     * Receives the upload result. 3001 stores the returned string under "mama_bg" in the app
     * config; 2100 restores the header background and shows the upload-failed toast. Both close
     * the dialog first.
     */
    public Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3001:
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String val = (String) msg.obj;
                    applicationUtil.getAppConfig().setValue("mama_bg", val);
                    break;
                case 2100:
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    headView.updateBackground();
                    Toast.makeText(MamaQuanActivity.this.getApplicationContext(), "上传图片失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Each action is checked independently. Any exception, such as a position beyond the current
     * list, is printed and swallowed, which also skips the checks that follow.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("mum_update".equals(action)) {
                    MamaQuanDetail mamaQuanDetail = (MamaQuanDetail) intent.getSerializableExtra("mamaQuanDetail");
                    // The position defaults to 0. The entry there is removed or replaced only if
                    // its id matches the broadcast entry: if the list was reloaded and index 3 now
                    // holds id 42 while the broadcast carries id 17, nothing changes.
                    int position = intent.getIntExtra("position", 0);
                    if ("delete".equals(intent.getStringExtra("action"))) {
                        if(mamaQuanDetails.get(position)!=null){
                            if(mamaQuanDetails.get(position).id==mamaQuanDetail.id){
                                mamaQuanDetails.remove(position);
                            }
                        }
                    } else {
                        if(mamaQuanDetails.get(position)!=null){
                            if(mamaQuanDetails.get(position).id==mamaQuanDetail.id){
                                mamaQuanDetails.set(position, mamaQuanDetail);
                            }
                        }
                    }
                    mamaquanAdapter.notifyDataSetChanged();
                }
                if ("updatestateok".equals(action)) {
                    // Reloads the first page only while the user is within the first 10 rows, so a
                    // user scrolled further down is not pulled back; clear is left as it was.
                    if (MamaQuanActivity.this.firstVisibleItem < 10) {
                        try {
                            if (dialog.isShowing() == false) {
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getdetail(true, null, null);
                    }
                }
                if ("atmestateok".equals(action)) {
                    // Shows the new-message count from the "diary" extra, which defaults to -1
                    // when the extra is missing.
                    int atmesize = intent.getIntExtra("diary", -1);
                    headView.newsText.setVisibility(View.GONE);
                    headView.newspic.setVisibility(View.VISIBLE);
                    headView.newsnum.setVisibility(View.VISIBLE);
                    headView.newsnum.setText(String.valueOf(atmesize));
                    headView.setnewsInfo();
                }
                if ("deletestateok".equals(action)) {
                    MamaQuanDetail state = (MamaQuanDetail) intent.getSerializableExtra("state");
                    // ArrayList.remove(Object) uses equals, so whether the deserialized entry
                    // matches a list item depends on MamaQuanDetail.equals.
                    mamaQuanDetails.remove(state);
                    mamaquanAdapter.notifyDataSetChanged();
                }
                // Reloads the identity used in requests; the header itself is refreshed by
                // onUpdateUser.
                if ("updateuser".equals(action)) {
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

    /**
     * Empty text greys out and disables the send button, and 1 to 999 characters enables it. At
     * 1000 or more characters the button keeps its previous state and a too-long toast is shown.
     */
    private class FaceWatcherImpl implements EmojiLoader.FaceWatcher {
        @Override public void afterTextChanged(String str) {
            if (str.length() == 0) {
                sendcomment.setBackgroundResource(R.drawable.fasong_no);
                sendcomment.setClickable(false);
            } else if (str.length() > 0 && str.length() < 1000) {
                sendcomment.setClickable(true);
                sendcomment.setBackgroundResource(R.drawable.fasong);
            } else if (str.length() >= 40) {
                Toast.makeText(applicationUtil, "对不起，您输入的内容过长", Toast.LENGTH_LONG).show();
            }
        }
    }

}
