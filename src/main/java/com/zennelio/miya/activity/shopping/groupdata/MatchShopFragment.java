/*
 * A fragment that lists a group's goods page by page from the match commodity endpoint, with a
 * side list of kinds that filters them, and lets the user publish the goods they check.
 * onCreateView builds the views and asks for the first page; pulling up from the end asks for the
 * next page, and tapping a kind reloads from offset 0 with that kind as the filter. Every reply
 * passes through disposed, which rebuilds the kind list and either replaces or extends goodsLists,
 * the one list behind the goods adapter. The fields groupid, menbers, hotShop and kind shape every
 * request. Publishing reads the checked entries from the current goods adapter and posts them to
 * the deploy endpoint; on success it sends the "PublishSuccess" broadcast.
 */
package com.zennelio.miya.activity.shopping.groupdata;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.adapter.GoodsAdapter;
import com.zennelio.miya.adapter.KindsAdapter;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.GoodsGroup;
import com.zennelio.miya.bean.shoppingBean.Kinds;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MatchShopFragment extends Fragment implements View.OnClickListener {
    final String TAG = MatchShopFragment.class.getName();
    /**
     * 群id
     */
    private static final String GROUPID = "groupid";

    /**
     * 是否只有一个
     */
    private static final String ONLYONE = "onlyone";

    /**
     * 是否是热门商品
     */
    private static final String ISHOT = "ishot";

    ApplicationUtil app;

    //商品列表

    PullToRefreshListView mGoodsPullToRefreshListView;

    ListView mGoodsListView;

    //分类列表

    KindsAdapter mgoodsClassfyAdapter;

    ListView classfylistview;

    /**
     * The list behind GoodsAdapter; its size is the paging offset, so a list of 20 goods asks the
     * server for items starting at 20.
     */
    ArrayList<Goods> goodsLists = new ArrayList<>();

    ArrayList<Kinds> classfyList = new ArrayList<>();

    String groupid;

    /**
     * Holds the onlyone argument: when true the publish bar is hidden and requests send utype "2",
     * otherwise "1".
     */
    boolean menbers;

    /**
     * The ishot argument, sent unchanged as "topflag" in each goods request.
     */
    String hotShop;

    /**
     * Read from a "friend" argument key that newInstance does not set, so it is filled only if a
     * caller adds that key itself.
     */
    Friends friend;

    /**
     * Id of the picked kind; 0 means no filter, and the request then leaves out "kind".
     */
    int kind = 0;
    LinearLayout data_view;
    RelativeLayout no_data_layout;
    GoodsAdapter goodsAdapter = null;
    LinearLayout publish;
    /**
     * Arguments go through the Bundle so onCreate can read them back with the same three keys.
     */
    public static MatchShopFragment newInstance(String groupid, boolean onlyone, String ishot) {
        MatchShopFragment fragment = new MatchShopFragment();
        Bundle args = new Bundle();
        args.putString(GROUPID, groupid);
        args.putBoolean(ONLYONE, onlyone);
        args.putString(ISHOT, ishot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupid = getArguments().getString(GROUPID);
            menbers = getArguments().getBoolean(ONLYONE);
            hotShop = getArguments().getString(ISHOT);
            friend = (Friends) getArguments().getSerializable("friend");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        app = (ApplicationUtil) ApplicationUtil.getAppContext();
        View view = inflater.inflate(R.layout.fragment_match_shop, container, false);
        initView(view);
        // A new fragment holds no goods yet, so this first load asks from offset 0.
        initdata(true, goodsLists.size());
        return view;
    }

    private void initView(View view) {
        publish = (LinearLayout) view.findViewById(R.id.publish);
        data_view = (LinearLayout) view.findViewById(R.id.data_view);
        no_data_layout = (RelativeLayout) view.findViewById(R.id.no_data_layout);
        classfylistview = (ListView) view.findViewById(R.id.listview);
        ((TextView) view.findViewById(R.id.nodata_dis)).setText("加载失败");
        classfylistview.setDivider(null);
        classfylistview.setDividerHeight(0);
        mGoodsPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.goods_list_view);
        mGoodsListView = mGoodsPullToRefreshListView.getRefreshableView();
        // Only pull-up loads more; the pull-down callback below does nothing.
        mGoodsPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        publish.setOnClickListener(this);
        if (menbers) {
            publish.setVisibility(View.GONE);
        } else {
            publish.setVisibility(View.VISIBLE);
        }

        mGoodsPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With 10 goods held this asks for offset 10, count 10, and appends the page. With
                // no goods there is nothing to page from, so it only stops the spinner.
                if (goodsLists != null && goodsLists.size() > 0) {
                    initdata(false, goodsLists.size());
                } else {
                    mGoodsPullToRefreshListView.onRefreshComplete();
                }

            }
        });

        classfylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Flags only the tapped row, stores its id in kind, then reloads from offset 0
                // with refresh so the goods list is replaced, not extended. The list is only
                // non-empty after disposed has created mgoodsClassfyAdapter, so notifyData has an
                // adapter to call.
                if (classfyList != null && classfyList.size() > 0) {
                    for (int index = 0; index < classfyList.size(); index++) {
                        Kinds item = classfyList.get(index);
                        if (index == i) {
                            item.flag = true;
                            kind = item.id;
                        } else {
                            item.flag = false;
                        }
                    }
                    mgoodsClassfyAdapter.notifyData(classfyList);
                    initdata(true, 0);
                }
            }
        });

    }

    /**
     * 初始化请求
     */
    final void initdata(final boolean refresh, final int next) {
        HttpUtil.loadRemote(ServerConfig.MALL_URL + "front/match/commodity/findv2", new HttpUtil.RequestCallback(getActivity(), false) {
            @Override
            protected void processFailed(boolean requestSuccess) {
                // The spinner stops either way, but the empty-state layout replaces the data view
                // only when no goods are held, so a failed page load keeps the list already shown.
                toastNoNet();
                mGoodsPullToRefreshListView.onRefreshComplete();

                if (goodsLists == null || goodsLists.size() == 0) {
                    no_data_layout.setVisibility(View.VISIBLE);
                    publish.setVisibility(View.GONE);
                    data_view.setVisibility(View.GONE);
                }
            }

            @Override
            protected boolean processResult(String result) throws Exception {
                mGoodsPullToRefreshListView.onRefreshComplete();
                disposed(result, refresh);
                return false;
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("miyaid", app.getConfig().getUsername());
                    jsonObject.put("groupid", groupid);
                    jsonObject.put("next", next);
                    // Page size; pull-up offsets advance by however many goods actually came back.
                    jsonObject.put("count", 10);

                    if (kind != 0) {
                        jsonObject.put("kind", kind);
                    }
                    jsonObject.put("topflag", hotShop);

                    if (menbers) {
                        jsonObject.put("utype", "2");
                    } else {
                        jsonObject.put("utype", "1");
                    }
                    params.put("param", jsonObject.toString());
                } catch (Exception e) {
                }
            }
        },false);
    }

    /**
     * 数据
     */
    final void disposed(String result, boolean refresh) {
        Gson gs = new Gson();
        // The reply is used only when status is 0 and result is present; any other reply leaves
        // lists and adapters as they were.
        GoodsGroup groups = gs.fromJson(result, GoodsGroup.class);
        if (groups != null && groups.status == 0 && groups.result != null) {
            List<Goods> goods = groups.result.commodities;
            ArrayList<Kinds> classfy = groups.result.kinds;

            // Every successful reply that carries kinds rebuilds the kind list with the picked
            // kind flagged, or the first entry when no entry matches "kind".
            if (classfy != null && classfy.size() > 0) {
                classfyList.clear();
                classfyList.addAll(classfy);
                boolean found = false;
                // classfyList holds the same Kinds objects, so these flags show in the adapter.
                // With kind 7 and ids 3, 7, 9 only 7 is flagged; with kind 0 no id matches, so 3
                // is flagged, yet kind stays 0 and later requests still send no filter.
                for (Kinds k : classfy) {
                    k.flag = kind != 0 && k.id == kind;
                    found = found || k.flag;
                }
                if (!found) {
                    classfy.get(0).flag = true;
                }
                mgoodsClassfyAdapter = new KindsAdapter(getActivity(), classfyList);
                classfylistview.setAdapter(mgoodsClassfyAdapter);
            }

            // An empty goods page changes nothing when paging. A refresh that returns no goods
            // clears the list.
            if (goods != null && goods.size() > 0) {
                // A refresh builds a new GoodsAdapter, so the checked entries that publishing
                // reads come from this new adapter.
                if (refresh) {
                    goodsLists.clear();
                    goodsLists.addAll(goods);
                    goodsAdapter = new GoodsAdapter(getActivity(), goodsLists, groupid, menbers);
                    mGoodsListView.setAdapter(goodsAdapter);
                } else {
                    // Paging reuses the adapter that the earlier refresh created; paging only
                    // starts once goods are held, and goods only arrive through a refresh here.
                    goodsLists.addAll(goods);
                    goodsAdapter.notifyDataSetChanged();
                }

            } else if (refresh) {
                goodsLists.clear();
                goodsAdapter = new GoodsAdapter(getActivity(), goodsLists, groupid, menbers);
                mGoodsListView.setAdapter(goodsAdapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish:
                commitShops();
                break;
        }

    }

    /**
     *  发布商品
     */
    private void commitShops() {
        if (goodsAdapter != null) {
            HashMap<Integer, Integer> selectMap = goodsAdapter.getCheckedPositions();
            if (selectMap != null && selectMap.size() > 0) {
                // Between 1 and 20 checked goods are posted; 21 or more only shows a toast, and
                // nothing is sent.
                if (selectMap.size() > 20) {
                    Toast.makeText(getActivity(), "只能选择20条", Toast.LENGTH_LONG).show();
                } else {
                    postData(selectMap);
                }
            } else {
                Toast.makeText(getActivity(), "请选择要发布的商品", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(getActivity(), "请选择要发布的商品", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * 请求提交商品数据
     */
    private void postData(final HashMap<Integer, Integer> selectMap) {
        HttpUtil.loadRemote(ServerConfig.MALL_URL + "front/match/commodity/deploy", new HttpUtil.RequestCallback(getActivity(), false) {
            @Override
            protected void processFailed(boolean requestSuccess) {
                if (requestSuccess) {
                    toastNoNet();
                }
            }

            @Override
            protected boolean processResult(String result) throws Exception {
                Gson gs = new Gson();
                SubmitResult groups = gs.fromJson(result, SubmitResult.class);
                // Only status 0 clears the checks, calls back into the host, which must be a
                // ShopMachActivity for the cast to work, and broadcasts "PublishSuccess". The
                // server's reason text is shown for every status.
                switch (groups.status) {
                    case 0:
                        goodsAdapter.clearChecked();
                        ((ShopMachActivity) getActivity()).back(null);
                        getActivity().sendBroadcast(new Intent("PublishSuccess"));
                        break;
                }
                Toast.makeText(getActivity(), groups.result.reason, Toast.LENGTH_LONG).show();
                return false;
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("miyaid", app.getConfig().getUsername());
                    jsonObject.put("groupid", groupid);
                    Set<Map.Entry<Integer, Integer>> set = selectMap.entrySet();
                    Iterator<Map.Entry<Integer, Integer>> it = set.iterator();
                    JSONArray ar = new JSONArray();
                    while (it.hasNext()) {
                        Map.Entry<Integer, Integer> m = it.next();
                        // Only the map's keys go into "ids" and the values are ignored; the string
                        // round trip gives back the same int, e.g. key 4 becomes 4.
                        ar.put(Integer.parseInt(m.getKey() + ""));
                    }
                    jsonObject.put("ids", ar);
                    params.put("param", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },true);
    }
}
