/*
 * Fragment that lists the current user's red-packet records: received ones when its argument is
 * "0", sent ones otherwise. initView builds a header with the user's name, picture and a zero
 * count, then calls initData to send the first request. RecordCallback builds the body with
 * getJsonParam and passes the response to getDataSucess, which fills the summary and adds records
 * through setData. For paging, RecordRefreshListener sets lasttine from the last record and calls
 * initData again. Fields are package-private so that the callback and the listener can reach them.
 */
package com.zennelio.miya.activity.redpacket;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.adapter.RedRecordAdapter;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.redpacketbean.RedRecorBean;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class RedPaperRecordFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    /**
     * "0" selects received records; any other value, including null, selects sent ones.
     */
    String mParam1;
    ApplicationUtil mApplicationUtil;
    ImageLoader mImageLoader;
    PullToRefreshListView mPullToRefreshListView;
    ListView listView;
    RedRecordAdapter mRedRecord;
    /**
     * The same list object the adapter was built with. Later pages are added to it with addAll, so
     * the adapter sees them after notifyDataSetChanged.
     */
    ArrayList<RedRecorBean.Result.Records> recordAll;
    TextView send_count;
    TextView totle_mi_count;
    TextView username;
    ImageView user_pic;
    RelativeLayout no_data_layout;
    Dialog mDialog;
    TextView nodata_dis;
    /**
     * Paging cursor kept as a string. It stays null until the first pull-up, so the first request
     * has no lasttime.
     */
    String lasttine;

    public static RedPaperRecordFragment newInstance(String param1) {
        RedPaperRecordFragment fragment = new RedPaperRecordFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public RedPaperRecordFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance always sets arguments, so on that path the application, image loader, dialog
        // and mode are all set here.
        if (getArguments() != null) {
            mApplicationUtil = (ApplicationUtil) ApplicationUtil.getAppContext();
            mImageLoader = mApplicationUtil.getImageLoader();
            mDialog = DialogHelper.showCancelableDialog(getActivity(), getActivity(), true);
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_red_paper_record, container,
                false);
        initView(rootView);
        initLisener();
        return rootView;
    }

    private void initLisener() {
        mPullToRefreshListView
                .setOnRefreshListener(new RecordRefreshListener(this));
    }

    private void initView(View view) {
        // mDialog is null when the fragment was created without arguments, hence the check.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.mama_d_list);
        no_data_layout = (RelativeLayout) view
                .findViewById(R.id.no_data_layout);
        nodata_dis = (TextView) view.findViewById(R.id.nodata_dis);

        listView = (ListView) mPullToRefreshListView
                .getRefreshableView();
        // Pulling stays off until setData receives the first non-empty page and switches to
        // PULL_FROM_END, so pull-up can't fire before there is a cursor.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        View header = View.inflate(getActivity(), R.layout.red_record_header,
                null);
        send_count = (TextView) header.findViewById(R.id.send_count);
        send_count.setVisibility(View.VISIBLE);
        ((LinearLayout) header.findViewById(R.id.mLinearLayout))
                .setVisibility(View.GONE);
        user_pic = (ImageView) header.findViewById(R.id.user_pic);
        username = (TextView) header.findViewById(R.id.username);
        totle_mi_count = (TextView) header.findViewById(R.id.totle_mi_count);
        if ("0".equals(mParam1)) {
            username.setText(mApplicationUtil.getConfig().getName() + "共收到红包");
            mImageLoader.displayImage(mApplicationUtil.getConfig().getPic(), user_pic,
                    ImageLoaderUtils.buildUserPicOptions(false, false));
            SpannableStringBuilder style = new SpannableStringBuilder(
                    "共收到红包0个");
            // Characters 5 to 6 cover the "0" that follows the five-character prefix 共收到红包,
            // coloring just the count.
            style.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.btn_ok)), 5, 6,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            send_count.setText(style);
        } else {
            mImageLoader.displayImage(mApplicationUtil.getConfig().getPic(), user_pic,
                    ImageLoaderUtils.buildUserPicOptions(false, false));
            username.setText(mApplicationUtil.getConfig().getName() + "共发出红包");

            SpannableStringBuilder style = new SpannableStringBuilder(
                    "共发出红包0个");
            style.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.btn_ok)), 5, 6,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            send_count.setText(style);
        }
        listView.addHeaderView(header);
        // The first request goes out as soon as the views exist.
        initData();
    }

    String url = "";

    final void initData() {
        // Shows the refresh indicator; RecordCallback ends it with onRefreshComplete on success or
        // failure.
        mPullToRefreshListView.setRefreshing(true);
        // Picks the endpoint from mParam1 on every call and stores it in url, which RecordCallback
        // also reads.
        if ("0".equals(mParam1)) {
            url = ServerConfig.RED_URL + "front/receiver/list";
        } else {
            url = ServerConfig.RED_URL + "front/giver/list";
        }
        HttpUtil.loadRemote(url, new RecordCallback(this, getActivity(), false), false);
    }

    /**
     * Builds {"miyaid": username}, plus "lasttime" once a cursor is set. Any JSON exception is
     * swallowed, and the method then returns an empty string.
     */
    final String getJsonParam() {
        String jsonparam = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("miyaid", mApplicationUtil.getConfig()
                    .getUsername());
            if (!TextUtils.isEmpty(lasttine)) {
                jsonObject.put("lasttime", lasttine);
            }
            jsonparam = jsonObject.toString();
        } catch (Exception e) {
        }

        return jsonparam;
    }

    /**
     * A non-zero status toasts result.reason when a result exists. Parse errors are swallowed and
     * the views stay as they were.
     */
    final void getDataSucess(String result) {
        RedRecorBean mRedRecorBean; // 将请求回来的json解析成对象
        try {
            Gson g = new Gson();
            mRedRecorBean = g.fromJson(result, RedRecorBean.class);
            if (mRedRecorBean != null) {
                if (mRedRecorBean.status == 0) {
                    RedRecorBean.Result mResult = mRedRecorBean.result;
                    if (mResult != null) {
                        setData(mResult.summary, mResult.records);
                    }
                } else {
                    if (mRedRecorBean.result != null) {
                        Toast.makeText(getActivity(), mRedRecorBean.result.reason, 0).show();
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * The summary, when present, replaces the header count and total on every page. Records decide
     * whether the list or the empty layout is shown.
     */
    private void setData(RedRecorBean.Result.Summary summary, ArrayList<RedRecorBean.Result.Records> records) {
        if (summary != null) {
            totle_mi_count.setText(summary.micount + "");
            if ("0".equals(mParam1)) {
                SpannableStringBuilder style = new SpannableStringBuilder(
                        "共收到红包" + summary.count + "个");
                // Colors only the count digits. For count 12 the text is "共收到红包12个", and the span
                // 5 to 7 covers "12".
                style.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.btn_ok)),
                        5,
                        String.valueOf(summary.count).length() + 5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                send_count.setText(style);
            } else {
                SpannableStringBuilder style = new SpannableStringBuilder(
                        "共发出红包" + summary.count + "个");
                style.setSpan(
                        new ForegroundColorSpan(getResources().getColor(
                                R.color.btn_ok)),
                        5,
                        String.valueOf(summary.count).length() + 5,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                send_count.setText(style);
            }
        }

        if (records != null && records.size() > 0) {
            mPullToRefreshListView.setVisibility(View.VISIBLE);
            no_data_layout.setVisibility(View.GONE);
            // On the first non-empty page the adapter is built around the response's own list, and
            // pull-up paging is turned on.
            if (mRedRecord == null) {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                recordAll = records;
                mRedRecord = new RedRecordAdapter(getActivity(), recordAll);
                listView.setAdapter(mRedRecord);
            } else {
                // On later pages the records are appended to recordAll, which is the adapter's
                // backing list.
                recordAll.addAll(records);
                mRedRecord.notifyDataSetChanged();
            }

        } else {
            // An empty page shows the no-records message only when nothing has been loaded yet.
            // Otherwise the loaded list stays as it is.
            if (mRedRecord == null || (mRedRecord != null && mRedRecord.getCount() == 0)) {
                mPullToRefreshListView.setVisibility(View.GONE);
                no_data_layout.setVisibility(View.VISIBLE);
                nodata_dis
                        .setText("您还没有收到过红包\n快去与好友和群聊天收红包吧~");
            }
        }
    }

}
