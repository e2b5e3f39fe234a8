/*
 * Exercises the home tab and the helper grade screen end to end through one AppDriver. setUp
 * registers the main user and sets her area. Each test registers any other users before calling
 * open, so the lists the screen loads already include them. open logs in, exchanges keys, launches
 * the screen and waits. The assertions then read list rows and the intents that taps started.
 * started pulls the next intent from the application shadow's queue, so each call takes one
 * started activity. tearDown stops the driver after every test.
 */
package com.zennelio.miya.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.bean.RecommendUsers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The home tab (HomeActivtiy1): recommended groups, the mothers to meet and those of the same city; the helper title page. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * One password shared by the main user and every user that mother registers, so both open and
	 * mother log in with it.
	 */
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// register returns the Miya id. It is kept because the area update and the helper test's
		// follow posts address this user by it.
		miyaid = driver.register("13800005555", PASSWORD, "小雨妈妈", AppDriver.dayFromNow(100));
		// The area is set after registration, because register takes no city; the home lists are
		// then compared against this city.
		driver.post("front/user/update1.htm", "miyaid", miyaid, "area", "北京市");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the user logged in on this device before; the screen opened with the intent the app builds for it */
	private Activity open(Class<? extends Activity> screen) throws Exception {
		// The login response is remembered as the device's saved user before the key exchange, and
		// both come before the screen opens. The 1500 ms settle lets the screen's loads finish
		// before a test reads its views.
		driver.remember(driver.post("front/user/login.htm", "phone", "13800005555", "password", PASSWORD));
		driver.exchangeKeys();
		Activity activity = driver.open(new Intent(RuntimeEnvironment.getApplication(), screen));
		AppDriver.settle(1500);
		return activity;
	}

	/** another mother, of the city; her Miya id */
	private String mother(String phone, String nickname, String city) throws Exception {
		// Due 60 days ahead, which gives the asserted stage: 280 − 60 = 220 days, that is 31 × 7 +
		// 3, or 31 weeks 3 days.
		String id = driver.register(phone, PASSWORD, nickname, AppDriver.dayFromNow(60));
		driver.post("front/user/update1.htm", "miyaid", id, "area", city);
		// The login's response is not remembered, so the device's saved user stays the one from
		// setUp.
		driver.post("front/user/login.htm", "phone", phone, "password", PASSWORD);
		return id;
	}

	private Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void recommendedGroupsOfTheCityAndOneOpens() throws Exception {
		Activity home = open(HomeActivtiy1.class);
		ListView groups = (ListView) home.findViewById(R.id.recommend_listview);
		// the stand-in's location is Beijing
		assertTrue(AppDriver.texts(groups).toString(), AppDriver.texts(groups).contains("北京宝妈育儿群"));
		// A group of another city is absent, so the list follows the user's area rather than
		// showing every group.
		assertFalse(AppDriver.texts(groups).contains("上海孕妈交流群"));
		assertTrue(AppDriver.tapRow(groups, "北京宝妈育儿群"));
		Intent open = started();
		assertEquals(OpenQun.class.getName(), open.getComponent().getClassName());
		assertEquals("300002", open.getStringExtra("Groupsid"));
	}

	@Test
	public void mothersToMeetAndThoseOfTheSameCity() throws Exception {
		String amy = mother("13800006666", "Amy妈妈", "北京市");
		String lele = mother("13800007777", "乐乐妈妈", "上海市");
		Activity home = open(HomeActivtiy1.class);
		// tapText returns false when no view in the indicator shows that title, so a missing tab
		// fails here and not at a later lookup.
		assertTrue(AppDriver.tapText(home.findViewById(R.id.pagerindicator), "达人"));
		// the chosen tab's title keeps its size
		assertTrue(AppDriver.seen(home.findViewById(R.id.pagerindicator), "达人").getTextSize() > 0);
		// the others who logged in
		ListView mothers = (ListView) home.findViewById(R.id.h_u_list);
		// the first row fits on the screen (the two came in either order)
		AppDriver.await(() -> nicknames(mothers).size() == 2 && AppDriver.texts(mothers).contains(nicknames(mothers).get(0)));
		// The names are read only after the await held. Their order is not fixed, so the next
		// check compares sets and later steps act on whichever name came first.
		List<String> names = nicknames(mothers);
		assertEquals(new HashSet<String>(Arrays.asList("乐乐妈妈", "Amy妈妈")), new HashSet<String>(names));
		// her stage, from the due date 60 days on
		assertTrue(AppDriver.texts(AppDriver.row(mothers, names.get(0))).contains("怀孕31周3天"));
		assertTrue(AppDriver.tapRow(mothers, names.get(0)));
		Intent page = started();
		assertEquals(Discover_MyHome.class.getName(), page.getComponent().getClassName());
		// The expected id follows from which of the two mothers is in the first row.
		assertEquals(names.get(0).equals("Amy妈妈") ? amy : lele, page.getStringExtra("miyaId"));
		assertEquals("other", page.getStringExtra("flag"));

		// The pause puts more than a second between the row tap and this click.
		Thread.sleep(1100);
		home.findViewById(R.id.findnearmama).performClick();
		// driver.open starts the activity from the intent that the click queued.
		Activity near = driver.open(started());
		ListView nearList = (ListView) near.findViewById(R.id.near_u_list);
		AppDriver.await(() -> !nicknames(nearList).isEmpty());
		// Only the user of the same city is listed; the other city's user is left out and the main
		// user does not list herself.
		assertEquals(Arrays.asList("Amy妈妈"), nicknames(nearList));
	}

	/** the nicknames of the users the list holds */
	private static List<String> nicknames(ListView list) {
		// Rows whose item is not a RecommendUsers are skipped, so the result can be shorter than
		// the adapter's count.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof RecommendUsers)
				names.add(((RecommendUsers) list.getAdapter().getItem(i)).nickname);
		return names;
	}

	@Test
	public void helperTitleFromTheFansAndItsShare() throws Exception {
		// Each of three users, all of another city, follows the main user. miyaid is the follower
		// and miyaidr the one followed.
		for (String phone : new String[] { "13800006666", "13800007777", "13800008888" })
			driver.post("front/relation/follow.htm", "miyaid", mother(phone, "Fan" + phone, "上海市"), "miyaidr", miyaid);
		// the conversation list's title row opens it
		Activity grade = open(GradeActivity.class);
		// three fans reach level 2
		assertEquals("\"米呀\"热心达人2级", ((TextView) grade.findViewById(R.id.grade_title)).getText().toString());
		// The view's background is a plain color drawable; getColor returns it as ARGB, with alpha
		// 0xFF.
		assertEquals(0xFF9CC1D9, ((ColorDrawable) grade.findViewById(R.id.view).getBackground()).getColor());
		grade.findViewById(R.id.share).performClick();
		AppDriver.settle(500);
		// The share click's outcome is read from the latest toast after a 500 ms settle.
		assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
		grade.findViewById(R.id.i_know).performClick();
		assertTrue(grade.isFinishing());
	}
}
