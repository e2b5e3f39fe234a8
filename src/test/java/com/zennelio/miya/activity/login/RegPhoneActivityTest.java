/*
 * Tests binding a phone and setting a password for an account that has no phone. setUp logs in as
 * a guest, remembers the returned Users as the device's saved user and exchanges keys. Each test
 * opens a screen and moves to the next with followTo, types into fields and reads toasts. Success
 * is checked against the local user database, a new server login with the new credentials and the
 * saved preferences. A pause of 1.1 s separates repeated taps on the same button.
 */
package com.zennelio.miya.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.LoginActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.SystemSetingActivity;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone to an account that has none (RegPhoneActivity, from the settings' phone row), and setting its password (RegPwdActivity, from LoginInfoEditActivity's row). */
@RunWith(RobolectricTestRunner.class)
public class RegPhoneActivityTest {

	/**
	 * The phone being bound. The server's lastCode for it stays null until the app has requested a
	 * code.
	 */
	private static final String PHONE = "13812345678";

	private AppDriver driver;
	/** a guest account kept on this device: it has no phone */
	private Users guest;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// The guest Users has no phone, so the settings' phone row leads to binding rather than to
		// changing a phone.
		guest = driver.remember(driver.post("front/user/guestlogin.htm", "device", "guest-device"));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private static void type(Activity activity, int id, String text) {
		AppDriver.type(activity.findViewById(id), text);
	}

	@Test
	public void bindsAPhoneWithAPassword() throws Exception {
		Activity settings = driver.open(new Intent(RuntimeEnvironment.getApplication(), SystemSetingActivity.class));
		settings.findViewById(R.id.phone_layout).performClick();
		Activity bind = driver.followTo(RegPhoneActivity.class);
		assertEquals("绑定手机", ((TextView) bind.findViewById(R.id.login_id)).getText().toString());

		type(bind, R.id.regist_print_phonemun_id, PHONE);
		bind.findViewById(R.id.regist_hqyzm_id).performClick();
		// The code request runs asynchronously, so the test waits until the server has recorded a
		// code and then types exactly that code.
		AppDriver.await(() -> driver.server.lastCode(PHONE) != null);
		type(bind, R.id.edit_phone_num_id, driver.server.lastCode(PHONE));
		// Five characters is below the six-character minimum, so this submit stops at the length
		// toast.
		AppDriver.typeSecret(bind.findViewById(R.id.password_edit), "12345");
		bind.findViewById(R.id.login_but_id).performClick();
		assertEquals("您的密码不能小于6位", ShadowToast.getTextOfLatestToast());

		Thread.sleep(1100); // the button takes one tap a second
		type(bind, R.id.password_edit, "mama2024");
		// toastAfter runs the click and returns the toast text that it produced.
		assertEquals("绑定成功", AppDriver.toastAfter(() -> bind.findViewById(R.id.login_but_id).performClick()));
		assertTrue(bind.isFinishing());
		ApplicationUtil app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		// The local user row now carries the bound phone.
		assertEquals(PHONE, app.getDbManager(UserDBManager.class, app.getUserDbName()).getUser().getPhone());
		JSONObject user = new JSONObject(driver.post("front/user/login.htm", "phone", PHONE, "password", "mama2024"));
		// Logging in with the new phone returns the guest's own Miya id, so the phone joined the
		// existing account and created no new one.
		assertEquals(guest.getMiyaid(), user.getString("miyaid"));
		SharedPreferences saved = app.getSharedPreferences("isfirst", 0);
		// The "isfirst" preferences hold, under PASSWORD, the value that the server's login
		// returns. It differs from the guest's earlier password, so the stored password was
		// replaced.
		assertEquals(user.getString("password"), saved.getString("PASSWORD", null));
		assertFalse(guest.getPassword().equals(saved.getString("PASSWORD", null)));
	}

	@Test
	public void setsAPasswordTypedTwiceThenLogsInAgain() throws Exception {
		// LoginInfoEditActivity receives the guest's Users as its "user" extra.
		Activity edit = driver.open(new Intent(RuntimeEnvironment.getApplication(), LoginInfoEditActivity.class).putExtra("user", guest));
		edit.findViewById(R.id.set_pwd).performClick();
		Activity set = driver.followTo(RegPwdActivity.class);
		// With both fields empty, the submit stops at the empty-password toast.
		assertEquals("密码不能为空", AppDriver.toastAfter(() -> set.findViewById(R.id.login_but_id).performClick()));

		Thread.sleep(1100); // the button takes one tap a second
		AppDriver.typeSecret(set.findViewById(R.id.password), "mama2024");
		AppDriver.typeSecret(set.findViewById(R.id.repeat_password), "mama2025");
		// Two different entries stop at the mismatch toast before anything is saved.
		assertEquals("两次输入的密码不一致", AppDriver.toastAfter(() -> set.findViewById(R.id.login_but_id).performClick()));

		Thread.sleep(1100);
		type(set, R.id.repeat_password, "mama2024");
		// Matching entries save the password and move on to LoginActivity.
		set.findViewById(R.id.login_but_id).performClick();
		Activity login = driver.followTo(LoginActivity.class);
		// The login screen receives the Miya id in its "tel" extra, because the account has no
		// phone.
		assertEquals(guest.getMiyaid(), login.getIntent().getStringExtra("tel"));
		assertTrue(set.isFinishing());
		// Both the password screen and the edit screen that opened it are finishing.
		assertTrue(edit.isFinishing());
		// A server login that puts the Miya id in the phone field succeeds with the new password.
		JSONObject user = new JSONObject(driver.post("front/user/login.htm", "phone", guest.getMiyaid(), "password", "mama2024"));
		assertEquals(guest.getMiyaid(), user.getString("miyaid"));
	}
}
