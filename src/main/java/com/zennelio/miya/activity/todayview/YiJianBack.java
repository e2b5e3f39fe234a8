/*
 * Feedback screen that takes text from an EditText and posts it, with the user's miyaid, to the
 * suggestion save endpoint. onCreate hides the title bar, inflates the layout and calls findView
 * to wire the submit and back buttons. A submit tap disables the button, then getDate checks the
 * text and loads the user database manager into mUserDB, and postData sends the request. The
 * result and failure callbacks both re-enable the button. getDate must set mUserDB before
 * postData's initParams reads it.
 */
package com.zennelio.miya.activity.todayview;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

/**
 * @des 意见反馈
 */
public class YiJianBack extends CommonActivity {
    private ImageView back; // 返回
    private EditText content;
    Button butok;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yijianback);
        findView();
    }

    private void findView() {
        back = (ImageView) findViewById(R.id.image_id);
        content = (EditText) findViewById(R.id.back_content_id);
        butok = (Button) findViewById(R.id.but_ok_id);
        butok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling first stops repeated taps from sending the same feedback twice while
                // the request is in flight.
                butok.setClickable(false);
                getDate();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // 后退
                back(null);
            }
        });
    }

    UserDBManager mUserDB;

    /**
     * Loads mUserDB for the current user's database name before sending, because initParams later
     * reads the miyaid from it.
     */
    final void getDate() {
        String username = getMyApplication().getUserDbName();
        mUserDB = getMyApplication().getDbManager(UserDBManager.class, username);
        String suggestion = content.getText().toString();
        // Text equal to the fixed prompt string 请输入您的建议 counts as no input, and so does empty
        // text. The button is re-enabled so the user can type and retry.
        if (suggestion.equals("请输入您的建议") || "".equals(suggestion)
                || suggestion == null) {
            butok.setClickable(true);
            Toast.makeText(YiJianBack.this, "请输入您的意见", Toast.LENGTH_LONG).show();
        } else {
            postData(suggestion);
        }
    }


    /**
     * 发送请求服务端
     *
     * @param suggestion 建议
     */
    private void postData(final String suggestion) {
        HttpUtil.loadRemote(ServerConfig.BASE_URL
                + "front/suggestion/save.htm", new RequestCallback(this, false) {

            @Override
            protected void initParams(Map<String, Object> map) {

                map.put("miyaid", mUserDB.getUser().getMiyaid());
                map.put("suggestion", suggestion);
            }

            @Override
            protected boolean processResult(String e) throws Exception {
                // Status "1" toasts success and leaves the screen through back(null). Any other
                // status toasts failure and keeps the screen open for a retry. Both paths return
                // true.
                StatusBean statusBean = JsonMapper.fromJsonString(e,
                        StatusBean.class);
                butok.setClickable(true);
                if ("1".equals(statusBean.getStatus())) {
                    Toast.makeText(YiJianBack.this, "发送成功", Toast.LENGTH_LONG).show();
                    back(null);
                } else
                    Toast.makeText(YiJianBack.this, "发送失败", Toast.LENGTH_LONG).show();
                return true;
            }

            @Override
            protected void processFailed(boolean isServerErr) {
                butok.setClickable(true);
                // Only server errors show the no-network toast; other failures just re-enable the
                // button.
                if (isServerErr)
                    this.toastNoNet();
            }
        }, false);
    }

}
