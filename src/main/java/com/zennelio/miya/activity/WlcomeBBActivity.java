/*
 * Runs the app's splash flow. On the first resume it shows a channel logo, registers a receiver,
 * reads the installed version name and asks the server whether an update exists. An outdated
 * version opens an upgrade dialog, and closing that dialog resumes startup; otherwise startApp
 * posts a delayed message to the handler. The handler sends a new version's first launch to the
 * intro screen, logs in when both saved credentials exist, and otherwise opens the login screen. A
 * successful login or a network failure leads to the main tabs, with the user stored on the
 * application and in the user database.
 */
package com.zennelio.miya.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.objects.KirinCheckState;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.VersionResult;
import com.zennelio.miya.util.ChannelLogos;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 程序启动页：检查版本更新，然后根据本地保存的账号自动登录或跳转到登录界面
 */
public class WlcomeBBActivity extends ActionActivity implements
		CheckUpdateListener, PostChoiceListener {
	/**
	 * Registered in init for the "anthok" action and unregistered in onDestroy.
	 */
	private MyBroadcastReceiver broadcastReceiver;
	private ApplicationUtil applicationUtil;
	public FriendsDBManager friendsDBManager;
	/**
	 * Holds the current user. The handler builds it from saved credentials, a successful login
	 * replaces it with the server's parsed user, and startApp reads it to look up unread friends.
	 */
	Users users;
	Config config;
	int count;
	
	/**
	 * Handler message code that opens the upgrade dialog with a VersionResult in msg.obj; case 1
	 * is the start-app message.
	 */
	private static final int DOWNLOADED = 0x4786;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
	}

	/**
	 * Bound to the thread that created the activity, so the delayed start message from startApp is
	 * handled on the UI thread, where activities may be started.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The stored "FIRST" value is compared with the installed version name. Any
				// mismatch, e.g. "" on a fresh install against "2.1", opens StartActivity and
				// returns without trying to log in.
				SharedPreferences sp0 = getSharedPreferences("isfirst", 0);
				String isfirst = sp0.getString("FIRST", "");
				if (!isfirst.equals(versionName)) {
					// 第一次启动展示宣传页面 完结
					Intent it = new Intent();
					it.setClass(getApplicationContext(), StartActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
					finish();
					return;
				} else {
					// 1.判断本地有没有登录过
					SharedPreferences sp = getSharedPreferences("isfirst", 0);
					String username = sp.getString("USERNAME", "");
					String password = sp.getString("PASSWORD", "");
					// 2.如果没有登录过跳转到登录界面
					// 2.1.如果登陆过根据本地userid,password登录
					if (!TextUtils.isEmpty(username)
							&& !TextUtils.isEmpty(password)) {
						users = new Users();
						users.setPassword(password);
						users.setMiyaid(username);
						login(users);
					} else {
						Intent it = new Intent();
						it.setClass(getApplicationContext(),
								RegistLoginActivity.class);
						TransitionAnim
								.setAnim(R.anim.push_right_in,
										R.anim.push_left_out);
						startActivity(it);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
						finish();
					}
				}
				break;
			case DOWNLOADED:
				showDialog((VersionResult) msg.obj, 0);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Last update-check result, kept so login can reopen the upgrade dialog when the server
	 * answers with status "2"; it stays null if the check failed.
	 */
	VersionResult vr = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Setup runs once per instance: applicationUtil is null only until this block runs, so
		// later resumes skip the logo, receiver and update check. init must run before checkUpdate
		// because the request parameters read versionName.
		if (applicationUtil==null) {
			applicationUtil = ((ApplicationUtil) getApplication());
			config = applicationUtil.getConfig();
			getUser_2();
			init();
			checkUpdate();
		}
	}

	/**
	 * 渠道商 LOGO
	 */
	private void getUser_2() {
		ImageView imagev = (ImageView) findViewById(R.id.firstpublishLogo);
		// A null result leaves the logo view as the layout defines it.
		Integer logoResId = ChannelLogos.getLogo(config.getChannel());
		if (logoResId != null) {
			imagev.setImageResource(logoResId);
			imagev.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 注册广播
	 */
	private void init() {
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		versionName = getVersionName();
	}

	/**
	 * 查询服务器上用户的信息
	 */
	private void queryUserInfo(final String miyaId) {
		// On success the returned JSON is parsed into users and passed straight to login; a
		// failure only shows the no-network toast.
		HttpUtil.loadRemote(
				ServerConfig.BASE_URL + "front/user/info.htm",
				new RequestCallback(WlcomeBBActivity.this, miyaId) {

					@Override
					protected void processFailed(boolean isData) {
						toastNoNet();
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {
						users = JsonMapper.fromJsonString(result, Users.class);
						login(users);
						return true;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", miyaId);
					}
				}, false);
	}

	final void login(final Users user) {
		HttpUtil.loadRemote(
				ServerConfig.BASE_URL + "front/user/login.htm",
				new RequestCallback(WlcomeBBActivity.this, false) {
					@Override
					protected boolean processResult(String result)
							throws Exception {
						JSONObject json = new JSONObject(result);
						// A "reason" field marks a rejected login. Status "2" toasts the reason
						// and opens the upgrade dialog as type 1, so closing it goes to the login
						// screen; any other status shows the reason and goes there directly.
						if (json.has("reason")) {
							if(json.has("status") && "2".equals(json.getString("status"))){
								Toast.makeText(getApplicationContext(),
										json.getString("reason"),
										Toast.LENGTH_SHORT).show();
								showDialog(vr, 1);
							}else{
								exit(json.getString("reason"));
							}
							return true;
						}
						users = JsonMapper.fromJsonObject(json, Users.class);
						// A parsed user without a miyaid is treated as bad credentials.
						if (users != null && users.getMiyaid() != null) {
							startSocket(users);
							Intent intent = new Intent(WlcomeBBActivity.this,
									MainTabActivity.class);
							TransitionAnim
									.setAnim(R.anim.push_right_in,
											R.anim.push_left_out);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_left_out);
							return true;
						} else {
							exit("用户名或密码错误");
							return true;
						}
					}

					@Override
					protected void processFailed(boolean isData) {
						// When the request fails, startup still reaches the main tabs with the
						// user passed in. From the handler, that object carries only the miyaid
						// and password.
						startSocket(user);
						Intent intent = new Intent(WlcomeBBActivity.this,
								MainTabActivity.class);
						TransitionAnim.setAnim(R.anim.push_right_in,
								R.anim.push_left_out);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("encypasswd", user.getPassword());
						params.put("username", user.getMiyaid());
						params.put("phone", user.getPhone());
						params.put("device", getMyApplication().getConfig()
								.getDeviceId());
					}

				}, false);
	}

	final void exit(final String message) {
		// A null or empty message skips the toast; every call ends on RegistLoginActivity and
		// closes this screen.
		if (!TextUtils.isEmpty(message)) {
			Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RegistLoginActivity.class);
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * 保存登录用户
	 */
	public void startSocket(Users user) {
		// The user is set on the application before the database is touched, so the in-memory user
		// is set even if storage below fails. Database errors are only printed.
		applicationUtil = ((ApplicationUtil) getApplication());
		applicationUtil.setUser(user);
		/** 把登陆人存到数据库中 */
		try {
			String dbName = getMyApplication().getUserDbName();
			if(!TextUtils.isEmpty(dbName)){
				UserDBManager udb = getMyApplication().getDbManager(
						UserDBManager.class, dbName);
				// Any stored user is deleted before the new one is inserted; with none stored,
				// only the insert runs.
				if (udb.getUser() != null) {
					udb.delUsers();
					udb.insertUser(user);
				} else {
					udb.insertUser(user);
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 注册广播接收器
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("anthok");
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("anthok")) {
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration made in init.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	String versionName;

	private void checkUpdate() {
		// The 3000 ms timeout keeps a slow server from holding the splash screen, and any failure
		// continues normal startup.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/version.htm",
				new RequestCallback(this, true) {
					
					@Override
					protected int getTimeout() {
						return 3000;
					}

					@Override
					protected void processFailed(boolean isData) {
						startApp();
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {
						vr = JsonMapper.fromJsonString(result,
								VersionResult.class);
						// An update is offered only when the server says the version is not new
						// and supplies a download URL; otherwise startup continues at once.
						if (vr != null && !vr.isNew && vr.url != null) {
							showDialog(vr, 0);
						} else {
							startApp();
						}
						return true;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("type", "2");
						// "beta" is removed before sending, e.g. "2.1beta" becomes "2.1".
						params.put("version", versionName.replace("beta", ""));
						params.put("channel", config.getChannel());
						params.put("app", ApplicationUtil.appPackageName);
					}

				}, false);
	}

	private String getVersionName() {

		// Stays "" when the package lookup fails, so the handler's "FIRST" check then matches only
		// an empty stored value.
		String versionName = "";

		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(this.getPackageName(), 0);

			versionName = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	final void startApp() {
		List<Friends> unread = null;
		// Unread friends are looked up only when a user database name exists and users is set; if
		// either is missing, unread stays null.
		String dbName = applicationUtil.getUserDbName();
		if(!TextUtils.isEmpty(dbName)){
			friendsDBManager = applicationUtil.getDbManager(FriendsDBManager.class,
					dbName);
			if(users!=null){
				unread = friendsDBManager.getnoreadlist(users.getMiyaid());
			}	
		}

		// Message 1 is delayed 1000 ms so the splash screen stays visible. obj records "chat" when
		// unread friends exist and "mian" otherwise.
		Message msg = handler.obtainMessage(1);
		if (unread != null && unread.size() > 0) {
			msg.obj = "chat";
		} else {
			msg.obj = "mian";
		}
		handler.sendMessageDelayed(msg, 1000);
	}

	/**
	 * 升级提示框 type==0 关闭后继续启动，否则关闭后回到登录界面
	 * 
	 * @param result
	 * @param type
	 */
	private void showDialog(final VersionResult result, int type) {
		// Copied into a final local so the anonymous dialog can read it in setdismiss.
		final int t = type;
		BaseDialog dialog = new BaseDialog(WlcomeBBActivity.this) {

			@Override
			public void setconfirm() {
				// Confirm starts the APK download only when a URL is present; what happens next is
				// decided when the dialog is dismissed.
				if (!TextUtils.isEmpty(result.url)) {
					Toast.makeText(getApplicationContext(), "正在为您下载，请稍等",
							Toast.LENGTH_SHORT).show();
					FileTransfer.downloadApk(
							getApplication(),
							result.url,
							"更新" + getResources().getString(R.string.app_name));

				}

			}

			@Override
			public void setcancle() {

			}

			@Override
			public void setdismiss() {

				// Type 0 comes from the update check, so startup continues; type 1 comes from a
				// rejected login and returns to the login screen.
				if (t == 0) {
					startApp();
				} else {
					exit(null);
				}
			}

		};
		dialog.setTitle("升级提醒");
		// Non-empty change notes from the server replace the default question.
		if (!TextUtils.isEmpty(result.change)) {
			dialog.setContent(result.change);
		} else {
			dialog.setContent("您要下载新版本吗？");
		}

		dialog.settv_cancle("一会再说");
		dialog.settv_confirm("马上升级");
		dialog.showDialog();
	}

	/**
	 * Both kirin listener callbacks have empty bodies; the update check shown here runs through
	 * checkUpdate.
	 */
	@Override
	public void checkUpdateResponse(KirinCheckState update,
			HashMap<String, String> map) {
	}

	@Override
	public void PostUpdateChoiceResponse(JSONObject response) {
	}

}
