/*
 * Runs the phone/password login screen, in this order: a tap on the login button fetches a session
 * key on a background thread, a Handler passes the result back to the main thread, a request map
 * is built, and the login request is posted. Before that request, a number shaped like a mobile
 * number may first be checked against the exists endpoint. While that check runs, a reminder popup
 * can block the flow until the user accepts it. A successful login stores the account in
 * SharedPreferences and the user database, then opens either the password-setting screen or the
 * main tab screen. A broadcast receiver registered in initData, and unregistered in onDestroy,
 * lets other screens fill in the account or close this one.
 */
package com.zennelio.miya.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.activity.login.SeetingPwd1;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.SecuBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.VersionResult;
import com.zennelio.miya.myview.RemindPopup;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.KeyExchanger;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.dialog.DialogHelper;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.util.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint({ "ShowToast", "HandlerLeak" })
public class LoginActivity extends ServiceActivity {
	@ViewInject(R.id.login_name_id)
	EditText loginusername;
	@ViewInject(R.id.login_pwd_id)
	EditText loginuserpwd;

	@ViewInject(R.id.prompt)
	private TextView prompt;
	
	@ViewInject(R.id.user_login_but_id)
	Button userlogin;
	
	@ViewInject(R.id.find_password)
	private TextView findps;
	
	// Progress dialog created once in initView; the key fetch, getDate, phoneExits and login all
	// show or cancel this same instance.
	Dialog dialog;
	
	ApplicationUtil applicationUtil;
	SharedPreferences settingconfig;
	UserDBManager mUserDB;
	// Extras read at the end of onCreate; login only forwards them to SeetingPwd1 when it opens
	// that screen.
	String loginId = null;
	String loginType = null;
	private MyBroadcastReceiver broadcastReceiver;

	Users users;

	private String user_name, phone, pwd;
	// Stored password from the last successful login; once it is set to null, getDate sends the
	// typed password instead of it.
	String mPassword = null;

	static final String PROMPT = "prompt";
	static final String TEL = "tel";
	static final String LOGIN_ACCOUNT = "com.miya.login.account";
	public static final String LOGIN_OK = "com.miya.login.ok";

	// Launch mode taken from the "type" extra; back() treats 0 specially and treats every other
	// value, including the default -1, the same way.
	private int type = -1;

	@SuppressWarnings("unused")
	private TextView mRegist;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainlogin);
		ViewUtils.inject(this);
		
		String userDB = getMyApplication().getUserDbName();
		// With no user database name, mUserDB stays null until login assigns it.
		if(!TextUtils.isEmpty(userDB)){
			mUserDB=getMyApplication().getDbManager(UserDBManager.class, userDB);
		}
		settingconfig = getSharedPreferences("isfirst", Activity.MODE_PRIVATE);
		// These keys are written by login after a successful response, so the fields are
		// pre-filled with the last account.
		user_name = settingconfig.getString("USERNAME", "");
		mPassword = settingconfig.getString("PASSWORD", "");
		initView();
		initData();
		

		// Read after initView and initData have run; neither of those uses these three fields.
		loginId = getIntent().getStringExtra("loginId");
		loginType = getIntent().getStringExtra("loginType");
		type = getIntent().getIntExtra("type", -1);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// Undoes a login: deletes the stored users, clears the application config and calls
	// changePwd(false) on the message service; login calls it when the user row cannot be
	// inserted.
	public void exit() {
		// 当切换账号（数据库重置）退出是取消未读信息栏
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(328611);
		String user = getMyApplication().getUserDbName();
		UserDBManager userLoginDB = getMyApplication().getDbManager(UserDBManager.class, user);
		userLoginDB.delUsers();
		((ApplicationUtil) getApplication()).getConfig().clear();
		getMessageService().changePwd(false);
	}

	private void initView() {

		loginusername.setInputType(InputType.TYPE_CLASS_PHONE);
		// 登陆判断是否输入
		userlogin.setOnClickListener(new MyOnClickListener());
		findps.setOnClickListener(new MyOnClickListener());

		// Created once and reused, so every caller only toggles its visibility.
		dialog = DialogHelper.showTextDialog(getApplicationContext(),
				LoginActivity.this, "");
		mRegist = (TextView) findViewById(R.id.regist);
		mPhoneLayout = (ImageView) findViewById(R.id.image_login);
		mRegist.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				intent.putExtra("targetClassName",
						LoginActivity.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		});

		if(user_name!=null){
			if(user_name.length()>0){
				loginusername.setText(user_name);
			}
		}
		if (!TextUtils.isEmpty(mPassword)) {
			loginuserpwd.setText(mPassword);
		}
		// Watchers are attached only when a stored password was pre-filled. Editing the account
		// clears the password field, and that change fires the second watcher, which drops
		// mPassword, so a stored password is never sent with a different account.
		if (!TextUtils.isEmpty(mPassword)) {
			loginusername.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					loginuserpwd.setText("");
				}
			});
			loginuserpwd.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
	
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
	
				@Override
				public void afterTextChanged(Editable s) {
					mPassword=null;
				}
			});
		}
	}

	private void initData() {
		String p = getIntent().getStringExtra(PROMPT);
		if (p != null) {
			prompt.setText(p);
		}
		String t = getIntent().getStringExtra(TEL);
		if(t != null) 
			loginusername.setText(t);
		
		// With the "bbx" extra true, the focus check is never installed and getDate skips the
		// exists check.
		bbxFlag = getIntent().getBooleanExtra("bbx", false);
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		applicationUtil = (ApplicationUtil) getApplication();
		
		if(!bbxFlag){
			initListener();
		}
 	}
	boolean bbxFlag = false;
	
	private void initListener() {
		loginusername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Skips the check while a reminder popup is already pending, so leaving the field
				// again does not fire a second request.
				if(bbxRemindPupup == null ){
					String phone = loginusername.getText().toString();
					// The pattern accepts an optional leading 0 followed by a two- or three-digit
					// prefix from the listed ranges and exactly eight more digits. That makes
					// eleven digits, or twelve with the 0.
					if(!TextUtils.isEmpty(phone) && Pattern.matches("^0{0,1}(13[0-9]|14[567]|15[0-3]|15[5-9]|18[0-9]|17[0678])[0-9]{8}$", phone)){
						phoneExits(phone, 0);
					}
				}
			}
		});
	}
	
	// Non-null only while the reminder popup is showing; clicking the popup's login button or
	// onDestroy resets it to null.
	RemindPopup bbxRemindPupup = null;
	ImageView mPhoneLayout;
	// type 0 comes from the focus listener and only shows the popup; type 1 comes from getDate,
	// which cancels the dialog on failure and logs in when the number is not found.
	final void phoneExits(final String phone,final int type){
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/bbx/exists.htm" ,new HttpUtil.RequestCallback(this, false) {
			
			@Override
			protected void processFailed(boolean timeout) {
				if(type == 1){
					try {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(getApplicationContext(), "网络无连接或太慢，登录超时",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject json = new JSONObject(result);
				boolean exits = json.getBoolean("flag");
				// A true flag means the number already has an account here, so the login is paused
				// and the popup explains how to sign in.
				if(exits){
					try {
						if (dialog.isShowing()) {
							dialog.cancel();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The keyboard is hidden and the account field locked so the number can't
					// change while the popup is up.
					setInputMethod(false);
					loginusername.setEnabled(false);
					if(bbxRemindPupup == null) {
						bbxRemindPupup = new RemindPopup(LoginActivity.this);
					}
					String s = "亲爱的会员，星河乐园与乐途为战略合作伙伴，会员已打通，您可以使用手机号及初始密码000000登录，请点击下方去登录按钮，请注意及时修改密码";
					SpannableString sp = new SpannableString(s);
					// The first span runs from the first 手 through the first 号 inclusive, which is
					// why one is added to endNum.
					int startNum = s.indexOf("手");
					int endNum = s.indexOf("号");
		        	ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.light_gray29));
		        	sp.setSpan(span, startNum, endNum+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        	// The second span covers the ten characters from the first 初: the
		        	// four-character label plus the six digits after it.
		        	int startNum1 = s.indexOf("初");
		        	ForegroundColorSpan span1 = new ForegroundColorSpan(getResources().getColor(R.color.light_gray29));
		        	sp.setSpan(span1, startNum1, startNum1+10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					bbxRemindPupup.setContent(sp,phone);
					bbxRemindPupup.showPopup(mPhoneLayout);
					// Accepting sets bbxFlag, so the next getDate skips the exists check and logs
					// in directly; the user has to tap login again.
					bbxRemindPupup.loginButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							bbxFlag = true;
							loginusername.setEnabled(true);
							bbxRemindPupup.dismiss();
							bbxRemindPupup = null;
						}
					});
				}else{
					// Uses the map field built by getDate just before it called phoneExits(phone,
					// 1).
					if(type == 1){
						login(map);
					}
					if(bbxRemindPupup != null) 
						bbxRemindPupup.dismiss();
					
				}
				return true;
			}
			
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("phone", phone);
			}
		}, false);
		
	}
	// Time of the last accepted click, shared by both buttons for the one-second guard.
	private long currentTime = 0;

	public class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Example: a click at 5000 ms is accepted; one at 5800 ms is ignored (800 ≤ 1000); one
			// at 6100 ms is accepted.
			if (System.currentTimeMillis() - currentTime > 1000) {
				currentTime = System.currentTimeMillis();
				switch (v.getId()) {
				case R.id.user_login_but_id:
					phone = loginusername.getText().toString();
					pwd = loginuserpwd.getText().toString();

					if (phone.length() <= 0) {
						Toast.makeText(getApplicationContext(), "电话号码不能为空", Toast.LENGTH_SHORT).show();
					} else if (pwd.length() <= 0) {
						Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
					} else if (phone.length() <= 0 && pwd.length() <= 0) {
						Toast.makeText(getApplicationContext(), "电话号码或密码不能为空", Toast.LENGTH_SHORT).show();
					} else {
						// Validation passed; the rest of the login continues in the Handler once
						// the key thread answers.
						getSecuKey();
					}
					break;
				case R.id.find_password:
					Intent intent2 = new Intent(getApplicationContext(),
							Findpassword.class);
					intent2.putExtra("targetClassName", LoginActivity.class.getName());
					startActivity(intent2);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					break;
				}
			}
		}
	}
	// Rebuilt on each getDate call and read later by phoneExits when the number turns out to be
	// new.
	HashMap<String, String> map = null;
	void getDate() {
		if (NetworkUtil.isNetworkConnected(getApplicationContext())) {
			try {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 获取密码，电话号码输入框内容
			phone = loginusername.getText().toString();
			pwd = loginuserpwd.getText().toString();
			map = new HashMap<String, String>();
			
			// When the typed account equals the stored one, the request sends "username". It sends
			// the stored value as "encypasswd" unless a watcher cleared mPassword; otherwise it
			// sends the typed password.
			if(!TextUtils.isEmpty(user_name) && phone.equals(user_name)){
				map.put("username", user_name);
				if (!TextUtils.isEmpty(mPassword)) {
					map.put("encypasswd", mPassword);
				}else{
					map.put("password", pwd);
				}
			}else{
				map.put("phone", phone);
				map.put("password", pwd);
			}
			map.put("device", getMyApplication().getConfig().getDeviceId());
			
			
			// Blocks repeat taps until login's callbacks re-enable the button.
			userlogin.setClickable(false);
			
			if(!bbxFlag){
				String phone = loginusername.getText().toString();
				if(!TextUtils.isEmpty(phone)){
					// Numbers that are not mobile-shaped, such as account ids, skip the exists
					// check.
					if(!Pattern.matches("^0{0,1}(13[0-9]|14[567]|15[0-3]|15[5-9]|18[0-9]|17[0678])[0-9]{8}$", phone)){
						login(map);
					}else{
						// Re-enabled here because the popup branch of phoneExits never re-enables
						// the button.
						userlogin.setClickable(true);
						phoneExits(phone, 1);
					}
				}
			}else{
				login(map);
			}
		} else {
			Toast.makeText(getApplicationContext(), "您的网络未连接", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	// Records a flag under "isWifiOpen" in the "config" preferences; called only after a
	// successful user insert.
	final void openWifiDownload(){
		SharedPreferences config = getSharedPreferences("config", 0);
		SharedPreferences.Editor edit = config.edit();
		 edit.putString("isWifiOpen",  "OpenWIFI");
		edit.commit();
	}

	// Posts the map to the login endpoint. Both callbacks re-enable the button and cancel the
	// dialog before acting on the result.
	final void login(final HashMap<String,String> map){
		final String url = ServerConfig.BASE_URL + "front/user/login.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {
			
			@Override
			protected void processFailed(boolean timeout) {
				userlogin.setClickable(true);
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				Toast.makeText(getApplicationContext(), "网络无连接或太慢，登录超时",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				userlogin.setClickable(true);
				try {
					if (dialog.isShowing()) {
						dialog.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject json = new JSONObject(result);
				// A "reason" key marks a rejected login: its text is shown, and status "2" also
				// starts checkUpdate.
				if (json.has("reason")) {
					if(json.has("status"))
						if("2".equals(json.getString("status"))){//2 更新版本
							checkUpdate();
						}
						
					Toast.makeText(getApplicationContext(), json.getString("reason"), Toast.LENGTH_SHORT).show();
					return true;
				} else {
					// A null mapping and a missing miyaid both end in the same wrong-credentials
					// toast.
					users = JsonMapper.fromJsonObject(json, Users.class);
					if (users == null) {
						Toast.makeText(getApplicationContext(), "用户名或密码错误",
								Toast.LENGTH_SHORT).show();
					} else if (users.getMiyaid() != null) {
						// The server's miyaid and password become the prefill for the next launch;
						// in getDate that password goes out as "encypasswd".
						settingconfig.edit()
								.putString("USERNAME", users.getMiyaid())
								.commit();
						settingconfig.edit()
								.putString("PASSWORD", users.getPassword())
								.commit();

						// A nickname starting with "MiYa" combined with useridentityId 0 sends the
						// user to SeetingPwd1, which gets the user and the launch extras.
						if (!TextUtils.isEmpty(users.getNickname())
								&& users.getNickname().startsWith("MiYa")
								&& users.useridentityId ==0) {
							Intent intent = new Intent(getApplicationContext(),
									SeetingPwd1.class);
							intent.putExtra("targetClassName",
									LoginActivity.class.getName());
							intent.putExtra("users", users);
							intent.putExtra("loginId", loginId);
							intent.putExtra("loginType", loginType);
							intent.putExtra("phone", users.getPhone());
							TransitionAnim.setAnim(R.anim.push_right_in,
									R.anim.push_left_out);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
						} else {
							
							// The database manager is looked up again because the user database
							// name may have changed since onCreate, for example when it was empty
							// then.
							applicationUtil.setUser(users);
							String userDB = getMyApplication().getUserDbName();
							if(!TextUtils.isEmpty(userDB)){
								mUserDB=getMyApplication().getDbManager(UserDBManager.class, userDB);
							}
							// Only one user row is kept; the old one is deleted before the insert.
							if(mUserDB.getUser()!=null)
								mUserDB.delUsers();
							long userid=mUserDB.insertUser(users);
							// A positive row id counts as success; anything else rolls back
							// through exit().
							if(userid>0){
								openWifiDownload();
								sendBroadcast(new Intent("weixinlogin"));
								Intent intent = new Intent(LoginActivity.this,MainTabActivity.class); 
								intent.putExtra("targetClassName",
										LoginActivity.class.getName());
								// showTags is true only when tags is exactly "0"; a null tags
								// gives false.
								if ("0".equals(users.tags))
									intent.putExtra("showTags", true);
								else
									intent.putExtra("showTags", false);
								intent.putExtra("excepted", users.getExpected());
								TransitionAnim.setAnim(R.anim.push_right_in,R.anim.push_left_out);
								startActivity(intent);
								finish();
								overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
							}else{
								exit();
								Toast.makeText(getApplicationContext(), "数据库错误，再重新登录试试吧",
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "用户名或密码错误",Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}

			@Override
			protected void initParams(Map<String, Object> params) {
				params.putAll(map);
				// the parameters carry the password, so only the url is logged
				Log.i("denglu----url", url);
			}
			
		},false);
	}
	// Asks the version endpoint with a 3000 ms timeout and does nothing on failure.
	final void checkUpdate(){
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/version.htm" ,new HttpUtil.RequestCallback(this, true) {

			@Override
			protected int getTimeout() {
				return 3000;
			}
			
			@Override
			protected void processFailed(boolean timeout) {
			}
			
			@Override
			protected boolean processResult(String result) throws Exception {
				VersionResult versoin = JsonMapper.fromJsonString(result, VersionResult.class);
				// The upgrade dialog is shown only when the result exists, isNew is false and a
				// url is present.
				if(versoin != null && !versoin.isNew && versoin.url != null){
					showDialog(versoin);
				}
				return true;
			}
			
			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("type", "2");
				params.put("version", AppUtil.getVersionName(getApplicationContext()));
				params.put("channel", getMyApplication().getConfig().getChannel());
				params.put("app", ApplicationUtil.appPackageName);
			}
		}, false);
	}
	private void showDialog(final VersionResult result){
		BaseDialog af = new BaseDialog(LoginActivity.this) {
			@Override
			public void setconfirm() {
				// The url is checked again because the dialog's confirm action only downloads when
				// it is non-empty.
				if(!TextUtils.isEmpty(result.url)){
					Toast.makeText(getApplicationContext(), "正在为您下载，请稍等", Toast.LENGTH_SHORT).show();
					FileTransfer.downloadApk(getApplication(), result.url, "更新" + getResources().getString(R.string.app_name));
				}
			}
			@Override
			public void setdismiss() {
			}
			@Override
			public void setcancle() {
			}
		};
		af.setTitle("升级提醒");
		if (!TextUtils.isEmpty(result.change))
			af.setContent(result.change);
		else
			af.setContent("您要下载新版本吗？");
		af.settv_cancle("一会再说");
		af.settv_confirm("马上升级");
		af.showDialog();
	}
 
	
	// 注册广播接收器
	private void registerBoradcastReceiver() {
		// Actions this receiver handles; it is registered in initData and unregistered in
		// onDestroy.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("anthok");
		myIntentFilter.addAction(LOGIN_ACCOUNT);
		myIntentFilter.addAction(LOGIN_OK);
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	// 广播接收器
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("anthok")) {

			} else if (action.equals("loginautherror")) {
				Toast.makeText(getApplicationContext(), "用户名或密码错误",
						Toast.LENGTH_SHORT).show();
			} else if (LOGIN_ACCOUNT.equals(action)) {
				// Another screen can push an account into the field through this extra.
				String user = intent.getStringExtra(LOGIN_ACCOUNT);
				loginusername.setText(user);
			} else if (LOGIN_OK.equals(action)) {
				Log.i("******", LOGIN_OK);
				finish();
			}

		}
	}

	// 在Activity返回结果时调用
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		if(bbxRemindPupup != null){
			bbxRemindPupup.dismiss();
			bbxRemindPupup = null;
		}
	}

	// 定义回退键的点击事件
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so only back is acted on and no key reaches the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return true;
	}

	// 返回
	@OnClick(R.id.back_mainlogin)
	public void backMain(View v) {// 返回键
		back();
	}

	private void back() {
		// type 0 returns to RegistLoginActivity before finishing; every other type simply finishes
		// with the reverse slide animation.
		if (type == 0) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), RegistLoginActivity.class);
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			finish();
		} else {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}

	}

	/** 设置是否显示输入法 */
	public void setInputMethod(boolean ischeck) {
		// Toggles the soft keyboard for the account field; phoneExits uses it with false to hide
		// the keyboard before the popup.
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ischeck == true) {
			if (in.isActive() == false) {
				in.showSoftInput(loginusername, InputMethodManager.SHOW_FORCED);
			}
		} else {
			if (in.isActive() == true) {
				in.hideSoftInputFromWindow(loginusername.getWindowToken(), 0);
			}
		}
	}
	// Shows the dialog before starting SecThread; the Handler's 110 path dismisses it on failure.
	private void getSecuKey(){
		if(null != dialog  && !dialog.isShowing()){
			dialog.show();
		}
		new SecThread().start();
	}
	

	// Created on the main thread, so SecThread's results are handled on the UI thread. what 2
	// carries the key JSON and what 110 reports failure.
	Handler mhander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 2:
					try {
						String st = (String) msg.obj;
						if(!TextUtils.isEmpty(st)){
							Gson gson = new Gson();
							SecuBean sec = gson.fromJson(st, SecuBean.class);
							if(sec != null){
								// Status 0 stores SESKEY and ENCKEY before getDate, so both keys
								// are saved before the login request is built.
								if(0 == sec.status){//获取成功
									SecuBean.Result result = sec.result;
									if(null != result){
										settingconfig.edit().putString("SESKEY", result.seskey).commit();
										settingconfig.edit().putString("ENCKEY", result.enckey).commit();
										getDate();
									}
								}else if(1 == sec.status){//获取失败
									// Status 1 and an unparseable body both go through the 110
									// path, which gives the wrong-credentials toast.
									mhander.sendEmptyMessage(110);
								}
							}else{
								mhander.sendEmptyMessage(110);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 110:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
		};
	};
	// Runs the key fetch off the main thread. An empty reply and any exception both send 110, so
	// the dialog is always dismissed on failure.
	class SecThread extends Thread{
		@Override
		public void run() {
			String st;
			try {
				st = new KeyExchanger().fetchKey(ServerConfig.APPLY_URL);
				if(!TextUtils.isEmpty(st)){
					Message m = mhander.obtainMessage(2);
					m.obj = st;
					mhander.sendMessage(m);
				}else{
					mhander.sendEmptyMessage(110);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mhander.sendEmptyMessage(110);
			}
		}
	}
	
}
