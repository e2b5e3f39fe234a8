package com.zennelio.miya.activity.todayview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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


/** The day's pregnancy reminder on its own page (KnowledgeView, from the conversation list's 提醒 header). */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeViewTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// due in 224 days: 8 weeks pregnant today
		driver.register("13800003333", "mama2024", "小雨妈妈",
				AppDriver.dayFromNow(224));
		driver.remember(driver.post("front/user/login.htm", "phone", "13800003333", "password", "mama2024"));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void todaysReminderThenTheNextDays() {
		Activity view = driver.open(new Intent(RuntimeEnvironment.getApplication(), KnowledgeView.class));
		AppDriver.settle(1500);
		assertEquals("孕8周0天", text(view, R.id.yunzhou));
		assertEquals("距离宝宝出生还有224天", text(view, R.id.kon_msg1));
		// the reminder of week 8 shows until 我知道了
		AppDriver.touchWord(view.getWindow().getDecorView(), "孕育提醒");
		assertTrue(AppDriver.tapText(AppDriver.dialogWith("孕12周前后要去医院建档，做第一次全面产检。").getWindow().getDecorView(), "我知道了"));
		// Confirming the dialog hides the reminder entry on the page.
		assertEquals(View.GONE, view.findViewById(R.id.tixing).getVisibility());

		view.findViewById(R.id.nextday).performClick();
		AppDriver.settle(1500);
		// One day on, the due date is 223 days away and 57 days have passed: 8 weeks and 1 day.
		assertEquals("孕8周1天", text(view, R.id.yunzhou));
		assertEquals("距离宝宝出生还有223天", text(view, R.id.kon_msg1));
	}
}
