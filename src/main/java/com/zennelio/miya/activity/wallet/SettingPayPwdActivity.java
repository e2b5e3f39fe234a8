/*
 * Collects a six-digit payment password twice in one hidden EditText and shows progress with six
 * dot views. The first complete entry is stored in passwStr and the field is cleared for the
 * confirmation entry. Once both entries match, the confirm control opens ShortMsgActivity with the
 * password for SMS verification. A receiver registered in initview for the "Success" action closes
 * this screen after the verification screen saves the password, and onDestroy unregisters it. The
 * phone number, SMS code and account name read in onCreate feed only setPassword's request
 * parameters.
 */
package com.zennelio.miya.activity.wallet;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SettingPayPwdActivity extends CommonActivity implements TextWatcher, View.OnClickListener {

    TextView okPwd, remind, different;
    /**
     * Six dot indicators, pwd1 to pwd6, in input order; setPws shows the first N of them for an
     * N-character entry.
     */
    ArrayList<View> views = new ArrayList<View>();
    EditText password;
    Dialog mDialog;
    /**
     * passwStr stays empty until the first complete entry, and checkPwd uses that to tell a first
     * entry from a confirmation.
     */
    String phone_num, smscode, passwStr, miyaid;
    private MyBroadcastReceiver broadcastReceiver;
    ApplicationUtil applicationUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can't be cancelled by the user, so only the callbacks in setPassword dismiss
        // it.
        mDialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        smscode = getIntent().getStringExtra("smscode");
        phone_num = getIntent().getStringExtra("phone_num");
        applicationUtil = (ApplicationUtil) getApplicationContext();
        // The configured username is sent as the miyaid request parameter.
        miyaid = applicationUtil.getConfig().getUsername();
        setContentView(R.layout.activity_setting_pay_pawd);
        initview();
    }

    private void initview() {
        broadcastReceiver = new MyBroadcastReceiver();
        // The receiver must exist before it is registered, and onDestroy unregisters this same
        // instance, so each registration is paired with exactly one unregister.
        registerBoradcastReceiver();
        ((TextView)findViewById(R.id.back_textview_id)).setText("设置支付密码");
        password = (EditText) findViewById(R.id.input_pwd);
        okPwd = (TextView) findViewById(R.id.okPwd);
        different = (TextView) findViewById(R.id.different);
        remind = (TextView) findViewById(R.id.remind);
        remind.setText("请设置支付密码，用于支付验证");
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.layout).setOnClickListener(this);
        views.add(findViewById(R.id.pwd1)) ;
        views.add(findViewById(R.id.pwd2)) ;
        views.add(findViewById(R.id.pwd3)) ;
        views.add(findViewById(R.id.pwd4)) ;
        views.add(findViewById(R.id.pwd5)) ;
        views.add(findViewById(R.id.pwd6)) ;
        okPwd.setOnClickListener(this);
        password.addTextChangedListener(this);
    }

    /**
     * 注册广播
     */
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("Success");
        //注册广播
        registerReceiver(broadcastReceiver, myIntentFilter, getPackageName() + ".permission.WALLET", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okPwd:
                setPasswordToServer();
                break;
            case R.id.image_back:
                back(null);
                break;
            // Tapping anywhere on the layout focuses the hidden field and raises the keyboard,
            // because the dot views themselves take no input.
            case R.id.layout:
                password.setFocusable(true);
                password.setFocusableInTouchMode(true);
                password.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(password, 1);
                break;

        }
    }

    /**
     * No request is made here: the confirmed password, the setPwd flag and moneynum are passed on
     * to ShortMsgActivity, which performs the save.
     */
    private void setPasswordToServer() {
        Intent intent = new Intent(SettingPayPwdActivity.this, ShortMsgActivity.class);
        intent.putExtra("password", passwStr);
        intent.putExtra("setPwd", getIntent().getBooleanExtra("setPwd", false));
        intent.putExtra("moneynum", getIntent().getStringExtra("moneynum"));
        intent.putExtra("targetClassName", SettingPayPwdActivity.class.getName());
        startActivity(intent);
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole field instead of s, so setPws sees the full trimmed value after every
        // edit, including the empty value produced when checkPwd clears the field.
        setPws(password.getText().toString().trim());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void setPws(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            for (int i = 0; i < views.size(); i++) {
                views.get(i).setVisibility(View.INVISIBLE);
            }
        } else {

            // All dots are hidden first and then the first pwd.length() are shown, so deleting
            // from four characters to three leaves pwd1 to pwd3 visible and hides pwd4.
            for (int i = 0; i < views.size(); i++) {
                views.get(i).setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < pwd.length(); i++) {
                views.get(i).setVisibility(View.VISIBLE);
            }

            checkPwd(pwd);
        }
    }


    private void checkPwd(String pawd) {
        if (pawd.length() == 6) {
            if (TextUtils.isEmpty(passwStr)) {//第一次输入
                // Clearing the field re-enters onTextChanged with an empty value, which hides
                // every dot for the confirmation entry.
                passwStr = pawd;
                password.setText("");
                remind.setText("\n请再次填写密码确认");
            } else {
                // For example, 123456 followed by 123456 enables okPwd, while 123456 followed by
                // 123457 shows the mismatch notice and keeps passwStr, so the second entry is
                // retried against the same first entry.
                if (passwStr.equals(pawd)) {//第二次输入一样密码
                    okPwd.setEnabled(true);
                    different.setVisibility(View.INVISIBLE);
                } else {
                    different.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Posts passwStr with the SMS code, phone number and miyaid to configpwd. On status "1" it
     * opens PutMoneySucessActivity and finishes, and whenever the JSON parses it toasts the
     * server's reason.
     */
    private void setPassword() {

        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/wallet/configpwd.htm",
                new RequestCallback(getApplicationContext(), false) {
                    @Override
                    protected void processFailed(boolean isNetError) {
                        // Any failure dismisses the dialog and shows the no-network toast,
                        // whatever isNetError is.
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        toastNoNet();
                    }

                    @Override
                    protected boolean processResult(String json) throws Exception {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        try {
                            JSONObject jo = new JSONObject(json);
                            String st = jo.optString("status");
                            if("1".equals(st)){//设置支付密码成功
                                Intent intent = new Intent(getApplication(), PutMoneySucessActivity.class);
                                intent.putExtra("targetClassName", SettingPayPwdActivity.class.getName());
                                TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
                                startActivity(intent);
                                SettingPayPwdActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                                finish();
                            }
                            toastText(jo.optString("reason"));
                        } catch (Exception e) {

                        }
                        // Returning false hands result handling back to RequestCallback; any parse
                        // error is swallowed.
                        return false;
                    }

                    @Override
                    protected void initParams(Map<String, Object> params) {
                        params.put("miyaid", miyaid);
                        params.put("pwd", passwStr);
                        params.put("code", smscode);
                        params.put("phone", phone_num);
                    }
                }, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver); //注销广播
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Closes this screen once ShortMsgActivity reports that the password was saved.
            SettingPayPwdActivity.this.finish();
        }
    }
}
