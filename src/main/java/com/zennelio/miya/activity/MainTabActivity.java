/*
 * Runs the app's main screen: a TabHost holding four child activities, a custom bottom bar that
 * restyles itself through changeBack, and a set of background server calls. onCreate builds the
 * tab intents, the tabs and the receivers, then reads config; onResume and onClick depend on that
 * config and on the SharedPreferences in setting. Preferences shared between calls hold the socket
 * host and port and the app version for which the guest prompt was last answered. Push-style
 * notices come in through broadcasts; the matching notice is fetched over HTTP, stored in
 * notifyBean, and turned into a system notification on the handler. onDestroy undoes the
 * registration steps from onCreate and sends a logout request.
 */
package com.zennelio.miya.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.zennelio.miya.activity.homepage.HomeActivtiy1;
import com.zennelio.miya.activity.mama.MamaHomeActivty2;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.XiuGaiActivity;
import com.zennelio.miya.activity.shopping.personcenter.ShopPersonCenterActivity;
import com.zennelio.miya.activity.shopping.shopping.web.WebViewActivity;
import com.zennelio.miya.activity.tags.TagsGuideSelectActivity;
import com.zennelio.miya.api.UserAddressApi;
import com.zennelio.miya.bean.BabxEncryption;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.NotifyBean;
import com.zennelio.miya.bean.Remind;
import com.zennelio.miya.bean.RemindInfo;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.myview.ConfirmDialog;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.DateUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.StringUtil;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.pojo.RedPoint;
import com.zennelio.miya.uitls.pojo.ViewInjector;
import com.zennelio.miya.util.AppUtil;

import org.json.JSONObject;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class MainTabActivity extends TabActivity implements View.OnClickListener {
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * is always outside the two-second window.
	 */
	private long backTime;
	/**
	 * Page name passed to the analytics page start and end calls in onResume and onPause.
	 */
	private final String mPageName = "AnalyticsHome";
	/**
	 * Event id logged when the first tab is clicked.
	 */
	private String chat_event = "statischatevent";
	private String today_event = "statistodayevent";
	/**
	 * Username captured in onCreate and sent with the logout request in onDestroy.
	 */
	private String miyaid;
	private boolean baobaofang = false;
	public FriendsDBManager friendsDBManager = null;
	/**
	 * Set in onCreate; onResume and onClick read it, so they rely on onCreate having run first.
	 */
	Config config = null;
	/**
	 * Becomes true once the socket address lookup ends, on success or failure, so later resumes
	 * skip it. If parsing the response throws, it stays false and the next resume retries.
	 * onDestroy resets it.
	 */
	boolean mStartFlag = false;
	/**
	 * The "isfirst" preferences, used here for socketPort, scoketUrl and remind_guest.
	 */
	SharedPreferences setting = null;

	@RedPoint(resId = R.id.newredpoint_state, value = "diary")
	private View stateView;
	@RedPoint(resId = R.id.chatredpoint, value = "chat")
	private TextView mchatView;

	/** 所有者信息 */
	private Users users = null;
	private RelativeLayout mRadio0Layout = null;
	private RelativeLayout mRadio1Layout = null;
	private RelativeLayout mRadio2Layout = null;
	private RelativeLayout mRadio3Layout = null;

	private TabHost mTabHost;
	/** 页面跳转 */
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	private Intent mEIntent;

	/** Radiobutton中的字 */
	private TextView maintext[] = new TextView[4];
	private String startflag;
	UserDBManager mUserDB = null;
	ConfirmDialog remindDialog;
	/**
	 * which == -1 is DialogInterface.BUTTON_POSITIVE, which finishes the activity; other buttons
	 * do nothing.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case -1:
				finish();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		/** 给主Activity赋值 */
		ApplicationUtil application = (ApplicationUtil) getApplication();
		application.addActivity(this);
		application.dataReady = true;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);

		mRadio0Layout = (RelativeLayout) findViewById(R.id.radio_button0_layout);
		mRadio1Layout = (RelativeLayout) findViewById(R.id.radio_button1_layout);
		mRadio2Layout = (RelativeLayout) findViewById(R.id.radio_button2_layout);
		// The fourth bar slot uses the radio_button4 ids. onClick maps it to index 3 and E_TAB.
		mRadio3Layout = (RelativeLayout) findViewById(R.id.radio_button4_layout);

		mRadio0Layout.setOnClickListener(this);
		mRadio1Layout.setOnClickListener(this);
		mRadio2Layout.setOnClickListener(this);
		mRadio3Layout.setOnClickListener(this);

		// The tab intents must exist before setupIntent, because buildTabSpec passes them as tab
		// content.
		mAIntent = new Intent(this, ChatActivity.class);
		mBIntent = new Intent(this, HomeActivtiy1.class);
		mCIntent = new Intent(this, MamaHomeActivty2.class);
		mEIntent = new Intent(this, ShopPersonCenterActivity.class);

		maintext[0] = (TextView) findViewById(R.id.radio_button0);
		maintext[1] = (TextView) findViewById(R.id.radio_button1);
		maintext[2] = (TextView) findViewById(R.id.radio_button2);
		maintext[3] = (TextView) findViewById(R.id.radio_button4);
		setting = getSharedPreferences("isfirst", 0);
		// Builds the tabs with slot 0 styled as selected.
		setupIntent(0);
		// Injection runs before the nofity_remind broadcast below, which is the action
		// onNotifyRemind is tagged with.
		ViewInjector.inject(this);
		sendBroadcast(new Intent("nofity_remind"));
		// The receiver must be assigned before registerBoradcastReceiver, which registers this
		// field.
		broadcastReceiver = new MyBroadcastReceiver();
		registerBoradcastReceiver();

		config = ((ApplicationUtil) getApplication()).getConfig();
		miyaid = config.getUsername();
		new SendLastLogin(this, config.getUsername()).sendLastLogin();
		// When showTags is set, the excepted and regist extras are forwarded unchanged to the tag
		// guide screen.
		String excepted = getIntent().getStringExtra("excepted");
		boolean showTags = getIntent().getBooleanExtra("showTags", false);
		String regist = getIntent().getStringExtra("regist");
		if (showTags) {
			Intent intent = new Intent(this, TagsGuideSelectActivity.class);
			intent.putExtra("excepted", excepted);
			intent.putExtra("regist", regist);
			startActivity(intent);
		}

	}

	/**
	 * Returns the count from the friend entry whose action is "daily", or 0 if there is none or
	 * its count is "0". It also stores that count as the treasure value on the application's
	 * Remind.
	 */
	private int initEventData() {
		int i = 0;
		ApplicationUtil application = (ApplicationUtil) getApplication();
		String dbName = application.getUserDbName();

		friendsDBManager = ((ApplicationUtil) getApplication()).getDbManager(FriendsDBManager.class,
				dbName);

		Config config = ((ApplicationUtil) getApplication()).getConfig();
		// Stops at the first "daily" match and removes it from the iterated list.
		Iterator<Friends> friends = friendsDBManager.getFriends(config.getUsername(), false)
				.iterator();
		while (friends.hasNext()) {
			Friends f = friends.next();
			if ("daily".equals(f.action)) {
				daily = f;
				friends.remove();

				break;
			}
		}
		// daily is a field that is never cleared. If a later call finds no match, the previous
		// entry's count is used again. A null or non-numeric count throws NumberFormatException
		// from parseInt.
		if (daily != null && !"0".equals(daily.count)) {
			i = Integer.parseInt(daily.count);
		}
		((ApplicationUtil) getApplication()).getRemind().setTreasure(i);
		return i;
	}

	private Friends daily = null;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
		ActionActivity.afterResume(this);

		// Reloads the current user on each resume from the per-user database.
		String dbName = ((ApplicationUtil) getApplication()).getUserDbName();
		mUserDB = ((ApplicationUtil) getApplication())
				.getDbManager(UserDBManager.class, dbName);
		users = mUserDB.getUser();

		// While baobaofang is false, every resume broadcasts DISCOVER_STOP.
		if (!baobaofang) {
			Intent intent = new Intent();
			intent.setAction(DISCOVER_STOP);
			sendBroadcast(intent);
		}

		startflag = getIntent().getStringExtra("startflag");
		// A display name containing "游客" sends the user to the C_TAB tab. Otherwise the launch
		// extra startflag equal to "chat" selects A_TAB.
		if (config.getName().indexOf("游客") >= 0) {
			setupIntent(2);
			mTabHost.setCurrentTabByTag("C_TAB");
		} else if ("chat".equals(startflag)) {
			changeBack(0);
			mTabHost.setCurrentTabByTag("A_TAB");
		}
		if (!mStartFlag)
			getSocketUrl();
		// Uploads the user's address on every resume; onClick does the same on every tab click.
		UserAddressApi.uploadAddress(this, config.getUsername());

		if (config.getName().indexOf("游客") >= 0) {
			versionCode = AppUtil.getVersionCode(getApplicationContext());
			// The guest prompt is fetched only when the stored version differs from the current
			// one. For example, stored 0 (the default) and versionCode 12 causes a fetch. Either
			// dialog button then stores 12, and later resumes skip the fetch until the version
			// changes.
			if (setting.getInt("remind_guest", 0) != versionCode) {
				getRemindInfo();
			}
		}
	}

	/**
	 * Asks the server for the socket endpoint, stores it in preferences, then calls
	 * changePwd(true) on the application's service. The request runs on a fresh launch and after a
	 * failed parse.
	 */
	private void getSocketUrl() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/socket.htm",
				new HttpUtil.RequestCallback(getApplicationContext(), false) {

					@Override
					protected boolean processResult(String jsonStr) {
						try {

							JSONObject jsonObject;

							jsonObject = new JSONObject(jsonStr);
							// The response carries the port as a string in "p" and the host in
							// "h". A non-numeric "p" throws and is caught below, so nothing is
							// stored and the service call is skipped.
							int p = Integer.parseInt(jsonObject.getString("p"));
							String h = jsonObject.getString("h");
							// The host key is spelled scoketUrl in both the success and the
							// failure branch.
							setting.edit().putInt("socketPort", p).commit();
							setting.edit().putString("scoketUrl", h).commit();
							mStartFlag = true;
							((ApplicationUtil) getApplication()).getService().changePwd(
									true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return false;
					}

					@Override
					protected void initParams(Map<String, Object> params) {

					}

					@SuppressWarnings("deprecation")
					@Override
					protected void processFailed(boolean hasNet) {
						// On failure, the fixed port 8000 and ServerConfig.HOST are stored, so the
						// service is still started with an address.
						mStartFlag = true;
						setting.edit().putInt("socketPort", 8000).commit();
						setting.edit().putString("scoketUrl", ServerConfig.HOST).commit();
						((ApplicationUtil) getApplication()).getService().changePwd(true);
					}

				}, true);
	}

	/**
	 * Requests the operation tip for a guest (type 3) and shows it through showRemindInfo.
	 */
	private void getRemindInfo() {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/operationtip.htm",
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected boolean processResult(String jsonStr) throws Exception {
						showRemindInfo(jsonStr);
						return true;
					}

					@Override
					protected void processFailed(boolean hasNet) {

					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("type", 3);
						params.put("miyaid", config.getUsername());

					}
				}, false);
	}

	@SuppressWarnings("deprecation")
	final void showRemindInfo(String str) {
		try {
			final RemindInfo info = JsonMapper.fromJsonString(str, RemindInfo.class);
			if (remindDialog == null) {
				remindDialog = new ConfirmDialog(this) {

					@Override
					public void setconfirm() {
						// Both buttons record the current versionCode, so the prompt is not
						// fetched again for this version.
						setting.edit().putInt("remind_guest", versionCode).commit();

						// Confirm opens XiuGaiActivity only when button0Url is non-empty. It
						// passes the current user and ChatActivity as the target class name.
						if (!TextUtils.isEmpty(info.button0Url)) {
							Intent intent = new Intent(MainTabActivity.this,
									XiuGaiActivity.class);
							intent.putExtra("users", mUserDB.getUser());
							intent.putExtra("targetClassName", ChatActivity.class
									.getName());
							startActivity(intent);
							TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
						}
					}

					@Override
					public void setcancle() {
						setting.edit().putInt("remind_guest", versionCode).commit();
					}
				};
				remindDialog.setContent(info.content);
				remindDialog.setTitle(info.title);
				remindDialog.settv_cancle(info.button1);
				remindDialog.settv_confirm(info.button0);
				remindDialog.showDialog();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set in onResume before getRemindInfo runs; read later by the dialog callbacks.
	 */
	int versionCode;

	/**
	 * Styles slot i as selected, then adds the four tabs in the order A, B, C, E, which matches
	 * bar indexes 0 to 3.
	 */
	private void setupIntent(int i) {
		this.mTabHost = getTabHost();
		final TabHost tabHost = this.mTabHost;
		changeBack(i);
		tabHost.addTab(buildTabSpec("A_TAB", R.string.main_news, R.drawable.chat_select,
				this.mAIntent));
		tabHost.addTab(buildTabSpec("B_TAB", R.string.main_friends, R.drawable.chat_select,
				this.mBIntent));
		tabHost.addTab(buildTabSpec("C_TAB", R.string.main_manage_date,
				R.drawable.mi_store_icon_d, this.mCIntent));
		tabHost.addTab(buildTabSpec("E_TAB", R.string.more, R.drawable.mi_store_icon_d,
				this.mEIntent));

	}

	/**
	 * Builds a tab spec whose indicator is the string and drawable resources, and whose content is
	 * the child activity intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms move the app behind the home screen. For example, a
		// press at t=10000 stores 10000 and shows a toast. A press at 11500 gives a difference of
		// 1500, which is 2000 or less, so home is launched. A press at 12500 instead would show
		// the toast again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 连续退出
			long currentTime = System.currentTimeMillis();
			if ((currentTime - backTime) > 2000) {
				backTime = currentTime;
				Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
				return false;

			} else {
				try {
					// Resolves the activity that handles MAIN/HOME and launches that component, so
					// the task is left running rather than finished.
					ResolveInfo localResolveInfo = getPackageManager().resolveActivity(
							new Intent("android.intent.action.MAIN").addCategory(
									"android.intent.category.HOME"), 0);
					Intent i = new Intent("android.intent.action.MAIN");
					i.addCategory("android.intent.category.LAUNCHER");
					i.setComponent(new ComponentName(localResolveInfo.activityInfo.packageName,
							localResolveInfo.activityInfo.name));
					startActivitySafely(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any exception during the home launch is printed, and the key is still reported
				// as consumed.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void startActivitySafely(Intent i) {
		// NEW_TASK is added because the home activity runs outside this app's task. If it cannot
		// be started, the activity finishes instead.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			finish();
		} catch (SecurityException e) {
			finish();
		}
	}

	private MyBroadcastReceiver broadcastReceiver;

	@Override
	protected void onDestroy() {
		// All the teardown steps share one try block. If one throws, the steps after it are
		// skipped, but super.onDestroy still runs.
		try {
			ApplicationUtil application = (ApplicationUtil) getApplication();
			application.removeActivity(this);
			loginOut(miyaid);
			unregisterReceiver(broadcastReceiver);
			mStartFlag = false;
			application.stopSystemService();
			ServerConfig.extra = null;
			ViewInjector.uninject(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Sends the logout for the given id without waiting for it; the response and any failure are
	 * ignored.
	 */
	private void loginOut(final String id) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/loginout.htm",
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected boolean processResult(String jsonStr) throws Exception {
						return true;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", id);

					}

					@Override
					protected void processFailed(boolean hasNet) {
					}
				}, true);
	}

	@Override
	protected void onPause() {
		// A transition queued on TransitionAnim is applied once and then reset; both anim ids must
		// be non-zero.
		if (TransitionAnim.enterAnim != 0 && TransitionAnim.exitAnim != 0) {
			super.overridePendingTransition(TransitionAnim.enterAnim, TransitionAnim.exitAnim);
			TransitionAnim.resetAnim();
		}
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Broadcast("inserteventok")
	public void onLoadEvent() {
		int i = initEventData();
		((ApplicationUtil) getApplication()).getRemind().setTreasure(i);
		sendBroadcast(new Intent("remind"));
	}

	@Broadcast("nofity_remind")
	public void onNotifyRemind(Context context, Intent intent) {
		final ApplicationUtil application = (ApplicationUtil) getApplication();
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/remind.htm",
				new HttpUtil.RequestCallback(this, false) {
					@Override
					protected boolean processResult(String jsonStr) throws Exception {
						Remind remind = JsonMapper.fromJsonString(jsonStr, Remind.class);
						application.getRemind().copy(remind);
						application.setRemind(remind);
						remind.afterLoad(MainTabActivity.this);
						sendBroadcast(new Intent("remind"));

						return true;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", application.getConfig().getUsername());
						params.put("version", application.getVersionName());
						params.put("appType", "2");
					}

					@Override
					protected void processFailed(boolean hasNet) {

					}
				}, true);
	}

	/**
	 * 广播监听多种消息
	 */
	@Broadcast( { "disconn", "loginautherror" })
	public void onLogoutReceive(Context context, Intent intent) {
		ApplicationUtil application = (ApplicationUtil) getApplication();
		UserDBManager userDBManager = application.getDbManager(UserDBManager.class, application
				.getUserDbName());
		// The user is read before delUsers, because the phone number would be gone after the
		// deletion.
		Users users = userDBManager.getUser();
		userDBManager.delUsers();
		application.dataReady = false;

		Intent intent2 = new Intent(getApplicationContext(), LoginActivity.class);
		String prompt = "";
		// "disconn" gives the message that the account is signed in on another device; any other
		// action, here "loginautherror", gives the wrong password or banned account message.
		if ("disconn".equals(intent.getAction()))
			prompt = "账号已在其它设备登录";
		else
			prompt = "密码错误或账号被封";
		intent2.putExtra("prompt", prompt);
		String phoneString = users.getPhone();
		if (phoneString != null && phoneString.length() > 0)
			intent2.putExtra("tel", phoneString);

		startActivity(intent2);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

		((ApplicationUtil) getApplication()).exitactivity(LoginActivity.class);

	}

	@Override
	public void onClick(View v) {
		// Each bar click restyles the bar, selects the matching tab by tag and logs analytics
		// events for the first three slots.
		ActionActivity.clickTab();
		switch (v.getId()) {
		case R.id.radio_button0_layout:
			changeBack(0);
			mTabHost.setCurrentTabByTag("A_TAB");
			MobclickAgent.onEvent(this, chat_event);
			StatService.onEvent(MainTabActivity.this, "MIYA", "米呀", 1);
			break;
		case R.id.radio_button1_layout:
			changeBack(1);
			mTabHost.setCurrentTabByTag("B_TAB");
			StatService.onEvent(MainTabActivity.this, "COMMENT", "comment", 1);
			break;

		case R.id.radio_button2_layout:
			changeBack(2);
			StatService.onEvent(MainTabActivity.this, "MAMAQUAN", "MAMAQUAN", 1);
			TCAgent.onEvent(MainTabActivity.this, "MAMAQUAN", "妈妈圈");
			mTabHost.setCurrentTabByTag("C_TAB");
			break;

		case R.id.radio_button4_layout:
			changeBack(3);
			mTabHost.setCurrentTabByTag("E_TAB");
			break;

		}
		// The last-login report is sent on a click only when SendLastLogin's isSendFlag allows it;
		// onCreate sends it without that check.
		SendLastLogin sendLastLogin = new SendLastLogin(this, config.getUsername());
		if (sendLastLogin.isSendFlag()) {
			sendLastLogin.sendLastLogin();
		}
		UserAddressApi.uploadAddress(this, config.getUsername());

	}

	/**
	 * Sized from maintext.length, which is 4, because the field initializer for maintext appears
	 * earlier in the class and runs first.
	 */
	Drawable img[] = new Drawable[maintext.length];

	/**
	 * 切换底部标签的选中样式
	 * 
	 * @param switchTo
	 *            选中的标签序号
	 */
	public void changeBack(int switchTo) {
		maintext[switchTo].setTextColor(0xff818181);
		for (int i = 0; i < maintext.length; i++) {
			if (i == switchTo) {
				maintext[i].setTextColor(0xffff548e);
				switch (i) {
				case 0:
					img[i] = getResources().getDrawable(R.drawable.chat_select);
					// setCompoundDrawables draws using the drawable's own bounds, so the bounds
					// are set to its minimum size first.
					img[i].setBounds(0, 0, img[i].getMinimumWidth(), img[i].getMinimumHeight());
					maintext[i].setCompoundDrawables(null, img[i], null, null);
					break;
				case 1:
					img[i] = getResources().getDrawable(R.drawable.recommend_press);
					img[i].setBounds(0, 0, img[i].getMinimumWidth(), img[i].getMinimumHeight());
					maintext[i].setCompoundDrawables(null, img[i], null, null);
					break;
				case 2:
					img[i] = getResources().getDrawable(R.drawable.mamaquan_p);
					img[i].setBounds(0, 0, img[i].getMinimumWidth(), img[i].getMinimumHeight());
					maintext[i].setCompoundDrawables(null, img[i], null, null);
					break;
				case 3:
					img[i] = getResources().getDrawable(R.drawable.person_center_press);
					img[i].setBounds(0, 0, img[i].getMinimumWidth(), img[i].getMinimumHeight());
					maintext[i].setCompoundDrawables(null, img[i], null, null);
					break;
				}
			} else {
				maintext[i].setTextColor(0xff818181);
				switch (i) {
				case 0:
					img[i] = getResources().getDrawable(R.drawable.chat_press);
					img[i].setBounds(0, 0, img[i].getMinimumWidth(), img[i].getMinimumHeight());
					maintext[i].setCompoundDrawables(null, img[i], null, null);
					break;
				case 1:
					img[i] = getResources().getDrawable(R.drawable.recommend_normal);
					img[i].setBounds(0, 0, img[i].getMinimumWidth(), img[i].getMinimumHeight());
					maintext[i].setCompoundDrawables(null, img[i], null, null);
					break;
				case 2:
					img[i] = getResources().getDrawable(R.drawable.mamaquan_d);
					img[i].setBounds(0, 0, img[i].getMinimumWidth(), img[i].getMinimumHeight());
					maintext[i].setCompoundDrawables(null, img[i], null, null);
					break;
				case 3:
					img[i] = getResources().getDrawable(R.drawable.person_center_noraml);
					img[i].setBounds(0, 0, img[i].getMinimumWidth(), img[i].getMinimumHeight());
					maintext[i].setCompoundDrawables(null, img[i], null, null);
					break;
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void bbxEncryption(final String id) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/bbx/encryption.htm",
				new HttpUtil.RequestCallback(this, false) {

					@Override
					protected boolean processResult(String jsonStr) throws Exception {
						if (!TextUtils.isEmpty(jsonStr)) {
							final BabxEncryption babxEncryption = JsonMapper.fromJsonString(
									jsonStr, BabxEncryption.class);
							if (!TextUtils.isEmpty(babxEncryption.u)
									&& !TextUtils.isEmpty(babxEncryption.m)
									&& !TextUtils.isEmpty(babxEncryption.s)
									&& 0 != babxEncryption.t
									&& 0 != babxEncryption.lt
									&& !TextUtils.isEmpty(babxEncryption.p)) {
								try {
									// Builds a query string in fixed order: u, m, s, t, lt, p,
									// joined by '&'. For example, u=a&m=b&s=c&t=1&lt=2&p=d.
									final StringBuffer buffer = new StringBuffer();
									buffer.append("u=").append(babxEncryption.u).append("&");
									buffer.append("m=").append(babxEncryption.m).append("&");
									buffer.append("s=").append(babxEncryption.s).append("&");
									buffer.append("t=").append(babxEncryption.t).append(
											"&");
									buffer.append("lt=").append(babxEncryption.lt).append(
											"&");
									buffer.append("p=").append(babxEncryption.p);

									AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
									builder.setTitle("参数");
									builder.setMessage(buffer.toString());
									builder.setPositiveButton("确定",
											new android.content.DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog, int which) {
													try {
														Intent intent = new Intent();
														intent
																.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.putExtra("q", buffer.toString());
														intent
																.setComponent(new ComponentName(
																		"com.joowing.mobile.babybear",
																		"com.joowing.mobile.view.UrlWakeupActivity"));
														startActivity(intent);
														overridePendingTransition(
																R.anim.push_right_in,
																R.anim.push_left_out);
													} catch (Exception e) {
														Toast.makeText(
																getApplicationContext(),
																e.getMessage(), 1).show();
														e.printStackTrace();
													}
												}
											});
									builder.show();

								} catch (Exception e) {
									Toast.makeText(getApplicationContext(), e.getMessage(), 1)
											.show();
									e.printStackTrace();
									return true;
								}
							}
							return true;
						} else {
							return true;
						}
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("miyaid", id);
						params.put("session-debug-flag", true);
						params.put("s", "MiBi");
					}

					@Override
					protected void processFailed(boolean hasNet) {
						if (hasNet) {
							toastNoNet();
						}
					}
				}, true);
	}

	/**
	 * Fetches one notice by id. A body that is empty or the literal "null" is ignored. Otherwise
	 * it is parsed into notifyBean and handed to getDataSucess.
	 */
	private void getNotifyData(final String notifyId) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/notifiesone.htm",
				new HttpUtil.RequestCallback(getApplication(), false) {

					@Override
					protected boolean processResult(String jsonStr) throws Exception {
						if (!TextUtils.isEmpty(jsonStr) && !"null".equals(jsonStr)) {
							notifyBean = new Gson().fromJson(jsonStr, NotifyBean.class);
							getDataSucess(notifyBean);
						}
						return false;
					}

					@Override
					protected void initParams(Map<String, Object> params) {
						params.put("id", notifyId);
					}

					@Override
					protected void processFailed(boolean hasNet) {

					}
				}, false);
	}

	/**
	 * Decides from the due date whether a notice targets this user. isWithinDueRange matches type
	 * "2"; isPast matches "3"; any other date matches "1". A null date matches only "1". For
	 * example, type "3" with a past date fetches the notice, while type "3" with a future date
	 * fetches nothing.
	 */
	private void setUserState(Date date, String userType, String notifyId) {
		try {

			if (date != null) {
				try {
					if (DateUtil.isWithinDueRange(date)) {
						if ("2".equals(userType)) {
							getNotifyData(notifyId);
						}
					} else {
						if (DateUtil.isPast(date)) {
							if ("3".equals(userType)) {
								getNotifyData(notifyId);
							}

						} else {
							if ("1".equals(userType)) {
								getNotifyData(notifyId);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				if ("1".equals(userType)) {
					getNotifyData(notifyId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	NotifyBean notifyBean;

	/**
	 * Posts message 1 to the handler, which reads the notifyBean field; processResult assigns that
	 * field before calling this.
	 */
	final void getDataSucess(NotifyBean list) {
		if (list != null) {
			handler.sendEmptyMessage(1);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			notifytille = notifyBean.title;
			// Drops the first character of the notice URL before appending it, so "/a/b.htm"
			// becomes BASE_URL + "a/b.htm".
			notifyurl = ServerConfig.BASE_URL + notifyBean.url.substring(1);
			NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intent = new Intent(MainTabActivity.this, WebViewActivity.class);
			// The WebViewActivity intent carries empty title and url extras. The values are kept
			// in the public statics notifytille and notifyurl.
			intent.putExtra("title", "");
			intent.putExtra("url", "");
			PendingIntent pi = PendingIntent.getActivity(MainTabActivity.this, 0, intent, 0);
			Notification notification = new Notification();
			notification.icon = R.drawable.broadcast;
			notification.tickerText = notifyBean.title;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			notification.setLatestEventInfo(MainTabActivity.this, notifyBean.title, notifyBean.desc,
					pi);
			// Uses notification id 1, so each new notice replaces the previous one; AUTO_CANCEL
			// clears it when tapped.
			mManager.notify(1, notification);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};
	public static String notifytille;
	public static String notifyurl;
	static final String DISCOVER_STOP = "com.miya.discover.stop";

	/**
	 * Registers for the gold and notify_all actions; onDestroy unregisters the same receiver.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("nofity_gold");
		myIntentFilter.addAction("notify_all");
		// 注册广播
		registerReceiver(broadcastReceiver, myIntentFilter);
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A gold broadcast opens AndroidGifActivity with a top-in transition.
			if (action.equals("nofity_gold")) {
				Log.i("***得金币***", "nofity_gold");
				Intent nintent = new Intent(getApplicationContext(), AndroidGifActivity.class);
				startActivity(nintent);
				overridePendingTransition(R.anim.push_top_in, R.anim.push_b_out);
			}
			if ("notify_all".equals(action)) {
				ApplicationUtil appConfs = (ApplicationUtil) getApplication();
				String dbName = appConfs.getUserDbName();
				mUserDB = ((ApplicationUtil) getApplication()).getDbManager(UserDBManager.class,
						dbName);
				users = mUserDB.getUser();
				String notifiesid = intent.getStringExtra("notifyId");
				String userType = intent.getStringExtra("userType");

				// An empty userType, "all", "null" or "NULL" fetches the notice without a date
				// check. Other types are checked against the user's expected date.
				if (!TextUtils.isEmpty(userType) && !"all".equals(userType)
						&& !"null".equals(userType) && !"NULL".equals(userType)) {
					String expected = users.getExpected() + "";
					if (!StringUtil.isEmpty(users.getExpected())) {
						Date c = com.zennelio.miya.uitls.time.DateUtil.parseDate(users.getExpected(), false);
						setUserState(c, userType, notifiesid);
					} else {
						// With no expected date, the empty type matches nothing in setUserState,
						// so no notice is fetched.
						setUserState(null, "", "");
					}
				} else {
					getNotifyData(notifiesid);
				}
			}
		}

	}
}
