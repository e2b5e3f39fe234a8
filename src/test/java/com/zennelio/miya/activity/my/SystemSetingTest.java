/*
 * Drives the settings screen under Robolectric, with AppDriver standing in for the phone and its
 * server. Each test starts from a registered, logged-in user whose keys are exchanged before the
 * screen opens. It then taps rows and checks the toast, the locally stored settings, the server's
 * copy, files on disk and the next screen started. Taps are spaced more than a second apart
 * because the screen drops faster ones, and tearDown stops the driver so no test inherits
 * another's state.
 */
package com.zennelio.miya.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.RegistLoginActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.todayview.YiJianBack;
import com.zennelio.miya.uitls.ApplicationUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The settings (SystemSetingActivity, the Me tab's last row): notifications, cache, update check, feedback, logout. */
@RunWith(RobolectricTestRunner.class)
public class SystemSetingTest {

	/**
	 * The same number registers and logs in, so the two calls must agree.
	 */
	private static final String PHONE = "13800001111";

	private AppDriver driver;
	private ApplicationUtil app;
	private String me;
	private Activity settings;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		// register returns the user's miyaid, which later checks compare against the server and
		// the saved login.
		me = driver.register(PHONE, "mama2024", "小雨妈妈", "2027-03-01");
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", "mama2024"));
		driver.exchangeKeys();
		// The screen opens only after the login reply is remembered and keys exchanged, so it
		// starts as a logged-in user.
		settings = driver.open(new Intent(app, SystemSetingActivity.class));
		// Lets the screen's start-up work finish before any test taps.
		AppDriver.settle(1000);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** taps a row (the screen takes one tap a second) */
	private void tap(int row) throws Exception {
		// 1100 ms is just past the one-second gap the screen needs between taps; with less, the
		// click may be ignored.
		Thread.sleep(1100);
		settings.findViewById(row).performClick();
		AppDriver.settle(1000);
	}

	@Test
	public void togglesNotificationsAndClearsTheCache() throws Exception {
		// Reads the current flag instead of assuming a default, so the check holds whichever way
		// the toggle starts.
		boolean before = app.getSettings().getBooleanValue("msg_notify");
		tap(R.id.wifi_image_id);
		assertEquals(!before, app.getSettings().getBooleanValue("msg_notify"));
		// The server keeps the flag as text, so the expected value is String.valueOf of the
		// flipped boolean, e.g. "false" when it started true.
		assertEquals(String.valueOf(!before), new JSONObject(driver.post("front/user/config.htm", "miyaid", me)).getString("msg_notify"));

		// A file and an mp4 directory in the same http folder: clearing must remove the file but
		// keep the directory.
		File cached = new File(app.getStorageFile("miya/http"), "page.json");
		File video = new File(app.getStorageFile("miya/http"), "mp4");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		video.mkdirs();
		// The toggle was tapped less than a second ago.
		Thread.sleep(1100);
		assertEquals("缓存已经清理", AppDriver.toastAfter(() -> settings.findViewById(R.id.rl_huancun_clear).performClick()));
		// Deletion may finish after the toast shows, so the test waits for it before asserting.
		AppDriver.await(() -> !cached.exists());
		assertFalse(cached.exists());
		assertTrue(video.exists());
	}

	@Test
	public void checksForAnUpdateAndSendsFeedback() throws Exception {
		Thread.sleep(1100);
		assertEquals("您的版本是最新版本", AppDriver.toastAfter(() -> settings.findViewById(R.id.rl_update_id).performClick()));

		tap(R.id.rl_advice_id);
		// The tap only records the start request; the driver then creates the feedback screen from
		// that intent.
		Activity feedback = driver.open(shadowOf(app).getNextStartedActivity());
		assertTrue(feedback instanceof YiJianBack);
		// An empty message is refused with a toast, and the screen stays open.
		assertEquals("请输入您的意见", AppDriver.toastAfter(() -> feedback.findViewById(R.id.but_ok_id).performClick()));
		((EditText) feedback.findViewById(R.id.back_content_id)).setText("希望能加一个夜间模式");
		// The same button was tapped a moment ago.
		Thread.sleep(1100);
		assertEquals("发送成功", AppDriver.toastAfter(() -> feedback.findViewById(R.id.but_ok_id).performClick()));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void logsOutKeepingTheAccountName() throws Exception {
		tap(R.id.exit);
		Intent next = shadowOf(app).getNextStartedActivity();
		// The intent carries only the component's class name, so names are compared, not classes.
		assertEquals(RegistLoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// Logout keeps USERNAME as the miyaid and sets PASSWORD to an empty string; a removed key
		// would read as null here.
		SharedPreferences prefs = app.getSharedPreferences("isfirst", 0);
		assertEquals(me, prefs.getString("USERNAME", null));
		assertEquals("", prefs.getString("PASSWORD", null));
	}
}
