/*
 * Lets the user send a red packet of mi to one receiver, whose id comes from the "receiver" intent
 * extra. Each time the screen resumes, it fetches the user's mi balance into mibinum and shows it.
 * The amount field is checked as the user types, capped at 10000 and mirrored into currentMi. On
 * commit, an amount above the balance opens a dialog leading to MyMiActivtiy; otherwise the
 * amount, greeting and ids are posted as JSON. On success the packet is saved as a chat message in
 * the local database and in the application's per-receiver list of sent messages, a "RedSuccess"
 * broadcast goes out and the activity finishes.
 */
package com.zennelio.miya.activity.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.MyMiActivtiy;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.myview.TextViewContent;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.util.ToastUtil;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.dialog.MsgTimeComparator;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

/**
 * 类描述：发送一对一的个人红包
 */
public class SendOneRedPaperActivity extends CommonActivity implements View.OnClickListener {
    final String TAG = "SendOneRedPaperActivity";

    ImageView back;
    TextView mymiNum;
    EditText sendMiCount;
    TextViewContent tvRenPaperDis;
    TextView currentMi;
    TextView commit;
    LinearLayout lin_main;
    TextView bottom_dis;
    /**
     * Receiver's id from the launching intent; used as the request's receiver and as sid, toid and
     * the cache key of the stored message.
     */
    String receiver;
    BaseDialog myDialog;
    // 发红包默认对的话
    String dis = "开仓放粮,妈美宝壮!";
    /**
     * Balance from the last gold.htm response; until that response arrives it stays 0, so any
     * positive amount opens the insufficient-mi dialog.
     */
    int mibinum;
    /**
     * Current user's username from the app config, sent as the giver and stored as both fromid and
     * userid.
     */
    String miyaid;
    ApplicationUtil applicationUtil;
    public MsgDBManager msgDBManager;
    /**
     * Amount text as it was before the latest edit, written back when a new value exceeds 10000.
     */
    String temp;
    /**
     * Cancelable loading dialog, shown while the send request runs and dismissed in both
     * callbacks.
     */
    Dialog mDialog;
    long currentTime=0;// 上次点击时间，防止重复点击
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = getIntent().getStringExtra("receiver");
        // Only created here; sendData shows it.
        mDialog = DialogHelper.showCancelableDialog(
                getApplicationContext(), this, true);
        applicationUtil = (ApplicationUtil) this.getApplication();
        miyaid = applicationUtil.getConfig().getUsername();
        // The layout must be set before initWetget, since findViewById only finds views of the
        // current content view; setLensener in turn needs those views.
        setContentView(R.layout.activity_send_one_red_paper);
        initWetget();
        initData();
        setLensener();
    }

    private void initWetget() {
        ((TextView) this.findViewById(R.id.back_textview_id)).setText("发红包");
        back = (ImageView) findViewById(R.id.image_back);
        mymiNum = (TextView) findViewById(R.id.mymi_num);
        sendMiCount = (EditText) findViewById(R.id.send_mi_count);
        tvRenPaperDis = (TextViewContent) findViewById(R.id.tv_ren_paper_dis);
        currentMi = (TextView) findViewById(R.id.tv_mi);
        commit = (TextView) findViewById(R.id.tv_red_paper_commit);
        lin_main = (LinearLayout) findViewById(R.id.lin_main);
        bottom_dis = (TextView) findViewById(R.id.bottom_dis);
    }

    private void initData() {
        // Message database manager for the current user's database name; sendData writes the sent
        // red packet through it.
        msgDBManager = (MsgDBManager) ((ApplicationUtil) getApplication()).getDbManager(MsgDBManager.class, ((ApplicationUtil) getApplication()).getUserDbName());
    }

    /**
     * 获取我的米数
     */
    private void queryUserInfo(final String miyaId) {
        // Posts miyaid and, on success, reads the "gold" field into mibinum, which commitData
        // compares against; a failed request only shows the no-network toast.
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/gold.htm",
                new HttpUtil.RequestCallback(this, false) {

                    @Override
                    protected boolean processResult(String result) throws Exception {
                        JSONObject json = new JSONObject(result);
                        mibinum = json.getInt("gold");
                        mymiNum.setText(String.valueOf("我的米总额：" + mibinum + "米"));
                        return false;
                    }

                    @Override
                    protected void processFailed(boolean isModelParer) {
                        toastNoNet();
                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        params.put("miyaid", miyaId);
                    }

                }, true);
    }

    private void setLensener() {
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
        sendMiCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot taken before every edit so an over-limit value can be rolled back.
                temp = sendMiCount.getText().toString().trim();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = sendMiCount.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    if (Integer.parseInt(text) > 0) {
                        commit.setEnabled(true);
                    }
                    // For example, temp "9999" plus a typed "9" gives "99999" > 10000: the toast
                    // shows, the text returns to "9999" and the cursor moves to its end; that
                    // setText passes through this watcher again with the accepted value.
                    if (Integer.parseInt(text) > 10000) { // 红包最多可以发送10000米
                        Toast.makeText(SendOneRedPaperActivity.this.getApplication(), "最多可以发10000米", Toast.LENGTH_SHORT).show();
                        sendMiCount.setText(temp);
                        sendMiCount.setSelection(sendMiCount.getText().toString().length());
                    }
                } else
                    commit.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(sendMiCount.getText().toString())) {
                    // Parsing drops leading zeros, so "007" shows as "7"; an empty field shows
                    // "0".
                    currentMi.setText(Integer.parseInt(sendMiCount.getText().toString()
                            .trim()) + "");
                } else {
                    currentMi.setText("0");
                }
            }
        });
        lin_main.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // 根视图与布局的高度差，大于100视为软键盘弹出
                        int rootInvisibleHeight = lin_main.getRootView()
                                .getHeight() - lin_main.getHeight();
                        if (rootInvisibleHeight > 100) {
                            bottom_dis.setVisibility(View.GONE);

                        } else {
                            // Once the keyboard is judged closed, the bottom text is shown again
                            // 100 ms later through a main-thread Handler instead of at once.
                            Handler handler = new Handler() {
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    bottom_dis.setVisibility(View.VISIBLE);
                                }
                            };
                            handler.sendEmptyMessageDelayed(1, 100);

                        }
                    }
                });
        /**
         * 取消默认选中
         */
        tvRenPaperDis.clearFocus();
        /**
         * 获取焦点
         */
        sendMiCount.requestFocus();
        // Puts the cursor after any existing text in the amount field.
        sendMiCount.setSelection(sendMiCount.getText().toString().trim().length());
    }

    private void commitData() {
        // The check uses the trimmed text, but the untrimmed text is what gets sent.
        if (!TextUtils.isEmpty(tvRenPaperDis.getText().toString().trim())) {
            dis = tvRenPaperDis.getText().toString().toString();
        } else {
            dis = "开仓放粮,妈美宝壮!";
        }
        // The send goes ahead when the amount is at most the balance: with mibinum 50, an amount
        // of 80 opens the dialog and 50 sends. An empty amount skips the comparison; the commit
        // button is disabled while the field is empty.
        if (!TextUtils.isEmpty(sendMiCount.getText().toString().trim())
                && Integer.parseInt(sendMiCount.getText().toString().trim()) > mibinum) {
            showDailog();
        } else {
            sendData();
        }
    }

    /**
     * 米不足
     */
    private void showDailog() {
        myDialog = new BaseDialog(SendOneRedPaperActivity.this) {
            @Override
            public void setconfirm() {
                // A confirm within 1000 ms of the last accepted one is ignored, and the dialog
                // then stays open.
                if (System.currentTimeMillis() - currentTime > 1000) {
                    currentTime = System.currentTimeMillis();
                    StatService.onEvent(SendOneRedPaperActivity.this, "MIBI", "mibi", 1);
                    // Users whose config name starts with the guest prefix get a toast instead of
                    // the earn-mi screen.
                    if (applicationUtil.getConfig().getName().startsWith("游客")) {
                        ToastUtil.show(SendOneRedPaperActivity.this, SendRedPaperActivity.class.getName(), "该项功能不对游客开放,请修改您的信息成为用户来赚米吧！");
                    } else {
                        // Opens MyMiActivtiy with type 0; on return, onResume refreshes the
                        // balance.
                        Intent intent1 = new Intent(SendOneRedPaperActivity.this, MyMiActivtiy.class);
                        intent1.putExtra("type", 0);
                        intent1.putExtra("targetClassName", MyMiActivtiy.class.getName());
                        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                        startActivity(intent1);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                    // Closed after either branch, but only when the click passed the time check.
                    myDialog.dismissDialog();
                }
            }

            @Override
            public void setcancle() {
                myDialog.dismissDialog();
            }

            @Override
            public void setdismiss() {

            }
        };
        myDialog.setContent("您当前的米数不够,赶紧去赚米吧!");
        myDialog.settv_confirm("去赚米");
        myDialog.settv_cancle("取消");
        myDialog.showDialog();
    }

    /**
     * 发送红包到个人
     */
    private void sendData() {
        // Shown before the request so the user sees progress; the guard avoids showing it twice.
        if (mDialog != null) {
            if (!mDialog.isShowing())
                mDialog.show();
        }
        // The callback is bound to the application context, not the activity.
        HttpUtil.loadRemote(ServerConfig.RED_URL
                        + "front/one/giver/give", new HttpUtil.RequestCallback(
                        getApplication(), false) {
                    @Override
                    protected boolean processResult(String result) throws Exception {
                        try {
                            // The dialog is dismissed first, so it closes whatever the response
                            // holds.
                            if (mDialog != null) {
                                if (mDialog.isShowing())
                                    mDialog.dismiss();
                            }
                            SubmitResult submitResult = new Gson().fromJson(result, SubmitResult.class);
                            if (submitResult.status == 0) { // 红包发送成功
                                Toast.makeText(getApplication(), "发送成功", Toast.LENGTH_SHORT).show();
                                SendMsg msg = new SendMsg();
                                msg.sendflag = "2";
                                msg.action = "msg";
                                msg.fromid = miyaid;
                                JSONObject json = new JSONObject();
                                // The message text is JSON holding the server's redid, the
                                // greeting in dis and the amount; micount is read from the field
                                // again at response time and stored as an int.
                                json.put("type", 21);
                                json.put("redid", submitResult.result.redid);//根据服务器返回的值赋值
                                json.put("content", dis);
                                json.put("micount", Integer.parseInt(sendMiCount.getText().toString().trim()));
                                msg.text = json.toString();
                                msg.type = 9; // 红包的消息
                                msg.userid = miyaid;
                                msg.sid = receiver;
                                msg.toid = receiver;
                                msg.time = System.currentTimeMillis();
                                // Saves the red packet to the local message database before the
                                // in-memory cache is updated.
                                msgDBManager.insertmsg(msg);
                                // The application keeps one list of sent messages per receiver;
                                // the first message for a receiver starts a new list.
                                if (!applicationUtil.containsSendMsgs(receiver)) {
                                    LinkedList<SendMsg> vlaue = new LinkedList<SendMsg>();
                                    msg.sendflag = "2";
                                    vlaue.add(msg);
                                    applicationUtil.putSendMsgs(msg.toid, vlaue);
                                } else {
                                    LinkedList<SendMsg> list = applicationUtil.getSendMsgs(msg.toid);
                                    // With 10 or more entries, the list is sorted by
                                    // MsgTimeComparator and the entry that sorts first is dropped:
                                    // 10 entries become 9, then this message makes 10 again.
                                    if (list.size() >= 10) {
                                        Collections.sort(list, new MsgTimeComparator());
                                        list.remove(0);
                                    }
                                    // An equal message already in the list is updated through
                                    // applicationUtil instead of being added twice.
                                    if (!list.contains(msg)) {
                                        msg.sendflag = "2";
                                        list.add(msg);
                                    } else {
                                        msg.sendflag = "2";
                                        applicationUtil.updateSendMsg(msg.toid, msg);
                                    }
                                    applicationUtil.putSendMsgs(msg.toid, list);
                                }
                                // Broadcast with action "RedSuccess" so other components can
                                // react; the activity then closes with the reverse slide
                                // animation.
                                Intent send = new Intent("RedSuccess");
                                sendBroadcast(send);
                                finish();
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                            } else {
                                // Any non-zero status shows the server's reason, but only when a
                                // result object came back.
                                if (submitResult != null && submitResult.result != null)
                                    Toast.makeText(getApplication(), submitResult.result.reason, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse or JSON errors are printed and swallowed; by then the loading
                            // dialog has already been dismissed.
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    protected void processFailed(boolean result) {
                        // On a failed request the loading dialog is closed before the no-network
                        // toast.
                        if (mDialog != null) {
                            if (mDialog.isShowing()) mDialog.dismiss();
                        }
                        toastNoNet();
                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        // The whole request body is one "param" entry holding the JSON string from
                        // getJsonParam.
                        params.put("param", getJsonParam());
                        params.toString();
                    }
                }, false);
    }

    /**
     * Builds the request JSON from receiver, miyaid, the trimmed amount as a string and dis, e.g.
     * micount "20"; returns an empty string if building fails.
     */
    final String getJsonParam() {
        String str = "";
        try {
            JSONObject json = new JSONObject();
            json.put("receiver", receiver);
            json.put("miyaid", miyaid);
            json.put("micount", sendMiCount.getText().toString().trim());
            json.put("content", dis);
            str = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 控制键盘 true开启 false关闭
     */
    public void setInputMethod(boolean show) {
        // isActive() with no argument reports whether any view is currently accepting input.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show && !imm.isActive()) {
            // Showing forces the keyboard for the description field; hiding uses both fields'
            // window tokens.
            imm.showSoftInput(tvRenPaperDis, InputMethodManager.SHOW_FORCED);
        } else if (!show && imm.isActive()) {
            imm.hideSoftInputFromWindow(sendMiCount.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(tvRenPaperDis.getWindowToken(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the keyboard whenever the activity leaves the foreground.
        setInputMethod(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is fetched on every resume, not only on creation.
        queryUserInfo(miyaid);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                // The back arrow calls the inherited back(null).
                back(null);
                break;
            case R.id.tv_red_paper_commit:
                commitData();
                break;
        }
    }

}
