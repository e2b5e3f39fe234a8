/*
 * Lets the signed-in user record who invited them, identified by the inviter's id. On creation it
 * injects the annotated views, takes the user's own id from the application config, and asks the
 * invite-validate endpoint whether an inviter is already set; if one is, the inviter is shown and
 * the input and submit button are hidden. Otherwise a submit sends the typed id to the invite
 * endpoint, and a success response locks the screen the same way.
 */
package com.zennelio.miya.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.Map;

import org.json.JSONObject;

public class WriteInviteActivity extends CommonActivity {

    @ViewInject(R.id.back_textview_id)
    private TextView mBackTitle;

    /**
     * The null initializers run at construction, before ViewInjector.inject fills these fields in
     * onCreate, so they do not undo the injection.
     */
    @ViewInject(R.id.invite_text)
    TextView mInviteText = null;

    @ViewInject(R.id.invite_edit)
    EditText mInviteEdit = null;

    @ViewInject(R.id.submit)
    Button mSubmit = null;

    String miyaid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.write_invite_layout);
        // Injection must come before initView and initData, which use the injected views.
        ViewInjector.inject(this);
        initView();
        initData();
    }

    @OnClick(R.id.submit)
    private void onSubmitClick(View view) {
        long time = System.currentTimeMillis();
        // Clicks within 1000 ms of the last accepted one are ignored; currentTime starts at 0, so
        // the first click always passes. An empty field does nothing, and more than 20 characters
        // only shows an invalid-id toast.
        if (time - currentTime > 1000) {
            currentTime = time;
            String fromid = mInviteEdit.getText().toString();
            if (!TextUtils.isEmpty(fromid)) {
                if (fromid.length() > 20) {
                    Toast.makeText(getApplicationContext(), "米呀号无效", Toast.LENGTH_SHORT).show();
                } else {
                    sendInvite(fromid);
                }

            }
        }
    }

    private void getInvite() {
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/qrcode/invitevalidate.htm", new HttpUtil.RequestCallback(getApplicationContext(), false) {
            @Override
            protected boolean processResult(String jsonResponse) throws Exception {
                JSONObject json = new JSONObject(jsonResponse);
                // getString throws if the status or inviteUser key is missing, which leaves
                // processResult by exception; any status other than "0" leaves the form open.
                if ("0".equals(json.getString("status"))) {
                    Users status = JsonMapper.fromJsonString(json.getString("inviteUser"), Users.class);
                    if (status != null) {
                        mInviteText.setText("你的邀请人的米呀号是:" + status.getMiyaid());
                        mInviteEdit.setVisibility(View.GONE);
                        mSubmit.setVisibility(View.GONE);
                    }
                }
                return true;
            }

            @Override
            protected void processFailed(boolean isNetworkError) {
                if (isNetworkError) {
                    toastNoNet();
                }
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
            }
        }, false);
    }

    public void sendInvite(final String s) {
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/qrcode/invite.htm", new HttpUtil.RequestCallback(getApplicationContext(), false) {
            @Override
            protected boolean processResult(String jsonResponse) throws Exception {
                StatusBean status = JsonMapper.fromJsonString(jsonResponse, StatusBean.class);
                // Status "0" shows the server's reason and locks the form with the id the user
                // typed rather than one from the response; "1" shows the reason and leaves the
                // form editable for another try.
                if ("0".equals(status.getStatus())) {
                    Toast.makeText(WriteInviteActivity.this.getApplicationContext(), status.getReason(), Toast.LENGTH_SHORT).show();
                    mInviteText.setText("你的邀请人的米呀号是:" + s);
                    mInviteEdit.setVisibility(View.GONE);
                    mSubmit.setVisibility(View.GONE);
                } else if ("1".equals(status.getStatus())) {
                    Toast.makeText(WriteInviteActivity.this.getApplicationContext(), status.getReason(), Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            @Override
            protected void processFailed(boolean isNetworkError) {
                if (isNetworkError) {
                    toastNoNet();
                }
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", miyaid);
                params.put("fromid", s);
            }
        }, false);
    }

    private void initView() {
        mBackTitle.setText("填写邀请人");
    }

    private void initData() {
        ApplicationUtil app = (ApplicationUtil) getApplicationContext();
        // initParams reads miyaid when the request is built, so it must be set here before
        // getInvite is called.
        miyaid = app.getConfig().getUsername();
        getInvite();
    }

    /**
     * Time of the last accepted submit click, in milliseconds since the epoch.
     */
    private long currentTime = 0;

    @OnClick(R.id.back)
    public void backMain(View view) {
        back(null);
    }

    @Override
    protected void onDestroy() {
        // The view bindings are released before the base class finishes destruction.
        ViewInjector.uninject(this);
        super.onDestroy();
    }
}
