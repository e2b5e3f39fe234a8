/*
 * Runs the entry screen that offers register and login, plus a guest sign-in chain. A tap on
 * login, once past the one-second debounce, shows the shared progress dialog and starts SecThread.
 * SecThread exchanges keys off the main thread and posts message 2 or 110 to mhander. On a good
 * reply, mhander saves SESKEY and ENCKEY in the "isfirst" preferences and calls regist(), whose
 * guest-login response either reports a reason (status "2" also runs checkUpdate) or is mapped to
 * Users and passed to login(), which stores the user and opens MainTabActivity. A receiver for the
 * "weixinlogin" action, registered in initData and unregistered in onDestroy, closes the screen.
 */
package com.zennelio.miya.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.login.LoginInfoEditActivity;
import com.zennelio.miya.activity.login.LoginPhoneEditActivity;
import com.zennelio.miya.activity.login.RegPhoneActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Results;
import com.zennelio.miya.bean.SecuBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.VersionResult;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.KeyExchanger;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.util.AppUtil;

import java.util.Map;

import org.json.JSONObject;

public class RegistLoginActivity extends CommonActivity implements View.OnClickListener {

    @ViewInject(R.id.login)
    private Button mLoginBtn;
    @ViewInject(R.id.regist)
    private Button mRegistBtn;

    /**
     * Progress dialog built once in initView and shared by the key exchange, registration and
     * lookup flows; each use checks isShowing first, so a second show or cancel is skipped.
     */
    Dialog dialog;
    volatile ApplicationUtil applicationUtil;
    /**
     * Holds the account parsed from the guest-login response; startSocket reads this field rather
     * than login's parameter.
     */
    volatile Users users;
    private String findstrUrl = ServerConfig.BASE_URL + "front/user/find1.htm"; //绑定接口
    /**
     * Status from the lookup request: 0 means the device is disabled, 1 means an account exists,
     * and any other value leads to phone binding.
     */
    int findstatus; //绑定请求的状态值
    /**
     * Opened in initData only when a user database name already exists, and reopened in login
     * after setUser so it follows the new user.
     */
    private UserDBManager mUserDB;
    private MyBroadcastReceiver broadcastReceiver;
    /**
     * The "isfirst" preferences that receive the exchanged keys and, after login, the stored
     * credentials.
     */
    SharedPreferences settingconfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before any request starts, so the handler can write the keys as soon as message 2
        // arrives.
        settingconfig = getSharedPreferences("isfirst", 0);
        setContentView(R.layout.regist_login_layout);
        // Injection must run before initView, which dereferences mLoginBtn and mRegistBtn.
        ViewInjector.inject(this);
        initView();
        initData();
    }

    private void initView() {
        // Created with empty text and left hidden until a request begins.
        dialog = DialogHelper.showTextDialog(getApplicationContext(), this, "");
        mRegistBtn.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    private void initData() {
        applicationUtil = (ApplicationUtil) getApplication();
        String userDbName = getMyApplication().getUserDbName();
        // With no name yet, mUserDB stays null until login assigns it.
        if (!TextUtils.isEmpty(userDbName))
            mUserDB = applicationUtil.getDbManager(UserDBManager.class, userDbName);
        //创建广播
        broadcastReceiver = new MyBroadcastReceiver();
        //注册广播
        registerBoradcastReceiver();
    }

    /**
     * Debounce timestamp shared by onLoginMethod and onClick; a tap at 5000 ms followed by one at
     * 5600 ms is ignored (600 is not over 1000), while a tap at 6200 ms passes.
     */
    private long currentTime = 0;

    /**
     * 登录
     *
     * @param v
     */
    @OnClick(R.id.login)
    private void onLoginMethod(View v) {
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            getSecuKey();
        }
    }

    /**
     * Shows the dialog first and moves the key exchange to a background thread, because it is a
     * network call.
     */
    private void getSecuKey() {
        if (dialog != null && !dialog.isShowing())
            dialog.show();
        new SecThread().start();
    }

    /**
     * Every outcome goes through mhander, so all UI work happens on the handler's thread: message
     * 2 carries the raw reply, and message 110 covers an empty reply or any exception.
     */
    class SecThread extends Thread {
        @Override
        public void run() {
            try {
                // 申请秘钥
                String info = new KeyExchanger().exchange(ServerConfig.APPLY_URL);
                if (TextUtils.isEmpty(info)) {
                    mhander.sendEmptyMessage(110);
                } else {
                    Message msg = mhander.obtainMessage(2);
                    msg.obj = info;
                    mhander.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mhander.sendEmptyMessage(110);
            }
        }
    }

    /**
     * Built in a field initializer with no Looper argument, so it binds to the looper of the
     * thread that creates the activity, the main thread.
     */
    Handler mhander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2: // 返回秘钥数据
                    try {
                        String info = (String) msg.obj;
                        if (TextUtils.isEmpty(info))
                            return;
                        SecuBean secus = new Gson().fromJson(info, SecuBean.class);
                        if (secus != null) {
                            // Only status 0 with a non-null result saves the keys and continues to
                            // regist; status 1 or an unparseable null bean sends 110 to hide the
                            // dialog.
                            if (secus.status == 0) {
                                SecuBean.Result result = secus.result;
                                if (result != null) {
                                    // Each key gets its own edit with a synchronous commit, so
                                    // both are written before regist() is called.
                                    settingconfig.edit().putString("SESKEY", result.seskey).commit();
                                    settingconfig.edit().putString("ENCKEY", result.enckey).commit();
                                    regist();
                                }
                            } else if (secus.status == 1) {
                                mhander.sendEmptyMessage(110);
                            }
                        } else
                            mhander.sendEmptyMessage(110);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 110:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 获取版本名
     *
     * @return 返回当前程序版本名
     */
    private String getVersionName() {
        String versionName = "";
        PackageManager pm = this.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Description:Broadcast
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action is ignored; this one ends the screen when another part of the app
            // broadcasts it.
            if ("weixinlogin".equals(action)) {
                finish();
            }
        }
    }

    /**
     * 注册广播
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("weixinlogin");
        // 注册广播
        registerReceiver(broadcastReceiver, myIntentFilter);
    }

    /**
     * 绑定接口请求
     *
     * @param loginType
     * @param openId
     */
    private void find(final String loginType, final String openId) {
        RequestCallback callback = new RequestCallback(this, false) {
            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("loginId", openId);
                params.put("loginType", loginType);
                params.put("channel", getMyApplication().getConfig().getChannel());
                params.put("device", getMyApplication().getConfig().getDeviceId());
            }

            @Override
            protected boolean processResult(String response) throws Exception {
                Results results = JsonMapper.fromJsonString(response, Results.class);
                findstatus = results.getStatus();
                Users users = results.getUser();
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Order matters: status 0 wins regardless of the user, then any user whose status
                // is not "1" is rejected. For example, status 1 with user status "1" and an empty
                // phone opens LoginInfoEditActivity, and status 1 with a null user falls through
                // to binding.
                if (findstatus == 0)
                    Toast.makeText(getApplicationContext(), "账户设备已被禁用", Toast.LENGTH_SHORT).show();
                else if (users != null && !"1".equals(users.getStatus())) {
                    Toast.makeText(getApplicationContext(), "账户已被禁用", Toast.LENGTH_SHORT).show();
                } else if (findstatus == 1 && users != null) {
                    // A non-empty phone means the account can go straight to password entry, so
                    // the id and type are forwarded as well.
                    if (!TextUtils.isEmpty(users.getPhone())) {  // 进入 密码设置
                        Intent i = new Intent(getApplicationContext(), LoginPhoneEditActivity.class);
                        i.putExtra("targetClassName", RegistLoginActivity.class.getName());
                        if (users != null)
                            i.putExtra("user", users);
                        i.putExtra("loginId", openId);
                        i.putExtra("loginType", loginType);
                        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                        startActivity(i);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    } else {
                        // 进入修改信息界面
                        Intent i = new Intent(getApplicationContext(), LoginInfoEditActivity.class);
                        i.putExtra("targetClassName", RegistLoginActivity.class.getName());
                        if (users != null)
                            i.putExtra("user", users);
                        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                        startActivity(i);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                } else {
                    // 进入绑定
                    Intent i = new Intent(getApplicationContext(), RegPhoneActivity.class);
                    i.putExtra("loginId", openId);
                    i.putExtra("loginType", loginType);
                    i.putExtra("targetClassName", RegistLoginActivity.class.getName());
                    TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                // Returns true on every branch, including the rejection toasts.
                return true;
            }

            @Override
            protected void processFailed(boolean isTimeOut) {
            }
        };
        HttpUtil.loadRemote(findstrUrl, callback, false);
    }

    /**
     * 立即注册
     */
    final void regist() {
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = ServerConfig.BASE_URL + "front/user/guestlogin.htm";
        RequestCallback callback = new RequestCallback(this, false) {
            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("joined", true);
                params.put("sort", 1);
                params.put("device", applicationUtil.getConfig().getDeviceId());
                params.put("channel", applicationUtil.getConfig().getChannel());
                Config config = getMyApplication().getConfig();
                if (!TextUtils.isEmpty(config.getFrom())) {
                    // 邀请注册
                    params.put("fromid", config.getFrom());
                }
                Log.i("注册URL", url + params.toString());
            }

            @Override
            protected boolean processResult(String response) throws Exception {
                JSONObject json;
                // A reply that is not valid JSON throws here, before the dialog is cancelled.
                json = new JSONObject(response);
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A "reason" field marks a refusal. For a reply such as status "2" with a reason,
                // the update check starts and the reason is still toasted; getString turns a
                // numeric 2 into "2", so both forms match.
                if (json.has("reason")) {
                    if (json.has("status") && "2".equals(json.getString("status"))) { // 强制更新
                        checkUpdate();
                    }
                    Toast.makeText(getApplicationContext(), json.getString("reason"), Toast.LENGTH_SHORT).show();
                } else {
                    // Any reply without a reason is taken as the account; the field is set before
                    // login so startSocket sees the same object.
                    users = com.zennelio.miya.uitls.pojo.JsonMapper.fromJsonObject(json, Users.class);
                    login(users);
                }
                return true;
            }

            @Override
            protected void processFailed(boolean isTimeOut) {
                // On a failed request, hides the dialog and shows the no-network toast.
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(getApplicationContext(), "网络无连接或异常", Toast.LENGTH_SHORT).show();
            }
        };
        HttpUtil.loadRemote(url, callback, false);
    }

    /**
     * 检查更新
     */
    final void checkUpdate() {
        //检查更新
        String url = ServerConfig.BASE_URL + "front/version.htm";
        RequestCallback callback = new RequestCallback(this, true) {
            @Override
            protected int getTimeout() {
                // Limits the version check to 3000 ms.
                return 3000;
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                params.put("type", "2");
                params.put("version", AppUtil.getVersionName(getApplicationContext()));
                params.put("channel", getMyApplication().getConfig().getChannel());
                params.put("app", ApplicationUtil.appPackageName);
            }

            @Override
            protected boolean processResult(String response) throws Exception {
                VersionResult result = JsonMapper.fromJsonString(response, VersionResult.class);
                if (result != null) {
                    // An update is offered only when the server says the version is not new and
                    // supplies a url.
                    if (!result.isNew && result.url != null) {//更新
                        showDialog(result);
                    }
                }
                return true;
            }

            @Override
            protected void processFailed(boolean isTimeOut) {
            }
        };
        HttpUtil.loadRemote(url, callback, false);
    }

    /**
     * Only confirm does work, starting the APK download; dismiss and cancel close the dialog with
     * no action.
     */
    private void showDialog(final VersionResult result) {
        BaseDialog baseDialog = new BaseDialog(RegistLoginActivity.this) {
            @Override
            public void setdismiss() {
            }

            @Override
            public void setconfirm() {
                // Rechecks the url, since the caller only rejected null and an empty string would
                // still reach here.
                if (!TextUtils.isEmpty(result.url)) {
                    Toast.makeText(getApplicationContext(), "正在为您下载，请稍等", Toast.LENGTH_SHORT).show();
                    // 调用下载
                    String appName = "更新" + getResources().getString(R.string.app_name);
                    FileTransfer.downloadApk(getApplication(), result.url, appName);
                }
            }

            @Override
            public void setcancle() {
            }
        };

        baseDialog.setTitle("升级提醒");

        // Falls back to a generic prompt when the server sends no change notes.
        if (!TextUtils.isEmpty(result.change)) {
            baseDialog.setContent(result.change);
        } else {
            baseDialog.setContent("您要下载新版本吗？");
        }
        baseDialog.settv_cancle("一会再说");
        baseDialog.settv_confirm("马上升级");
        baseDialog.showDialog();
    }


    /**
     * 用户登录
     *
     * @param users 登录实体类
     */
    public synchronized void login(final Users users) {
        if (null != users) {
            applicationUtil.setUser(users);
            String dbName = applicationUtil.getUserDbName();
            mUserDB = applicationUtil.getDbManager(UserDBManager.class, dbName);
            // Existing rows are deleted before the insert, keeping a single stored user.
            if (null != mUserDB.getUser()) {
                mUserDB.delUsers();
            }
            long userId = mUserDB.insertUser(users);
            new StringBuilder().append(userId);
            if (userId > 0) {
                SharedPreferences settingconfig = getSharedPreferences("isfirst", 0);
                // Saves the id and password under USERNAME and PASSWORD in the same preferences
                // that hold the keys.
                settingconfig.edit().putString("USERNAME", users.getMiyaid()).commit();
                settingconfig.edit().putString("PASSWORD", users.getPassword()).commit();
                startSocket();
                Intent intent = new Intent(RegistLoginActivity.this, MainTabActivity.class);
                intent.putExtra("type", 1);
                // Tags equal to "0" ask the main screen to show tag selection; any other value,
                // null included, does not.
                if ("0".equals(users.tags)) {
                    intent.putExtra("showTags", true);
                } else {
                    intent.putExtra("showTags", false);
                }
                intent.putExtra("excepted", users.getExpected());
                intent.putExtra("targetClassName", LoginActivity.class.getName());
                TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                // Finishes so Back from the main tabs does not return here.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), "数据库异常，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startSocket() {
        // Sets the users field, not login's parameter, on the application; in the regist path both
        // are the same object.
        applicationUtil = (ApplicationUtil) getApplication();
        applicationUtil.setUser(users);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in initData; onCreate always reaches initData, so the receiver
        // is registered by the time this runs.
        unregisterReceiver(broadcastReceiver);
        ViewInjector.uninject(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Uses the same one-second debounce as onLoginMethod, so a tap on either button blocks the
        // other for that second.
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.regist:
                    Intent registIntent = new Intent(RegistLoginActivity.this, RegisterActivity.class);
                    registIntent.putExtra("targetClassName", RegistLoginActivity.class.getName());
                    startActivity(registIntent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;

                case R.id.login:
                    Intent loginIntent = new Intent(RegistLoginActivity.this, LoginActivity.class);
                    loginIntent.putExtra("targetClassName", RegistLoginActivity.class.getName());
                    startActivity(loginIntent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen with the reverse slide; the method returns true for every key, so
        // no key reaches super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        return true;
    }
}
