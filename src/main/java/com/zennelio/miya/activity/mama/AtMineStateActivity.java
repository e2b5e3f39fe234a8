/*
 * Lists the diary entries that mention the current user, loaded from the server page by page, with
 * pull-down refresh, scroll-to-end paging and comment replies. onCreate sets up the data and
 * adapter first, then the views, then shows the loading dialog and fetches the first page.
 * getdetail sends the request and hands the JSON to disposed, which uses pullfalg to decide
 * between replacing and merging the list. sendComment posts a reply built from a map, whose fields
 * setinfosub can fill, and updates the adapter on success.
 */
package com.zennelio.miya.activity.mama;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.AtMineStateAdapter;
import com.zennelio.miya.adapter.EmojiLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.AtMyState;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 与我相关
 *
 */
public class AtMineStateActivity extends CommonActivity implements
        OnScrollListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    @ViewInject(R.id.mama_d_list)
    private ListView listView;

    @ViewInject(R.id.mamaquan_refresh_view)
    private PullToRefreshView mPullToRefreshView;

    private ApplicationUtil applicationUtil;

    AtMineStateAdapter atMineAdapter;

    ArrayList<AtMyState> atMyStates;

    // 滑动时底部加载更多的视图
    View bottomview;

    public String miyaid, mynickname;

    public Dialog dialog;
    public Config config;

    public EmojiLoader loader;
    // 是否上拉 1上 0 刷新
    private int pullfalg;

    // 上次点击列表项的时间
    long currentTime = 0;

    // 回复
    private HashMap<String, Object> hashMap = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atmemamaquan_layout);
        ViewUtils.inject(this);
        // initData must run before initView, because initView attaches the adapter built in
        // initData; initView in turn creates the dialog that is shown just below.
        initData();
        initView();
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
        // First load: no lastId and no refresh view, so endRefresh has no refresh state to end.
        getdetail(false, null, null);
    }

    public void initData() {
        atMyStates = new ArrayList<AtMyState>();
        applicationUtil = (ApplicationUtil) getApplication();
        config = applicationUtil.getConfig();
        miyaid = config.getUsername();
        mynickname = config.getName();
        loader = new EmojiLoader(this);
        atMineAdapter = new AtMineStateAdapter(getApplicationContext(), this,
                atMyStates);
    }

    public void initView() {
        dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
                this, true);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
        bottomview = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.listviewfootview, null);
        listView.addFooterView(bottomview);
        listView.setAdapter(atMineAdapter);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicks that arrive less than 1000 ms after the last accepted one are dropped.
                if (System.currentTimeMillis() - currentTime > 1000) {
                    currentTime = System.currentTimeMillis();
                    // A position equal to the list size is the footer view added in initView,
                    // which has no entry behind it.
                    if (position != atMyStates.size()
                            && atMyStates.get(position) != null) {
                        AtMyState atMyState = atMyStates.get(position);
                        Intent intent = new Intent(AtMineStateActivity.this,
                                MumDetailsActivity.class);
                        intent.putExtra("targetClassName",
                                AtMineStateActivity.class.getName());
                        // The detail page receives the diary id as a string, plus this entry's own
                        // id as the comment id.
                        String diaryId = String.valueOf(atMyState.diary.id);
                        intent.putExtra("id", diaryId);
                        intent.putExtra("commentid", atMyState.id);
                        TransitionAnim.setAnim(R.anim.push_right_in,
                                R.anim.push_left_out);
                        startActivity(intent);
                        AtMineStateActivity.this.overridePendingTransition(
                                R.anim.push_right_in, R.anim.push_left_out);
                    }
                }
            }
        });
    }


    @OnClick(R.id.leftless)
    private void backp(View view) {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * lastVisibleIndex is written by onScroll and read by onScrollStateChanged.
     */
    int firstVisibleItem, lastVisibleIndex;

    private void getdetail(boolean b, final String lastId,
                           final PullToRefreshView refreshView) {

        final String url = ServerConfig.BASE_URL + "front/diary/atme.htm";
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, url
                + miyaid) {

            @Override
            protected void initParams(Map<String, Object> params) {
                params.clear();
                params.put("miyaid", miyaid);
                // lastId is only sent for paging requests; without it the request carries only
                // miyaid.
                if (lastId != null) {
                    params.put("lastId", lastId);
                }
                Log.i("=与我相关日记=>", url + params.toString());
            }

            @Override
            protected boolean processResult(String resultString) throws Exception {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                }
                // disposed catches its own exceptions, so endRefresh still runs afterwards.
                disposed(resultString);
                endRefresh();
                return true;
            }

            @Override
            protected void processFailed(boolean code) {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                }
                if (code) {
                    toastNoNet();
                }
                endRefresh();
            }

            private void endRefresh() {
                if (refreshView != null) {
                    // A lastId means a paging request, so the footer state is ended; otherwise the
                    // header state is.
                    if (lastId != null) {
                        refreshView.onFooterRefreshComplete();
                    } else {
                        refreshView.onHeaderRefreshComplete();
                    }
                }
            }

        }, b);

    }

    final void disposed(String str) {
        try {
            List<AtMyState> tempList = JsonMapper.listFromJson(str,
                    AtMyState.class);
            // pullfalg 0 replaces the list, but only when the response string is non-empty;
            // otherwise the current entries stay.
            if (pullfalg == 0) {
                if (!"".equals(str)) {
                    atMyStates.clear();
                    atMyStates.addAll(tempList);
                    atMineAdapter.notifyDataSetChanged();
                    mPullToRefreshView.onHeaderRefreshComplete("更新于:"
                            + new Date().toLocaleString());
                }
            } else {
                // Later pages are merged into the existing list by JsonMapper.mergeInto, with "id"
                // as the key.
                JsonMapper.mergeInto(atMyStates, tempList, "id", false);
                atMineAdapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();
            }

            // A page of fewer than 10 entries is taken as the last one, so the footer is removed.
            // After that, lastVisibleIndex can no longer reach the adapter count, and scroll
            // paging stops.
            if (tempList != null && tempList.size() < 10) {
                listView.removeFooterView(bottomview);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 回复好友状态
     *
     * @param map
     */
    public void sendComment(final HashMap<String, Object> map) {
        // listid selects the state to update; setinfosub stores replayCommentId under this key.
        Integer listid = (Integer) map.get("listid");
        final AtMyState state = checkStateList(listid);
        final String url = ServerConfig.BASE_URL + "front/diary/comment.htm";
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {
            @Override
            protected void initParams(Map<String, Object> params) {
                // type 1 is put first and putAll follows, so a "type" entry in map would replace
                // it.
                params.put("type", 1);
                params.putAll(map);
                Log.i("回复-yuwo-url--->", url + params.toString());
            }

            @Override
            protected boolean processResult(String str) throws Exception {
                Log.i("回复--yuwo--->", str);
                // On success the reply is added locally to the matching state, and an
                // "updatestateok" broadcast is sent.
                atMineAdapter.addComment(map, state);
                sendBroadcast(new Intent("updatestateok")); // 刷新列表
                return true;
            }

            @Override
            protected void processFailed(boolean b) {
                if (b) {
                    toastNoNet();
                }
            }
        }, false);

    }

    /**
     * Linear scan that returns the last entry whose id equals listid, or null when listid is null
     * or nothing matches.
     */
    public AtMyState checkStateList(Integer listid) {
        AtMyState mRetrunStates = null;
        for (AtMyState states : atMyStates) {
            if (listid != null)
                if (states.id == listid) {
                    mRetrunStates = states;
                }
        }
        return mRetrunStates;
    }

    public void setinfosub(Integer listid, String miyaid, String toId,
                           String toNickname, Integer replayCommentId) {
        // The shared map is cleared first so that fields from an earlier reply, such as toId, do
        // not carry over. The arguments are stored crosswise: listid goes under "id" and
        // replayCommentId under "listid".
        hashMap.clear();
        hashMap.put("miyaid", miyaid);
        hashMap.put("id", listid);
        hashMap.put("listid", replayCommentId);
        if (toId != null) {
            hashMap.put("toId", toId);
            hashMap.put("toNickname", toNickname);
        }
    }

    @Override
    protected void onDestroy() {
        ViewInjector.uninject(this);
        super.onDestroy();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Footer pulls are ended at once; more pages are loaded from onScrollStateChanged instead.
        mPullToRefreshView.onFooterRefreshComplete();

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Passing the view lets endRefresh close the header state, and pullfalg 0 makes disposed
        // replace the list.
        getdetail(true, null, view);
        pullfalg = 0;
        mPullToRefreshView.onHeaderRefreshComplete("更新于:"
                + new Date().toLocaleString());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastVisibleIndex equals getCount when the footer row, at index size, is the last one
        // visible. For example, with 10 entries, first visible row 5 and 6 visible rows, 5 + 6 - 1
        // = 10.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
                && lastVisibleIndex == atMineAdapter.getCount()) {
            if (atMyStates.size() > 0) {
                pullfalg = 1;
                // The id of the last loaded entry is sent as lastId. No refresh view is passed, so
                // endRefresh does nothing for this request.
                getdetail(true, String.valueOf(atMyStates
                        .get(atMyStates.size() - 1).id), null);
            } else {
                mPullToRefreshView.onFooterRefreshComplete();
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // Index of the last visible row, with the footer counted as a row.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

    }

}
