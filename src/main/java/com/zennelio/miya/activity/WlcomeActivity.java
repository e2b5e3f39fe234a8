/*
 * Runs the splash screen's startup chain. After the first resume it waits half a second and, when
 * needed, moves the saved user, friends and messages from the shared "miya.db" into the per-user
 * database. It then makes sure a session key pair is stored, fetching one on a background thread
 * if it is missing, and asks the server whether a newer version exists. Finally it routes to the
 * intro screen, the login screen, or an automatic login that opens MainTabActivity. Each step
 * hands off to the next through the Handler or HTTP callbacks, and the steps share the fields
 * users, config and vr and the "isfirst" preferences.
 */
package com.zennelio.miya.activity;

import android.app.Activity;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.kirin.CheckUpdateListener;
import com.baidu.kirin.PostChoiceListener;
import com.baidu.kirin.objects.KirinCheckState;
import com.google.gson.Gson;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SecuBean;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.VersionResult;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.KeyExchanger;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.SystemUiUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.util.AppUtil;
import com.zennelio.miya.util.ChannelLogos;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 欢迎Activtiy
 */
public class WlcomeActivity extends ActionActivity implements
		CheckUpdateListener, PostChoiceListener {
	String TAG = WlcomeActivity.class.getName();
	/** 是否弹出update对话框的标识符 */
	private final static int DOWNLOADED = 0x4786;
	/**
	 * Stays null until the first onResume; that null check is what keeps the startup chain from
	 * running again when the activity resumes later.
	 */
	private ApplicationUtil applicationUtil;
	private MyBroadcastReceiver broadcastReceiver;

	/** 用来保存是否是第一次下载应用信息的对象 */
	SharedPreferences settingconfig;
	/**
	 * Set by init from the package info; case 1 compares it with the "FIRST" preference, and
	 * checkUpdate sends it to the server.
	 */
	String versionName;
	/**
	 * Loaded from the per-user database in getUser_2 and replaced by server responses in
	 * queryUserInfo and login; if it is still null when case 1 runs, the login screen opens.
	 */
	Users users;
	Config config;
	int count;

	public FriendsDBManager friendsDBManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		SystemUiUtil.hitkeyboard(WlcomeActivity.this);
		// The same "isfirst" file holds SESKEY, ENCKEY, USERNAME, PASSWORD and FIRST, all of which
		// are read later in the chain.
		settingconfig = getSharedPreferences("isfirst",
				Activity.MODE_PRIVATE);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// config is read here, and dataCopy and getUser_2 depend on it, so the chain can only
		// start after this block has run.
		if (applicationUtil == null) {
			applicationUtil = (ApplicationUtil) getApplication();
			config = applicationUtil.getConfig();
			// What 0 is handled on the main thread by dataCopy after a 500 ms delay.
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}

	/**
	 * Data is copied only when the version code is above 48, "miya.db" exists and config has a
	 * username. For example, code 49 with username "abc" reads the old user, the group and
	 * one-to-one messages and the friends into memory, then writes them into the database named by
	 * getUserDbName. Every branch ends with getUser_2, init and checkSafy.
	 */
	final void dataCopy() {
		int code = AppUtil.getVersionCode(getApplicationContext());
		if (48 < code) {
			String newDbName = getMyApplication().getUserDbName();
			File file = getApplicationContext().getDatabasePath("miya.db");
			if (!file.exists()) {
				getUser_2();
				init();
				checkSafy();
			} else if (config == null
					|| TextUtils.isEmpty(config.getUsername())) {
				getUser_2();
				init();
				checkSafy();
			} else {
				try {
					// Closes the cached managers so that the following getDbManager calls bind to
					// "miya.db" rather than to a database that is already open.
					getMyApplication().closeDbManagers();
					UserDBManager oldUserDBManager = getMyApplication()
							.getDbManager(UserDBManager.class, "miya.db");
					MsgDBManager oldMsgDBManager = getMyApplication()
							.getDbManager(MsgDBManager.class, "miya.db");
					FriendsDBManager oldFriendsDBManager = getMyApplication()
							.getDbManager(FriendsDBManager.class, "miya.db");
					Users tmpUser = oldUserDBManager.getUser("com_zennelio_miya_bean_Users", "miya.db");
					HashMap<String, ArrayList<SendMsg>> groupMap = oldMsgDBManager
							.dataGroupMsg(config.getUsername(), "miya.db");
					HashMap<String, ArrayList<SendMsg>> userMap = oldMsgDBManager
							.dataUserMsg(config.getUsername(), "miya.db");
					List<Friends> noGroupOwnerList = oldFriendsDBManager.getFriends(config.getUsername(),
							false, "com_zennelio_miya_bean_Friends", "miya.db");
					// Closed again so that the managers opened next are bound to newDbName and not
					// to the old file.
					getMyApplication().closeDbManagers();
					UserDBManager newUserDBManager = getMyApplication().getDbManager(
							UserDBManager.class, newDbName);
					// Copies only when the old file has a user and the new one does not, so a
					// later launch after the move inserts nothing twice.
					if (tmpUser != null && newUserDBManager.getUser() == null) {
						Toast.makeText(getApplicationContext(), "正在迁移数据，请稍候",
								Toast.LENGTH_LONG).show();
						newUserDBManager.insertUser(tmpUser);
						if(noGroupOwnerList != null && noGroupOwnerList.size() > 0) {
							for(Friends friends : noGroupOwnerList){
								newUserDBManager.checkUserOrGroup(friends, config.getUsername(), true);
							}
						}
						MsgDBManager newMsgDBManager = getMyApplication()
								.getDbManager(MsgDBManager.class, newDbName);
						if (groupMap != null && groupMap.size() > 0) {
							for (String key : groupMap.keySet()) {
								ArrayList<SendMsg> list = groupMap.get(key);
								if (list != null && list.size() > 0) {
									// Group and one-to-one messages are inserted the same way, and
									// null or empty lists are skipped.
									newMsgDBManager.insertmsgs(
											list, config.getUsername());
								}
							}
						}
						if (userMap != null && userMap.size() > 0) {
							for (String key : userMap.keySet()) {
								ArrayList<SendMsg> list = userMap.get(key);
								if (list != null && list.size() > 0) {
									newMsgDBManager.insertmsgs(
											list, config.getUsername());
								}
							}
						}

					}
				} catch (Exception e) {
					// A failure anywhere in the copy is only printed, and startup continues below
					// as if nothing had been copied.
					e.printStackTrace();
				}
				getUser_2();
				init();
				checkSafy();
			}
		} else {
			getUser_2();
			init();
			checkSafy();
		}
	}

	/**
	 * Both keys must be non-empty; if either is missing, a new exchange runs and case 2 overwrites
	 * both.
	 */
	private void checkSafy() {
		String seskey = settingconfig.getString("SESKEY", "");
		String enckey = settingconfig.getString("ENCKEY", "");
		if (TextUtils.isEmpty(seskey) || TextUtils.isEmpty(enckey))
			getSecuKey();
		else
			checkUpdate();
	}

	/**
	 * Leaves users unchanged when there is no user database name. It also shows the channel logo
	 * when ChannelLogos has one for config's channel, so config must not be null here.
	 */
	private void getUser_2() {
		String userDbName = getMyApplication().getUserDbName();
		if (!TextUtils.isEmpty(userDbName)) {
			UserDBManager userDBManager = getMyApplication().getDbManager(
					UserDBManager.class, userDbName);
			users = userDBManager.getUser();
		}
		ImageView logo = (ImageView) findViewById(R.id.firstpublishLogo);
		Integer id = ChannelLogos.getLogo(config.getChannel());
		if (id != null) {
			logo.setImageResource(id);
			logo.setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();
		versionName = getVersionName();
	}

	private void getSecuKey() {
		new SecThread().start();
	}

	/**
	 * Runs the key exchange off the main thread. It reports back through the handler: what 2
	 * carries the response string, and what 110 is sent for an empty reply or an exception, which
	 * leads to the login screen.
	 */
	class SecThread extends Thread {
		@Override
		public void run() {
			try {
				KeyExchanger exchanger = new KeyExchanger();
				String value = exchanger.exchange(ServerConfig.APPLY_URL);
				if (!TextUtils.isEmpty(value)) {
					Message msg = Message.obtain(handler, 2);
					msg.obj = value;
					handler.sendMessage(msg);
				} else
					handler.sendEmptyMessage(110);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(110);
			}
		}
	}

	/**
	 * Used when the stored user has no password: it fetches the profile by miyaid and passes the
	 * result straight to login.
	 */
	final void queryUserInfo(final String userId) {
		String url = ServerConfig.BASE_URL + "front/user/info.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, userId) {

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("miyaid", userId);
			}

			@Override
			protected boolean processResult(String result) throws Exception {
				users = JsonMapper.fromJsonString(result, Users.class);
				login(users);
				return true;
			}

			@Override
			protected void processFailed(boolean isTimeOut) {
				// On failure only the no-network toast is shown, and no navigation happens from
				// here.
				toastNoNet();
			}

		}, false);
	}

	/**
	 * Sends the password, miyaid, phone and device id. A response containing "reason" is a
	 * rejection. With status "2" the reason is shown, followed by the stored update dialog in
	 * source-1 mode, or the login screen if no update result is stored. Any other status goes to
	 * the login screen with the reason.
	 */
	final void login(final Users user) {
		String url = ServerConfig.BASE_URL + "front/user/login.htm";
		HttpUtil.loadRemote(url, new HttpUtil.RequestCallback(this, false) {

			@Override
			protected void initParams(Map<String, Object> params) {
				params.put("encypasswd", user.getPassword());
				params.put("username", user.getMiyaid());
				params.put("phone", user.getPhone());
				params.put("device", getMyApplication().getConfig()
						.getDeviceId());

			}

			@Override
			protected boolean processResult(String result) throws Exception {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("reason")) {
					if (jsonObject.has("status") && "2".equals(jsonObject.getString("status"))) {
						Toast.makeText(getApplicationContext(), jsonObject.getString("reason"), Toast.LENGTH_SHORT).show();
						if (vr != null) {
							showDialog(vr, 1);
						} else {
							exit(null);
						}
					} else
						exit(jsonObject.getString("reason"));
				} else {
					// A parsed user without a miyaid counts as bad credentials. Otherwise the user
					// is stored on the application, and showTags is true only when tags is exactly
					// "0".
					users = JsonMapper.fromJsonObject(jsonObject, Users.class);
					if (users == null || users.getMiyaid() == null) {
						exit("用户名或密码错误");
					} else {
						startSocket(users);
						Intent intent = new Intent(WlcomeActivity.this, MainTabActivity.class);
						if("0".equals(users.tags)){
							intent.putExtra("showTags", true);
						}else{
							intent.putExtra("showTags", false);
						}
						new StringBuilder("result: ").append(users.getExpected()).append("tag = ").append(users.tags);
						intent.putExtra("excepted", users.getExpected());
						TransitionAnim.setAnim(R.anim.push_right_in,
								R.anim.push_left_out);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
					}
				}
				return false;
			}

			// Network failure still opens the main screen with the locally stored user, but
			// without the showTags and excepted extras.
			@Override
			protected void processFailed(boolean isTimeOut) {
				startSocket(user);
				new StringBuilder("tag = ").append(users.tags);
				Intent intent = new Intent(WlcomeActivity.this, MainTabActivity.class);
				TransitionAnim.setAnim(R.anim.push_right_in,
						R.anim.push_left_out);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}, false);
	}

	/**
	 * A null or empty msg leaves the screen silently; in every case this activity is replaced by
	 * RegistLoginActivity.
	 */
	final void exit(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
					.show();
		}

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), RegistLoginActivity.class);
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		finish();
	}

	/**
	 * Message codes: 0 starts the chain, 1 routes after the update check, 2 carries the key
	 * exchange reply, 110 sends the user to the login screen, and 18310 shows the update dialog
	 * for the VersionResult in obj.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				dataCopy();
				break;
			case 1:
				// Mode 0 is MODE_PRIVATE, so this is the same file as settingconfig.
				SharedPreferences settings = getSharedPreferences("isfirst", 0);
				String versionTag = settings.getString("FIRST", "");
				// FIRST is empty on a fresh install and differs after an upgrade, for example
				// "2.1" against versionName "2.2", so StartActivity opens; nothing here writes
				// FIRST.
				if (!versionTag.equals(versionName)) {// 如果第一次运行
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							StartActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
					finish();
				} else {
					String userName = settingconfig.getString("USERNAME", "");
					String psd = settingconfig.getString("PASSWORD", "");
					// Credentials are chosen in this order: the saved USERNAME and PASSWORD
					// preferences override the database user's values; next comes the database
					// password; otherwise the profile is looked up by miyaid.
					if (users != null) {
						if (!TextUtils.isEmpty(userName)
								&& !TextUtils.isEmpty(psd)) {
							users.setPassword(psd);
							users.setMiyaid(userName);
							login(users);
						}
						// 自动登陆
						else if(!TextUtils.isEmpty(users.getPassword())){
							login(users);
						}else{
							queryUserInfo(users.getMiyaid());
						}
					} else {
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								RegistLoginActivity.class);
						TransitionAnim.setAnim(R.anim.push_right_in,
								R.anim.push_left_out);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_left_out);
						finish();
					}
				}
				break;
			case 2:
				try {
					String key = (String) msg.obj;
					if (!TextUtils.isEmpty(key)) {
						SecuBean bean = new Gson().fromJson(key, SecuBean.class);
						if (bean != null) {
							// Status 0 with a result stores both keys and moves on to the update
							// check; status 1 is handled like a failed exchange.
							if (bean.status == 0) {
								SecuBean.Result result = bean.result;
								if (result != null) {
									settingconfig
											.edit()
											.putString("SESKEY", result.seskey)
											.commit();
									settingconfig
											.edit()
											.putString("ENCKEY", result.enckey)
											.commit();
									checkUpdate();
								}
							} else if (bean.status == 1) {
								handler.sendEmptyMessage(110);
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(110);
				}
				break;
			case 110:
				exit("用户名或密码错误");
				break;
			case 18310:
				showDialog((VersionResult) msg.obj, 0);
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Holds the last version check result so that login can still offer the update when the server
	 * rejects it with status "2".
	 */
	VersionResult vr = null;

	/**
	 * Only stores the user on the application object.
	 */
	public void startSocket(Users users) {
		applicationUtil = (ApplicationUtil) getApplication();
		applicationUtil.setUser(users);
	}

	/**
	 * Registers for the "anthok" action; onDestroy unregisters the receiver.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("anthok");
		registerReceiver(broadcastReceiver, ifilter);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			action.equals("anthok");
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * Uses the user database to find friends with unread messages. It tags message 1 with "chat"
	 * when there is at least one (for example three unread gives "chat") and with "mian"
	 * otherwise; case 1 does not read obj.
	 */
	final void startApp() {
		List<Friends> list = null;
		String dbName = applicationUtil.getUserDbName();
		if (!TextUtils.isEmpty(dbName)) {
			friendsDBManager = applicationUtil.getDbManager(
					FriendsDBManager.class, dbName);
			if (users != null) {
				list = friendsDBManager.getnoreadlist(users.getMiyaid());
			}
		}
		Message message = handler.obtainMessage(1);
		if (list != null && list.size() > 0) {
			message.obj = "chat";
		} else {
			message.obj = "mian";
		}
		handler.sendMessage(message);
	}

	/**
	 * Sends type "2", the version with "beta" removed ("2.3beta" becomes "2.3"), the channel and
	 * the package name, and waits at most 3000 ms.
	 */
	final void checkUpdate() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/version.htm",
				new HttpUtil.RequestCallback(this, true) {

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("type", "2");
						params.put("version",
								versionName.replace("beta", ""));
						params.put("channel", config.getChannel());
						params.put("app", ApplicationUtil.appPackageName);
					}

					@Override
					protected int getTimeout() {
						return 3000;
					}

					@Override
					protected boolean processResult(String result)
							throws Exception {
						vr = JsonMapper.fromJsonString(result,
								VersionResult.class);
						// Startup continues when nothing was parsed, when the server reports the
						// current version, or when no download url is given; otherwise the dialog
						// opens in source-0 mode.
						if (vr == null || vr.isNew || null == vr.url) {
							startApp();
						} else {
							showDialog(vr, 0);
						}
						return true;
					}

					@Override
					protected void processFailed(boolean isTimeOut) {
						// A timeout or error does not block startup; it goes straight on to
						// startApp.
						startApp();
					}

				}, false);
	}

	@Override
	public void checkUpdateResponse(KirinCheckState updateStatus,
			HashMap<String, String> updateInfo) {

	}

	@Override
	public void PostUpdateChoiceResponse(JSONObject commonMap) {

	}

	/**
	 * Returns an empty string if the package lookup fails, so the FIRST check then treats the run
	 * as a first run unless FIRST is also empty.
	 */
	private String getVersionName() {
		PackageManager pm = getPackageManager();
		String versionName = "";
		try {
			PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Confirm starts the APK download when a url is present. Dismiss continues startup when source
	 * is 0 (update check) or goes to the login screen when source is 1 (login rejection). Cancel
	 * does nothing here.
	 */
	private void showDialog(final VersionResult result, final int source) {
		BaseDialog dialog = new BaseDialog(this) {
			@Override
			public void setconfirm() {
				if (!TextUtils.isEmpty(result.url)) {
					Toast.makeText(getApplicationContext(), "正在为您下载，请稍等",
							Toast.LENGTH_SHORT).show();
					FileTransfer.downloadApk(getApplication(), result.url, "更新"
							+ getResources().getString(R.string.app_name));
				}
			}

			@Override
			public void setdismiss() {
				if(source == 0){
					startApp();
				}else{
					exit(null);
				}
			}

			@Override
			public void setcancle() {

			}
		};
		dialog.setTitle("升级提醒");
		// Uses the server's change notes when they are present, and otherwise a generic prompt.
		if (!TextUtils.isEmpty(result.change)) {
			dialog.setContent(result.change);
		} else {
			dialog.setContent("您要下载新版本吗？");
		}
		dialog.settv_cancle("一会再说");
		dialog.settv_confirm("马上升级");
		dialog.showDialog();
	}
}
