/*
 * Verifies the user's phone by SMS, then saves the payment password from the intent extra by
 * posting it with the phone, code and account name to configpwd. The code button checks the number
 * against a regex and starts a 60-second TimeCount that locks the button. It then requests a code
 * through Sendcode, whose result goes through the Handler to report a failure and unlock the
 * button. The confirm button checks both fields and sends the save request through yanzhengcode
 * and setPassword. On success it broadcasts Success, and also UpdaSuccess when setPwd is set, then
 * finishes. The shared progress dialog is shown before each request and closed by the callbacks or
 * by the Handler.
 */
package com.zennelio.miya.activity.wallet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.PhoneUtil;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ShortMsgActivity extends CommonActivity {

    private Intent intent;
    private EditText phonenum;
    private EditText getCode;
    Button registnext;
    /**
     * password comes from SettingPayPwdActivity's extra; phone and code are captured when each
     * request is made.
     */
    public String password, phone, code;
    String miyaid = null;
    @ViewInject(R.id.image_back)
    private ImageView mBack = null;
    @ViewInject(R.id.phone_login)
    private TextView mPhoneLogin = null;

    private int type = 0;
    private Users user = null;
    private UserDBManager mUserDB = null;
    private String loginId = null;
    private String loginType = null;
    @ViewInject(R.id.login_id)
    private TextView login_id = null;
    /**
     * Parameters for the code request, rebuilt on each getcode call.
     */
    HashMap<String, String> map = null;
    /**
     * One progress dialog is shared by both requests and shown only if it isn't already showing.
     */
    public Dialog dialog;
    private boolean isphone;
    TextView yanzhengma;
    /**
     * A new timer is created on each getcode call; the Handler and processFailed cancel the most
     * recent one.
     */
    TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.short_msg_layout);
        ViewInjector.inject(this);
        initView();
    }

    private void initView() {
        miyaid = ((ApplicationUtil) getApplicationContext()).getConfig()
                .getUsername();
        password = getIntent().getStringExtra("password");
        registnext = (Button) this.findViewById(R.id.login_but_id);
        yanzhengma = (TextView) this.findViewById(R.id.regist_hqyzm_id);
        registnext.setOnClickListener(new MyOnClickListener());
        yanzhengma.setOnClickListener(new MyOnClickListener());
        phonenum = (EditText) findViewById(R.id.regist_print_phonemun_id);
        getCode = (EditText) findViewById(R.id.edit_phone_num_id);
        phonenum.setInputType(InputType.TYPE_CLASS_PHONE);
        getCode.setInputType(InputType.TYPE_CLASS_PHONE);
        dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
    }

    /**
     * Each of the two views gets its own listener instance, so the one-second repeat guard is
     * tracked per button, and each button uses only the timestamp of its own case.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private long currentTime = 0;
        private long currentTime1 = 0;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_but_id:
                    // Taps within 1000 ms of the last accepted tap are ignored. With taps at 0,
                    // 600 and 1200 ms, the first and third are accepted, because an ignored tap
                    // doesn't move currentTime.
                    if (System.currentTimeMillis() - currentTime > 1000) {
                        currentTime = System.currentTimeMillis();
                        String num = phonenum.getText().toString();
                        String smsCode = getCode.getText().toString();
                        isphone = PhoneUtil.isPhoneNumber(num);
                        // Both fields must be non-empty, and the number must then pass
                        // PhoneUtil.isPhoneNumber before yanzhengcode runs.
                        if (smsCode.length() != 0 && num.length() != 0) {
                            if (isphone == false) {
                                Toast.makeText(getApplicationContext(),
                                        "您的手机号不正确", Toast.LENGTH_SHORT).show();
                            } else {
                                if (smsCode.length() == 0) {
                                    Toast.makeText(getApplicationContext(),
                                            "您的验证码不能为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    if (num.length() == 0) {
                                        Toast.makeText(getApplicationContext(),
                                                "您的手机号不能为空", Toast.LENGTH_SHORT).show();
                                    } else {
                                        yanzhengcode();
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "您的手机号或验证码不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.regist_hqyzm_id:
                    if (System.currentTimeMillis() - currentTime1 > 1000) {
                        currentTime1 = System.currentTimeMillis();
                        String phones = phonenum.getText().toString();
                        isphone = PhoneUtil.isPhoneNumber(phones);
                        if (phones.length() != 0) {
                            // Here only this regex decides validity: an optional leading 0, a
                            // listed three-digit prefix such as 138 or 177, then eight digits. So
                            // 13812345678 passes, and any ten-digit number fails.
                            if (Pattern
                                    .matches(
                                            "^0{0,1}(13[0-9]|14[567]|15[0-3]|15[5-9]|18[0-9]|17[0678])[0-9]{8}$",
                                            phones)) {
                                getcode();
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "您的手机号不正确", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "您的手机号不能为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    }

    void getcode() {
        // Network state is checked first; when offline, only a toast appears and no dialog or
        // timer starts.
        if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
            try {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The timer starts before the request, so the button locks at once; the failure paths
            // cancel it and restore the text.
            time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
            time.start();
            phone = phonenum.getText().toString();
            map = new HashMap<String, String>();
            map.put("phone", phone);
            // Flag 1 sends the response to handler message 1005.
            Sendcode(1, ServerConfig.BASE_URL + "front/user/regcode1.htm", map);
        } else {
            Toast.makeText(getApplicationContext(), "您的网络未连接",
                    Toast.LENGTH_SHORT).show();
        }
    }

    void yanzhengcode() {

        if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
            try {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The phone is read again at submit, so the number sent with the password is whatever
            // the field holds now, not necessarily the one the code was sent to.
            phone = phonenum.getText().toString();
            code = getCode.getText().toString();
            setPassword();
        } else {
            Toast.makeText(getApplicationContext(), "您的网络未连接",
                    Toast.LENGTH_SHORT).show();
        }

    }

    private void setPassword() {
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/wallet/configpwd.htm",
                new RequestCallback(getApplicationContext(), false) {
                    @Override
                    protected void processFailed(boolean isNetError) {
                        // Any failure dismisses the dialog and shows the no-network toast,
                        // whatever isNetError is.
                        dialog.dismiss();
                        toastNoNet();
                    }

                    @Override
                    protected boolean processResult(String json) throws Exception {
                        try {
                            JSONObject jo = new JSONObject(json);
                            String st = jo.optString("status");
                            if ("1".equals(st)) {//设置支付密码成功
                                // "Success" matches the action SettingPayPwdActivity registers,
                                // which closes that screen behind this one.
                                sendBroadcast(new Intent("Success"));
                                finish();
                                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                // When the setPwd extra is true, UpdaSuccess is broadcast as well;
                                // the second finish call repeats the first.
                                if(getIntent().getBooleanExtra("setPwd",false)){//发出修改密码成功的广播
                                    sendBroadcast(new Intent("UpdaSuccess"));
                                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                    finish();
                                }
                            }
                            // The reason is toasted on success and failure alike, whenever the
                            // JSON parses.
                            toastText(jo.optString("reason"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog shown in yanzhengcode is dismissed once the result arrives.
                        dialog.dismiss();
                        return false;
                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        params.put("miyaid", miyaid);
                        params.put("pwd", password);
                        params.put("code", code);
                        params.put("phone", phone);
                    }
                }, false);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 1005 carries the code request's status string. Only "0" counts as failure: it
                // cancels the countdown and restores the button, while any other value leaves the
                // countdown running.
                case 1005:
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String status = (String) msg.obj;
                    if ("0".equals(status)) {
                        Toast.makeText(getApplicationContext(), "获取失败！", Toast.LENGTH_SHORT).show();
                        time.cancel();
                        yanzhengma.setText("获取验证码");
                        yanzhengma.setClickable(true);
                    }
                    break;
                // 1006 carries a whole StatusBean, and any status other than "1" toasts its
                // reason.
                case 1006:
                    try {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StatusBean status1 = (StatusBean) msg.obj;
                    if (!"1".equals(status1.getStatus())) {
                        Toast.makeText(getApplicationContext(), status1.getReason(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Broadcast("weixinlogin")
    private void onSuccess() {
        finish();
    }

    /**
     * The flag picks the message. Flag 1 sends 1005 with the status string, and flag 2 sends 1006
     * with the bean and re-enables registnext. Any other flag sends nothing, though processResult
     * still returns true.
     */
    private void Sendcode(final int flag, String url,
                          final HashMap<String, String> user_info) {
        HttpUtil.loadRemote(url, new RequestCallback(ShortMsgActivity.this, false) {
            @Override
            protected boolean processResult(String json) throws Exception {
                StatusBean status = (StatusBean) JsonMapper.fromJsonString(json, StatusBean.class);
                Message msg = handler.obtainMessage();
                if (flag == 1) {
                    msg.what = 1005;
                    msg.obj = status.getStatus();
                    handler.sendMessage(msg);
                } else if (flag == 2) {
                    msg.what = 1006;
                    msg.obj = status;
                    handler.sendMessage(msg);
                    registnext.setClickable(true);
                }
                return true;
            }

            @Override
            protected void processFailed(boolean isNetError) {
                // Unlike setPassword, the network toast appears only when isNetError is true. For
                // flag 1, the countdown is also cancelled and the button text restored.
                if (isNetError)
                    toastNoNet();
                dialog.dismiss();
                if (flag == 1 && time != null) {
                    time.cancel();
                    yanzhengma.setText("获取验证码");
                    yanzhengma.setClickable(true);
                }
                registnext.setClickable(true);
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                // A null map adds no parameters; otherwise each entry is copied as is.
                if (user_info != null) {
                    for (String key : user_info.keySet()) {
                        params.put(key, user_info.get(key));
                    }
                }
            }
        }, false);
    }

    @OnClick(R.id.image_back)
    public void backMain(View view) {
        back(null);
    }

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    @Override
    protected void onDestroy() {
        // Injection is undone before super.onDestroy runs.
        ViewInjector.uninject(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键的编码
                back(null);
                break;
        }
        // Returning true for every key code marks all key presses as handled, so none get default
        // handling; the back key instead goes through back(null).
        return true;

    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Runs after the full 60 seconds and makes the button tappable again.
            yanzhengma.setText("重新获取");
            yanzhengma.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            yanzhengma.setClickable(false);
            // Integer division truncates, so 42500 ms remaining shows as 42.
            yanzhengma.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }
}
