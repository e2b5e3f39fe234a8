/*
 * Exercises app start with a lazily created application. A launch runs StartActivity2, then
 * WlcomeActivity, then one of StartActivity with its guide, RegistLoginActivity or
 * MainTabActivity. driver.opened records that chain in order, and assertOpened compares it class
 * by class. Each test changes what picks the branch: server reachability, the package's
 * versionName and versionCode, the FIRST, USERNAME and PASSWORD entries in the "isfirst"
 * preferences, network state, or a partner intent to StartBBActivity. It then checks preferences,
 * databases, toasts and dialogs. relaunch clears opened before launching again, so later
 * assertions see only the new chain.
 */
package com.zennelio.miya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.tags.TagsGuideSelectActivity;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The start: launcher, key exchange, update check, chat migration, guide, auto-login, partner entry. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartFlowTest {

	private AppDriver driver;
	/**
	 * The runtime application cast to ApplicationUtil gives the tests its config, settings,
	 * package info and per-user database managers.
	 */
	private ApplicationUtil app;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * These preferences hold the exchanged keys, the version whose guide was seen (FIRST) and the
	 * saved USERNAME and PASSWORD.
	 */
	private SharedPreferences isfirst() {
		return app.getSharedPreferences("isfirst", Context.MODE_PRIVATE);
	}

	/**
	 * Both the number of opened screens and their order must match exactly; one extra or missing
	 * screen fails the count check first.
	 */
	private void assertOpened(Class<?>... screens) {
		assertEquals(screens.length, driver.opened.size());
		for (int i = 0; i < screens.length; i++)
			assertEquals(screens[i], driver.opened.get(i).getClass());
	}

	/** a user who logged in on this device before */
	private Users returningUser(String phone) throws Exception {
		// Registers on the server, then passes the login reply to driver.remember. What it returns
		// is the user the next launch is expected to log in.
		driver.register(phone, "mama2024", "小雨妈妈", "2027-03-01");
		return driver.remember(driver.post("front/user/login.htm", "phone", phone, "password", "mama2024"));
	}

	private void setVersionName(String name) {
		// The start screens compare this versionName with the server's versions and with FIRST, so
		// changing it is how the tests simulate old and upgraded installs.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	private void relaunch() {
		// Without clearing, the new chain would be appended after the previous launch's screens
		// and assertOpened would count both.
		driver.opened.clear();
		driver.launch();
	}

	/** taps the guide's last page */
	private void tapLastGuidePage(Activity start) {
		ViewPager pager = (ViewPager) start.findViewById(R.id.contentPager);
		// Jumps straight to the last page, lets it lay out, then clicks every child of the pager
		// that isn't an ImageView.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppDriver.settle(500);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (!(pager.getChildAt(i) instanceof ImageView))
				pager.getChildAt(i).performClick();
	}

	@Test
	public void newUserGetsKeysAndTheGuide() {
		Activity last = driver.launch();
		// The launcher and welcome screens must finish themselves, so back from the guide can't
		// return to them.
		assertOpened(StartActivity2.class, WlcomeActivity.class, StartActivity.class);
		assertTrue(driver.opened.get(0).isFinishing());
		assertTrue(driver.opened.get(1).isFinishing());
		// A successful key exchange leaves non-empty SESKEY and ENCKEY entries; a missing entry
		// reads as "" and fails these checks.
		assertFalse(isfirst().getString("SESKEY", "").isEmpty());
		assertFalse(isfirst().getString("ENCKEY", "").isEmpty());
		// A first start shows the guide, and its pager holds five pages.
		assertEquals(5, ((ViewPager) last.findViewById(R.id.contentPager)).getAdapter().getCount());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void keyExchangeFailureGoesToRegistLogin() {
		// With the server down, the key exchange fails; the launch ends on RegistLoginActivity
		// with the toast 用户名或密码错误.
		driver.server.stop();
		Activity last = driver.launch();
		assertEquals(RegistLoginActivity.class, last.getClass());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerVersionShowsTheUpdateDialog() {
		// A versionName older than the one the server offers makes the launch show the upgrade
		// dialog.
		setVersionName("0.9");
		driver.launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals("升级提醒", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("您要下载新版本吗？", ((TextView) dialog.findViewById(R.id.tv_remind_user)).getText().toString());
		dialog.findViewById(R.id.tv_confirm).performClick();
		assertEquals("正在为您下载，请稍等", ShadowToast.getTextOfLatestToast());
		// the stand-in's package address is queued for download
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		assertEquals(driver.server.baseUrl() + "front/download.html", shadowOf(downloads.getRequest(0)).getUri().toString());
		// After the download starts, the launch still continues to the guide screen.
		assertEquals(StartActivity.class, driver.follow().getClass());
	}

	@Test
	public void upgradeMovesChatsFromTheOldDatabase() throws Exception {
		driver.register("13800005555", "mama2024", "小雨妈妈", "2027-03-01");
		Users user = JsonMapper.fromJsonString(driver.post("front/user/login.htm", "phone", "13800005555", "password", "mama2024"), Users.class);
		String me = user.getMiyaid();
		// what an older version (code 48 or lower) left: its settings and one database miya.db
		isfirst().edit().putString("USERNAME", me).putString("PASSWORD", user.getPassword()).putString("FIRST", "1.0").commit();
		app.getSharedPreferences("miya_config", Context.MODE_PRIVATE).edit().putString("username", me).commit();
		// refresh makes the config read the username just written to miya_config.
		app.getConfig().refresh();
		SQLiteDatabase old = app.openOrCreateDatabase("miya.db", Context.MODE_PRIVATE, null);
		// The old tables are named after the bean classes and keep every column as text.
		old.execSQL("CREATE TABLE com_zennelio_miya_bean_Users (id INTEGER PRIMARY KEY AUTOINCREMENT, miyaid text, nickname text,"
				+ " password text, phone text, pic text, gestationdate text, usertype text, address text, registrationtime text,"
				+ " clienttype text, area text, signature text, birthday text, constellation text, sex text, expected text,"
				+ " photos text, pinyinname text, status text, age text)");
		old.execSQL("CREATE TABLE com_zennelio_miya_bean_Friends (id INTEGER PRIMARY KEY AUTOINCREMENT, miyaid text,"
				+ " usermiyaid text, nickname text, phone text, pic text, flag text, msgtype text, msgtext text, msgtime text,"
				+ " count text, groupid text, action text, sendfalg text)");
		old.execSQL("CREATE TABLE msg (id INTEGER PRIMARY KEY AUTOINCREMENT, action text, fromid text, text text, msgid text,"
				+ " toid text, type text, userid text, time text, lv text, sid text, gid text, sendflag text)");
		old.insert("com_zennelio_miya_bean_Users", null, values("miyaid", me, "nickname", "小雨妈妈", "password", user.getPassword(),
				"phone", "13800005555", "expected", "2027-03-01"));
		// One friend row, one private message from 100900 and one group message in group 300001
		// give the migration one item of each kind to move.
		old.insert("com_zennelio_miya_bean_Friends", null, values("miyaid", "100900", "usermiyaid", me, "nickname", "朵朵妈妈",
				"msgtext", "明天见", "msgtime", "1700000002000", "count", "0", "action", "msg"));
		old.insert("msg", null, values("action", "msg", "fromid", "100900", "text", "明天见", "msgid", "7", "toid", me, "type", "1",
				"userid", me, "time", "1700000002000", "sid", "100900", "sendflag", "1"));
		old.insert("msg", null, values("action", "gmsg", "fromid", "100901", "text", "大家好", "msgid", "8", "toid", "300001",
				"type", "1", "userid", me, "time", "1700000003000", "sid", "100901", "gid", "300001", "sendflag", "1"));
		old.close();
		// versionCode 49 together with the old miya.db makes the launch run the migration before
		// logging in.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 49;

		driver.launch();
		assertTrue(ShadowToast.showedToast("正在迁移数据，请稍候"));
		// The third screen of the chain is MainTabActivity: the migrated login goes straight to
		// the main screen.
		assertEquals(MainTabActivity.class, driver.opened.get(2).getClass());
		String db = app.getUserDbName();
		assertEquals("小雨妈妈", app.getDbManager(UserDBManager.class, db).getUser().getNickname());
		// The friends list may hold more rows than the migrated one, so the check passes if any
		// row matches the nickname and the "msg" action.
		boolean moved = false;
		for (Friends row : app.getDbManager(FriendsDBManager.class, db).getFriends(me, false))
			moved |= "朵朵妈妈".equals(row.nickname) && "msg".equals(row.action);
		assertTrue(moved);
		MsgDBManager msgs = app.getDbManager(MsgDBManager.class, db);
		// Private messages are read by the peer's id (100900) and group messages by the group id
		// (300001). Integer.MAX_VALUE lifts the count limit.
		assertEquals("明天见", msgs.getlLmsgList(me, "100900", Integer.MAX_VALUE).get(0).text);
		assertEquals("大家好", msgs.getlgmsgList(me, "300001", Integer.MAX_VALUE).get(0).text);
	}

	/**
	 * Takes alternating keys and values; an odd number of arguments throws on the missing value.
	 */
	private static ContentValues values(String... kv) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < kv.length; i += 2)
			values.put(kv[i], kv[i + 1]);
		return values;
	}

	@Test
	public void guideIsShownOncePerVersion() throws Exception {
		// Finishing the guide stores the current versionName, 1.0, as FIRST. With no saved user,
		// the next screen is RegistLoginActivity.
		tapLastGuidePage(driver.launch());
		assertEquals("1.0", isfirst().getString("FIRST", ""));
		assertEquals(RegistLoginActivity.class, driver.follow().getClass());
		relaunch();
		// With FIRST equal to the version, the second launch skips the guide and goes from
		// WlcomeActivity to RegistLoginActivity.
		assertOpened(StartActivity2.class, WlcomeActivity.class, RegistLoginActivity.class);

		// after an upgrade the guide shows again, and its last page logs the saved user in
		returningUser("13800006666");
		// A newer versionName no longer matches FIRST, so the guide shows again, this time with a
		// saved user.
		setVersionName("1.1");
		relaunch();
		tapLastGuidePage(driver.opened.get(2));
		assertEquals("1.1", isfirst().getString("FIRST", ""));
		driver.follow();
		// Leaving the guide with a saved user logs her in and opens MainTabActivity instead of
		// RegistLoginActivity.
		assertOpened(StartActivity2.class, WlcomeActivity.class, StartActivity.class, MainTabActivity.class);
	}

	@Test
	public void returningUserIsLoggedIn() throws Exception {
		Users user = returningUser("13800002222");
		driver.launch();
		// no interest tags picked yet: the main screen opens the tags guide
		assertOpened(StartActivity2.class, WlcomeActivity.class, MainTabActivity.class, TagsGuideSelectActivity.class);
		// The main screen receives the user's due date in the "excepted" extra, spelled as the
		// code spells it.
		assertEquals(user.getExpected(), driver.opened.get(2).getIntent().getStringExtra("excepted"));
		// After the automatic login, the config's username is the user's miyaid.
		assertEquals(user.getMiyaid(), app.getConfig().getUsername());
		// the new account's settings, loaded at the login
		assertEquals("true", app.getSettings().getStringValue("msg_notify"));
	}

	@Test
	public void autoLoginRefusedOutdatedOrOffline() throws Exception {
		Users user = returningUser("13800003333");
		// a password changed elsewhere: the server's reason, then the choice of register or log in
		isfirst().edit().putString("PASSWORD", "stale").commit();
		assertEquals(RegistLoginActivity.class, driver.launch().getClass());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		// a version below the lowest one served: put off the update, the login is refused with the
		// server's reason and the update dialog again; closing it leads to register or log in
		isfirst().edit().putString("PASSWORD", user.getPassword()).putString("FIRST", "0.9").commit();
		setVersionName("0.9");
		relaunch();
		// Cancelling the first dialog lets the login go ahead; the server refuses the old version,
		// and a second update dialog follows.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
		driver.follow();
		assertEquals("您的版本太旧了，请升级后再登录", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
		assertEquals(RegistLoginActivity.class, driver.follow().getClass());

		// offline: the saved user opens the main screen
		isfirst().edit().putString("FIRST", "1.0").commit();
		setVersionName("1.0");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With neither the mobile nor the wifi network present, the launch skips the server and
		// opens the main screen with the saved user.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		relaunch();
		assertOpened(StartActivity2.class, WlcomeActivity.class, MainTabActivity.class);
	}

	@Test
	public void partnerEntryLogsInThePartnersUser() throws Exception {
		String miyaid = driver.register("13800004444", "mama2024", "小雨妈妈", "2027-03-01");
		// The server issues the partner ticket whose fields u, m, t, s, lt and p become the intent
		// extras below.
		JSONObject ticket = new JSONObject(driver.post("front/bbx/encryption.htm", "miyaid", miyaid, "s", "bbx-session"));
		// the app was used before: keys exchanged, guide seen
		tapLastGuidePage(driver.launch());
		driver.follow();
		// Only the partner chain should be counted, so the normal launch's screens are cleared.
		driver.opened.clear();
		Intent partner = new Intent(app, StartBBActivity.class);
		for (String name : new String[] { "u", "m", "t", "s", "lt", "p" })
			partner.putExtra(name, ticket.getString(name));
		driver.open(partner);
		driver.follow();
		assertOpened(StartBBActivity.class, WlcomeBBActivity.class, MainTabActivity.class);
		assertEquals(miyaid, isfirst().getString("USERNAME", ""));

		// a ticket for another phone under this signature: the check fails, no one is logged in
		driver.opened.clear();
		// Replacing the phone in m while keeping the signature p makes the check fail; the chain
		// stops at StartBBActivity and USERNAME keeps the earlier login.
		driver.open(new Intent(partner).putExtra("m", "13900001111"));
		driver.follow();
		assertOpened(StartBBActivity.class);
		assertEquals(miyaid, isfirst().getString("USERNAME", ""));

		// a partner intent without its signature
		driver.opened.clear();
		// Without p, StartBBActivity refuses the intent before any check, with the toast 贝贝熊缺少参数.
		partner.removeExtra("p");
		driver.open(partner);
		driver.follow();
		assertOpened(StartBBActivity.class);
		assertEquals("贝贝熊缺少参数", ShadowToast.getTextOfLatestToast());
	}
}
