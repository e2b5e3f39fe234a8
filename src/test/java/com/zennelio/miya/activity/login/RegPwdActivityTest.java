package com.zennelio.miya.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.LoginActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Users;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting the password of an account that has none (LoginInfoEditActivity's row → RegPwdActivity). */
@RunWith(RobolectricTestRunner.class)
public class RegPwdActivityTest {

	private AppDriver driver;
	private Users guest;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		guest = driver.remember(driver.post("front/user/guestlogin.htm", "device", "guest-device"));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void setsAPasswordTypedTwiceThenLogsInAgain() throws Exception {
		Activity edit = driver.open(new Intent(RuntimeEnvironment.getApplication(), LoginInfoEditActivity.class).putExtra("user", guest));
		edit.findViewById(R.id.set_pwd).performClick();
		Activity set = driver.followTo(RegPwdActivity.class);
		assertEquals("密码不能为空", AppDriver.toastAfter(() -> set.findViewById(R.id.login_but_id).performClick()));

		Thread.sleep(1100); // the button takes one tap a second
		AppDriver.type(set.findViewById(R.id.password), "mama2024");
		AppDriver.type(set.findViewById(R.id.repeat_password), "mama2025");
		assertTrue(((EditText) set.findViewById(R.id.password)).getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals("两次输入的密码不一致", AppDriver.toastAfter(() -> set.findViewById(R.id.login_but_id).performClick()));

		Thread.sleep(1100);
		AppDriver.type(set.findViewById(R.id.repeat_password), "mama2024");
		set.findViewById(R.id.login_but_id).performClick();
		Activity login = driver.followTo(LoginActivity.class);
		assertEquals(guest.getMiyaid(), login.getIntent().getStringExtra("tel"));
		assertTrue(set.isFinishing());
		assertTrue(edit.isFinishing());
		JSONObject user = new JSONObject(driver.post("front/user/login.htm", "phone", guest.getMiyaid(), "password", "mama2024"));
		assertEquals(guest.getMiyaid(), user.getString("miyaid"));
	}
}
