/*
 * Drives registration end to end under Robolectric against the driver's server. askCode brings
 * RegisterActivity up with PHONE typed and waits until the server has recorded an SMS code, and
 * most tests continue from there. The main test types that code, fills the profile screen, picks a
 * state from a popup and a due date from a dialog, then checks the stored account through a direct
 * login call and the saved preferences before walking on to MainTabActivity. The other tests cover
 * refused codes and a number that leads to a notice pointing to LoginActivity.
 */
package com.zennelio.miya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mrecommend.recgroupActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Registration: phone and SMS code (RegisterActivity), profile (SeetingPwd), recommended groups, the new Miya id. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * askCode types this number, and driver.server.lastCode(PHONE) reads back the code sent to it;
	 * the partner test uses a different number because that number takes another path.
	 */
	private static final String PHONE = "13812345678";

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		// System properties are JVM-wide, so the location set by one test is cleared here to keep
		// it from reaching the next test run in the same JVM.
		System.clearProperty("miya.location");
		driver.stop();
	}

	/** from the launcher to RegisterActivity, the phone typed and a code asked for */
	private Activity askCode() {
		// launchPastGuide gives the launcher screen after the guide; its regist button is the way
		// into RegisterActivity.
		driver.launchPastGuide().findViewById(R.id.regist).performClick();
		Activity register = driver.followTo(RegisterActivity.class);
		((EditText) register.findViewById(R.id.regist_print_phonemun_id)).setText(PHONE);
		register.findViewById(R.id.regist_hqyzm_id).performClick();
		// Polls until the server has a code for PHONE, so callers can read lastCode(PHONE) without
		// getting null.
		AppDriver.await(() -> driver.server.lastCode(PHONE) != null);
		return register;
	}

	@Test
	public void registersWithDueDateAndCityThenShowsTheNewMiyaId() throws Exception {
		// The last fields of this property name the place; 上海市 is what the later assertions expect
		// as the stored area and as the city of the offered group.
		System.setProperty("miya.location", "31.2304,121.4737,上海市,上海市,黄浦区");
		Activity register = askCode();
		((EditText) register.findViewById(R.id.edit_phone_num_id)).setText(driver.server.lastCode(PHONE));
		// With the server's own code typed in, login_but_id accepts it and opens the profile
		// screen SeetingPwd.
		register.findViewById(R.id.login_but_id).performClick();
		Activity profile = driver.followTo(SeetingPwd.class);

		((EditText) profile.findViewById(R.id.setting_nicknane_id)).setText("小雨妈妈");
		((EditText) profile.findViewById(R.id.setting_pwd_id)).setText("mama2024");
		// rel_2 opens the state popup; settle gives it time to show before getLatestPopupWindow
		// reads it.
		profile.findViewById(R.id.rel_2).performClick();
		AppDriver.settle(300);
		ListView states = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		states.getChildAt(1).findViewById(R.id.name).performClick(); // 怀孕中
		AppDriver.settle(300);
		// The due date is today plus 120 days, so it is always in the future on whatever day the
		// test runs, and it may fall in the next year.
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, 120);
		// The picker's month field counts from 1 while Calendar.MONTH counts from 0, hence the + 1
		// below.
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) picker.findViewById(R.id.year)).setValue(due.get(Calendar.YEAR));
		((NumberPicker) picker.findViewById(R.id.month)).setValue(due.get(Calendar.MONTH) + 1);
		((NumberPicker) picker.findViewById(R.id.day)).setValue(due.get(Calendar.DATE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle(300);
		String dueDate = new SimpleDateFormat("yyyy-MM-dd").format(due.getTime());
		// The profile screen shows the chosen date as yyyy-MM-dd, the same pattern used to build
		// the expected text.
		assertEquals(dueDate, ((TextView) profile.findViewById(R.id.data)).getText().toString());
		profile.findViewById(R.id.ok_id).performClick();

		// the reply offers the groups of the city the location stand-in gave
		Activity groups = driver.followTo(recgroupActivity.class);
		assertTrue(AppDriver.texts(groups).contains("上海孕妈交流群"));
		// A direct login call reads the account as the server stored it, independent of what the
		// screens show.
		JSONObject user = new JSONObject(driver.post("front/user/login.htm", "phone", PHONE, "password", "mama2024"));
		assertEquals("小雨妈妈", user.getString("nickname"));
		assertEquals("上海市", user.getString("area"));
		// The server keeps the due date as whole seconds: the yyyy-MM-dd text parsed at local
		// midnight, in milliseconds, divided by 1000.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse(dueDate).getTime() / 1000, user.getLong("expected"));
		String miyaid = user.getString("miyaid");
		// The new account's miyaid must already be saved under USERNAME in the "isfirst"
		// preferences by the time the group screen shows.
		assertEquals(miyaid, RuntimeEnvironment.getApplication().getSharedPreferences("isfirst", 0).getString("USERNAME", null));

		// imagego leaves the group screen for RegistFinishActivity, which shows the same miyaid
		// the server returned.
		groups.findViewById(R.id.imagego).performClick();
		Activity finished = driver.followTo(RegistFinishActivity.class);
		assertEquals(miyaid, ((TextView) finished.findViewById(R.id.text_miyaid)).getText().toString());
		finished.findViewById(R.id.go_to).performClick();
		assertNotNull(driver.followTo(MainTabActivity.class));
	}

	@Test
	public void refusesAWrongCodeAndAnEmptyCode() throws Exception {
		Activity register = askCode();
		EditText code = (EditText) register.findViewById(R.id.edit_phone_num_id);
		// Picks a code that always differs from the real one: 222222 when the server sent 111111,
		// otherwise 111111.
		code.setText(driver.server.lastCode(PHONE).equals("111111") ? "222222" : "111111");
		assertEquals("验证码错误", AppDriver.toastAfter(() -> register.findViewById(R.id.login_but_id).performClick()));

		// An empty code gives a different toast from a wrong one.
		code.setText("");
		Thread.sleep(1100); // the button takes one tap a second
		register.findViewById(R.id.login_but_id).performClick();
		assertEquals("您的手机号或验证码不能为空", ShadowToast.getTextOfLatestToast());
		// Settling first lets any delayed start happen, so the null check below shows that no
		// screen was opened.
		AppDriver.settle(1000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aPartnerMembersNumberIsSentToLogIn() throws Exception {
		driver.launchPastGuide().findViewById(R.id.regist).performClick();
		Activity register = driver.followTo(RegisterActivity.class);
		((EditText) register.findViewById(R.id.regist_print_phonemun_id)).setText("13900001111");
		register.findViewById(R.id.regist_hqyzm_id).performClick();
		// This number leads to a notice popup instead of a code, so the wait is for the popup, not
		// for lastCode.
		AppDriver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		AppDriver.settle(300);
		// the notice stands alone: the loading spinner is gone
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The notice tells the user about the initial password 000000 and offers a login button.
		assertTrue(((TextView) notice.getContentView().findViewById(R.id.remind_info)).getText().toString().contains("初始密码000000"));
		notice.getContentView().findViewById(R.id.login).performClick();
		// The number typed on the register screen reaches LoginActivity as the "tel" extra.
		assertEquals("13900001111", driver.followTo(LoginActivity.class).getIntent().getStringExtra("tel"));
	}
}
