/*
 * An activity that takes a keyword and searches a group's topics (type 0) or goods (type 1), then
 * opens SearchGroupDataResultActivity with the hits. initDate reads groupid, miyaid, type, onlyone
 * and friend from the starting Intent; these go into the request and are passed on to the result
 * screen. While a request runs, the search button is disabled and a loading dialog is shown;
 * failure and disposed both re-enable the button. publishSuccess is tied to the "PublishSuccess"
 * broadcast that MatchShopFragment sends after a publish succeeds, and it finishes this activity.
 */
package com.zennelio.miya.activity.shopping.groupdata;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.shoppingBean.GoodsGroup;
import com.zennelio.miya.bean.shoppingBean.TopicsGroup;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p/>
 * 热点或则商品 的搜索  这个可以专门传入一个参数加以区分
 */
public class SearchGroupDataMatchActivity extends CommonActivity {

    @ViewInject(R.id.search_keyword)
    private EditText search_keyword;

    @ViewInject(R.id.bt_search)
    private Button mSearchButton;

    @ViewInject(R.id.parent_layout)
    private LinearLayout mParentlayout;


    String groupids;

    String miyaid;

    String keyword;

    Dialog dialog;

    /**
     * Passed through to the result screen unchanged; the search itself does not use it.
     */
    boolean onlyone = false;

    Friends friend = null;

    //0代表热门   1代表商品
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchgroup_activity);
        // The @ViewInject fields are only filled after this call, and initView uses them, so it
        // must run first.
        ViewInjector.inject(this);
        initView();
        initDate();
    }


    @Broadcast("PublishSuccess")
    private void publishSuccess(Intent intent) {
        this.finish();
    }

    /**
     * 初始化View
     */
    public void initView() {
        // The dialog is created here but only shown once a search starts.
        dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
        search_keyword.requestFocus();
        // Alpha 50 out of 255 makes the parent background mostly see-through.
        mParentlayout.getBackground().setAlpha(50);
        search_keyword.setHint(R.string.search_hint);
    }

    /**
     * 初始化数据
     */
    public void initDate() {
        groupids = getIntent().getStringExtra("groupid");
        miyaid = getIntent().getStringExtra("miyaid");
        type = getIntent().getIntExtra("type", 0);
        onlyone = getIntent().getBooleanExtra("onlyone", false);
        friend = (Friends) getIntent().getSerializableExtra("friend");
    }

    /**
     * 搜索
     */
    @OnClick(R.id.bt_search)
    private void search(View v) {
        String s = search_keyword.getText().toString();
        // A blank keyword is ignored. Otherwise the button stays unclickable until a reply or
        // failure arrives, which blocks repeated requests.
        if (!TextUtils.isEmpty(s)) {
            mSearchButton.setClickable(false);
            search();
        }
    }

    /**
     * 点击跳出
     */
    @OnClick(R.id.upmenu_back)
    private void onContentClick(View v) {
        finish();
    }

    /**
     * 获取数据
     */
    private void search() {
        // Stored in a field because initParams reads keyword later, when the request is built.
        keyword = search_keyword.getText().toString();

        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }

        // Every search asks for the first page only, offset 0.
        loadData(0);
    }

    /**
     * 处理搜索结果
     */
    final boolean disposed(String result) {
        boolean succes = false;
        try {
            mSearchButton.setClickable(true);
            Gson geon = new Gson();
            // type picks both the reply bean and what is forwarded: for topics the list alone, for
            // goods the whole result object. A nonzero status shows nothing. Returns true unless
            // parsing or handling throws.
            switch (type) {
                case 0:
                    TopicsGroup groups = geon.fromJson(result, TopicsGroup.class);
                    if (groups != null) {
                        if (groups.status == 0) {
                            List topics = groups.result.topics;
                            if (topics != null && topics.size() > 0) {
                                Intent i = new Intent(SearchGroupDataMatchActivity.this, SearchGroupDataResultActivity.class);
                                i.putExtra("datalist", (Serializable) topics);
                                i.putExtra("groupid", groupids);
                                i.putExtra("type", type);
                                i.putExtra("onlyone", onlyone);
                                i.putExtra("friend", friend);
                                i.putExtra("keyword", search_keyword.getText().toString());
                                // Tells the result screen which class started it.
                                i.putExtra("targetClassName", SearchGroupDataMatchActivity.class.getName());
                                startActivity(i);
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                            } else {
                                Toast.makeText(getApplicationContext(), "未搜索到结果", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        toastText("未搜索到结果");
                    }
                    break;
                case 1:
                    GoodsGroup g = geon.fromJson(result, GoodsGroup.class);
                    if (g != null) {
                        if (g.status == 0) {
                            List goods = g.result.commodities;
                            if (goods != null && goods.size() > 0) {
                                Intent intent = new Intent();
                                intent.setClass(getApplication(), SearchGroupDataResultActivity.class);
                                intent.putExtra("onlyone", onlyone);
                                intent.putExtra("friend", friend);
                                intent.putExtra("datalist", g.result);
                                intent.putExtra("groupid", groupids);
                                intent.putExtra("type", type);
                                intent.putExtra("keyword", search_keyword.getText().toString());
                                intent.putExtra("targetClassName", SearchGroupDataMatchActivity.class.getName());
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                startActivity(intent);
                            } else {
                                toastText("未搜索到结果");
                            }
                        }
                    } else {
                        toastText("未搜索到结果");
                    }
                    break;
            }
            succes = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return succes;
    }

    /**
     * 初始化请求
     */
    private void loadData(final int next) {
        // The endpoint follows type: 0 uses topic find, and any other value uses commodity findv2.
        HttpUtil.loadRemote(type == 0 ? ServerConfig.MALL_URL + "front/match/topic/find" : ServerConfig.MALL_URL+ "front/match/commodity/findv2", new HttpUtil.RequestCallback(this, false) {
            @Override
            protected void processFailed(boolean requestSuccess) {
                toastNoNet();
                mSearchButton.setClickable(true);
                try {
                    // Both paths close the dialog inside a try, so a failure to cancel is only
                    // logged.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected boolean processResult(String result) throws Exception {
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                disposed(result);
                return false;
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("miyaid", miyaid);
                    jsonObject.put("groupid", groupids);
                    jsonObject.put("query", keyword);
                    jsonObject.put("next", next);
                    // Page size of 10; with offset 0 from search(), at most 10 hits come back.
                    jsonObject.put("count", 10);

                    params.put("param", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },true);
    }


    @Override
    protected void onDestroy() {
        // Injection is undone before the base onDestroy runs.
        ViewInjector.uninject(this);
        super.onDestroy();
    }

}
