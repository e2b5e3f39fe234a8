/*
 * Drives the password-reset screen through the UI against the driver's server. Each test starts
 * from an account registered in setUp, goes from the launcher through the login screen's link to
 * Findpassword, and reads the SMS code back from driver.server. The first test completes a reset
 * and proves the new password by logging in with it. The second checks each refusal and that the
 * old password still works afterwards.
 */
package com.zennelio.miya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A forgotten password reset by SMS code (Findpassword, from LoginActivity's "忘记密码"). */
@RunWith(RobolectricTestRunner.class)
public class FindpasswordTest {

	private static final String PHONE = "13812345678";

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// Registered in setUp so both tests have a known phone whose password starts as mama2024;
		// the second test logs in with it at the end.
		driver.register(PHONE, "mama2024", "小雨妈妈", "2027-03-01");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** LoginActivity (from the launcher), then its "忘记密码" link */
	private Activity openFindpassword() {
		driver.launchPastGuide().findViewById(R.id.login).performClick();
		driver.followTo(LoginActivity.class).findViewById(R.id.find_password).performClick();
		return driver.followTo(Findpassword.class);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void resetsThePasswordBySmsCodeThenLogsInWithIt() throws Exception {
		Activity find = openFindpassword();
		type(find, R.id.findps_phone, PHONE);
		assertEquals("验证码已发送到您手机", AppDriver.toastAfter(() -> find.findViewById(R.id.findps_recode).performClick()));

		// The code comes from the server's record of what it sent to PHONE, so no real SMS is
		// needed.
		type(find, R.id.findps_phone_code, driver.server.lastCode(PHONE));
		AppDriver.typeSecret(find.findViewById(R.id.findps_password), "newpass88");
		assertEquals("重新设置密码成功", AppDriver.toastAfter(() -> find.findViewById(R.id.findps_ok).performClick()));
		// A successful reset closes Findpassword and hands the phone number back to the login
		// screen checked below.
		assertTrue(find.isFinishing());

		// back on the login screen with the phone filled in
		LoginActivity login = driver.last(LoginActivity.class);
		assertEquals(PHONE, ((EditText) login.findViewById(R.id.login_name_id)).getText().toString());
		type(login, R.id.login_pwd_id, "newpass88");
		login.findViewById(R.id.user_login_but_id).performClick();
		assertNotNull(driver.followTo(MainTabActivity.class));
	}

	@Test
	public void refusesAnUnknownPhoneAShortPasswordAndAWrongCode() throws Exception {
		Activity find = openFindpassword();
		type(find, R.id.findps_phone, "13811112222");
		assertEquals("您输入的账号不存在", AppDriver.toastAfter(() -> find.findViewById(R.id.findps_recode).performClick()));

		Thread.sleep(1100); // the button takes one tap a second
		type(find, R.id.findps_phone, PHONE);
		find.findViewById(R.id.findps_recode).performClick();
		// This tap is not wrapped in toastAfter, so the test polls until the server holds a code
		// for PHONE before reading it.
		AppDriver.await(() -> driver.server.lastCode(PHONE) != null);
		// Whatever code was sent, the other of the two strings is typed, so the code is always
		// wrong: a sent 111111 gets 222222, anything else gets 111111.
		type(find, R.id.findps_phone_code, driver.server.lastCode(PHONE).equals("111111") ? "222222" : "111111");
		type(find, R.id.findps_password, "12345");
		find.findViewById(R.id.findps_ok).performClick();
		// The five-character password is refused on its length while the code is still wrong, so
		// this toast comes from the length check.
		assertEquals("请输入不短于6位的密码", ShadowToast.getTextOfLatestToast());

		// Waits past the one-second guard again so the next tap on findps_ok is not dropped.
		Thread.sleep(1100);
		type(find, R.id.findps_password, "newpass88");
		assertEquals("验证码错误", AppDriver.toastAfter(() -> find.findViewById(R.id.findps_ok).performClick()));
		// Logging in with the original password after all the refusals shows none of them changed
		// the account; a reply carrying miyaid is taken as a successful login.
		JSONObject user = new JSONObject(driver.post("front/user/login.htm", "phone", PHONE, "password", "mama2024"));
		assertTrue(user.has("miyaid"));
	}
}
