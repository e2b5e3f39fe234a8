/*
 * Shows the signed-in user's wallet transaction history in a pull-to-refresh list. onCreate builds
 * the views, creates the progress dialog and reads the user name from the application config into
 * miyaid, then initdata sends one request to listwalletdetail.htm. The callback closes the dialog
 * and, for a non-empty body, getDataSuccess parses it into WalletDetaile items and sets them on
 * the list through a WalletDetaileAdapter. The order in onCreate matters: mDialog and miyaid must
 * both be set before initdata runs, because the request shows the dialog and sends miyaid.
 */
package com.zennelio.miya.activity.wallet;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.WalletDetaileAdapter;
import com.zennelio.miya.bean.WalletDetaile;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 零钱明细
 */
public class MySmollMoneyDetaileActivity extends CommonActivity implements
        View.OnClickListener {

    final String TAG = MySmollMoneyDetaileActivity.class.getName();

    View no_data_layout;
    TextView nodata_dis;

    ListView listView;

    String lastid;

    String miyaid;

    PullToRefreshListView mPullToRefreshListView;

    Dialog mDialog;

    ApplicationUtil applicationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bank_cards);
        initview();
        // initdata calls show() only when this dialog is not already showing, so a dialog made
        // visible here is left as it is.
        mDialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
        applicationUtil = (ApplicationUtil) getApplicationContext();
        // This is the value later sent as the "miyaid" request parameter.
        miyaid = applicationUtil.getConfig().getUsername();
        initdata();

    }

    private void initview() {
        TextView title = (TextView) findViewById(R.id.back_textview_id);
        title.setText("零钱明细");

        ImageView reset = (ImageView) findViewById(R.id.image_back);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mama_d_list);

        listView = mPullToRefreshListView.getRefreshableView();
        // The list can only be pulled from its end, not from its start.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        reset.setOnClickListener(this);
        no_data_layout = findViewById(R.id.no_data_layout);
        nodata_dis = (TextView) findViewById(R.id.nodata_dis);
        nodata_dis.setText("暂无任何收支记录");
    }

    private void initdata() {
        // Guarded so that a dialog that is already visible is not shown a second time.
        if (mDialog != null && !mDialog.isShowing())
            mDialog.show();

        String url = ServerConfig.BASE_URL + "front/wallet/listwalletdetail.htm";
        HttpUtil.loadRemote(url, new RequestCallback(getApplication(), false) {

            @Override
            protected boolean processResult(String t) throws Exception {
                // The dialog is closed before the body is looked at, so it also closes when the
                // body is empty or fails to parse.
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                // An empty body leaves the list exactly as it was.
                if (!TextUtils.isEmpty(t)) {
                    getDataSuccess(t);
                }
                return false;
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
            }

            @Override
            protected void processFailed(boolean isParseException) {
                // On failure a no-network toast is shown and the dialog is closed; the list is not
                // touched.
                toastNoNet();
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
            }
        }, false);

    }

    /**
     * Each call builds a new adapter and replaces the old one, rather than appending to the list.
     */
    final void getDataSuccess(String t) {
        try {

            List<WalletDetaile> listwalletdetail = JsonMapper.listFromJson(t,
                    WalletDetaile.class);
            // The cast needs the list returned by JsonMapper to be an ArrayList; if the parse or
            // the cast throws, the catch ends the call and no adapter is set.
            WalletDetaileAdapter adapter = new WalletDetaileAdapter(
                    (ArrayList<WalletDetaile>) listwalletdetail, this);
            listView.setAdapter(adapter);
        } catch (Exception e) {
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                back(null);
                break;
        }
    }

}
