/*
 * Checks the personal statuses page in both modes. Reached from the feed's share popup, it shows
 * me's own statuses, private ones included; reached from a card's avatar, it shows another user's
 * public statuses and lets me praise and comment in place. titles takes the count from the adapter
 * but the titles from mamaQuanDetails, so both must hold the same order. row scrolls a status to
 * the top so that getChildAt(0) is its row.
 */
package com.zennelio.miya.activity.mama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's own statuses (PersonageStateActivity, 妈妈说): one's own from the feed's popup, another's from a card's avatar. */
@RunWith(RobolectricTestRunner.class)
public class PersonageStateTest {

	private AppDriver driver;
	private String other;
	private String me;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		other = MamaCircle.user(driver, "13800003001", "朵朵妈妈");
		me = MamaCircle.user(driver, "13800003002", "小雨妈妈");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private static String titles(PersonageStateActivity page) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < page.personageAdapter.getCount(); i++)
			titles.append(i == 0 ? "" : ",").append(page.mamaQuanDetails.get(i).title);
		return titles.toString();
	}

	/** a status's row, scrolled to the top of the page's list */
	private static View row(PersonageStateActivity page, int index) {
		// Header rows come before the statuses, so their count is added to the index.
		page.listView.setSelection(page.listView.getHeaderViewsCount() + index);
		AppDriver.settle(200);
		return page.listView.getChildAt(0);
	}

	@Test
	public void ownPageHoldsPrivateStatusesToo() throws Exception {
		MamaCircle.post(driver, me, "产检日记", "今天去做了四维", "11");
		driver.post("front/diary/save.htm", "miyaid", me, "title", "悄悄话", "content", "只给自己看", "range", "1", "videotype", "11");
		MamaCircle.post(driver, other, "宝宝辅食", "南瓜泥", "12");
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");
		// Me's feed shows me's own range-1 status, which other users' feeds leave out.
		assertEquals("宝宝辅食,悄悄话,产检日记", MamaCircle.titles(feed));

		feed.findViewById(R.id.mamaquan_share).performClick();
		AppDriver.touchWord(MamaCircle.latestPopup().getContentView(), "我的动态");
		PersonageStateActivity page = (PersonageStateActivity) driver.follow();
		AppDriver.settle(500);
		assertTrue(page.self);
		// Only me's two statuses, the private one included; the other user's status is left out.
		assertEquals("悄悄话,产检日记", titles(page));
		assertEquals("小雨妈妈", ((TextView) page.listView.findViewById(R.id.person_name)).getText().toString());
	}

	@Test
	public void othersPageFromAnAvatarPraiseAndComment() throws Exception {
		String id = MamaCircle.post(driver, other, "宝宝辅食", "南瓜泥", "12");
		// This private status of the other user stays off their page as seen by me, which lists
		// only 宝宝辅食.
		driver.post("front/diary/save.htm", "miyaid", other, "title", "悄悄话", "content", "只给自己看", "range", "1", "videotype", "11");
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");
		MamaCircle.card(feed, 0).findViewById(R.id.userpic).performClick();
		PersonageStateActivity page = (PersonageStateActivity) driver.follow();
		AppDriver.settle(500);
		assertFalse(page.self);
		assertEquals("朵朵妈妈", ((TextView) page.findViewById(R.id.mamaquan_subject)).getText().toString());
		assertEquals("宝宝辅食", titles(page));

		row(page, 0).findViewById(R.id.argue_favour_num).performClick();
		AppDriver.settle(1000);
		assertEquals("1", ((TextView) row(page, 0).findViewById(R.id.argue_favour_num)).getText().toString());
		// mine1 with currentMiyaid me reports "praised" as seen by me.
		JSONObject stored = new JSONArray(driver.post("front/diary/mine1.htm", "miyaid", other, "currentMiyaid", me)).getJSONObject(0);
		assertTrue(stored.getBoolean("praised"));

		row(page, 0).findViewById(R.id.argue_comment_num).performClick();
		// The comment button shows the bottom input bar; the comment goes to the status in that
		// row.
		assertEquals(View.VISIBLE, page.findViewById(R.id.mama_bottom_lin).getVisibility());
		((EditText) page.findViewById(R.id.mamaquancomment_editText)).setText("看起来好好吃");
		page.findViewById(R.id.mama_sendcomment).performClick();
		AppDriver.settle(1000);
		assertEquals("1", ((TextView) row(page, 0).findViewById(R.id.argue_comment_num)).getText().toString());
		// The comment shows in the row as "name: text".
		assertTrue(AppDriver.texts(row(page, 0)).contains("小雨妈妈: 看起来好好吃"));
		JSONObject comment = new JSONObject(driver.post("front/diary/listone.htm", "id", id, "miyaid", me))
				.getJSONArray("comments").getJSONObject(0);
		assertEquals("看起来好好吃", comment.getString("content"));
		assertEquals(me, comment.getString("miyaid"));
	}
}
