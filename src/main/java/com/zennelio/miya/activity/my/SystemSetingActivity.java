package com.zennelio.miya.activity.my;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.zennelio.miya.activity.Config;
import com.zennelio.miya.activity.RegistLoginActivity;
import com.zennelio.miya.activity.ServiceActivity;
import com.zennelio.miya.activity.login.RegPhoneActivity;
import com.zennelio.miya.activity.login.UpdatePhoneActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.todayview.YiJianBack;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.bean.VersionResult;
import com.zennelio.miya.service.SystemService;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.FileUtils;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.FileTransfer;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.io.File;
import java.util.Map;

/**
 * 系统设置
 */
public class SystemSetingActivity extends ServiceActivity {

	private ImageView mImage = null;
	private Intent intent = null;
	private RelativeLayout rl_huancun_clear, rl_advice_id = null;
	private RelativeLayout rl_update_id = null;
	private RelativeLayout rl_guanyu_id = null;
	RelativeLayout rl_credentialsr;
	private RelativeLayout wifiimage = null;
	String versionName = null;
	private ImageView imgbk = null;
	private Button btnexit = null;
	private BaseDialog dialog = null;
	VersionResult version;
	/**
	 * Time in milliseconds of the last accepted click; MyOnClickListener ignores clicks within
	 * 1000 ms of it.
	 */
	private long currentTime = 0;
	private UserDBManager mUserDB;
	SharedPreferences settingconfig;
	RelativeLayout phone_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dis_setting);
		String id = getMyApplication().getUserDbName();
		// mUserDB is read later when the phone row is tapped, so it must be ready before any click
		// can arrive.
		mUserDB = getMyApplication().getDbManager(UserDBManager.class, id);

		initService();

		// initData must come first, since afterInitData uses mImage, which initviews looks up.
		initData();
		afterInitData();
	}


	protected void initData() {
		initviews();
		initListener();
	}


	private void initListener() {
		MyOnClickListener lis = new MyOnClickListener();
		wifiimage.setOnClickListener(lis);
		rl_huancun_clear.setOnClickListener(lis);
		rl_advice_id.setOnClickListener(lis);
		imgbk.setOnClickListener(lis);
		rl_guanyu_id.setOnClickListener(lis);
		rl_update_id.setOnClickListener(lis);
		btnexit.setOnClickListener(lis);
		phone_layout.setOnClickListener(lis);
		// rl_credentialsr is looked up here rather than in initviews, so it is only set once
		// initListener has run.
		rl_credentialsr = (RelativeLayout) findViewById(R.id.rl_credentialsr);
		rl_credentialsr.setOnClickListener(lis);
	}
	

	
	protected void afterInitData() {
		Boolean flag = getMyApplication().getSettings()
				.getBooleanValue("msg_notify");
		Log.i("新消息提醒---->>", "" + flag + "****"
				+ getMyApplication().getSettings().getBooleanValue("msg_notify").toString());
		// The closed icon shows when the stored flag is false and the open icon when it is true,
		// matching what the toggle click writes.
		if (!flag) {
			mImage.setImageResource(R.drawable.close);
		} else {
			mImage.setImageResource(R.drawable.open);
		}
	
	}


	private void initviews() {
		wifiimage = (RelativeLayout) findViewById(R.id.wifi_image_id);

		rl_huancun_clear = (RelativeLayout) findViewById(R.id.rl_huancun_clear);
		rl_advice_id = (RelativeLayout) findViewById(R.id.rl_advice_id);
		rl_guanyu_id = (RelativeLayout) findViewById(R.id.rl_guanyu_id);
		imgbk = (ImageView) findViewById(R.id.image_id);
		mImage = (ImageView) findViewById(R.id.wf_image_id);
		rl_update_id = (RelativeLayout) findViewById(R.id.rl_update_id);
		btnexit = (Button) findViewById(R.id.exit);
		phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);

	}


	/**
	 * Logs the user out: cancels the notification posted under this fixed id, clears stored login
	 * state and caches, then opens the login screen and finishes this activity.
	 */
	final void exit() {
		try {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.cancel(328611);

			ApplicationUtil application = (ApplicationUtil) getApplication();
			Config o_Config = application.getConfig();

			// 处理密码
			settingconfig = getSharedPreferences("isfirst", 0);

			// The username is kept in the "isfirst" preferences while the stored password is
			// overwritten with an empty string.
			settingconfig.edit()
					.putString("USERNAME", o_Config.getUsername()).commit();
			settingconfig.edit().putString("PASSWORD", "").commit();

			if (null != o_Config) {
				o_Config.clear();
			}

			getMessageService().changePwd(false);
			// Clears the static user id held by HttpUtil.
			HttpUtil.userId = null;

			ApplicationUtil.getSendMsgCache().clear();
			// Database managers are closed only after the caches are cleared and before the login
			// screen starts.
			application.closeDbManagers();
			Intent intent = new Intent(getApplicationContext(),
					RegistLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			getMyApplication().exitactivity(RegistLoginActivity.class);
			finish();
		} catch (Exception exception) {
			getApplicationContext();
			new StringBuilder("exit:").append(exception.getMessage());
			SystemService.reserved();
			exception.printStackTrace();
		}
	}

	// 删除缓存

	public void cleanCache() {
		// Deletion runs off the UI thread; the click handler shows its "cleared" toast at once
		// without waiting for it.
		new DeleteFileThread().start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Clears the cache directory, the http, group and user storage folders and the external
	 * miyamp4 folder, then deletes the contents of the chat image and voice folders.
	 */
	class DeleteFileThread extends Thread {
		public void run() {
			try {
				ApplicationUtil application = (ApplicationUtil) getApplicationContext()
						.getApplicationContext();
				File mDir = application.getStorageFile(null);
				File dir = getApplicationContext().getCacheDir();
				// The cache directory is skipped when it is the same as the storage root returned
				// by getStorageFile(null), so that root is not emptied here.
				if (!dir.equals(mDir)) {
					clear(application, dir);
				}
				clear(application, application.getStorageFile("miya/http"));
				clear(application, application.getStorageFile("miya/group"));
				clear(application, application.getStorageFile("miya/user"));
				clear(application, new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/miyamp4/"));

				application.getConfig();
				getMyApplication().getUserDbName();
				// 删除聊天的图片和语音文件
				File file = application.getStorageFile("miya/chat/img");
				if (file.exists()) {
					File[] files = file.listFiles();
					for (File pfile : files) {
						FileUtils.delete(pfile);
					}
				}
				file = application.getStorageFile("miya/chat/voice");
				if (file.exists()) {
					File[] files = file.listFiles();
					for (File f : files) {
						FileUtils.delete(f);
					}
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Deletes depth-first: children go before their directory, because File.delete does not remove
	 * a non-empty directory. A path that does not exist is left alone.
	 */
	public void DeleteAllFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				if (files != null && files.length != 0) {
					for (File f : files) {
						DeleteAllFile(f);
					}
					file.delete();
				} else {
					file.delete();
				}
			}
		}
	}

	/**
	 * Deletes each entry directly inside dir except entries named "mp4"; dir itself is kept, and a
	 * missing dir does nothing.
	 */
	private void clear(ApplicationUtil application, File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			for (File file : files) {
				if (file.getName().equals("mp4")) {
					continue;
				}

				FileUtils.delete(file);
			}
		}
	}

	/**
	 * 获得版本号，获取失败时返回空字符串
	 */
	private String getVersionName() {
		// Reads this package's versionName from the package manager and returns "" if the package
		// is not found.
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "";
		}
		return version;

	}

	/**
	 * Builds the upgrade dialog. Confirm downloads the APK from version.url when it is non-empty
	 * and otherwise toasts an error; dismiss and cancel do nothing. The body is version.change, or
	 * a default question when that is empty.
	 */
	private void showDialog() {
		dialog = new BaseDialog(this) {

			@Override
			public void setdismiss() {

			}

			@Override
			public void setconfirm() {
				if (version.url != null && !"".equals(version.url)) {
					Toast.makeText(SystemSetingActivity.this, "正在为您下载，请稍等", 1)
							.show();
					FileTransfer.downloadApk(getApplication(), version.url,
							"更新" + SystemSetingActivity.this.getResources()
									.getString(R.string.app_name));
				} else {
					Toast.makeText(SystemSetingActivity.this, "获取下载地址失败", 1)
							.show();
				}
			}

			@Override
			public void setcancle() {

			}

		};

		dialog.setTitle("升级提醒");
		if (!TextUtils.isEmpty(version.change)) {
			dialog.setContent(version.change);
		} else {
			dialog.setContent("您要下载新版本吗？");
		}
		dialog.showDialog();
	}

	public class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Debounce: if the last accepted click was at t=5000, a click at 5800 is dropped (800
			// ≤ 1000), while one at 6001 is handled and becomes the new currentTime.
			if ((System.currentTimeMillis() - currentTime) <= 1000) {
				return;
			}
			currentTime = System.currentTimeMillis();
			switch (v.getId()) {
			// 返回
			case R.id.image_id:
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
				break;
			case R.id.wifi_image_id:
				// The icon and the stored msg_notify value are flipped together, so the screen
				// always shows the saved state.
				if (!getMyApplication().getSettings().getBooleanValue(
						"msg_notify")) {
					mImage.setImageResource(R.drawable.open);
					getMyApplication().getSettings().setValue("msg_notify",
							true);
				} else {
					mImage.setImageResource(R.drawable.close);
					getMyApplication().getSettings().setValue("msg_notify",
							false);
				}
				break;
			case R.id.rl_credentialsr:
				Intent cardintent = new Intent(getApplicationContext(),
						CardsBandActivity.class);
				cardintent.putExtra("targetClassName",
						SystemSetingActivity.class.getName());
				startActivity(cardintent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			// 清理缓存
			case R.id.rl_huancun_clear:
				cleanCache();
				// Each tracked action reports the same event id and label to both analytics
				// services.
				StatService.onEvent(getApplicationContext(), "CLEAR_DATA",
						 "我的-清理缓存", 1);
				TCAgent.onEvent(getApplicationContext(), "CLEAR_DATA",
						"我的-清理缓存");
				Toast.makeText(SystemSetingActivity.this, "缓存已经清理", 0).show();
				break;
			// 意见反馈
			case R.id.rl_advice_id:
				StatService.onEvent(getApplicationContext(), "FEED_BACK",
						 "我的-意见反馈", 1);
				TCAgent.onEvent(getApplicationContext(), "FEED_BACK",
						"我的-意见反馈");
				intent = new Intent(SystemSetingActivity.this, YiJianBack.class);
				intent.putExtra("targetClassName",
						SystemSetingActivity.class.getName());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			// 检查更新
			case R.id.rl_update_id:
				versionName = getVersionName();
				StatService.onEvent(getApplicationContext(), "CHECK_UPDATE",
						 "我的-检查更新", 1);
				TCAgent.onEvent(getApplicationContext(), "CHECK_UPDATE",
						"我的-检查更新");
				checkUpdate(false);
				break;
			// 关于我们
			case R.id.rl_guanyu_id:
				Intent aboutintent = new Intent(SystemSetingActivity.this,
						AboutUsActivity.class);
				aboutintent.putExtra("targetClassName",
						SystemSetingActivity.class.getName());
				startActivity(aboutintent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				break;
			// 退出
			case R.id.exit:
				ApplicationUtil mYeeuApp = ((ApplicationUtil) getApplication());
				// Guest accounts, whose name starts with "游客", first see a confirmation dialog and
				// exit only on confirm; other accounts exit at once. The exit event is logged in
				// both cases, before any confirmation.
				if (mYeeuApp.getConfig().getName().startsWith("游客")) {
					BaseDialog dialog = new BaseDialog(
							SystemSetingActivity.this) {

						@Override
						public void setdismiss() {

						}

						@Override
						public void setconfirm() {
							exit();
						}

						@Override
						public void setcancle() {
						}
					};
					dialog.showDialog();
					dialog.setTitle("退出？");
					dialog.setContent("下次游客身份登录，将重新激活本账号");
				} else {
					exit();
				}
				StatService.onEvent(getApplicationContext(), "EXIT_ACCOUNT",
						 "我的-系统设置-退出当前账号", 1);
				TCAgent.onEvent(getApplicationContext(), "EXIT_ACCOUNT",
						"我的-系统设置-退出当前账号");
				break;
				//手机图层
			case R.id.phone_layout:  
				currentTime = System.currentTimeMillis();
				Users mUser = mUserDB.getUser();
				// A user with a non-empty phone opens the change-phone screen. Otherwise the phone
				// registration screen opens with type 1 and the user, which may be null. Both
				// return to MySettingActivity.
				if(mUser != null && !TextUtils.isEmpty(mUser.getPhone())){
					Intent intent = new Intent(getApplicationContext(), UpdatePhoneActivity.class);
					intent.putExtra("user", mUser);
					intent.putExtra("targetClassName", MySettingActivity.class.getName());
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
				}else{
					Intent intent = new Intent(getApplicationContext(), RegPhoneActivity.class);
					intent.putExtra("user", mUser);
					intent.putExtra("type", 1);
					intent.putExtra("targetClassName", MySettingActivity.class.getName());
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				break;
			}
		}

	}
	

	private void checkUpdate(boolean isPush) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/version.htm",
				new HttpUtil.RequestCallback(this, true) {

					@Override
					protected boolean processResult(String string)
							throws Exception {
						todoGetversion(string);
						return true;
					}

					@Override
					protected void processFailed(boolean isNetUnable) {

					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("type", "2");
						params.put("version",
								versionName.replace("beta", ""));
						params.put("channel",
								getMyApplication().getConfig().getChannel());
						params.put("app", ApplicationUtil.appPackageName);
					}

					@Override
					protected int getTimeout() {
						return 3000;
					}

				}, isPush);
	}

	/**
	 * A response that does not parse gives a network-error toast, and isNew gives an up-to-date
	 * toast. Otherwise any earlier upgrade dialog is dismissed before a new one is shown.
	 */
	final void todoGetversion(String result) {
		version = JsonMapper.fromJsonString(result, VersionResult.class);
		if (version == null) {
			Toast.makeText(
					SystemSetingActivity.this,
					"网络连接失败，稍后重试", 1).show();
		} else if (version.isNew) {
			Toast.makeText(
					SystemSetingActivity.this,
					"您的版本是最新版本", 1).show();
		} else {
			try {
				if (dialog != null) {
					dialog.dismissDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			showDialog();
		}

	}

}
