/*
 * Shows the settings screen for the group passed in the launching intent's "groupusers" extra,
 * where the signed-in user can toggle group notifications, clear local chat data, share or report
 * the group, and leave, dissolve or hand it over. onCreate loads the current user and the per-user
 * database managers before building the views. It then compares the user's id with the creator id
 * to choose between transfer and quit for the main button, and to show or hide the dissolve entry.
 * Quit, dissolve and transfer each post parameters to a server endpoint through HttpUtil
 * callbacks. A successful transfer comes back through the handler, which sets tranferflag so that
 * the same button then quits.
 */
package com.zennelio.miya.activity.group;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.report.Report;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The handler below is an anonymous inner class holding a reference to the activity; the
 * annotation only silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class GroupSetting extends CommonActivity implements OnClickListener {
    private ImageView open_close, image_id;
    /**
     * Cached notification flag for this group, read in initDate and read again from the app config
     * on each toggle; it is boxed, so the checks in initView and onClick unbox it.
     */
    private Boolean mNotifyboo;
    TextView groupsetting_tuichu;
    /**
     * Group being configured, taken from the intent; its getGroupids() value is the key for every
     * server call, config flag and database cleanup here.
     */
    GroupUsers mygroupusers;
    Users users;
    /**
     * Status string of the last quit response, written by the quit callback in RemoveFromGroup.
     */
    String status;
    /**
     * Set true for quit status "1" or "-1" and false for any other status.
     */
    boolean isOut;
    FriendsDBManager friendsDBManager;
    MsgDBManager msgDBManager = null;
    private RelativeLayout mClearChatLayout = null;
    /**
     * Progress dialog created in initView, shown when the dissolve prompt is confirmed, and
     * cancelled by the dissolve callback on status 0.
     */
    public Dialog dialog;
    UserDBManager userDBManager;
    /**
     * Creator id from the group; comparing it with the signed-in user's id decides between
     * transfer and quit.
     */
    String Cuserid;
    @ViewInject(R.id.group_dismiss)
    TextView groupDismiss;

    /**
     * Bound by ViewUtils.inject in onCreate; it opens the confirmation prompt rather than calling
     * the server directly.
     */
    @OnClick(R.id.group_dismiss)
    private void onGroupDismissClick(View v) {
        showrefDialog();
    }

    @ViewInject(R.id.report)
    private RelativeLayout report;

    /**
     * Intent extra key under which the current user's id is passed to UsersActivity when a new
     * owner is picked.
     */
    public static final String TRANS_ADMIN = "trans_admin";

    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // 2014 is the what-code that transfergroup uses for the assignment response, with
                // the parsed StatusBean as obj.
                case 2014:
                    StatusBean statusBean = (StatusBean) msg.obj;
                    String status = statusBean.getStatus();
                    if ("1".equals(status)) {
                        Toast.makeText(getApplicationContext(), statusBean.getReason(), Toast.LENGTH_LONG).show();
                        // Marks the transfer as done, so the next tap on the main button takes the
                        // quit path even though the user id still equals Cuserid.
                        tranferflag = true;
                        groupsetting_tuichu.setText("退出社群");
                        groupDismiss.setVisibility(View.GONE);
                        sendBroadcast(new Intent("groupuserchange"));
                    } else {
                        Toast.makeText(getApplicationContext(), statusBean.getReason(), Toast.LENGTH_LONG).show();
                    }
                    break;

                default:
                    break;
            }
        }


    };

    /**
     * Quit parameters and target group, stored in fields so that the anonymous callback in
     * RemoveFromGroup can read them.
     */
    HashMap<String, String> map2 = null;
    GroupUsers groupusers2 = null;

    /**
     * Time of the last accepted share tap, used to debounce onSendShare; starting at 0 lets the
     * first tap through.
     */
    long currentTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groupsetting);
        ViewUtils.inject(this);
        // initDate must run before initView, because initView reads mNotifyboo; both must come
        // before the creator check below, which reads users and Cuserid.
        initDate();
        initView();
        initOnclickListener();
        // The creator gets the transfer label and a visible dissolve entry; any other member gets
        // the quit label and no dissolve entry.
        if (users.getMiyaid().equals(Cuserid)) {
            groupsetting_tuichu.setText("转让社群");
            groupDismiss.setVisibility(View.VISIBLE);
        } else {
            groupsetting_tuichu.setText("退出社群");
            groupDismiss.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a prompt naming the group; only confirming it shows the progress dialog and starts
     * groupDismiss, while cancelling just closes the prompt.
     */
    private void showrefDialog() {
        BaseDialog dialog = new BaseDialog(this) {

            @Override
            public void setdismiss() {

            }

            @Override
            public void setconfirm() {
                try {
                    // Any exception from showing the dialog is only printed, so the dissolve
                    // request is still sent.
                    if (!GroupSetting.this.dialog.isShowing()) {
                        GroupSetting.this.dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                groupDismiss();
            }

            @Override
            public void setcancle() {
                this.dismissDialog();
            }
        };
        dialog.setTitle("提示");
        dialog.setContent("确定要解散社群：" + mygroupusers.getGroupname() + "?");
        dialog.showDialog();
    }

    final void groupDismiss() {
        // Posts the group id to the dissolve endpoint, passing the activity as the callback's
        // context.
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/dissolve.htm", new HttpUtil.RequestCallback(this, false) {

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("groupid", mygroupusers.getGroupids());
            }

            @Override
            protected boolean processResult(String result) throws Exception {
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                // Status 0 keeps the screen open, cancels the progress dialog and toasts the
                // server's reason; any other status toasts the reason, finishes with a slide
                // animation and broadcasts "group_disimss".
                if (status == 0) {
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String reason = json.getString("reason");
                    Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();

                } else {
                    String reason = json.getString("reason");
                    Toast.makeText(getApplicationContext(), reason, Toast.LENGTH_SHORT).show();
                    TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    Intent intent = new Intent("group_disimss");
                    sendBroadcast(intent);
                }
                return true;
            }

            @Override
            protected void processFailed(boolean networkError) {
                // Only network errors produce a toast; other failures are silent.
                if (networkError) {
                    super.toastNoNet();
                }
            }
        }, false);

    }

    private void initOnclickListener() {
        open_close.setOnClickListener(this);
        image_id.setOnClickListener(this);
        groupsetting_tuichu.setOnClickListener(this);
        report.setOnClickListener(this);

    }

    /**
     * Sets the slide-back animation and closes the screen; every parsed quit response ends here.
     */
    final void gotoPrevious() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        this.finish();
    }

    private void initDate() {
        // The intent must carry a GroupUsers under "groupusers", because everything below reads
        // it.
        mygroupusers = (GroupUsers) getIntent().getSerializableExtra("groupusers");
        Cuserid = mygroupusers.getCreater();
        // The three database managers are all obtained with this same user database name.
        String currentUserName = getMyApplication().getUserDbName();
        userDBManager = getMyApplication().getDbManager(UserDBManager.class, currentUserName);
        users = userDBManager.getUser();
        msgDBManager = getMyApplication().getDbManager(MsgDBManager.class, currentUserName);
        mNotifyboo = getMyApplication().getAppConfig().getGroupNotify(mygroupusers.getGroupids());
        new StringBuilder("mapp:").append(mNotifyboo);
        friendsDBManager = getMyApplication().getDbManager(FriendsDBManager.class, currentUserName);

    }

    /**
     * 得到控件
     */
    private void initView() {
        open_close = (ImageView) findViewById(R.id.open_close);
        image_id = (ImageView) findViewById(R.id.image_id);
        groupsetting_tuichu = (TextView) findViewById(R.id.groupsetting_tuichu);

        // The icon mirrors the stored flag: false shows the close drawable and true shows the open
        // one.
        if (!mNotifyboo) {
            open_close.setBackgroundResource(R.drawable.close);
        } else {
            open_close.setBackgroundResource(R.drawable.open);
        }
        dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
        mClearChatLayout = (RelativeLayout) findViewById(R.id.clear_chat);
        mClearChatLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the group's entries held by the application object, then deletes this
                // user's "gmsg" messages for the group, then calls delFriendsgroup; the screen
                // stays open afterwards.
                GroupSetting.this.getMyApplication().removeAll(mygroupusers.getGroupids());
                msgDBManager.delAllmsg(users.getMiyaid(), mygroupusers.getGroupids(), "gmsg");
                // 删除群
                friendsDBManager.delFriendsgroup(mygroupusers.getGroupids(),
                        users.getMiyaid());
                Toast.makeText(getApplicationContext(), "清空成功", Toast.LENGTH_LONG).show();
            }

        });

    }

    /**
     * 点击退出删除群和好友
     */
    private void RemoveFromGroup(GroupUsers groupusers) {
        this.groupusers2 = groupusers;
        map2 = new HashMap<String, String>();
        map2.put("miyaid", users.getMiyaid());
        map2.put("groupid", groupusers.getGroupids());
        // Uses the application context for the callback, whereas the dissolve and transfer
        // requests pass the activity.
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/quit.htm", new HttpUtil.RequestCallback(this.getApplication(), false) {

            @Override
            protected void initParams(Map<String, Object> params) {
                params.putAll(map2);
                params.put("session-debug-flag", true);
            }

            @Override
            protected boolean processResult(String result) throws Exception {
                StatusBean statubean = JsonMapper.fromJsonString(result, StatusBean.class);
                GroupSetting.this.status = statubean.getStatus();
                // Statuses "1" and "-1" both set isOut, so a refused creator exit counts as out
                // along with a real exit.
                if ("1".equals(status)) {
                    isOut = true;
                } else if ("-1".equals(status)) {
                    isOut = true;
                } else {
                    isOut = false;
                }
                // Only "1" clears local data and broadcasts "exitChat" and "groupuserchange"; "-1"
                // means the creator tried to leave, and anything else is toasted as a failure.
                if ("1".equals(status)) {

                    Toast.makeText(GroupSetting.this, "退出成功", Toast.LENGTH_SHORT).show();
                    GroupSetting.this.getMyApplication().removeAll(groupusers2.getGroupids());
                    friendsDBManager.delFriendsgroup(groupusers2.getGroupids(), users.getMiyaid());
                    msgDBManager.dropgMsg(groupusers2.getGroupids());
                    Intent intent = new Intent("exitChat");
                    sendBroadcast(intent);
                    sendBroadcast(new Intent("groupuserchange"));
                } else if ("-1".equals(status)) {
                    Toast.makeText(GroupSetting.this, "群主不可以退出自己创建的群", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(GroupSetting.this, "退出失败", Toast.LENGTH_SHORT).show();
                }
                // Reached for every parsed status, so the screen closes whether or not the quit
                // succeeded.
                gotoPrevious();
                return false;
            }

            @Override
            protected void processFailed(boolean networkError) {
            }
        }, false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_id:
                this.finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.open_close:
                // Reads the stored flag, shows the icon for its opposite and stores the negation;
                // for example, a stored true shows the close icon and stores false.
                mNotifyboo = getMyApplication().getAppConfig().getGroupNotify(mygroupusers.getGroupids());
                if (!mNotifyboo) {
                    open_close.setBackgroundResource(R.drawable.open);
                } else {
                    open_close.setBackgroundResource(R.drawable.close);
                }
                getMyApplication().getAppConfig().setGroupNotify(mygroupusers.getGroupids(), !mNotifyboo);
                mNotifyboo = !mNotifyboo;
                break;
            case R.id.report:
                new Report(this, this).reportUser(users.getMiyaid(), 2, mygroupusers.getGroupids(), null, null, null, -1);
                break;
            case R.id.groupsetting_tuichu:
                // The creator opens the member picker only until a transfer succeeds; after that,
                // and for any non-creator, the tap sends a quit request.
                if (users.getMiyaid().equals(Cuserid) && !tranferflag) {
                    Intent intentIm = new Intent(this.getApplicationContext(), UsersActivity.class);
                    intentIm.putExtra("groupid", mygroupusers.getGroupids());
                    intentIm.putExtra("whereflag", 1);
                    intentIm.putExtra(TRANS_ADMIN, users.getMiyaid());
                    // Request code 2130 is matched in onActivityResult to start the transfer.
                    startActivityForResult(intentIm, 2130);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                } else {
                    // 让服务器删除群和删除本地的群
                    RemoveFromGroup(mygroupusers);
                }
                break;
        }
    }

    @OnClick(R.id.send_to_meiyuan_qun)
    public void onSendShare(View view) {
        // Debounces to one share per second: taps at 5000 ms and 5600 ms differ by 600, so the
        // second is ignored, while a tap at 6200 ms passes.
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            SendShare sendShare = new SendShare(this, users.getMiyaid());
            sendShare.sendshareMsg(mygroupusers.getGroupname(), mygroupusers.getSignature(), mygroupusers.getGroupids(), mygroupusers.getPic(), 7, "");
        }
    }

    /**
     * Set only by a successful transfer response in the handler; it starts false.
     */
    boolean tranferflag = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2130:
                // Only a non-empty "tomiyaid" extra in the returned intent triggers the transfer;
                // a null intent or an empty id does nothing.
                String tomiyaid = data != null ? data.getStringExtra("tomiyaid") : null;
                if (tomiyaid != null && tomiyaid.length() > 0) {
                    transfergroup(tomiyaid);
                }
                break;
        }
    }

    /**
     * Asks the server to assign the group from the creator id in Cuserid to tomiyaid.
     */
    private void transfergroup(final String tomiyaid) {
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/assignment.htm", new HttpUtil.RequestCallback(this, false) {
            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("miyaid", Cuserid);
                params.put("groupid", mygroupusers.getGroupids());
                params.put("toid", tomiyaid);
                params.put("session-debug-flag", true);
            }

            @Override
            protected boolean processResult(String result) throws Exception {
                // Hands the parsed bean to the handler with what-code 2014, so the toast and view
                // changes run in handleMessage on the handler's looper, the one of the thread that
                // constructed the activity.
                StatusBean statubean = JsonMapper.fromJsonString(result, StatusBean.class);
                Message m = handler.obtainMessage();
                m.obj = statubean;
                m.what = 2014;
                handler.sendMessage(m);
                return true;
            }

            @Override
            protected void processFailed(boolean networkError) {
                if (networkError) {
                    super.toastNoNet();
                }
            }
        }, false);

    }

    /**
     * Background version of the quit flow: doInBackground posts the same parameters with a
     * blocking HttpUtil.post, and onPostExecute applies the same status handling on the UI thread.
     */
    public class RemoveFromGroupTask extends AsyncTask<Void, Void, Boolean> {
        private String status;

        private GroupUsers groupusers;
        boolean isOut;

        public RemoveFromGroupTask(GroupUsers user) {
            this.groupusers = user;
        }

        @SuppressWarnings("rawtypes")
        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap map = new HashMap();
            map.put("miyaid", users.getMiyaid());
            map.put("groupid", groupusers.getGroupids());
            String url2 = ServerConfig.BASE_URL + "front/group/quit.htm";
            try {
                String json = new HttpUtil().post(url2, map);
                StatusBean statubean = JsonMapper.fromJsonString(json, StatusBean.class);
                // status is this task's own field, shadowing the activity's status.
                status = statubean.getStatus();

                if ("1".equals(status)) {
                    isOut = true;
                } else if ("-1".equals(status)) {
                    isOut = true;
                } else {
                    isOut = false;
                }
                return isOut;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After an exception the result is null and status stays null, so onPostExecute falls
            // through to the failure toast and still closes the screen.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean value) {

            // The branch is chosen from the status field, not from the value passed in.
            if ("1".equals(status)) {

                Toast.makeText(GroupSetting.this, "退出成功", Toast.LENGTH_SHORT).show();
                GroupSetting.this.getMyApplication().removeAll(groupusers.getGroupids());
                friendsDBManager.delFriendsgroup(groupusers.getGroupids(), users.getMiyaid());
                msgDBManager.dropgMsg(groupusers.getGroupids());
                Intent intent = new Intent("exitChat");
                sendBroadcast(intent);
                sendBroadcast(new Intent("groupuserchange"));
            } else if ("-1".equals(status)) {
                Toast.makeText(GroupSetting.this, "群主不可以退出自己创建的群", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(GroupSetting.this, "退出失败", Toast.LENGTH_SHORT).show();
            }
            gotoPrevious();
        }

    }

}
