/*
 * Drives LoginActivity from the launcher against the driver's server and checks where each login
 * leads and what it saves. A successful login opens MainTabActivity, finishes the login and entry
 * screens, and stores the miyaid under USERNAME in the isfirst preferences, which savedUser reads
 * back. The partner test sets a location through a system property that tearDown clears. Refusals
 * are checked by their toasts and by the login screen staying open.
 */
package com.zennelio.miya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.login.SeetingPwd1;
import com.zennelio.miya.activity.mi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in (LoginActivity) by phone or Miya id, the partner-member notice, and the default "MiYa…" account's profile (SeetingPwd1). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private static final String PHONE = "13812345678";
	/** a member of the partner app (stubs/backend/seed.json partnerMembers) */
	private static final String PARTNER_PHONE = "13900001111";

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		// Cleared before stop so a location set by one test cannot reach the next.
		System.clearProperty("miya.location");
		driver.stop();
	}

	/** from the launcher to LoginActivity */
	private Activity openLogin() {
		driver.launchPastGuide().findViewById(R.id.login).performClick();
		return driver.followTo(LoginActivity.class);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String savedUser() {
		// Null when no login has stored a user yet.
		return RuntimeEnvironment.getApplication().getSharedPreferences("isfirst", 0).getString("USERNAME", null);
	}

	@Test
	public void logsInWithPhoneNumber() throws Exception {
		String miyaid = driver.register(PHONE, "mama2024", "小雨妈妈", "2027-03-01");
		Activity login = openLogin();
		type(login, R.id.login_name_id, PHONE);
		AppDriver.typeSecret(login.findViewById(R.id.login_pwd_id), "mama2024");
		login.findViewById(R.id.user_login_but_id).performClick();
		assertNotNull(driver.followTo(MainTabActivity.class));
		assertTrue(login.isFinishing());
		// The entry screen that led to the login screen is finished as well.
		assertTrue(driver.last(RegistLoginActivity.class).isFinishing());
		// The saved user is the miyaid even though the login used the phone number.
		assertEquals(miyaid, savedUser());
	}

	@Test
	public void refusesEmptyAndWrongPasswordsThenLogsInWithMiyaId() throws Exception {
		String miyaid = driver.register(PHONE, "mama2024", "小雨妈妈", "2027-03-01");
		Activity login = openLogin();
		type(login, R.id.login_name_id, miyaid);
		login.findViewById(R.id.user_login_but_id).performClick();
		// With no password the tap is refused with a toast and no main screen follows.
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		Thread.sleep(1100); // the button takes one tap a second
		type(login, R.id.login_pwd_id, "wrong-pass");
		String toast = AppDriver.toastAfter(() -> login.findViewById(R.id.user_login_but_id).performClick());
		// The expected message is whatever reason the server gives for the same failed login, so
		// the check holds for any wording the server uses.
		String reason = new JSONObject(driver.post("front/user/login.htm", "phone", miyaid, "password", "wrong-pass")).getString("reason");
		assertEquals(reason, toast);
		assertFalse(login.isFinishing());

		Thread.sleep(1100);
		type(login, R.id.login_pwd_id, "mama2024");
		login.findViewById(R.id.user_login_but_id).performClick();
		assertNotNull(driver.followTo(MainTabActivity.class));
		// Logging in by miyaid saves that same miyaid.
		assertEquals(miyaid, savedUser());
	}

	@Test
	public void partnerMemberIsToldTheInitialPasswordThenCompletesTheDefaultAccount() throws Exception {
		// a city with no groups: the reply offers none, and the main screen follows
		System.setProperty("miya.location", "29.6520,91.1721,西藏自治区,拉萨市,城关区");
		Activity login = openLogin();
		EditText account = (EditText) login.findViewById(R.id.login_name_id);
		// Focus moves into the account field and then to the password field; leaving the field
		// with a partner number brings up the notice, so the test waits for the popup.
		account.requestFocus();
		account.setText(PARTNER_PHONE);
		login.findViewById(R.id.login_pwd_id).requestFocus();
		AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(notice.isShowing());
		assertTrue(((TextView) notice.getContentView().findViewById(R.id.remind_info)).getText().toString().contains("初始密码000000"));
		// While the notice shows, the account field is disabled; the notice's login button closes
		// it and enables the field again.
		assertFalse(account.isEnabled());
		notice.getContentView().findViewById(R.id.login).performClick();
		assertTrue(account.isEnabled());

		type(login, R.id.login_pwd_id, "000000");
		login.findViewById(R.id.user_login_but_id).performClick();
		Activity profile = driver.followTo(SeetingPwd1.class);
		// For this default account the profile screen hides the password section, so only the
		// nickname and state are set.
		assertEquals(View.GONE, profile.findViewById(R.id.pwd_layout).getVisibility());

		type(profile, R.id.setting_nicknane_id, "乐乐妈妈");
		profile.findViewById(R.id.state_layout).performClick();
		AppDriver.settle(300);
		ListView states = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		// The state list sits in the latest popup window.
		states.getChildAt(0).findViewById(R.id.name).performClick(); // 备孕中
		profile.findViewById(R.id.ok_id).performClick();
		assertNotNull(driver.followTo(MainTabActivity.class));
		// The nickname set on the profile screen is now on the server, and the miyaid the server
		// reports is the one saved on the device.
		JSONObject user = new JSONObject(driver.post("front/user/login.htm", "phone", PARTNER_PHONE, "password", "000000"));
		assertEquals("乐乐妈妈", user.getString("nickname"));
		assertEquals(user.getString("miyaid"), savedUser());
	}
}
