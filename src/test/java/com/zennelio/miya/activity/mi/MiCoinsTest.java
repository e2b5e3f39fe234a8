/*
 * Covers Mi coins for a registered user and for a guest. Each test registers a fresh user, then
 * myPage stores a login reply, launches the app and opens the 我的 tab. Coins come from the sign-in
 * screen or from driver.server.earn, and gold() reads the balance from the server to back the
 * numbers on screen. Sign-in is limited to once a day, and the guest test checks that both entry
 * points answer with a dialog and open no screen.
 */
package com.zennelio.miya.activity.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.activity.shopping.personcenter.ShopPersonCenterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Mi coins: the daily sign-in, the tasks that earn coins, the balance and the ledger. */
@RunWith(RobolectricTestRunner.class)
public class MiCoinsTest {

	private static final String PHONE = "13800006666";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	/**
	 * Id of the user registered in setUp; gold() is keyed on it. The guest test does not use it.
	 */
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		miyaid = driver.register(PHONE, PASSWORD, "朵朵妈妈", AppDriver.dayFromNow(100));
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the user (or a guest) logged in on this device before; the app from its launcher, then the tab 我的 */
	private ShopPersonCenterActivity myPage(String loginReply) {
		// The login reply is stored before launch so the app comes up logged in as that account.
		// The fourth tab's layout is then tapped, and openTab returns the activity it hosts. The
		// one-second settle lets the balance load.
		driver.remember(loginReply);
		driver.launch();
		MainTabActivity main = driver.last(MainTabActivity.class);
		main.findViewById(R.id.radio_button4_layout).performClick();
		ShopPersonCenterActivity page = (ShopPersonCenterActivity) driver.openTab(main);
		AppDriver.settle(1000);
		return page;
	}

	/**
	 * Balance as stored on the server, independent of any screen.
	 */
	private int gold() throws Exception {
		return new JSONObject(driver.post("front/user/gold.htm", "miyaid", miyaid)).getInt("gold");
	}

	@Test
	public void signsInOnceADayForCoins() throws Exception {
		ShopPersonCenterActivity page = myPage(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		// A new account starts at zero coins.
		assertEquals("0", ((TextView) page.findViewById(R.id.person_num_mi)).getText().toString());

		page.findViewById(R.id.sign_in).performClick();
		SignActivity sign = (SignActivity) driver.next();
		View button = sign.findViewById(R.id.today_sign);
		assertTrue(button.isClickable());
		button.performClick();
		// The streak line appears only after the sign-in reply, so the test waits for it to show.
		AppDriver.await(() -> sign.findViewById(R.id.sign_day).isShown());
		assertEquals("您已连续签到1天，继续加油哦！", ((TextView) sign.findViewById(R.id.sign_day)).getText().toString());
		assertFalse(button.isClickable());
		// Signing in disables the button and adds 5 coins, which the server confirms.
		assertEquals(5, gold());

		// today's cell of the calendar is marked, and the next visit finds the day signed
		int today = sign.calendarList.indexOf(sign.map.get(new SimpleDateFormat("MM-dd").format(new Date())));
		TextView cell = (TextView) ((ViewGroup) sign.findViewById(R.id.mysignGridview)).getChildAt(today).findViewById(R.id.calendar_t);
		assertEquals(Color.WHITE, cell.getCurrentTextColor());
		// The first sign-in screen is destroyed, and the sleep moves the next tap past the
		// one-second window.
		driver.destroy(sign);
		Thread.sleep(1100);
		page.findViewById(R.id.sign_in).performClick();
		SignActivity again = (SignActivity) driver.next();
		// Reopened on the same day, the screen finds today signed, and the button stays disabled.
		assertFalse(again.findViewById(R.id.today_sign).isClickable());
		again.findViewById(R.id.today_sign).performClick();
		AppDriver.settle(1000);
		// The extra tap changes nothing, so the balance stays at 5.
		assertEquals(5, gold());
	}

	@Test
	public void tasksEarnCoinsThatTheLedgerLists() throws Exception {
		// the profile completed elsewhere: the task 完善个人资料 gave its coins
		assertEquals(50, driver.server.earn(miyaid, "info"));
		ShopPersonCenterActivity page = myPage(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		assertEquals("50", ((TextView) page.findViewById(R.id.person_num_mi)).getText().toString());

		page.findViewById(R.id.mi_layout).performClick();
		MyMiActivtiy mine = (MyMiActivtiy) driver.next();
		AppDriver.settle(1000);
		// the tab 米粒明细, touched by its word, shows the ledger
		AppDriver.touchWord(mine.getWindow().getDecorView(), "米粒明细");
		AppDriver.settle(500);
		// Page 2 of viewlist holds the ledger, which lists the credit and its task.
		AppDriver.seen(mine.viewlist.get(2), "+50");
		AppDriver.seen(mine.viewlist.get(2), "完善个人资料");

		// the tasks: the sign-in not done yet; its button shows the rule first, and leaving the rule opens the sign-in
		AppDriver.touchWord(mine.getWindow().getDecorView(), "米任务");
		AppDriver.settle(500);
		// Page 0 of viewlist holds the task list.
		ListView tasks = (ListView) mine.viewlist.get(0).findViewById(R.id.mitask_listview);
		View row = tasks.getChildAt(0);
		assertEquals("每日签到", ((TextView) row.findViewById(R.id.task_name)).getText().toString());
		assertEquals("+5", ((TextView) row.findViewById(R.id.mi_value)).getText().toString());
		// 0/1 shows that today's one sign-in is not done yet.
		assertEquals("0/1", ((TextView) row.findViewById(R.id.do_detail)).getText().toString());
		row.findViewById(R.id.do_task).performClick();
		ShowTaskRuleActivity rule = (ShowTaskRuleActivity) driver.next();
		// the rule forwarded as a card (type 17) to a friend or group, picked in the phone book
		rule.findViewById(R.id.send_share).performClick();
		assertTrue(AppDriver.tapText(AppDriver.dialogWith("转发").getWindow().getDecorView(), "转发"));
		Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhoneBookActivity.class.getName(), forward.getComponent().getClassName());
		// The msg extra is a SendMsg whose text is the card as JSON.
		JSONObject card = new JSONObject(((SendMsg) forward.getSerializableExtra("msg")).text);
		assertEquals(17, card.getInt("type"));
		assertEquals("每日签到 赚米规则", card.getString("content"));
		// The card's url points at the rule page for the sign-in task key.
		assertTrue(card.getString("url").endsWith("front/user/getgolddesc.htm?taskkey=res.task.user.sign"));
		// 返回, a word on the back control: a touch on it leaves the rule
		AppDriver.touchWord(rule.getWindow().getDecorView(), "返回");
		assertTrue(rule.isFinishing());
		// Leaving the rule closes it and opens the sign-in screen.
		assertTrue(driver.next() instanceof SignActivity);
	}

	@Test
	public void guestsEarnNoCoins() throws Exception {
		// A guest login keyed on a device id is stored instead of a user login.
		ShopPersonCenterActivity page = myPage(driver.post("front/user/guestlogin.htm", "device", "guest-device"));
		page.findViewById(R.id.sign_in).performClick();
		assertEquals("游客不能签到哦~", shownDialogText());
		// Waits past the tap window and lets the first dialog's work finish before the next tap.
		Thread.sleep(1100);
		AppDriver.settle(1000);
		page.findViewById(R.id.mi_layout).performClick();
		assertEquals("该项功能不对游客开放,请修改您的信息成为用户来赚米吧！", shownDialogText());
		AppDriver.settle(500);
		// null shows that neither tap started a screen.
		assertNull(driver.next());
	}

	/** the message of the dialog shown last */
	private static String shownDialogText() {
		// Fails unless a dialog exists and is still showing; then returns its remind text.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.tv_remind_user)).getText().toString();
	}
}
