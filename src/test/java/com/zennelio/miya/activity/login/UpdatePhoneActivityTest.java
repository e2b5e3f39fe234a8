/*
 * Tests changing a phone that is already bound. setUp registers with a phone, logs in and
 * remembers the user, so the settings' phone row leads to UpdatePhoneActivity; openUpdatePhone
 * walks that path. The success test requests a code, waits until the server has recorded it, then
 * submits it with the account's password. It checks the local database after reopening it, and a
 * server login with the new phone. The refusal test ends in toasts for an already registered
 * number and for a wrong password, with the screen left open.
 */
package com.zennelio.miya.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.SystemSetingActivity;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Changing the bound phone (UpdatePhoneActivity, from the settings' phone row when a phone is bound). */
@RunWith(RobolectricTestRunner.class)
public class UpdatePhoneActivityTest {

	private static final String PHONE = "13812345678";
	private static final String NEW_PHONE = "13812340000";

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		driver.register(PHONE, "mama2024", "小雨妈妈", "2027-03-01");
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", "mama2024"));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the settings screen's phone row */
	private Activity openUpdatePhone() {
		Activity settings = driver.open(new Intent(RuntimeEnvironment.getApplication(), SystemSetingActivity.class));
		settings.findViewById(R.id.phone_layout).performClick();
		return driver.followTo(UpdatePhoneActivity.class);
	}

	/**
	 * The text is set on the EditText directly instead of through AppDriver's typing.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void changesTheBoundPhone() throws Exception {
		Activity update = openUpdatePhone();
		// The header shows the phone bound in setUp.
		assertEquals("你当前绑定的手机号是：" + PHONE, ((TextView) update.findViewById(R.id.phone_login)).getText().toString());
		type(update, R.id.regist_print_phonemun_id, NEW_PHONE);
		update.findViewById(R.id.regist_hqyzm_id).performClick();
		AppDriver.await(() -> driver.server.lastCode(NEW_PHONE) != null);
		type(update, R.id.edit_phone_num_id, driver.server.lastCode(NEW_PHONE));
		AppDriver.typeSecret(update.findViewById(R.id.password_edit), "mama2024");
		// The account's current password has to match for the change to go through.
		assertEquals("手机号绑定成功", AppDriver.toastAfter(() -> update.findViewById(R.id.login_but_id).performClick()));
		assertTrue(update.isFinishing());
		ApplicationUtil app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		app.closeDbManagers(); // the row as the app reads it after a restart, not the screen's cached user
		assertEquals(NEW_PHONE, app.getDbManager(UserDBManager.class, app.getUserDbName()).getUser().getPhone());
		// A server login with the new phone returns a body that has a miyaid.
		assertTrue(new JSONObject(driver.post("front/user/login.htm", "phone", NEW_PHONE, "password", "mama2024")).has("miyaid"));
	}

	@Test
	public void refusesARegisteredPhoneAndAWrongPassword() throws Exception {
		// Registering another account with this number makes it unavailable to rebind.
		driver.register("13812349999", "other2024", "乐乐妈妈", "2027-05-01");
		Activity update = openUpdatePhone();
		type(update, R.id.regist_print_phonemun_id, "13812349999");
		// A code request for a registered number fails with this toast.
		assertEquals("获取失败！检查手机号是否正确，或者该手机号已经注册过",
				AppDriver.toastAfter(() -> update.findViewById(R.id.regist_hqyzm_id).performClick()));

		Thread.sleep(1100); // the button takes one tap a second
		type(update, R.id.regist_print_phonemun_id, NEW_PHONE);
		update.findViewById(R.id.regist_hqyzm_id).performClick();
		AppDriver.await(() -> driver.server.lastCode(NEW_PHONE) != null);
		type(update, R.id.edit_phone_num_id, driver.server.lastCode(NEW_PHONE));
		type(update, R.id.password_edit, "wrong-pass");
		assertEquals("密码错误", AppDriver.toastAfter(() -> update.findViewById(R.id.login_but_id).performClick()));
		// A wrong password leaves the screen open.
		assertFalse(update.isFinishing());
	}
}
