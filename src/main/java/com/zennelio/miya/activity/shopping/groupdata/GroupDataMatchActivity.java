/*
 * Shows a group's topics (type 0) or goods (type 1), fetched from the mall server ten at a time,
 * and lets the user either deploy the checked entries to the group or, in onlyone mode, share one
 * entry as a chat message to a friend. onCreate reads the intent extras, opens the per-user
 * database managers and builds the views and adapters. About 200 ms later a handler message
 * triggers the first loadData(0). loadData and disposed share the fields type, kind and pullfalg,
 * so each caller sets them before it loads. Sharing runs sendshare, sendMsg, getSendmsg and
 * sendtextmsg in turn: they store the message, hand it to the message service, update the friend
 * record and the in-memory send cache, and broadcast the result.
 */
package com.zennelio.miya.activity.shopping.groupdata;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mob.tools.util.h;
import com.zennelio.miya.adapter.GoodsAdapter;
import com.zennelio.miya.adapter.KindsAdapter;
import com.zennelio.miya.adapter.TopicAdapter;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.ServiceActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.DataStructure;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.GoodsGroup;
import com.zennelio.miya.bean.shoppingBean.Kinds;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.bean.shoppingBean.Topic;
import com.zennelio.miya.bean.shoppingBean.TopicsGroup;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.MsgTimeComparator;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupDataMatchActivity extends ServiceActivity implements View.OnClickListener {
    /**
     * Taken from ApplicationUtil in initData; its username goes out as "miyaid" in the load,
     * deploy and search requests.
     */
    Config config;

    /**
     * Recipient read from the "friend" intent extra; sendshare gets it in onlyone mode, and the
     * search screen receives it as an extra.
     */
    Friends friend;

    /**
     * True hides the publish view in initView, is passed to both adapters, and sends submitData
     * down its single-item share branch instead of the deploy branch.
     */
    boolean onlyone;

    /**
     * Failure overlay; loadData shows it only when a request fails while the list for the current
     * type is still empty.
     */
    RelativeLayout onfaile;

    private TextView reload;

    private RelativeLayout mTopLayout;

    private RelativeLayout mParentLayout;

    private TextView topic_text;

    private TextView goods_text;

    PullToRefreshListView mPullToRefreshListView;

    private ListView mListView;

    PullToRefreshListView mGoodsPullToRefreshListView;

    private ListView mGoodsListView;

    private UserDBManager mUserDB;

    /**
     * Backing list of topicAdapter, which wraps this same list, so clear/addAll followed by
     * notifyDataSetChanged redraws the rows; its size is also the offset used for the next page.
     */
    ArrayList<Topic> miyaEventsLists = new ArrayList<Topic>();
    /**
     * Backing list of goodsAdapter, kept in step the same way as miyaEventsLists.
     */
    ArrayList<Goods> goodsLists = new ArrayList<Goods>();

    TopicAdapter topicAdapter = null;
    GoodsAdapter goodsAdapter = null;

    private ImageView image_back = null;

    private TextView back_textview_id = null;

    private TextView create_group = null;

    private LinearLayout publish = null;

    /**
     * 0 for topics, 1 for goods; it picks the endpoints in loadData and postData, the parse branch
     * in disposed, and the adapter in submitData.
     */
    int type = 0;
    /**
     * Group id from the intent; it is sent with every load and deploy and is embedded in shared
     * goods urls.
     */
    String groupid = null;

    ListView classfyLv;
    KindsAdapter mgoodsClassfyAdapter;
    /**
     * Category list shown in classfyLv; exactly one entry has flag true once a category is tapped,
     * and that entry's id is stored in kind.
     */
    ArrayList<Kinds> classfyList = new ArrayList<Kinds>();

    /**
     * Category filter for goods; 0 means no filter, and loadData adds a "kind" parameter only when
     * it is nonzero.
     */
    int kind = 0;

    /**
     * Share message built by submitData or senMessge; the sendshare callback replaces its text
     * with the server's response before it is sent on.
     */
    SendMsg sendMsg;

    private Handler mhander = null;

    /**
     * 0 makes disposed replace the current list, 1 makes it append; every path sets it just before
     * calling loadData, except the first handler load and the tab switches.
     */
    int pullfalg = 0;

    private ApplicationUtil applicationUtil;

    GoodsGroup goodsGroup;

    /**
     * Top bar height saved when the search screen is opened.
     */
    int y = 0;

    Users users;

    /**
     * Result of the latest getNet call; getSendmsg turns it into sendflag "2" (connected) or "3".
     */
    public boolean hasNet = false;

    private FriendsDBManager friendsDBManager;

    public MsgDBManager msgDBManager;

    /**
     * The order matters. initView must run before initData, which attaches adapters to the
     * ListViews that initView looks up. initHander must run before the delayed message is posted,
     * because mhander is null until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.group_data_match);
        friend = (Friends) getIntent().getSerializableExtra("friend");
        onlyone = getIntent().getBooleanExtra("onlyone", false);
        String dbName = getMyApplication().getUserDbName();
        // All three database managers are opened with the same per-user database name; users is
        // read once here and later supplies the sender id for every message.
        mUserDB = getMyApplication().getDbManager(UserDBManager.class, dbName);
        users = mUserDB.getUser();
        friendsDBManager = getMyApplication().getDbManager(FriendsDBManager.class, dbName);
        msgDBManager = getMyApplication().getDbManager(MsgDBManager.class, dbName);
        initService();
        ViewInjector.inject(this);
        initView();
        initListener();
        initData();
        initHander();
        mhander.sendEmptyMessageDelayed(1, 200);
    }

    /**
     * The handler ignores the message contents. Any message shows the spinner on
     * mPullToRefreshListView and calls loadData(0). pullfalg is still 0 from its initializer, so
     * the first response replaces the list.
     */
    private void initHander() {
        mhander = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mPullToRefreshListView.setRefreshing(true);
                loadData(0);
            }
        };
    }

    /**
     * Finishes this screen when the "PublishSuccess" broadcast arrives, which postData sends after
     * a deploy that returns status 0.
     */
    @Broadcast(value = "PublishSuccess")
    private void publishSuccess(Intent intent) {
        GroupDataMatchActivity.this.finish();
    }

    /**
     * Both pull lists start in PULL_FROM_START. After a successful load, processResult switches
     * the visible one to PULL_FROM_END, so only pull-up paging works until its tab is tapped
     * again, which restores PULL_FROM_START.
     */
    private void initView() {
        this.onfaile = (RelativeLayout) findViewById(R.id.onfaile);
        this.reload = (TextView) findViewById(R.id.reload);

        this.mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
        this.mParentLayout = (RelativeLayout) findViewById(R.id.fr_parent);

        this.topic_text = (TextView) findViewById(R.id.topic_text);
        this.goods_text = (TextView) findViewById(R.id.goods_text);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.data_list_view);
        mGoodsPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.goods_list_view);
        mListView = mPullToRefreshListView.getRefreshableView();
        mGoodsListView = mGoodsPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGoodsPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        back_textview_id = (TextView) findViewById(R.id.back_textview_id);
        create_group = (TextView) findViewById(R.id.create_group);
        publish = (LinearLayout) findViewById(R.id.publish);
        create_group.setText("搜索");
        image_back = (ImageView) findViewById(R.id.image_back);

        back_textview_id.setText("话题");
        classfyLv = (ListView) findViewById(R.id.listview);

        classfyLv.setDividerHeight(0);
        classfyLv.setDivider(null);

        if (onlyone) {
            publish.setVisibility(View.GONE);

        }
    }

    /**
     * The adapters wrap the field lists directly rather than copies, which is why disposed can
     * mutate those lists and then only notify. groupid must be read before goodsAdapter is built,
     * because the adapter receives it in its constructor.
     */
    private void initData() {
        this.applicationUtil = (ApplicationUtil) this.getApplication();
        config = applicationUtil.getConfig();
        topicAdapter = new TopicAdapter(this, miyaEventsLists, mListView, onlyone);
        mListView.setAdapter(topicAdapter);

        groupid = getIntent().getStringExtra("groupid");
        goodsAdapter = new GoodsAdapter(this, goodsLists, groupid, onlyone);

        type = getIntent().getIntExtra("type", 0);

        mGoodsListView.setAdapter(goodsAdapter);

    }

    /**
     * Request code 100 is the search screen started from the create_group click; any result code
     * restores the top bar. The parent layout then slides from -height to 0 over 300 ms, reversing
     * the slide done before search opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:

                mTopLayout.setVisibility(View.VISIBLE);

                int height = mTopLayout.getHeight();

                TranslateAnimation animation = new TranslateAnimation(0f, 0f, -height, 0f);
                animation.setDuration(300);
                animation.setFillAfter(true);
                mParentLayout.startAnimation(animation);

                super.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                break;
        }
    }

    /**
     * Wires the clicks to onClick and sets up paging. A pull-up passes the current list size as
     * the offset: with 10 topics loaded it calls loadData(10), which asks for entries 10 to 19
     * because count is fixed at 10. With an empty list it only ends the refresh.
     */
    private void initListener() {

        this.create_group.setOnClickListener(this);
        this.publish.setOnClickListener(this);

        this.reload.setOnClickListener(this);

        this.topic_text.setOnClickListener(this);
        this.goods_text.setOnClickListener(this);

        this.image_back.setOnClickListener(this);

        this.mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullfalg = 0;
                loadData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (miyaEventsLists.size() > 0) {
                    pullfalg = 1;
                    loadData(miyaEventsLists.size());
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });

        this.mGoodsPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down on goods also resets kind to 0, so the reload asks for goods
                // without a category filter.
                pullfalg = 0;
                kind = 0;
                loadData(0);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (goodsLists.size() > 0) {
                    pullfalg = 1;
                    loadData(goodsLists.size());
                } else {
                    mGoodsPullToRefreshListView.onRefreshComplete();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        mGoodsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Sets flag only on the tapped category, stores its id in kind, redraws the category list
        // and reloads the first page with that filter. Nothing happens while classfyList is empty.
        classfyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (classfyList != null && classfyList.size() > 0) {

                    for (int i = 0; i < classfyList.size(); i++) {
                        Kinds item = classfyList.get(i);
                        if (i == position) {
                            item.flag = true;
                            kind = item.id;
                        } else {
                            item.flag = false;

                        }
                    }
                    mgoodsClassfyAdapter.notifyData(classfyList);

                    pullfalg = 0;
                    loadData(0);
                }

            }
        });
    }

    /**
     * The endpoint depends on type, and next is the row offset. The callbacks read type, kind and
     * pullfalg when they run, not when the request was made, so the response is handled by
     * whatever type is current when it arrives.
     */
    final void loadData(final int next) {
        String url;
        if (type == 0) {
            url = ServerConfig.MALL_URL + "front/match/topic/find";
        } else {
            url = ServerConfig.MALL_URL + "front/match/commodity/findv2";
        }

        HttpUtil.loadRemote(url,
                new HttpUtil.RequestCallback(GroupDataMatchActivity.this, false) {

                    // Keeps the rows already shown on a failed page; the failure overlay only
                    // replaces a list that is still empty.
                    @Override
                    protected void processFailed(boolean noNetDisplay) {
                        toastNoNet();
                        if (type == 0) {
                            if (miyaEventsLists.size() == 0) {
                                mPullToRefreshListView.setVisibility(View.GONE);
                                onfaile.setVisibility(View.VISIBLE);
                            }
                            mPullToRefreshListView.onRefreshComplete();
                        } else {
                            if (goodsLists.size() == 0) {
                                mPullToRefreshListView.setVisibility(View.GONE);
                                onfaile.setVisibility(View.VISIBLE);
                            }
                            mGoodsPullToRefreshListView.onRefreshComplete();
                        }

                    }

                    // Hides the failure overlay, then shows the list for the current type. Topics
                    // hide the category column and goods list; goods show both and hide the topic
                    // list. Checked selections in both adapters are cleared because the rows are
                    // about to change.
                    @Override
                    protected boolean processResult(String result) throws Exception {
                        onfaile.setVisibility(View.GONE);
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                        if (type == 0) {
                            classfyLv.setVisibility(View.GONE);
                            mGoodsPullToRefreshListView.setVisibility(View.GONE);
                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                            mPullToRefreshListView.onRefreshComplete();
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        } else {
                            classfyLv.setVisibility(View.VISIBLE);
                            mGoodsPullToRefreshListView.setVisibility(View.VISIBLE);
                            mPullToRefreshListView.setVisibility(View.GONE);
                            mGoodsPullToRefreshListView.onRefreshComplete();
                            mGoodsPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        }

                        if (topicAdapter != null) {
                            topicAdapter.clearChecked();
                        }
                        if (goodsAdapter != null) {
                            goodsAdapter.clearChecked();
                        }

                        disposed(result);
                        return false;
                    }

                    // Builds a single "param" field holding a JSON string, for example
                    // {"miyaid":..,"groupid":..,"next":10,"count":10,"kind":3}. If building it
                    // throws, the trace is printed and no "param" is added.
                    @Override
                    protected void initParams(Map<String, Object> params) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("miyaid", config.getUsername());
                            obj.put("groupid", groupid);
                            obj.put("next", next);
                            obj.put("count", 10);
                            if (kind != 0) {
                                obj.put("kind", kind);
                            }
                            params.put("param", obj.toString());
                            params.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, true);

    }

    /**
     * Parses the response with Gson according to type. Any exception, such as a malformed response
     * or a missing result object, is caught and printed, and the lists stay as they were.
     */
    final void disposed(String result) {
        try {
            Gson gson = new Gson();
            switch (type) {
                case 0:
                    TopicsGroup eventGroup = gson.fromJson(result, TopicsGroup.class);

                    // Status 0 means success. A topic page with no entries leaves the list
                    // unchanged, so an empty refresh does not clear the topics shown.
                    if (eventGroup.status == 0) {
                        List<Topic> eventList = eventGroup.result.topics;
                        if (eventList != null && eventList.size() > 0) {
                            if (pullfalg == 0) {

                                if (eventList != null && eventList.size() > 0) {
                                    miyaEventsLists.clear();
                                    miyaEventsLists.addAll(eventList);
                                    topicAdapter.notifyDataSetChanged();
                                    mPullToRefreshListView.onRefreshComplete();
                                    // Dropping the category adapter after a topic refresh makes
                                    // the next goods response rebuild the category list with its
                                    // first entry selected.
                                    mgoodsClassfyAdapter = null;
                                }
                            } else {
                                miyaEventsLists.addAll(eventList);
                                topicAdapter.notifyDataSetChanged();
                                mPullToRefreshListView.onRefreshComplete();
                            }

                        }

                    }
                    break;
                case 1:
                    goodsGroup = gson.fromJson(result, GoodsGroup.class);
                    if (goodsGroup.status == 0) {
                        List<Goods> goodsList = goodsGroup.result.commodities;
                        if (goodsGroup.result != null) {
                            ArrayList<Kinds> kinds = goodsGroup.result.kinds;
                            // The first goods response with categories builds the adapter, selects
                            // the first category and copies the categories into classfyList. Later
                            // responses only call notifyDataSetChanged, and the categories they
                            // carry are not copied into classfyList.
                            if (kinds != null && kinds.size() > 0) {

                                if (mgoodsClassfyAdapter == null) {
                                    mgoodsClassfyAdapter = new KindsAdapter(this, kinds);
                                    kinds.get(0).flag = true;
                                    classfyList.clear();
                                    classfyList.addAll(kinds);
                                    classfyLv.setAdapter(mgoodsClassfyAdapter);
                                } else {
                                    mgoodsClassfyAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                        if (goodsList != null && goodsList.size() > 0) {
                            if (pullfalg == 0) {

                                goodsLists.clear();
                                goodsLists.addAll(goodsList);
                                goodsAdapter.notifyDataSetChanged();
                                mGoodsPullToRefreshListView.onRefreshComplete();
                            } else {
                                goodsLists.addAll(goodsList);
                                goodsAdapter.notifyDataSetChanged();
                                mGoodsPullToRefreshListView.onRefreshComplete();
                            }

                        } else {
                            // A refresh that returns no goods clears the list, as in
                            // MatchShopFragment.
                            if (pullfalg == 0) {
                                goodsLists.clear();
                                goodsAdapter.notifyDataSetChanged();
                            }
                            mGoodsPullToRefreshListView.onRefreshComplete();
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * reload repeats the first-page load for the current type. The tab clicks switch type and
     * restyle the tabs before checking the network, so the tab changes even when offline and only
     * the old rows are kept.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reload:
                pullfalg = 0;
                loadData(0);
                break;
            case R.id.topic_text:
                type = 0;
                change();
                if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                    mPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(getApplicationContext(), "连接异常", Toast.LENGTH_LONG).show();
                } else {
                    // The list is cleared before the request so the previous tab's rows never show
                    // while the new page loads.
                    miyaEventsLists.clear();
                    topicAdapter.notifyDataSetChanged();
                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mPullToRefreshListView.setRefreshing(true);
                    loadData(0);
                }

                break;
            case R.id.goods_text:
                type = 1;
                // Switching to goods drops any category filter picked earlier.
                this.kind = 0;
                change();
                if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
                    mGoodsPullToRefreshListView.onRefreshComplete();
                    Toast.makeText(getApplicationContext(), "连接异常", Toast.LENGTH_LONG).show();
                } else {
                    goodsLists.clear();
                    goodsAdapter.notifyDataSetChanged();
                    mGoodsPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    mGoodsPullToRefreshListView.setRefreshing(true);
                    loadData(0);
                }

                break;
            case R.id.image_back:
                back(null);
                break;
            case R.id.create_group:

                // The height is read before the bar is hidden, because a view set to GONE is laid
                // out with zero height. The parent then slides from +y to 0 to cover the gap left
                // by the bar.
                y = mTopLayout.getHeight();

                mTopLayout.setVisibility(View.GONE);

                TranslateAnimation animation = new TranslateAnimation(0f, 0f, y, 0f);
                animation.setDuration(300);
                animation.setFillAfter(true);

                // open the search screen once the slide animation has finished
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Request code 100 is the one onActivityResult uses to restore the top bar
                        // when search returns. targetClassName carries this activity's Class
                        // object as a serializable extra.
                        Intent intent = new Intent(GroupDataMatchActivity.this, SearchGroupDataMatchActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("onlyone", onlyone);
                        intent.putExtra("friend", friend);
                        intent.putExtra("groupid", groupid);
                        intent.putExtra("miyaid", config.getUsername());
                        intent.putExtra("targetClassName", GroupDataMatchActivity.class);

                        GroupDataMatchActivity.this.startActivityForResult(intent, 100);
                        TransitionAnim.setAnim(R.anim.search_animation_in,
                                R.anim.search_animation_out);
                    }
                });
                mParentLayout.startAnimation(animation);
                break;
            case R.id.publish:
                submitData();
                break;
            default:
                break;
        }

    }

    /**
     * Styles the selected tab with the pressed background and dark text, and the other with the
     * normal background and light text. Each drawable gets bounds from its minimum size first,
     * because setCompoundDrawables draws with whatever bounds the drawable already has.
     */
    private void change() {
        int padding = h.a(this.getApplicationContext(), 7);
        Resources res = this.getResources();
        int lighColor = this.getResources().getColor(R.color.light_gray20);
        int darkColor = this.getResources().getColor(R.color.title_color);
        switch (type) {
            case 0:
                topic_text.setBackgroundResource(R.drawable.topic_press);
                goods_text.setBackgroundResource(R.drawable.goods_noraml);

                Drawable drawableGoodsNor = res.getDrawable(R.drawable.shop_match_nor);
                drawableGoodsNor.setBounds(0, 0, drawableGoodsNor.getMinimumWidth(),
                        drawableGoodsNor.getMinimumHeight());
                goods_text.setCompoundDrawables(drawableGoodsNor, null, null, null);
                goods_text.setCompoundDrawablePadding(padding);
                goods_text.setTextColor(lighColor);

                Drawable drawableTopic = res.getDrawable(R.drawable.icon_toppic_s);
                drawableTopic.setBounds(0, 0, drawableTopic.getMinimumWidth(),
                        drawableTopic.getMinimumHeight());
                topic_text.setCompoundDrawables(drawableTopic, null, null, null);
                topic_text.setCompoundDrawablePadding(padding);
                topic_text.setTextColor(darkColor);
                break;
            case 1:
                goods_text.setBackgroundResource(R.drawable.goods_press);
                topic_text.setBackgroundResource(R.drawable.topic_noraml);

                Drawable drawableGoods = res.getDrawable(R.drawable.shop_match);
                drawableGoods.setBounds(0, 0, drawableGoods.getMinimumWidth(),
                        drawableGoods.getMinimumHeight());
                goods_text.setCompoundDrawables(drawableGoods, null, null, null);
                goods_text.setCompoundDrawablePadding(padding);
                goods_text.setTextColor(darkColor);

                Drawable drawableTopicNor = res.getDrawable(R.drawable.chat_normal_bg1);
                drawableTopicNor.setBounds(0, 0, drawableTopicNor.getMinimumWidth(),
                        drawableTopicNor.getMinimumHeight());
                topic_text.setCompoundDrawables(drawableTopicNor, null, null, null);
                topic_text.setCompoundDrawablePadding(padding);
                topic_text.setTextColor(lighColor);
                break;

            default:
                break;
        }
    }

    /**
     * Deploys the checked entries to the group. Only the map keys are sent, for example keys 12
     * and 40 give "ids":[12,40], in HashMap iteration order; the values are ignored.
     */
    private void postData(HashMap<Integer, Integer> hashMap) {
        String url;
        if (type == 0) {
            url = ServerConfig.MALL_URL + "front/match/topic/deploy";
        } else {
            url = ServerConfig.MALL_URL + "front/match/commodity/deploy";
        }
        final HashMap<Integer, Integer> selectMap = hashMap;
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(GroupDataMatchActivity.this, false) {
            @Override
            protected void processFailed(boolean noNetDisplay) {
                if (noNetDisplay) {
                    toastNoNet();
                }
            }

            // On status 0 the selection is cleared, back(null) is called and "PublishSuccess" is
            // broadcast, which also finishes this activity through publishSuccess. The server's
            // reason text is shown as a toast for every status.
            @Override
            protected boolean processResult(String result) throws Exception {
                SubmitResult eventGroup = (new Gson()).fromJson(result, SubmitResult.class);

                switch (eventGroup.status) {
                    case 0:
                        if (type == 0) {

                            topicAdapter.clearChecked();
                        } else {

                            goodsAdapter.clearChecked();
                        }
                        back(null);
                        sendBroadcast(new Intent("PublishSuccess"));
                        break;

                    default:
                        break;
                }
                toastText(eventGroup.result.reason);
                return false;
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("miyaid", config.getUsername());
                    jsonObject.put("groupid", groupid);

                    Iterator<?> iterator = selectMap.entrySet().iterator();
                    JSONArray jsonArray = new JSONArray();
                    while (iterator.hasNext()) {
                        Map.Entry<?, ?> entrySet = (Map.Entry<?, ?>) iterator.next();
                        jsonArray.put(Integer.parseInt(entrySet.getKey().toString()));
                    }
                    jsonObject.put("ids", jsonArray);
                    params.put("param", jsonObject.toString());
                    jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        ViewInjector.uninject(this);
        super.onDestroy();
    }

    /**
     * Without onlyone, an empty selection does nothing, and more than 20 checked entries shows a
     * toast without sending; 1 to 20 entries are deployed. With onlyone, exactly one entry must be
     * checked, and zero or several each show their own prompt.
     */
    private void submitData() {
        boolean onlyone = this.onlyone;
        if (!onlyone) {
            switch (type) {
                case 0:
                    HashMap<Integer, Integer> selectMap = topicAdapter.getCheckedMap();
                    if (selectMap != null && selectMap.size() > 0) {
                        if (selectMap.size() > 20) {
                            toastText("只能选择20条");
                        } else {
                            postData(selectMap);
                        }
                    }
                    break;
                case 1:
                    HashMap<Integer, Integer> selectMap2 = goodsAdapter.getCheckedPositions();
                    if (selectMap2 != null && selectMap2.size() > 0) {
                        if (selectMap2.size() > 20) {
                            toastText("只能选择20条");
                        } else {
                            postData(selectMap2);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    HashMap<Integer, Integer> map = topicAdapter.getCheckedMap();
                    if (map != null && map.size() != 0) {
                        if (map != null && map.size() == 1) {
                            // Finds the list entry whose id equals the single checked key. The
                            // break leaves only the key loop; the scan over the remaining entries
                            // continues.
                            for (int i = 0; i < miyaEventsLists.size(); i++) {
                                Topic event = miyaEventsLists.get(i);
                                Set<Integer> keys = map.keySet();
                                for (Integer integer : keys) {
                                    int id = integer;
                                    if (event.id == id) {
                                        // A topic is shared as a DataStructure of type 15 with an
                                        // empty title, the trimmed topic title as content, and the
                                        // topic's url and picture. It is serialized to JSON in a
                                        // SendMsg of type 9.
                                        DataStructure dataObj = new DataStructure();
                                        dataObj.title = "";
                                        dataObj.content = event.title == null ? "" : event.title.trim();
                                        dataObj.url = event.url;
                                        dataObj.pic = event.pic;
                                        dataObj.type = 15;
                                        sendMsg = new SendMsg();
                                        sendMsg.text = JsonMapper.toJson(dataObj);
                                        sendMsg.type = 9;
                                        sendMsg.fromid = applicationUtil.getConfig().getUsername();
                                        sendshare(friend, sendMsg.text);
                                        break;
                                    }
                                }
                            }
                        } else {
                            toastText("只能发布一个话题到群里");
                        }
                    } else {
                        toastText("请选择话题");
                    }
                    break;
                case 1:
                    HashMap<Integer, Integer> map2 = goodsAdapter.getCheckedPositions();
                    if (map2 != null && map2.size() != 0) {
                        if (map2 != null && map2.size() == 1) {
                            for (int i = 0; i < goodsLists.size(); i++) {
                                Goods goods = goodsLists.get(i);
                                Set<Integer> keys = map2.keySet();
                                for (Integer integer : keys) {
                                    int id = integer;
                                    if (goods.id == id) {

                                        senMessge(goods);

                                        break;
                                    }
                                }
                            }
                        } else {
                            toastText("只能发布一个商品到群里");
                        }
                    } else {
                        toastText("请选择商品");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds the goods share in the same way as a topic share, but with type 22. The url is the
     * goods id joined to groupid with a comma: id 57 in group "g1" gives "57,g1".
     */
    private void senMessge(Goods goods) {
        DataStructure dataObj = new DataStructure();
        dataObj.title = "";
        dataObj.content = goods.title == null ? "" : goods.title.trim();
        dataObj.url = goods.id + "," + groupid;
        dataObj.pic = goods.pic;
        dataObj.type = 22;

        sendMsg = new SendMsg();
        sendMsg.text = JsonMapper.toJson(dataObj);
        sendMsg.type = 9;
        sendMsg.fromid = applicationUtil.getConfig().getUsername();
        sendshare(friend, sendMsg.text);

    }

    /**
     * A confirm dialog whose confirm button shares the current sendMsg text with the given friend;
     * cancel only dismisses it.
     */
    private void showrefDialog(final Friends friends) {
        BaseDialog dialog = new BaseDialog(GroupDataMatchActivity.this) {
            @Override
            public void setconfirm() {
                sendshare(friends, sendMsg.text);

            }

            @Override
            public void setdismiss() {

            }

            @Override
            public void setcancle() {
                dismissDialog();
            }
        };
        String showtitle = "消息提示";
        dialog.setTitle(showtitle);

        dialog.setContent("确定发送给：" + friends.nickname + "？");
        dialog.showDialog();
    }

    /**
     * Sends the share's fields to the image-text endpoint. The callback treats a non-empty
     * response as success, and both outcomes finish this screen with a slide transition and a
     * toast.
     */
    public void sendshare(final Friends friends, final String datastr) {
        String url = ServerConfig.BASE_URL + "front/imagetext/newjosnstr.htm";
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(GroupDataMatchActivity.this, false) {

            @Override
            protected boolean processResult(String result) throws Exception {
                if (!TextUtils.isEmpty(result)) {

                    // The server's response replaces the locally built JSON, so this response text
                    // is what goes into the chat message.
                    sendMsg.text = result;

                    // An empty action defaults to "msg"; getSendmsg and insertfriend both branch
                    // on it, and getSendmsg would fail on a null action.
                    if (TextUtils.isEmpty(friends.action)) {
                        friends.action = "msg";
                    } else {
                        friends.action = friends.action;
                    }
                    // The friend record takes the message as its latest entry and is flagged "yes"
                    // before it is stored by insertfriend.
                    friends.msgtext = sendMsg.text;
                    friends.msgtype = String.valueOf(sendMsg.type);
                    friends.msgtime = String.valueOf(sendMsg.time);
                    friends.usermiyaid = users.getMiyaid();
                    friends.flag = "yes";
                    if (!TextUtils.isEmpty(friends.action) && "gmsg".equals(friends.action)) {
                        friends.groupid = friends.groupid;
                        // 群名称
                        friends.nickname = friends.nickname;
                        friends.pic = friends.pic;

                    }

                    // Both share builders set type 9, so from submitData this branch is always
                    // taken.
                    if (9 == sendMsg.type) {
                        sendMsg(friends, sendMsg);
                    }

                    GroupDataMatchActivity.this.finish();
                    GroupDataMatchActivity.this.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_right_out);
                    Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();

                } else {
                    GroupDataMatchActivity.this.finish();
                    GroupDataMatchActivity.this.overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_right_out);
                    Toast.makeText(getApplicationContext(), "发布失败", Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            @Override
            protected void processFailed(boolean noNetDisplay) {
                if (noNetDisplay) {
                    toastNoNet();
                }
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                // The params are rebuilt from datastr, not from sendMsg.text; if the JSON does not
                // parse into a DataStructure, the request goes out with no fields.
                DataStructure dataObjClone = JsonMapper.fromJsonString(datastr,
                        DataStructure.class);
                if (dataObjClone != null) {
                    params.put("miyaid", users.getMiyaid());
                    params.put("url", dataObjClone.url);
                    params.put("content", dataObjClone.content);
                    params.put("pic", dataObjClone.pic);
                    params.put("title", dataObjClone.title);
                    params.put("type", dataObjClone.type);
                }

            }
        }, false);

    }

    /**
     * A null friend sends nothing; otherwise the friend's action decides whether the message goes
     * to a person or to a group.
     */
    final void sendMsg(Friends friend, final SendMsg sendMsg) {
        if (friend != null) {
            int msgtype = sendMsg.type;
            String action = friend.action;
            String msg = sendMsg.text;
            SendMsg getsendmsg = getSendmsg(friend, msg, msgtype,
                    action);
            sendtextmsg(getsendmsg, friend);
        }
    }

    /**
     * The type argument is ignored and the message is always type 9. Action "msg" addresses
     * friend.miyaid as both toid and sid; any other action addresses friend.groupid as toid and
     * gid. time is set here, and the send cache sorts by it.
     */
    private SendMsg getSendmsg(Friends friend, String msg, int type,
                               String action) {

        getNet();
        SendMsg sendMsg = new SendMsg();
        sendMsg.sendflag = hasNet ? "2" : "3";
        sendMsg.action = action;
        sendMsg.fromid = users.getMiyaid();
        sendMsg.text = msg;
        sendMsg.type = 9;
        sendMsg.userid = users.getMiyaid();
        sendMsg.time = System.currentTimeMillis();
        if (action.equals("msg")) {
            sendMsg.toid = friend.miyaid;
            sendMsg.sid = friend.miyaid;
        } else {
            sendMsg.toid = friend.groupid;
            sendMsg.gid = friend.groupid;
        }

        return sendMsg;
    }

    /**
     * Counts the device as online if either the Wi-Fi or the mobile NetworkInfo reports connected;
     * a null NetworkInfo counts as not connected.
     */
    private void getNet() {

        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(this.CONNECTIVITY_SERVICE);

        boolean isWifiConn = false;

        NetworkInfo netWorkInfo_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (netWorkInfo_wifi != null) {
            isWifiConn = netWorkInfo_wifi.isConnected();
        }

        boolean isMobileConn = false;
        NetworkInfo networkInfo_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (networkInfo_mobile != null) {
            isMobileConn = networkInfo_mobile.isConnected();
        }
        hasNet = isMobileConn || isWifiConn;

    }

    /**
     * Continues only if the message already has an id or the database insert returns a positive
     * value. It then sends the message, records the friend, and keeps a per-recipient cache keyed
     * by toid. With 10 cached messages, one is removed before the new one is added, so the cache
     * holds 10 again.
     */
    public void sendtextmsg(SendMsg sendMsg, final Friends friend2) {
        if (sendMsg.id != null || msgDBManager.insertmsg(sendMsg).intValue() > 0) {
            getMessageService().send(sendMsg);
            insertfriend(friend2);
            LinkedList<SendMsg> list = null;
            // The check, the lookup and the store all use sendMsg.toid as the key.
            if (!ApplicationUtil.containsSendMsgs(sendMsg.toid)) {
                list = new LinkedList<SendMsg>();
                // The cached object is the sendMsg parameter just stored in the database. Its flag
                // is forced to "2" whatever hasNet gave it.
                sendMsg.sendflag = "2";
                list.add(sendMsg);
            } else {
                list = ApplicationUtil.getSendMsgs(sendMsg.toid);
                // keep the cached list short by dropping the oldest entry
                if (list != null && list.size() >= 10) {
                    Collections.sort(list, new MsgTimeComparator());
                    list.remove(0);
                }
                // contains depends on SendMsg equality. A message already in the cache is updated
                // in place through updateSendMsg instead of being added a second time.
                if (list != null && !list.contains(sendMsg)) {
                    sendMsg.sendflag = "2";
                    list.add(sendMsg);
                } else {
                    sendMsg.sendflag = "2";
                    ApplicationUtil.updateSendMsg(sendMsg.toid, sendMsg);
                }
            }
            // The list is stored again even when it came from the cache, and "RedSuccess" is
            // broadcast with the action and friend for other screens to pick up.
            ApplicationUtil.putSendMsgs(sendMsg.toid, list);
            Intent intent = new Intent("RedSuccess");
            intent.putExtra("action", sendMsg.action);
            intent.putExtra("friend", friend2);
            sendBroadcast(intent);
        }
    }

    /**
     * Passes false to checkUserOrGroup for a "msg" action and true for any other or empty action.
     */
    private void insertfriend(final Friends friend) {
        if (!TextUtils.isEmpty(friend.action) && "msg".equals(friend.action)) {
            friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), false);
        } else {
            friendsDBManager.checkUserOrGroup(friend, users.getMiyaid(), true);
        }
    }

}
