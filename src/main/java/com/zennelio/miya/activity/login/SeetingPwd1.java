/*
 * Collects a new account's nickname, optional password and pregnancy state with its date, then
 * registers the account with the server and moves on to recommended groups or the main tabs.
 * Pressing OK runs validation in getSettingPwd, which fills postmap and starts the location
 * client. The first location fix posts message 10081 to handler, which adds area and fromid and
 * calls regist. A successful reply is parsed into Users and sent back as message 2007, where the
 * user is stored in the local database before startNext leaves the screen.
 */
package com.zennelio.miya.activity.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.ActionActivity;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.LoginActivity;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mrecommend.recgroupActivity;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.chat.InputFilterWatcher;
import com.zennelio.miya.myview.StateMenuPopup;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.emoji.EmojiMapper;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.time.DateValidator;
import com.zennelio.miya.uitls.time.TimePickerConfig;
import com.zennelio.miya.uitls.time.WheelPicker;

import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置密码
 */
public class SeetingPwd1 extends ActionActivity implements View.OnClickListener {
    /**
     * One pattern is shared for showing the date in data, parsing that text back, and parsing the
     * wheel picker's text, so all three must keep the same yyyy-MM-dd form.
     */
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Picker start date; month is zero-based, as Calendar.MONTH returns it.
     */
    private int year;
    private int month;
    private int day;
    private ImageView setting_expected = null;
    /**
     * Created in getLocation but not started until getSettingPwd passes validation; handler stops
     * it once a fix arrives.
     */
    public LocationClient mLocationClient = null;
    /**
     * City name from the latest location fix; when it is null or empty, handler posts a fixed
     * default area instead.
     */
    String area;
    String phone = null;
    private String miyaid = null;
    private String loginId = null;
    private String loginType = null;
    @ViewInject(R.id.pwd_layout)
    LinearLayout mPwdlayout = null;
    private StateMenuPopup mUserStatePopup = null;
    @ViewInject(R.id.fr_parent)
    private RelativeLayout mParentLayout = null;
    @ViewInject(R.id.setting_expected_layout)
    LinearLayout mExceptedLayout = null;
    @ViewInject(R.id.data_title)
    TextView mDataTitle = null;
    @ViewInject(R.id.state_text)
    TextView mStateText = null;
    /**
     * Filled in initDate; entries 0, 1 and 2 are compared by text against mStateText to decide
     * which date rule applies, so their order matters.
     */
    List<String> menuList = null;

    WheelPicker wheelMain;
    /**
     * Last accepted click times, each giving a one-second debounce. currentTime is shared by the
     * state menu and the skip-to-main action, so a tap on one blocks the other for a second; the
     * others each belong to one control.
     */
    private long currentTime = 0;
    private long currentTime1 = 0;
    private long currentTime2 = 0;
    private long currentTime3 = 0;
    private long currentTime4 = 0;
    private EditText setting_pwd;
    private String nickname;
    private String userloginType;
    public UserDBManager userDBManager;
    public Dialog dialog;
    public Users users;
    Button ok;
    /**
     * Created once in initDate and reused across submits, so a key such as expected or password
     * set on an earlier attempt stays unless it is overwritten.
     */
    HashMap<String, String> postmap;
    public TextView title, text_miyaid;
    public TextView data;
    @ViewInject(R.id.rel_2)
    private RelativeLayout rel_2;
    private EditText setting_nickename;


    /**
     * Created on the thread that constructs the activity, so the location listener and the HTTP
     * callback hand their results to the UI thread through it.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reached from regist on status 1; msg.obj holds the parsed user.
                case 2007:
                    users = (Users) msg.obj;
                    if (users != null) {
                        long rs = -1;
                        UserDBManager udb = userDBManager;
                        Users udbUser = udb.getUser();
                        // Inserts when no local user row exists and otherwise updates it; the call
                        // must return a positive value, or nothing further happens and the screen
                        // stays open.
                        if (udbUser == null)
                            rs = udb.insertUser(users);
                        else
                            rs = udb.updateUsers(users);
                        if (rs > 0) {
                            // Credentials are remembered only when the password field was shown,
                            // that is, when a password was chosen on this screen.
                            if (mPwdlayout.getVisibility() != View.GONE) {
                                SharedPreferences sp = getSharedPreferences("isfirst", 0);
                                sp.edit().putString("USERNAME", users.getMiyaid()).commit();
                                sp.edit().putString("PASSWORD", users.getPassword()).commit();
                            }
                            startNext(users);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "您的信息有误！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2100:
                    Toast.makeText(getApplicationContext(), "头像上传失败~请重新设置~", Toast.LENGTH_LONG).show();
                    break;
                // Sent by the location listener on each fix, after area has been set.
                case 10081:
                    if (area == null || "".equals(area)) {
                        postmap.put("area", "北京市");
                    } else {
                        postmap.put("area", area);
                    }
                    // Stops further periodic fixes once the first one has been used for the
                    // submit.
                    if (mLocationClient != null) {
                        mLocationClient.stop();
                    }

                    Config config = getMyApplication().getConfig();
                    if (!TextUtils.isEmpty(config.getFrom())) {
                        postmap.put("fromid", config.getFrom());
                    }

                    // Stays disabled until regist's success or failure callback re-enables it,
                    // which blocks a second submit while the request is in flight.
                    ok.setClickable(false);
                    regist(postmap);
                    break;

            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainlogin_pwd);
        // Binds the @ViewInject fields and @OnClick methods; everything after this relies on
        // mPwdlayout and the other injected views being set.
        ViewUtils.inject(this);
        loginId = getIntent().getStringExtra("loginId");
        loginType = getIntent().getStringExtra("loginType");
        phone = getIntent().getStringExtra("phone");
        // Only configures the client; no location is requested until getSettingPwd starts it.
        getLocation();

        findView();

        // Sets up userDBManager, postmap and menuList, which the handler and the click paths need;
        // findView reads none of them.
        initDate();


    }

    public void initDate() {
        String name = getMyApplication().getUserDbName();
        userDBManager = getMyApplication().getDbManager(UserDBManager.class, name);
        postmap = new HashMap<String, String>();
        menuList = new ArrayList<String>();
        menuList.add("备孕中");
        menuList.add("怀孕中");
        menuList.add("宝宝已出生");
    }

    void findView() {
        // Progress dialog shown while the location lookup and registration run; regist's callbacks
        // cancel it.
        dialog = DialogHelper.showCancelableDialog(getApplicationContext(), this, true);
        ok = (Button) findViewById(R.id.ok_id);
        setting_expected = (ImageView) findViewById(R.id.data_img);
        text_miyaid = (TextView) findViewById(R.id.text_miyaid);
        setting_nickename = (EditText) findViewById(R.id.setting_nicknane_id);
        setting_pwd = (EditText) findViewById(R.id.setting_pwd_id);
        data = (TextView) findViewById(R.id.data);
        // Starts the date text at today; showView parses this text to position the wheel.
        data.setText(dateFormat.format(System.currentTimeMillis()));
        // The caller must pass a users extra; its miyaid decides whether the password section is
        // shown.
        users = (Users) getIntent().getSerializableExtra("users");
        miyaid = users.getMiyaid();
        InputFilterWatcher.addWatcher(setting_nickename);

        // An existing miyaid, or one of the named social login types, means no password is set
        // here, so the password section is hidden.
        if ("qq".equals(userloginType) || "weibo".equals(userloginType)
                || "weixin".equals(userloginType)
                || !TextUtils.isEmpty(miyaid)) {
            mPwdlayout.setVisibility(View.GONE);
        }

        title = (TextView) findViewById(R.id.back_settingpwd_id);

        ok.setOnClickListener(this);
        title.setOnClickListener(this);
        data.setOnClickListener(this);
        setting_expected.setOnClickListener(this);
    }


    /**
     * Opens the state menu at most once per second; choices arrive in stateClick.
     */
    @OnClick(R.id.state_layout)
    private void onStateSelect(View view) {
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            mUserStatePopup = new StateMenuPopup(mParentLayout, SeetingPwd1.this);
            mUserStatePopup.setMenuListener(new stateClick(), 0);
            mUserStatePopup.showpop(menuList);
        }

    }

    @SuppressLint("SimpleDateFormat")
    void getSettingPwd() {

        Config config = getMyApplication().getConfig();
        postmap.put("channel", config.getChannel());
        postmap.put("device", config.getDeviceId());
        nickname = setting_nickename.getText().toString();
        String state = mStateText.getText().toString();
        if (EmojiMapper.containsEmoji(nickname)) {
            Toast.makeText(getApplicationContext(), "昵称不能包含表情符哦~", Toast.LENGTH_LONG).show();
        } else if (nickname.indexOf("米呀") != -1 || nickname.toLowerCase().indexOf("miya") != -1) {
            Toast.makeText(getApplicationContext(), "昵称不能包含“米呀”或“miya”哦~", Toast.LENGTH_LONG).show();
        } else if (nickname.length() > 20) {
            Toast.makeText(getApplicationContext(), "您的昵称太长啦~", Toast.LENGTH_LONG).show();
        } else if (nickname.length() < 2) {
            Toast.makeText(getApplicationContext(), "昵称至少两个字~", Toast.LENGTH_LONG).show();
        } else if (mPwdlayout.getVisibility() != View.GONE && setting_pwd.getText().toString().length() < 6) {
            Toast.makeText(getApplicationContext(), "输入至少六位的密码", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(state)) {
            Toast.makeText(getApplicationContext(), "请选择状态", Toast.LENGTH_LONG).show();
        } else {
            try {
                // State texts 1 and 2 are set only by showView's positive button, which also
                // creates wheelMain. The last picked date is therefore checked again here against
                // the same rules that chose the state.
                if (mStateText.getText().equals(menuList.get(1)) && !DateUtil.isWithinDueRange(dateFormat.parse(wheelMain.getTime()))) {
                    Toast.makeText(getApplicationContext(), "请您设置正确的预产期", Toast.LENGTH_LONG * 10).show();
                    return;
                } else if (mStateText.getText().equals(menuList.get(2)) && !DateUtil.isPast(dateFormat.parse(wheelMain.getTime()))) {
                    Toast.makeText(getApplicationContext(), "请您设置正确的宝宝生日", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // State 0 sends no date; the other states send the displayed date string.
                if (!mStateText.getText().equals(menuList.get(0))) {
                    postmap.put("expected", data.getText().toString());
                }
                if (mPwdlayout.getVisibility() != View.GONE) {
                    postmap.put("password", setting_pwd.getText().toString());
                }
                postmap.put("nickname", nickname);
                postmap.put("miyaid", miyaid);
                postmap.put("loginId", loginId);
                postmap.put("loginType", loginType);
                // Registration continues asynchronously when the first location fix posts message
                // 10081.
                mLocationClient.start();// 加载地址

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @OnClick(R.id.go_main)
    private void tomain(View v) {
        if (System.currentTimeMillis() - currentTime > 1000) {
            currentTime = System.currentTimeMillis();
            startSocket();
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.putExtra("targetClassName", SeetingPwd1.class.getName());
            TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
            startActivity(intent);
            // 关闭登录窗口
            sendBroadcast(new Intent("com.miya.login.ok"));
            sendBroadcast(new Intent("weixinlogin"));
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

            finish();
        }

    }

    /**
     * 日期选择
     */
    void showView() {
        // Builds a wheel date picker set to the date currently shown. Confirming derives the state
        // from the chosen date: a date within the due range means pregnant, a past date means baby
        // born, and anything else resets to state 0 and hides the date row.
        View contentView = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        TimePickerConfig ptime = new TimePickerConfig(this);
        wheelMain = new WheelPicker(contentView);
        wheelMain.screenHeight = ptime.getHeight();
        String currentDateStr = DateUtil
                .formatMessageTime(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        try {
            if (data.getText().toString() != null) {
                // The displayed text normally comes from findView or an earlier pick; a parse
                // failure is only logged, and cal stays at the current time.
                cal.setTime(dateFormat.parse(data.getText().toString()));
            } else {
                if (DateValidator.isValidDate(currentDateStr, "yyyy-MM-dd")) {
                    cal.setTime(dateFormat.parse(currentDateStr));
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Calendar months are zero-based, so text with month 03 gives month 2, which is passed to
        // the picker unchanged.
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        wheelMain.setDate(year, month, day);
        new AlertDialog.Builder(this).setTitle("选择时间").setView(contentView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The due range is tested before the past check, so a date that meets both is
                    // treated as a due date.
                    if (DateUtil.isWithinDueRange(dateFormat.parse(wheelMain.getTime()))) {
                        mDataTitle.setText("预产期");
                        mStateText.setText(menuList.get(1));
                        mExceptedLayout.setVisibility(View.VISIBLE);
                        data.setText(wheelMain.getTime());
                    } else if (DateUtil.isPast(dateFormat.parse(wheelMain.getTime()))) {
                        mDataTitle.setText("宝宝生日");
                        mStateText.setText(menuList.get(2));
                        mExceptedLayout.setVisibility(View.VISIBLE);
                        data.setText(wheelMain.getTime());
                    } else {
                        mStateText.setText(menuList.get(0));
                        mExceptedLayout.setVisibility(View.GONE);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // If the state is still the first entry, this undoes the visibility stateClick set
                // before opening the dialog; otherwise the earlier date row stays.
                if (mStateText.getText().equals(menuList.get(0))) {
                    mExceptedLayout.setVisibility(View.GONE);
                }
            }
        }).show();
    }

    /**
     * 进入推荐群
     */
    final void startNext(Users user) {
        // Stores the user in the application first, then picks the next screen from the
        // commendgroup bits.
        startSocket();
        Intent intent;
        // commendgroup is a bit set: bit 1 (value 2) adds the same-city group extras and bit 0
        // (value 1) adds the same-due-date extras, so 3 passes both and 2 passes only the city
        // extras.
        if (user.commendgroup > 0) {// 有推荐群
            intent = new Intent(this, recgroupActivity.class);
            intent.putExtra("tomain", true);
            if ((user.commendgroup & 1 << 1) > 0) {// 同城
                intent.putExtra("samecity", user.samecity);
                intent.putExtra("gtype2", user.gtype2);
            }
            if ((user.commendgroup & 1 << 0) > 0) {// 同预产期
                intent.putExtra("sameexpected", user.sameexpected);
                intent.putExtra("gtype1", user.gtype1);
            }
            // The babyx extra is added only when the list is non-empty.
            if (user.babyx != null && user.babyx.size() > 0) {
                intent.putExtra("babyx", user.babyx);
            }
        } else {
            // With no recommended group, the user goes straight to the main tabs, tagged with the
            // login activity's class name.
            intent = new Intent(this, MainTabActivity.class);
            intent.putExtra("targetClassName", LoginActivity.class.getName());
        }
        // Both broadcast actions tell listening login screens to close before this one finishes.
        sendBroadcast(new Intent("com.miya.login.ok"));
        sendBroadcast(new Intent("weixinlogin"));
        TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        sendBroadcast(new Intent("com.miya.login.ok"));
        finish();
    }


    @Override
    public void onClick(View v) {
        // Each branch has its own timestamp, so a quick tap on one control does not block another.
        switch (v.getId()) {
            case R.id.ok_id:
                if (System.currentTimeMillis() - currentTime2 > 1000) {
                    currentTime2 = System.currentTimeMillis();
                    getSettingPwd();
                }
                break;
            case R.id.data_img:
            case R.id.data:
                if (System.currentTimeMillis() - currentTime3 > 1000) {
                    currentTime3 = System.currentTimeMillis();
                    showView();
                }
                break;
            // Back only shows a reminder toast; it does not leave the screen.
            case R.id.back_settingpwd_id:
                if (System.currentTimeMillis() - currentTime1 > 1000) {
                    currentTime1 = System.currentTimeMillis();
                    Toast.makeText(getApplicationContext(), "请您设置预产期", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only hands users to ApplicationUtil; both exit paths call it so the next screen finds the
     * current user there.
     */
    public void startSocket() {
        ApplicationUtil applicationUtil = (ApplicationUtil) getApplication();
        applicationUtil.setUser(users);
    }

    private void getLocation() {
        // Registers a listener that records the city and posts 10081 on every non-null fix. The
        // options request an address, which getCity needs, with 1500 ms periodic updates,
        // high-accuracy mode and bd09ll coordinates.
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null)
                    return;
                area = location.getCity();
                Message msg = Message.obtain();
                msg.what = 10081;
                handler.sendMessage(msg);
            }
        });
        LocationClientOption op = new LocationClientOption();
        op.setCoorType("bd09ll");
        op.setScanSpan(1500);// 定位间隔，小于1秒则一次定位;大于等于1秒则定时定位
        op.setIsNeedAddress(true);
        op.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mLocationClient.setLocOption(op);
    }

    /**
     * 注册
     */
    final void regist(final HashMap<String, String> postmap) {
        // Posts to save1.htm through HttpUtil; initParams builds the request fields, and the two
        // callbacks restore the button and dialog on every outcome.
        final String url = ServerConfig.BASE_URL + "front/user/save1.htm";
        HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {
            @Override
            protected boolean processResult(String json) throws Exception {
                // Status 0 and 2 show a toast, status 1 parses the user field and hands it to
                // handler as message 2007, and any other status only restores the UI. Always
                // returns true; parse errors are only logged.
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                        ok.setClickable(true);
                        JSONObject jsonObject = new JSONObject(json);
                        int status = jsonObject.getInt("status");
                        if (status == 0) {
                            Toast.makeText(getApplicationContext(), "您的信息有误！", Toast.LENGTH_SHORT).show();
                        } else if (1 == status) {
                            Gson ggson = new Gson();
                            Users usersm = ggson.fromJson(jsonObject.getString("user"), Users.class);
                            Log.i("注册返回", "munew" + status);

                            Message msg = handler.obtainMessage();
                            msg.obj = usersm;
                            msg.what = 2007;
                            handler.sendMessage(msg);
                        } else if (2 == status) {
                            Toast.makeText(getApplicationContext(), "密码格式不对", Toast.LENGTH_SHORT).show();
                        }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void processFailed(boolean noNet) {
                // On failure the dialog is cancelled and the button re-enabled so the user can
                // submit again; the no-network toast appears only when noNet is set.
                try {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ok.setClickable(true);
                if (noNet) {
                    toastNoNet();
                }
            }

            @Override
            protected void initParams(Map<String, Object> params) {
                // The fixed fields go in first and postmap is merged last, so a postmap key with
                // the same name replaces them; phone is added only when the intent supplied a
                // non-empty one.
                params.put("joined", true);
                params.put("sort", 1);
                if (!TextUtils.isEmpty(phone)) {
                    params.put("phone", phone);
                }
                params.putAll(postmap);

                Log.i("注册URL", url);
            }

        }, false);

    }

    /**
     * Item 0 sets state 0 directly. Items 1 and 2 show the date row and open showView, where the
     * picked date, not the tapped item, decides the final state.
     */
    class stateClick implements StateMenuPopup.MenuClickListener {

        @Override
        public void onMenuClick(int view, int postion) {
            // Has its own one-second debounce, separate from the one that guards opening the menu.
            if (System.currentTimeMillis() - currentTime4 > 1000) {
                currentTime4 = System.currentTimeMillis();
                switch (view) {
                    case 0: //备孕中
                        mExceptedLayout.setVisibility(View.GONE);
                        mStateText.setText(menuList.get(0));
                        if (mUserStatePopup != null) {
                            mUserStatePopup.hidden();
                        }

                        break;
                    case 1:
                        mExceptedLayout.setVisibility(View.VISIBLE);
                        showView();
                        if (mUserStatePopup != null) {
                            mUserStatePopup.hidden();
                        }
                        break;
                    case 2:
                        mExceptedLayout.setVisibility(View.VISIBLE);
                        showView();
                        if (mUserStatePopup != null) {
                            mUserStatePopup.hidden();
                        }
                        break;

                    default:
                        break;
                }
            }

        }

    }


}
