/*
 * Checks MainTabActivity, reached by logging in with the miyaid, against the driver's server: tabs
 * and back handling, the tag picker after login, the last-login report, the chat connection,
 * badges, the guest tip, reconnect failure, announcements, coins and logout. Events are pushed
 * through driver.server and given time with settle before the screen is checked. opened() searches
 * every activity the driver recorded, which is how screens started in the background, such as the
 * tag picker, are found. network() changes Robolectric's connectivity state and broadcasts it.
 */
package com.zennelio.miya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.homepage.HomeActivtiy1;
import com.zennelio.miya.activity.mama.MamaHomeActivty2;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.XiuGaiActivity;
import com.zennelio.miya.activity.shopping.personcenter.ShopPersonCenterActivity;
import com.zennelio.miya.activity.tags.TagsGuideSelectActivity;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.util.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;


/** The main screen: its tabs, the session upkeep it starts and the notices it handles. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest {

	private static final String PHONE = "13800001111";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	private ApplicationUtil app;
	/** a registered user, pregnant (due in 100 days), who has picked no tags yet */
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		String due = AppDriver.dayFromNow(100);
		miyaid = driver.register(PHONE, PASSWORD, "小雨妈妈", due);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** logs in with the Miya id on the login screen; the main screen it opens */
	private MainTabActivity logIn() {
		// Opened by intent, skipping the launcher; follow consumes the activity the login starts,
		// and opened then returns the main screen from everything the driver recorded.
		Activity login = driver.open(new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.login_name_id)).setText(miyaid);
		((EditText) login.findViewById(R.id.login_pwd_id)).setText(PASSWORD);
		login.findViewById(R.id.user_login_but_id).performClick();
		driver.follow();
		return opened(MainTabActivity.class);
	}

	private <T extends Activity> T opened(Class<T> cls) {
		// Returns the first recorded activity of the class, in the driver's recorded order, or
		// null if there is none.
		for (Activity a : driver.opened)
			if (cls.isInstance(a))
				return cls.cast(a);
		return null;
	}

	private Activity tab(MainTabActivity main, int button, String tag) {
		main.findViewById(button).performClick();
		assertEquals(tag, main.getTabHost().getCurrentTabTag());
		// openTab gives the activity behind the current tab; the half-second settle lets its first
		// loads run before the caller checks it.
		Activity activity = driver.openTab(main);
		AppDriver.settle(500);
		assertFalse(activity.isFinishing());
		return activity;
	}

	@Test
	public void fourTabsOpenAndBackTwiceLeaves() {
		MainTabActivity main = logIn();
		assertTrue(AppDriver.texts(main).containsAll(java.util.Arrays.asList("消息", "社群", "妈妈圈", "我的")));
		assertTrue(tab(main, R.id.radio_button1_layout, "B_TAB") instanceof HomeActivtiy1);
		assertTrue(tab(main, R.id.radio_button2_layout, "C_TAB") instanceof MamaHomeActivty2);
		assertTrue(tab(main, R.id.radio_button4_layout, "E_TAB") instanceof ShopPersonCenterActivity);
		assertTrue(tab(main, R.id.radio_button0_layout, "A_TAB") instanceof ChatActivity);

		// The first back press is not consumed and shows app_exit; a second one straight after is
		// consumed, and the main screen is still not finishing.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());
	}

	@Test
	public void interestTagsPickedAfterLogin() throws Exception {
		logIn();
		TagsGuideSelectActivity tags = opened(TagsGuideSelectActivity.class);
		assertNotNull(tags);
		assertTrue(AppDriver.texts(tags).contains("怀孕期"));
		View first = null;
		View second = null;
		// The tag views are found by their text among the touchables of tags_lin; if either text
		// is missing, its variable stays null and the click below throws.
		for (View v : tags.findViewById(R.id.tags_lin).getTouchables())
			if (v instanceof TextView && "产检".equals(((TextView) v).getText().toString()))
				first = v;
			else if (v instanceof TextView && "胎教".equals(((TextView) v).getText().toString()))
				second = v;
		first.performClick();
		second.performClick();
		tags.findViewById(R.id.create_group).performClick();
		AppDriver.settle(2000);

		assertEquals("标签保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(tags.isFinishing());
		String stored = driver.post("front/user/tags.htm", "miyaid", miyaid);
		// The stored tags hold both picked tags and not 孕期营养, which was shown but not picked; the
		// reply doubles as the failure message.
		assertTrue(stored, stored.contains("产检") && stored.contains("胎教") && !stored.contains("孕期营养"));
	}

	@Test
	public void lastLoginReportedOnOpenAndOnATapAfterTenMinutes() {
		long before = System.currentTimeMillis();
		MainTabActivity main = logIn();
		// Opening the main screen sets startTime, so it is at least the time read before login.
		assertTrue(ApplicationUtil.startTime >= before);

		long fiveMinutesAgo = System.currentTimeMillis() - 5 * 60 * 1000L;
		// Five minutes back is inside the ten-minute window, so a tab tap leaves startTime
		// unchanged.
		ApplicationUtil.startTime = fiveMinutesAgo;
		main.findViewById(R.id.radio_button1_layout).performClick();
		AppDriver.settle(1500);
		assertEquals(fiveMinutesAgo, ApplicationUtil.startTime);

		// Eleven minutes back is past the window, so the next tap reports again and startTime
		// becomes at least the tap time.
		ApplicationUtil.startTime = System.currentTimeMillis() - 11 * 60 * 1000L;
		long tap = System.currentTimeMillis();
		main.findViewById(R.id.radio_button2_layout).performClick();
		AppDriver.settle(1500);
		assertTrue(ApplicationUtil.startTime >= tap);
	}

	@Test
	public void chatServiceConnectsToTheAddressTheServerNames() {
		logIn();
		SharedPreferences prefs = app.getSharedPreferences("isfirst", Context.MODE_PRIVATE);
		// The port and host stored in isfirst come from the server's reply, and online confirms
		// the chat service connected with them.
		assertEquals(driver.server.chatPort(), prefs.getInt("socketPort", 0));
		assertEquals(ServerConfig.HOST, prefs.getString("scoketUrl", null));
		assertTrue(driver.server.online(miyaid));
	}

	@Test
	public void badgeShowsWhatIsNewOnTheServer() {
		MainTabActivity main = logIn();
		View diary = main.findViewById(R.id.newredpoint_state);
		assertEquals(View.GONE, diary.getVisibility());

		// After the server flags diary for this user, the red point appears within two seconds
		// without any tap.
		driver.server.remind(miyaid, "diary");
		AppDriver.settle(2000);
		assertEquals(View.VISIBLE, diary.getVisibility());
	}

	@Test
	public void guestGetsTheTipAndCanCompleteTheProfile() throws Exception {
		// a guest account from an earlier visit, remembered on this device
		driver.remember(driver.post("front/user/guestlogin.htm", "device", "guest-device"));
		// launch starts from the launcher with the remembered guest, which opens the main screen
		// on C_TAB.
		driver.launch();
		MainTabActivity main = opened(MainTabActivity.class);
		assertEquals("C_TAB", main.getTabHost().getCurrentTabTag());

		// The tip is the showing dialog that has a remind_title view.
		Dialog tip = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.remind_title) != null)
				tip = d;
		assertEquals("完善资料", ((TextView) tip.findViewById(R.id.remind_title)).getText().toString());
		tip.findViewById(R.id.tv_confirm).performClick();
		assertEquals(XiuGaiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Confirming the tip records the app's version code under remind_guest.
		assertEquals(AppUtil.getVersionCode(app), app.getSharedPreferences("isfirst", 0).getInt("remind_guest", 0));
	}

	@Test
	public void authFailureOnReconnectLogsOut() throws Exception {
		logIn();
		// the password is reset on another phone while this one is offline
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The password is changed through the server while the network is down, so the app first
		// meets the new password on reconnect.
		network(cm, false);
		driver.post("front/user/regcode1.htm", "phone", PHONE);
		driver.post("front/user/updatepwd.htm", "phone", PHONE, "code", driver.server.lastCode(PHONE), "password", "newpass88");
		network(cm, true);
		// Reconnecting with the old password leads to the login screen, with the phone filled in,
		// the local user removed and the main screen finishing.
		Activity login = driver.follow();

		assertTrue(login instanceof LoginActivity);
		assertTrue(AppDriver.texts(login).contains("密码错误或账号被封"));
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.login_name_id)).getText().toString());
		assertNull(app.getDbManager(UserDBManager.class, app.getUserDbName()).getUser());
		assertTrue(opened(MainTabActivity.class).isFinishing());
	}

	/** the phone's network goes down or comes back, and the system says so */
	private void network(ConnectivityManager cm, boolean up) {
		// Down means a DISCONNECTED mobile network and no active network; up sets it CONNECTED and
		// active.
		NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, state);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setActiveNetworkInfo(up ? mobile : null);
		// The broadcast tells the app's receivers about the change; the two-second settle gives
		// them time to act.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppDriver.settle(2000);
	}

	@Test
	public void announcementReachesTheUsersOfItsStage() {
		logIn();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		driver.server.announce("宝宝疫苗提醒", "本月疫苗接种安排", "/front/notice/vaccine.htm", "3");
		AppDriver.settle(2000);
		// Notification 1 is absent after the first announcement, whose stage is not this user's,
		// and present after the second, whose ticker is its title.
		assertNull(shadowOf(manager).getNotification(1));

		driver.server.announce("孕期讲座", "本周六孕期营养讲座", "/front/notice/lecture.htm", "2");
		AppDriver.settle(2000);
		Notification notification = shadowOf(manager).getNotification(1);
		assertNotNull(notification);
		assertEquals("孕期讲座", notification.tickerText.toString());
	}

	@Test
	public void coinsEarnedPlayTheAnimationOnce() {
		logIn();
		driver.server.gold(miyaid);
		AppDriver.settle(1000);
		// A gold event from the server starts AndroidGifActivity, which finishes itself within
		// five seconds.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(AndroidGifActivity.class.getName(), next.getComponent().getClassName());
		Activity gif = driver.open(next);
		assertFalse(gif.isFinishing());
		AppDriver.settle(5000);
		assertTrue(gif.isFinishing());
	}

	@Test
	public void leavingTheMainScreenLogsOut() {
		MainTabActivity main = logIn();
		assertTrue(driver.server.signedIn(miyaid));
		assertTrue(driver.server.online(miyaid));

		// Destroying the main screen signs the user out on the server, drops the chat connection
		// and clears ServerConfig.extra.
		driver.destroy(main);
		AppDriver.settle(2000);
		assertFalse(driver.server.signedIn(miyaid));
		assertFalse(driver.server.online(miyaid));
		assertNull(ServerConfig.extra);
	}
}
