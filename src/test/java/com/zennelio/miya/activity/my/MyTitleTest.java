/*
 * Checks the level page's first view after one sign-in: the level, the coins held, the coins the
 * next level needs and the gap between them. The figures are read from MyTitleActivity.viewlist
 * after settle, not through the activity's own findViewById.
 */
package com.zennelio.miya.activity.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user level page (MyTitleActivity, the Me tab's 我的米 level row). */
@RunWith(RobolectricTestRunner.class)
public class MyTitleTest {

	private AppDriver driver;
	private String me;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		me = driver.register("13800001111", "mama2024", "小雨妈妈", "2027-03-01");
		driver.remember(driver.post("front/user/login.htm", "phone", "13800001111", "password", "mama2024"));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void levelFromTheCoinsAndWhatTheNextNeeds() throws Exception {
		// the daily sign-in earns the first coins
		driver.post("front/user/sign.htm", "miyaid", me);
		Activity title = driver.open(new Intent(RuntimeEnvironment.getApplication(), MyTitleActivity.class).putExtra("miyaid", me));
		AppDriver.settle(1500);
		// The first view in viewlist holds the level figures, so every lookup below goes through
		// page.
		View page = ((MyTitleActivity) title).viewlist.get(0);
		assertEquals("1", text(page, R.id.grade));
		assertEquals("5", text(page, R.id.mibi_count));
		assertEquals("20", text(page, R.id.next_gold));
		// The gap is the next threshold minus the coins held: 20 - 5 = 15.
		assertEquals("15", text(page, R.id.next_gold_poor));
		// The block telling what the next level needs is visible while a next threshold exists.
		assertEquals(View.VISIBLE, page.findViewById(R.id.next_gold_layout).getVisibility());
	}
}
