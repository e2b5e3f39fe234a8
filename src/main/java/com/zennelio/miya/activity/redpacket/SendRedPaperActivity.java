/*
 * Runs the screen for sending a red packet of mi to a group: the user enters a packet count, an
 * amount and an optional greeting, picks per-packet or lucky-draw mode, and submits. onCreate
 * reads the group id and member count from the Intent, binds views and opens the message database,
 * and fetches the member count from the server when none was passed; onResume loads the user's
 * balance into mibinum. Two text watchers keep the submit button and the displayed total in step
 * with the inputs, while the text of totole_mi doubles as the mode flag read by setCurrentMibis,
 * commit and getJsonParam. commit checks the balance, the 10000 cap and the member count before
 * sendData posts the JSON from getJsonParam; on success a chat record goes to the database and the
 * in-memory send list, a RedSuccess broadcast is sent and the screen closes.
 */
package com.zennelio.miya.activity.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.MyMiActivtiy;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.myview.TextViewContent;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.dialog.MsgTimeComparator;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.util.ToastUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the click listener for back, mode switch and submit, so onClick dispatches on the view
 * id.
 */
public class SendRedPaperActivity extends CommonActivity implements View.OnClickListener {

    final String TAG = SendRedPaperActivity.class.getSimpleName();
    ImageView back;
    TextViewContent tv_ren_paper_dis;
    TextView tv_mi;
    /**
     * Current user's id, read from the application config in onCreate and sent with the group,
     * balance and send requests.
     */
    String miyaid;
    ApplicationUtil applicationUtil;
    TextView grou_person_count;
    TextView totole_mi;
    TextView red_paper_type;
    TextView mymi_num;
    TextView tv_red_paper_commit;
    EditText red_paper_count;
    TextView red_paper_change, tv_dis;
    RelativeLayout lin_main;
    EditText send_mi_count;
    RelativeLayout red_layout;
    ScrollView scroll;
    // 第二个重复的布局
    TextView totole_mi2;
    /**
     * Mirror of send_mi_count; setCurrentMibis copies the amount text here after each change, so
     * the second layout that slides in on a mode switch shows the same number.
     */
    EditText send_mi_count2;
    RelativeLayout red_layout2;

    String groupid;
    /**
     * Zero means the count is unknown: initData then fetches it, and commit refuses to validate or
     * send until getGroup has filled it in.
     */
    int groupmember;
    /**
     * Default greeting, used when the message field is blank; commit sets it before sendData, and
     * both getJsonParam and the stored chat record read it.
     */
    String dis = "开仓放粮，妈美宝壮!";
    /**
     * Per-packet amount times packet count, computed in commit only in per-packet mode.
     */
    int tottleMi;
    public MsgDBManager msgDBManager;
    Dialog mDialog;
    /**
     * Amount text captured just before each edit, restored when the edited value goes over 10000.
     */
    String temp = "0";
    /**
     * getJsonParam overwrites this from the current mode while building the request, and the
     * success handler writes it into the chat record.
     */
    int type = 0; // 0 为普通派发 1 为拼手气红包
    /**
     * Time of the last accepted confirm tap in the balance dialog; taps within 1000 ms of it are
     * ignored.
     */
    long currentTime = 0;
    BaseDialog myDialog;
    /**
     * Balance from the gold request; it stays 0 until that response arrives, so until then commit
     * treats any positive amount as more than the user has.
     */
    int mibinum;

    /**
     * Time of the last mode switch, set at construction, so switch taps in the first 300 ms after
     * the activity is created are dropped as well.
     */
    long currenttime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupid = getIntent().getStringExtra("groupid");
        groupmember = getIntent().getIntExtra("groupmember", 0);
        // The progress dialog is only created here; sendData shows it and both the failure and the
        // result callbacks dismiss it.
        mDialog = DialogHelper.showCancelableDialog(getApplicationContext(),
                this, true);

        applicationUtil = (ApplicationUtil) getApplication();
        miyaid = applicationUtil.getConfig().getUsername();
        // init looks views up with findViewById, so it must follow setContentView, and setLisener
        // attaches to those views, so it must follow init.
        setContentView(R.layout.activity_send_red_paper);
        init();
        initData();
        setLisener();
    }

    private void initData() {
        Class<MsgDBManager> dbClass = MsgDBManager.class;
        ApplicationUtil application = (ApplicationUtil) getApplication();
        // The manager obtained here is what sendData's success path uses to store the red-packet
        // chat record.
        msgDBManager = (MsgDBManager) application.getDbManager(dbClass,
                application.getUserDbName());

        // The Intent default of 0 lands here when no count was passed, and the count is then
        // requested from the server.
        if (groupmember == 0) { // 获取群人数
            getGroup(groupid);
        }
    }

    /**
     * Posts the group id to the base-info endpoint and parses the members field into groupmember,
     * refreshing the count label; a network failure does nothing and a parse error is printed,
     * leaving groupmember as it was.
     */
    private void getGroup(final String groupId) { // 获取群人数

        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/group/baseinfo.htm",
                new RequestCallback(this, false) {
                    @Override
                    protected void processFailed(boolean hasNetwork) {

                    }

                    @Override
                    protected boolean processResult(String result)
                            throws Exception {
                        try {
                            JSONObject jo = new JSONObject(result);
                            GroupUsers groupusers = JsonMapper.fromJsonObject(
                                    jo, GroupUsers.class);
                            // members arrives as a string; if parseInt throws, the assignment
                            // never happens and the catch below keeps the old count.
                            if (groupusers != null) {
                                // 群成员数
                                groupmember = Integer.parseInt(groupusers
                                        .getMembers());
                                grou_person_count.setText("本群共" + groupmember
                                        + "人");
                                groupusers.getMembers();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        params.put("groupids", groupId);
                        params.put("flag", "into");
                        params.put("miyaid", miyaid);
                    }

                }, true);
    }

    // 获取我的米币
    private void queryUserInfo(final String miyaid) {
        // Requests the user's gold and stores it in mibinum, which commit compares with the amount
        // to spend, and shows it in the balance label. It runs from onResume, so the balance is
        // read again after returning from the earn screen that showDailog opens.
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/gold.htm",
                new RequestCallback(this, false) {
                    @Override
                    protected void processFailed(boolean hasNetwork) {
                        if (hasNetwork) {
                            toastNoNet();
                        }
                    }

                    @Override
                    protected boolean processResult(String result)
                            throws Exception {
                        // The response must be a JSON object with an integer gold field; otherwise
                        // getInt throws out of processResult.
                        JSONObject jo = new JSONObject(result);
                        mibinum = jo.getInt("gold");
                        mymi_num.setText(String.valueOf("我的米总额："
                                + mibinum + "米"));
                        new StringBuilder().append(mibinum).append("米");
                        return false;
                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        params.put("miyaid", miyaid);
                    }

                }, true);
    }

    /**
     * Binds every view and sets the starting label; groupmember is whatever the Intent gave,
     * possibly 0 until getGroup answers.
     */
    private void init() {
        back = (ImageView) findViewById(R.id.image_back);
        TextView titleTextView = (TextView) findViewById(R.id.back_textview_id);
        titleTextView.setText("发红包");
        scroll = (ScrollView) findViewById(R.id.scroll);
        grou_person_count = (TextView) findViewById(R.id.grou_person_count);

        red_paper_count = (EditText) findViewById(R.id.red_paper_count);
        red_paper_type = (TextView) findViewById(R.id.red_paper_type);

        tv_dis = (TextView) findViewById(R.id.tv);
        red_paper_change = (TextView) findViewById(R.id.red_paper_change);
        mymi_num = (TextView) findViewById(R.id.mymi_num);
        tv_ren_paper_dis = (TextViewContent) findViewById(R.id.tv_ren_paper_dis);
        tv_red_paper_commit = (TextView) findViewById(R.id.tv_red_paper_commit);
        tv_mi = (TextView) findViewById(R.id.tv_mi);
        lin_main = (RelativeLayout) findViewById(R.id.lin_main);
        totole_mi = (TextView) findViewById(R.id.totole_mi);
        send_mi_count = (EditText) findViewById(R.id.send_mi_count);
        red_layout = (RelativeLayout) findViewById(R.id.red_layout);

        red_layout2 = (RelativeLayout) findViewById(R.id.red_layout2);
        totole_mi2 = (TextView) findViewById(R.id.totole_mi2);
        send_mi_count2 = (EditText) findViewById(R.id.send_mi_count2);

        grou_person_count.setText("本群共" + groupmember + "人");
        tv_ren_paper_dis.clearFocus();
        // Focus starts on the packet-count field, with the cursor placed after its trimmed text.
        red_paper_count.requestFocus();
        red_paper_count.setSelection(red_paper_count.getText().toString()
                .trim().length());
    }

    private void setLisener() {
        back.setOnClickListener(this);
        red_paper_change.setOnClickListener(this);
        tv_red_paper_commit.setOnClickListener(this);

        // Count watcher: the button turns on only when both fields hold positive numbers and off
        // when the count is empty or not positive. When the count is positive but the amount field
        // is empty, the button keeps its previous state, e.g. count "3" with amount "" changes
        // nothing.
        red_paper_count.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!TextUtils.isEmpty(red_paper_count.getText().toString()
                        .trim())) {
                    if (Integer.parseInt(red_paper_count.getText().toString()
                            .trim()) > 0) {
                        String mi_count = send_mi_count.getText().toString()
                                .trim();
                        if (!TextUtils.isEmpty(mi_count)) {
                            if (Integer.parseInt(mi_count) > 0) {
                                tv_red_paper_commit.setEnabled(true);

                            } else {
                                tv_red_paper_commit.setEnabled(false);
                            }
                        }
                    } else {
                        tv_red_paper_commit.setEnabled(false);
                    }
                } else {
                    tv_red_paper_commit.setEnabled(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the displayed total after each count edit, since in per-packet mode
                // the total depends on the count.
                setCurrentMibis();
            }
        });

        // Amount watcher: mirrors the count watcher for the enabled state, and also enforces the
        // 10000 ceiling on the typed amount.
        send_mi_count.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String mi_count = send_mi_count.getText().toString().trim();

                if (!TextUtils.isEmpty(mi_count)) {
                    if (Integer.parseInt(mi_count) > 0) {
                        if (!TextUtils.isEmpty(red_paper_count.getText()
                                .toString().trim())) {
                            if (Integer.parseInt(red_paper_count.getText()
                                    .toString().trim()) > 0) {
                                tv_red_paper_commit.setEnabled(true);
                            }
                        }
                    } else {
                        // A zero amount disables the button whatever the count is.
                        tv_red_paper_commit.setEnabled(false);
                    }

                    // Over the cap, the text is rolled back to temp, the value before this edit;
                    // e.g. typing 1 after 5000 gives 50001, which is replaced by 5000 with the
                    // cursor moved to the end. The setText call runs this watcher again with the
                    // old value.
                    if (Integer.parseInt(mi_count) > 10000) {
                        Toast.makeText(getApplication(), "最多只能发10000米", Toast.LENGTH_LONG)
                                .show();
                        send_mi_count.setText(temp);
                        send_mi_count.setSelection(send_mi_count.getText()
                                .toString().length());
                    }
                } else {
                    tv_red_paper_commit.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Runs before onTextChanged for the same edit, which is what lets the check above
                // restore the previous value.
                temp = send_mi_count.getText().toString().trim();

            }

            @Override
            public void afterTextChanged(Editable s) {
                setCurrentMibis();
            }
        });

        // Treats a gap of more than 100 pixels between the root view and lin_main as the soft
        // keyboard being open and hides tv_dis; when the gap closes, tv_dis comes back after a 100
        // ms delay posted through a new Handler on the UI thread.
        lin_main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        int screenHeight = lin_main.getRootView().getHeight();
                        int heightDiff = screenHeight - lin_main.getHeight();
                        if (heightDiff > 100) {
                            tv_dis.setVisibility(View.GONE);
                        } else {
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    tv_dis.setVisibility(View.VISIBLE);
                                }
                            }.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                });

    }

    /**
     * Sets tv_mi to the amount that will be spent. In lucky mode (label 总数额) it is the typed
     * total; otherwise it is amount times count when the count is positive, e.g. 20 per packet and
     * 5 packets shows 100, or just the amount when the count is empty or 0. A zero amount leaves
     * tv_mi as it was, while an empty amount resets it to 0.
     */
    final void setCurrentMibis() {
        if ("总数额".equals(totole_mi.getText().toString().trim())) {
            String mi = send_mi_count.getText().toString().trim();
            if (!TextUtils.isEmpty(mi)) {
                if (Integer.parseInt(mi) > 0) {
                    tv_mi.setText(Integer.parseInt(mi) + "");
                }
            } else {
                tv_mi.setText("0");
            }
        } else {
            String count = send_mi_count.getText().toString().trim();
            String red_count = red_paper_count.getText().toString().trim();
            if (!TextUtils.isEmpty(red_count) && Integer.parseInt(red_count) > 0) {
                if (!TextUtils.isEmpty(count)) {
                    if (Integer.parseInt(count) > 0) {
                        tv_mi.setText(Integer.parseInt(count) * Integer
                                .parseInt(red_count) + "");
                    }
                } else {
                    tv_mi.setText("0");
                }
            } else {
                if (!TextUtils.isEmpty(count)) {
                    if (Integer.parseInt(count) > 0) {
                        tv_mi.setText(Integer.parseInt(count) + "");
                    }
                } else {
                    tv_mi.setText("0");
                }
            }
        }

        // Runs on every path, so the mirrored field always matches the main amount field.
        send_mi_count2.setText(send_mi_count.getText().toString());
    }

    /**
     * Checks the inputs and then sends. While groupmember is still 0 it only requests the count
     * again, so the user must tap again once the count has arrived.
     */
    private void commit() {

        if (groupmember == 0) { // 获取群人数
            getGroup(groupid);
        } else {
            // Lucky mode: the typed value is the total. It must not exceed the balance and must
            // give at least one mi per packet, e.g. a total of 3 with 5 packets is rejected.
            if ("总数额".equals(totole_mi.getText().toString().trim())) {

                if (Integer.parseInt(send_mi_count.getText().toString().trim()) > mibinum) {
                    showDailog();
                    return;
                }

                if (Integer.parseInt(send_mi_count.getText().toString().trim()) < Integer
                        .parseInt(red_paper_count.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "红包不够分",
                            Toast.LENGTH_LONG).show();
                    return;
                }

            } else {
                // Per-packet mode: the cost is amount times count. The balance check comes before
                // the 10000 cap, e.g. 2000 times 6 makes 12000, which passes a 15000 balance and
                // is then stopped by the cap.
                tottleMi = Integer
                        .parseInt(send_mi_count.getText().toString().trim())
                        * Integer.parseInt(red_paper_count.getText().toString()
                        .trim());
                if (tottleMi > mibinum) {
                    showDailog();
                    return;
                }

                // 普通红包最多上限 10000
                if (tottleMi > 10000) {
                    Toast.makeText(getApplication(), "最多只能发10000米",
                            Toast.LENGTH_SHORT).show();
                    return; // 超过米上限也不能发
                }
            }

            // A blank message falls back to the default greeting, so dis always holds text when
            // sendData runs.
            if (!TextUtils.isEmpty(tv_ren_paper_dis.getText().toString().trim())) {
                dis = tv_ren_paper_dis.getText().toString().trim();
            } else {
                dis = "开仓放粮，妈美宝壮!";
            }

            // 触发网络数据
            String red_count = red_paper_count.getText().toString().trim();
            // More packets than group members is refused; a count equal to the member count is
            // allowed.
            if (!TextUtils.isEmpty(red_count) && Integer.parseInt(red_count) > groupmember) {
                super.toastText("红包个数不能大于群人数");
            } else {
                sendData();
            }

        }

    }

    /**
     * Shows the progress dialog and posts the form as one JSON string under the param key; the
     * callback here receives the application context, unlike the group and balance requests.
     */
    private void sendData() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

        HttpUtil.loadRemote(ServerConfig.RED_URL + "front/many/giver/give",
                new RequestCallback(this.getApplicationContext(), false) {

                    @Override
                    protected void processFailed(boolean hasNetwork) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        toastNoNet();
                    }

                    @Override
                    protected boolean processResult(String result)
                            throws Exception {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        try {

                            Gson gson = new Gson();
                            SubmitResult sr = gson.fromJson(result, SubmitResult.class);
                            // Status 0 is success: a local chat record of the packet is built,
                            // stored and cached before the screen closes.
                            if (sr.status == 0) { // 发红包成功 生成一条红包聊天记录
                                Toast.makeText(getApplication(), "发送成功",
                                        Toast.LENGTH_SHORT).show();
                                // The record's text is a JSON payload holding the server's redid,
                                // the greeting, the typed amount and the mode, matching what was
                                // sent.
                                SendMsg lmsg = new SendMsg();
                                lmsg.sendflag = "2";
                                lmsg.action = "gmsg";
                                lmsg.fromid = miyaid;

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", 21);
                                jsonObject.put("redid", sr.result.redid);
                                jsonObject.put("content", dis);
                                // This holds the amount entered for this send, as sent to the
                                // server.
                                jsonObject.put("micount", Integer.parseInt(send_mi_count
                                        .getText().toString().trim()));
                                // type was set by getJsonParam while the request was built, so it
                                // matches the mode that was sent.
                                jsonObject.put("redtype", type);
                                lmsg.text = jsonObject.toString();

                                lmsg.type = 9;
                                lmsg.userid = miyaid;

                                lmsg.sid = groupid;
                                lmsg.toid = groupid;
                                // The timestamp is what the send-list sorting below orders by.
                                lmsg.time = System.currentTimeMillis();
                                // The record is written to the database first, then added to the
                                // in-memory send list.
                                msgDBManager.insertmsg(lmsg);

                                // Keeps a per-group list of recent sent messages in the
                                // application object: a group with no list gets a new one-element
                                // list. For an existing list of 10 or more, the list is sorted and
                                // the entry at index 0, the oldest, is dropped before the new one
                                // is added, so a full list of 10 stays at 10.
                                if (!applicationUtil
                                        .containsSendMsgs(groupid)) {
                                    LinkedList<SendMsg> msgList = new LinkedList<SendMsg>();
                                    lmsg.sendflag = 2 + "";
                                    msgList.add(lmsg);
                                    applicationUtil.putSendMsgs(lmsg.toid,
                                            msgList);
                                } else {
                                    LinkedList<SendMsg> msgList = applicationUtil
                                            .getSendMsgs(lmsg.toid);
                                    if (msgList.size() >= 10) {
                                        Collections.sort(msgList,
                                                new MsgTimeComparator()); // 根据时间升序
                                        msgList.remove(0);
                                    }
                                    // If the list already holds an equal record, it is updated
                                    // through updateSendMsg instead of being added a second time.
                                    if (!msgList.contains(lmsg)) {
                                        lmsg.sendflag = 2 + "";
                                        msgList.add(lmsg);
                                    } else {
                                        lmsg.sendflag = 2 + "";
                                        applicationUtil.updateSendMsg(lmsg.toid,
                                                lmsg);
                                    }
                                    applicationUtil.putSendMsgs(lmsg.toid,
                                            msgList);
                                }

                                // The RedSuccess broadcast is sent before finish, so receivers
                                // hear of the send as this screen closes with the slide-out
                                // animation.
                                Intent intent = new Intent("RedSuccess");
                                sendBroadcast(intent);
                                finish();
                                overridePendingTransition(
                                        R.anim.push_left_in, R.anim.push_right_out);

                            } else {
                                // A non-zero status shows the server's reason when the result
                                // object has one; otherwise nothing is shown.
                                if (sr != null && sr.result != null) {
                                    Toast.makeText(getApplication(),
                                            sr.result.reason,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        // getJsonParam also sets the type field as a side effect, which the
                        // success handler later reads.
                        params.put("param", getJsonParam());
                        getJsonParam();
                    }

                }, false);

    }


    /**
     * Serialises the form into the param JSON. The 总数额 label marks lucky mode, type 1, with
     * micount as the total; otherwise type 0 with micount as the per-packet amount. count and
     * micount are sent as the trimmed strings. A JSON exception is printed and json keeps its
     * initial value.
     */
    final String getJsonParam() {
        String json = "";
        try {
            JSONObject jo = new JSONObject();
            jo.put("miyaid", miyaid);
            jo.put("receiver", groupid); // 群id
            jo.put("count", red_paper_count.getText().toString().trim()); // 红包个数
            jo.put("content", dis);
            if ("总数额".equals(totole_mi.getText().toString().trim())) { // 总数额 则为拼手气
                jo.put("micount", send_mi_count.getText().toString().trim()); // 总米数
                type = 1;
                jo.put("type", type);
            } else {
                type = 0;
                jo.put("micount", send_mi_count.getText().toString().trim()); // 单个米数
                jo.put("type", type);
            }
            json = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Insufficient-balance prompt. Confirm logs a stat event and opens MyMiActivtiy, unless the
     * configured name starts with 游客, in which case only a toast is shown; either way the dialog
     * then closes. A confirm tap within 1000 ms of the last accepted one does nothing, not even
     * dismiss. Cancel simply closes the dialog.
     */
    private void showDailog() {
        myDialog = new BaseDialog(this) {

            @Override
            public void setdismiss() {

            }

            @Override
            public void setconfirm() {
                if ((System.currentTimeMillis() - currentTime) > 1000) {
                    currentTime = System.currentTimeMillis();
                    StatService.onEvent(SendRedPaperActivity.this, "MIBI",
                            "mibi", 1);

                    if (applicationUtil.getConfig().getName()
                            .startsWith("游客")) {
                        ToastUtil.show(SendRedPaperActivity.this,
                                SendRedPaperActivity.class.getName(),
                                "该项功能不对游客开放,请修改您的信息成为用户来赚米吧！");
                    } else {

                        Intent imi = new Intent(SendRedPaperActivity.this,
                                MyMiActivtiy.class);
                        imi.putExtra("type", 0);
                        imi.putExtra("targetClassName",
                                MyMiActivtiy.class.getName());
                        TransitionAnim.setAnim(R.anim.push_right_in,
                                R.anim.push_left_out);
                        startActivity(imi);
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_left_out);

                    }
                    myDialog.dismissDialog();
                }
            }

            @Override
            public void setcancle() {
                myDialog.dismissDialog();
            }
        };

        myDialog.setContent("您当前的米数不够,赶紧去赚米吧!");
        myDialog.settv_confirm("去赚米");
        myDialog.settv_cancle("取消");
        myDialog.showDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setInputMethod(false);
    }

    /**
     * True shows the keyboard for the count field only when the manager reports it inactive; false
     * hides it from the windows of the count, amount and message fields.
     */
    public void setInputMethod(boolean visibility) {

        InputMethodManager inputManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        if (visibility) {
            if (!inputManager.isActive()) {
                inputManager.showSoftInput(red_paper_count,
                        InputMethodManager.SHOW_FORCED);
            }
        } else {
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(
                        red_paper_count.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(
                        send_mi_count.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(
                        tv_ren_paper_dis.getWindowToken(), 0);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        queryUserInfo(miyaid);
    }

    @Override
    public void onClick(View v) {
        // Back, submit and the mode switch are the only ids this listener is registered on.
        switch (v.getId()) {
            case R.id.image_back:
                back(null);
                break;
            case R.id.tv_red_paper_commit:
                commit();
                break;
            // The current mode is read from red_paper_change's own text: 改为普通红包 means lucky mode
            // is active, so a tap switches to per-packet mode, relabels totole_mi 单个数额 and removes
            // the icon; any other text switches to lucky mode with the 总数额 label and icon_ping on
            // the right. Both layouts then slide for 200 ms.
            case R.id.red_paper_change: {
                // Taps within 300 ms of the last switch are ignored, which keeps the labels and
                // the animations in step.
                if (System.currentTimeMillis() - currenttime < 300) {
                    return;
                }
                Drawable drawable = getResources().getDrawable(R.drawable.icon_ping);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set here
                // first; zero bounds would draw nothing.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                if ("改为普通红包".equals(red_paper_change.getText().toString())) {
                    red_paper_change.setText("改为拼手气红包");
                    red_paper_type.setText("当前为普通红包,");
                    totole_mi.setText("单个数额");
                    totole_mi.setCompoundDrawables(null, null, null, null);
                    totole_mi2.setCompoundDrawables(null, null, null, null);
                    Animation out = AnimationUtils.loadAnimation(getApplication(), R.anim.push_left_out);
                    out.setDuration(200);
                    Animation in = AnimationUtils.loadAnimation(getApplication(), R.anim.push_right_in);
                    in.setDuration(200);
                    red_layout2.startAnimation(in);
                    red_layout.startAnimation(out);
                } else {
                    red_paper_change.setText("改为普通红包");
                    red_paper_type.setText("当前为拼手气红包,");
                    totole_mi.setText("总数额");

                    totole_mi.setCompoundDrawables(null, null, drawable, null);
                    totole_mi2.setCompoundDrawables(null, null, drawable, null);
                    Animation out = AnimationUtils.loadAnimation(getApplication(), R.anim.push_left_out);
                    out.setDuration(200);

                    Animation in = AnimationUtils.loadAnimation(getApplication(), R.anim.push_right_in);
                    in.setDuration(200);
                    red_layout2.startAnimation(in);
                    red_layout.startAnimation(out);
                }
                currenttime = System.currentTimeMillis();
                // setCurrentMibis reads the totole_mi label, so it must run after the relabelling
                // to compute the total for the new mode.
                setCurrentMibis();
                break;
            }
        }
    }
}
