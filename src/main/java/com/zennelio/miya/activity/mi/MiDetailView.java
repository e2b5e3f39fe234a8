/*
 * Builds a pull-to-refresh list of the user's balance change records as a plain view holder:
 * callers embed the view returned by getView. The constructor inflates the layout, wires the
 * listeners and starts the first load. A header pull requests the newest records with no lastId. A
 * footer pull requests records after the id of the last loaded record. pullfalg, set by the
 * refresh callbacks, tells disposed whether to merge the new records at the head or for paging and
 * which indicator to end. The first load runs with pullfalg at its default 0, so it is handled
 * like a header refresh.
 */
package com.zennelio.miya.activity.mi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.zennelio.miya.bean.MiDetail;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.time.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class MiDetailView implements AbsListView.OnScrollListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private ListView listView;
    private View midetailView;
    private midetailAdapter adapter;
    private ArrayList<MiDetail> miDetails = new ArrayList<MiDetail>();
    private Context mContext;
    private Activity mActivity;
    private PullToRefreshView mPullToRefreshView;
    TextView nodetail;
    String miyaid;
    private int pullfalg;//下拉刷新还是上拉加载-->1=Footer;0=Header；
    /**
     * Kept up to date by onScroll so disposed can put the list back near the same spot after a
     * footer load.
     */
    int firstVisibleItem;

    public MiDetailView(Context mContext, Activity mActivity, String miyaId) {
        super();
        adapter = new midetailAdapter();
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.miyaid = miyaId;
        initView();
        // The load starts only after initView, because disposed writes to listView, nodetail and
        // mPullToRefreshView.
        getdata(false, null, null);//获取米粒明细
    }

    public View getView() {
        return midetailView;
    }

    public void initView() {
        // Inflated without a parent; the caller attaches it through getView.
        midetailView = LayoutInflater.from(mContext).inflate(R.layout.midetail_view, null);
        ViewUtils.inject(midetailView);
        mPullToRefreshView = (PullToRefreshView) midetailView.findViewById(R.id.mi_refresh_view);
        listView = (ListView) midetailView.findViewById(R.id.mi_listview);
        nodetail = (TextView) midetailView.findViewById(R.id.no_date);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
        listView.setOnScrollListener(this);//listview滚动的监听事件
        listView.setAdapter(adapter);
    }

    class ViewHolder {
        TextView name;//明细描述
        TextView value;//+增加或-扣除米粒数
        TextView detailtime;//时间-完整[明细生成时间]
    }

    public void getdata(boolean isRefresh, final String lastId, final PullToRefreshView view) {//拿米粒明细
        final String url = ServerConfig.BASE_URL + "front/user/golds.htm";

        String cacheKey = null;
        if (lastId == null) {
            cacheKey = url + "_" + miyaid;
        }

        // The first load has no PullToRefreshView, so endRefresh ends no indicator.
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(mContext, false) {

            @Override
            protected boolean processResult(String result) throws Exception {
                disposed(result);
                // endRefresh runs after the records are merged, so the indicator closes over the
                // updated list.
                endRefresh();
                return false;
            }

            @Override
            protected void processFailed(boolean isNetError) {
                if (isNetError) {
                    toastNoNet();
                }
                endRefresh();
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
                // lastId is sent only for paging requests; header loads ask for the newest
                // records.
                if (lastId != null) {
                    params.put("lastId", lastId);
                }
                Log.i("----米米明细----->", url + params.toString());
            }

            private void endRefresh() {//结束刷新
                if (view != null) {
                    // A paging request (non-null lastId) ends the footer indicator; a header
                    // refresh (null lastId) ends the header one.
                    if (lastId != null) view.onFooterRefreshComplete();
                    else view.onHeaderRefreshComplete();
                }
            }
        }, true);
    }

    final void disposed(String result) {
        try {
            ArrayList<MiDetail> over = (ArrayList<MiDetail>) JsonMapper.listFromJson(result, MiDetail.class);
            if (pullfalg == 0) {
                // A header load merges on the id field with the flag true; a footer load uses
                // false. The matching indicator is then marked complete.
                JsonMapper.mergeInto(miDetails, over, "id", true);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onHeaderRefreshComplete("更新于:" + new Date().toLocaleString());
            } else {
                JsonMapper.mergeInto(miDetails, over, "id", false);
                adapter.notifyDataSetChanged();
                // The list is moved to one row below the first row visible before the load.
                // Example: the first visible row was 9, so the list jumps to 10.
                listView.setSelection(firstVisibleItem + 1);
                mPullToRefreshView.onFooterRefreshComplete();
            }
            // The empty-state text shows whenever no records are held, including after a load that
            // returned none.
            if (miDetails != null && miDetails.size() > 0) {
                nodetail.setVisibility(View.GONE);
            } else {
                nodetail.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem1, int visibleItemCount, int totalItemCount) {
        firstVisibleItem = firstVisibleItem1;
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pullfalg = 1;
        // With nothing loaded there is no last id to page from, so the footer indicator is simply
        // closed.
        if (miDetails.size() > 0) {
            getdata(true, miDetails.get(miDetails.size() - 1).id + "", view);
        } else mPullToRefreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullfalg = 0;
        getdata(true, null, view);
    }

    class midetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return miDetails.size();
        }

        @Override
        public Object getItem(int i) {
            return miDetails.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Row views are reused; their cached TextViews live in the ViewHolder tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.midetail_item, null);
                holder.name = (TextView) view.findViewById(R.id.detail_name);
                holder.value = (TextView) view.findViewById(R.id.mi_num);
                holder.detailtime = (TextView) view.findViewById(R.id.detail_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            MiDetail item = miDetails.get(i);
            holder.name.setText(item.desc);
            // Positive numbers get a plus sign; zero and negatives are shown as they are. For
            // example 5 becomes "+5" and -3 stays "-3".
            if (item.number > 0) {
                holder.value.setText(("+" + (item.number)));
            } else {
                holder.value.setText((item.number) + "");
            }
            // recordTime is converted by DateUtil.toDate and shown as month-day hour:minute.
            holder.detailtime.setText(new SimpleDateFormat("MM-dd HH:mm").format(DateUtil.toDate(item.recordTime)));
            return view;
        }
    }
}
