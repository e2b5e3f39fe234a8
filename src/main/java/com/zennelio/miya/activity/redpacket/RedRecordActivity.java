/*
 * Shows the signed-in user's received red packets: a header with the user's picture, name and
 * summary counts sits above a pull-to-refresh list. onCreate creates the loading dialog and reads
 * the user id from the application config. It binds an adapter to recordAll, then runs initview,
 * iniData and setlesener. getData posts a JSON param built by getJsonParam, and its callback fills
 * the header summary and appends records to the adapter. Pulling up from the end sets lastTime
 * from the last loaded record, so the next request carries a paging cursor.
 */
package com.zennelio.miya.activity.redpacket;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.adapter.RedRecordAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.redpacketbean.RedRecorBean;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class RedRecordActivity extends CommonActivity implements View.OnClickListener{

    ImageView back,user_pic;
    TextView username,best,totle_mi_count,receive_count;
    Dialog mDialog;
    PullToRefreshListView mPullToRefreshListView;
    ListView mlistView;
    RedRecordAdapter mRedRecord;
    /**
     * Paging cursor. At 0, getJsonParam leaves out "lasttime" and the first page is requested; it
     * is set only in onPullUpToRefresh.
     */
    long lastTime;
    ApplicationUtil applicationUtil;
    /**
     * Handed to the adapter at construction; the activity never adds to it directly, since records
     * arrive through mRedRecord.addData.
     */
    ArrayList<RedRecorBean.Result.Records> recordAll ;
    String miyaid;
    final String TAG ="RedRecordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_record);
        // Created before iniData, which shows it; the request callbacks dismiss it on both success
        // and failure.
        mDialog = DialogHelper.showCancelableDialog(getApplicationContext(),this,true);
        applicationUtil = (ApplicationUtil)getApplication();
        miyaid=applicationUtil.getConfig().getUsername();
        recordAll = new ArrayList<>();
        // The adapter must exist before initview, which attaches it to the list.
        mRedRecord =new RedRecordAdapter(this,recordAll);
        initview();
        iniData();
        setlesener();
    }

    private void initview(){
        back =(ImageView)findViewById(R.id.image_back);
        ((TextView)findViewById(R.id.back_textview_id)).setText("红包记录");

        // Inflated without a parent and added as a list header, so the summary scrolls with the
        // records.
        View v = View.inflate(this,R.layout.red_record_header,null);
            user_pic =(ImageView)v.findViewById(R.id.user_pic);
        username =(TextView) v.findViewById(R.id.username);
            totle_mi_count=(TextView)v.findViewById(R.id.totle_mi_count);
            best =(TextView)v.findViewById(R.id.best);
            receive_count = (TextView)v.findViewById(R.id.receive_count);

        mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.mama_d_list);
        // Only pull-up paging is offered; onPullDownToRefresh is empty.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mlistView = mPullToRefreshListView.getRefreshableView();
        // On older Android versions addHeaderView must be called before setAdapter, so keep this
        // order.
        mlistView.addHeaderView(v);
        mlistView.setAdapter(mRedRecord);

        applicationUtil.getImageLoader().displayImage(applicationUtil.getConfig().getPic(),
                user_pic, ImageLoaderUtils.buildUserPicOptions(false, true));
        username.setText(applicationUtil.getConfig().getName()+"共收到红包");
    }

    private void iniData(){
        if (mDialog!=null&&!mDialog.isShowing()){

            mDialog.show();
        }
        getData();
    }

    final void getData(){
        HttpUtil.loadRemote(ServerConfig.RED_URL + "front/receiver/list", new HttpUtil.RequestCallback(getApplicationContext(), false) {
            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("param", getJsonParam());
            }

            @Override
            protected boolean processResult(String str) throws Exception {
                // Ends the refresh animation first, whatever the response contains.
                mPullToRefreshListView.onRefreshComplete();
                if (mDialog!=null&&mDialog.isShowing()){
                    mDialog.dismiss();
                }
                try {
                    Gson json =new Gson();
                    RedRecorBean redRecorBean =json.fromJson(str, RedRecorBean.class);
                    // Status 0 means success; for any other status, result.reason is toasted when
                    // a result is present.
                    if (redRecorBean!=null&&redRecorBean.status==0){
                        RedRecorBean.Result result =redRecorBean.result;
                        if (result!=null){
                            RedRecorBean.Result.Summary summary=result.summary;
                            ArrayList<RedRecorBean.Result.Records> records = result.records;
                            if (summary!=null){
                                // The "" prefix turns the numbers into text, so
                                // setText(CharSequence) is called rather than setText(int), which
                                // would look up a resource id.
                                totle_mi_count.setText(""+summary.micount);
                                receive_count.setText(""+summary.count);
                                best.setText(""+summary.best);
                            }
                            if (records!=null&&mRedRecord!=null){
                                // An empty page disables pulling, so the user cannot keep
                                // requesting past the end; a non-empty page keeps pull-from-end
                                // enabled.
                                if ( records.size() > 0 ) {
                                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                                } else {
                                    mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                                }
                                // onPullUpToRefresh takes the next cursor from the last element of
                                // the adapter's getRecords().
                                mRedRecord.addData(records);
                            }
                        }

                    }else if (redRecorBean!=null&&redRecorBean.result!=null){
                        RedRecordActivity.super.toastText(redRecorBean.result.reason);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns false on every path, whether or not parsing succeeded.
                return false;
            }

            @Override
            protected void processFailed(boolean isNoNetwork) {
                mPullToRefreshListView.onRefreshComplete();
                if(mDialog!=null&&mDialog.isShowing()){
                    mDialog.dismiss();
                }
                // Only a missing network is reported; other failures just close the dialog.
                if ( isNoNetwork ) {
                    toastNoNet();
                }
            }
        }, false);
    }

    /**
     * Produces {"miyaid":id} on the first load and {"miyaid":id,"lasttime":n} once a cursor
     * exists.
     */
    final  String getJsonParam(){
        String param = "";
        try{
            JSONObject json = new JSONObject();
            json.put("miyaid",miyaid);
            // lasttime: time of the last loaded record, used for paging
           if (lastTime!=0){
               json.put("lasttime",lastTime);
           }
            param = json.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return param;
    }

    private void setlesener(){
        back.setOnClickListener(this);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mRedRecord!=null){
                    ArrayList<RedRecorBean.Result.Records> temp =
                    mRedRecord.getRecords();
                    // With no records loaded there is no cursor, so the pull requests the newest
                    // page again.
                    if (temp!=null&&temp.size()>0){
                       // The last loaded record's time becomes the cursor; for example, records
                       // with times 300, 200 and 100 give lastTime 100.
                       lastTime = temp.get(temp.size()-1).time;
                        getData();
                    } else {
                        getData();
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Only the back image registers this listener.
        switch (v.getId()){
            case R.id.image_back:
                back(null);
                break;
        }
    }
}
