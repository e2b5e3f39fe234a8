/*
 * Collects a search keyword in a translucent overlay and asks the server for matching groups, with
 * the sort order and location set by the "type", "lon", "lat" and "city" extras it was started
 * with. initDate reads those extras and the stored user's miyaid. The search handler throttles
 * taps, shows the loading dialog, disables the button and calls getdata. The callback built in
 * getdata fills the request parameters and hands the response to disposed, which opens
 * SearchGroupResultActivity with the results or shows a toast when nothing matched. Both the
 * success and the failure path re-enable the button.
 */
package com.zennelio.miya.activity.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.PullToRefreshView;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SearchGroupActivity extends Activity {
    @ViewInject(R.id.search_keyword)
    EditText search_keyword;
    @ViewInject(R.id.parent_layout)
    private LinearLayout mParentlayout;
    @ViewInject(R.id.bt_search)
    Button mSearchButton;
    @ViewInject(R.id.checkbox)
    private CheckBox checkBox;
    @ViewInject(R.id.no_group)
    TextView no_group;
    @ViewInject(R.id.location_t)
    TextView location_t;
    String getType;
    //  地理位置
    int mGroupType = 0;
    Double lon, lat;
    String mLocationCity = null;
    public Users users;
    String miyaid;// 用户账号
    String groupNiknmae;
    String signaTure;
    public UserDBManager userDBManager;
    private long currentTime = 0;// 连击时间
    public Dialog dialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.searchgroup_activity);
        ViewUtils.inject(this);
        initView();
        initDate();
        
    }
    
    public void initView() {
        dialog = DialogHelper.showCancelableDialog(getApplicationContext(),
                this, true);
        search_keyword.requestFocus();
        // Alpha 50 out of 255 leaves the background mostly transparent.
        mParentlayout.getBackground().setAlpha(50);
    }
    
    public void initDate() {
        // activity 不判断ev传过来的经纬度是否异常 ； 系统经纬度异常 0.0
        mGroupType = getIntent().getIntExtra("type", 0);
        lon = getIntent().getDoubleExtra("lon", 0.0);
        lat = getIntent().getDoubleExtra("lat", 0.0);
        mLocationCity = getIntent().getStringExtra("city");
        String userDbName = ((ApplicationUtil) getApplication()).getUserDbName();
        userDBManager = ((ApplicationUtil) getApplication()).getDbManager(
                UserDBManager.class, userDbName);
        users = userDBManager.getUser();
        // miyaid is sent with every request and also forms the first-page cache key, so a stored
        // user must exist before any search.
        miyaid = users.getMiyaid();
        
    }
    @OnClick(R.id.bt_search)
    private void  search(View v){
        // Taps within 1000 ms of the last accepted one are ignored: after a tap at 5000 ms, one at
        // 5800 is dropped and one at 6100 passes. The timestamp is updated before the keyword
        // check, so an empty-keyword tap also starts a new window.
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            
            if (!TextUtils.isEmpty(search_keyword.getText().toString())) {
                try {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Stays disabled until disposed or processFailed runs, so a slow request cannot be
                // started twice.
                mSearchButton.setClickable(false);
                // Always the first page: "0" means no cursor.
                getdata(false, "0", null);
                
            }
        }
        
    }
    @OnClick(R.id.transparent_layout)
    private void onContentClick(View v){
        finish();
    }
    final void cancleDialog() {
        try {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void getdata(final boolean trycache, final String lastId,
            final PullToRefreshView view) {
        String url = ServerConfig.BASE_URL + "front/group/list.htm";
        String cacheKey = null;
        // Appending "" turns a null lastId into "null", so only the literal "0" gives a cache key,
        // the user id followed by an underscore.
        if ("0".equals(lastId + "")) {
            cacheKey = miyaid + "_";
        }
        HttpUtil.RequestCallback callback = new HttpUtil.RequestCallback(
                getApplicationContext(), cacheKey) {
            @Override
            protected boolean processResult(String result) throws Exception {
                cancleDialog();
                return disposed(result);
            }
            
            @Override
            protected void initParams(Map<String, Object> params) {
                
                params.put("miyaid", miyaid);
                // 00 is an octal literal equal to 0. Type 0 sends orderBy 2; type 1 sends orderBy
                // 4 plus location; any other type sends no orderBy. Type 1 with lon 116.4, lat 0.0
                // and an empty city sends only lon, because missing extras default to 0.0 and zero
                // is treated as absent.
                if (mGroupType == 00) {
                    params.put("orderBy", 2);
                    
                } else if (1 == mGroupType) {
                    params.put("orderBy", 4);
                    if (lon != null && lon != 0) {
                        params.put("lon", lon);
                    }
                    if (lat != null && lat != 0) {
                        params.put("lat", lat);
                    }
                    if (!TextUtils.isEmpty(mLocationCity)) {
                        params.put("city", mLocationCity);
                    }
                    
                }
                // A "0" cursor stands for the first page and is not sent.
                if (!"0".equals(lastId)) {
                    params.put("lastId", lastId);
                }
                if (search_keyword.getText() != null
                        && search_keyword.getText().toString().length() > 0) {
                    params.put("keyword", search_keyword.getText().toString());
                }
            }
            
            @Override
            protected void processFailed(boolean isNoNet) {
                mSearchButton.setClickable(true);
                cancleDialog();
                if (isNoNet) {
                    super.toastNoNet();
                }
                
            }
        };
        HttpUtil.loadRemote(url, callback, true);
    }
    
    final boolean disposed(String dataStr) {
        try {
            mSearchButton.setClickable(true);
            // The whole response body is parsed as the group list; a parse failure is caught below
            // and returns false, with the button already re-enabled.
            List<Grouphome> groupList = JsonMapper.listFromJson(dataStr,
                    Grouphome.class);
            if (groupList != null && groupList.size() > 0) {
                Intent intent = new Intent(this,
                        SearchGroupResultActivity.class);
                // Passes the list along with the same type, coordinates, city and keyword used for
                // this request.
                intent.putExtra("groupList", (Serializable) groupList);
                intent.putExtra("type", mGroupType);
                intent.putExtra("lon", lon);
                intent.putExtra("lat", lat);
                intent.putExtra("city", mLocationCity);
                intent.putExtra("keyword", search_keyword.getText().toString());
                intent.putExtra("targetClassName",
                        SearchGroupActivity.class.getName());
                TransitionAnim.setAnim(R.anim.push_right_in,
                        R.anim.push_left_out);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_left_out);
            } else {
                Toast.makeText(getApplicationContext(), "未搜索到符合条件的社群",
                        Toast.LENGTH_SHORT).show();
            }
            // Returns true whether or not any group matched; only an exception yields false.
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return false;
    }
    
    @Override
    protected void onDestroy() {
        ViewInjector.uninject(this);
        super.onDestroy();
    }
}
