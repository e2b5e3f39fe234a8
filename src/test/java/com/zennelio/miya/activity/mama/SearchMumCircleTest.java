/*
 * Drives the app under Robolectric through searching the mama circle and writing from the results.
 * One user makes two posts, and a second user opens the feed, searches, comments on a result and
 * writes a text status. Each step is checked twice: first by the toast or view it produces, then
 * against the server's JSON read through driver.post. A fresh AppDriver is built before the test
 * and stopped after it, so no state carries over.
 */
package com.zennelio.miya.activity.mama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * Searching the mama circle (the feed's search bar: SearchMumCircleActivity, then SearchMumCircleResultActivity), and
 * the text status written from the results (WriteStateActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMumCircleTest {

	/**
	 * Rebuilt in setUp for every test; all screens, server posts and waits go through it.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** types the keyword and taps search (taps within a second of the last one are dropped) */
	private static String search(SearchMumCircleActivity search, String keyword) throws InterruptedException {
		// The 1100 ms sleep moves this tap past the one-second window in which the search screen
		// drops repeat taps. Without it, a second search in a row would raise no toast.
		Thread.sleep(1100);
		((EditText) search.findViewById(R.id.search_keyword)).setText(keyword);
		// Returns the text of the toast the click raises, so callers can compare the message
		// directly.
		return AppDriver.toastAfter(() -> search.findViewById(R.id.bt_search).performClick());
	}

	@Test
	public void searchThenWriteFromTheResults() throws Exception {
		String other = MamaCircle.user(driver, "13800003001", "朵朵妈妈");
		String me = MamaCircle.user(driver, "13800003002", "小雨妈妈");
		String id = MamaCircle.post(driver, other, "产检日记", "今天去做了四维", "11");
		MamaCircle.post(driver, other, "宝宝辅食", "南瓜泥", "12");
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");

		feed.findViewById(R.id.search_text).performClick();
		AppDriver.settle(600);
		// follow returns the activity started by the tap on the feed's search bar.
		SearchMumCircleActivity search = (SearchMumCircleActivity) driver.follow();
		// An empty keyword is refused before any search is made.
		assertEquals("输入不能为空", search(search, ""));
		// A keyword found in neither post gives the not-found toast and stays on the search
		// screen.
		assertEquals("未搜索到相关动态", search(search, "西瓜"));
		// Same wait as in search(). This tap opens the results screen instead of raising a toast,
		// so the helper is not used.
		Thread.sleep(1100);
		((EditText) search.findViewById(R.id.search_keyword)).setText("四维");
		search.findViewById(R.id.bt_search).performClick();
		SearchMumCircleResultActivity results = (SearchMumCircleResultActivity) driver.follow();
		// Only the first post contains the keyword, so one of the two posts is returned.
		assertEquals(1, results.mamaQuanDetails.size());
		assertTrue(AppDriver.texts(results).contains("今天去做了四维"));

		// a comment from the results
		results.listView.getChildAt(0).findViewById(R.id.argue_comment_num).performClick();
		((EditText) results.findViewById(R.id.mamaquancomment_editText)).setText("加油");
		results.findViewById(R.id.mama_sendcomment).performClick();
		// Gives the comment request time to return before the row is read.
		AppDriver.settle(1000);
		assertTrue(AppDriver.texts(results.listView.getChildAt(0)).contains("小雨妈妈: 加油"));
		// Reads the post back from the server as the searching user, so the assertion proves the
		// comment was stored and not only drawn in the row.
		JSONObject comment = new JSONObject(driver.post("front/diary/listone.htm", "id", id, "miyaid", me))
				.getJSONArray("comments").getJSONObject(0);
		assertEquals("加油", comment.getString("content"));

		results.findViewById(R.id.mama_writestate).performClick();
		WriteStateActivity write = (WriteStateActivity) driver.follow();
		// The tips dialog opens together with the write screen and is dismissed before the text
		// field is used.
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("发帖小贴士", ((TextView) tip.findViewById(R.id.remind_title)).getText().toString());
		tip.findViewById(R.id.tv_cancle).performClick();
		EditText text = (EditText) write.findViewById(R.id.write_agrue_subject);
		assertEquals("没有要发布的内容", AppDriver.toastAfter(() -> write.findViewById(R.id.write_argue_ok).performClick()));
		// 501 NUL characters, each replaced by the same character, make a text one past the
		// 500-character limit.
		text.setText(new String(new char[501]).replace('\0', '好'));
		assertEquals("发布的内容不能超过500字", AppDriver.toastAfter(() -> write.findViewById(R.id.write_argue_ok).performClick()));
		text.setText("今天也是元气满满的一天");
		assertEquals("发布成功", AppDriver.toastAfter(() -> write.findViewById(R.id.write_argue_ok).performClick()));
		// A successful post closes the write screen.
		assertTrue(write.isFinishing());
		JSONObject mine = new JSONArray(driver.post("front/diary/mine1.htm", "miyaid", me)).getJSONObject(0);
		assertEquals("今天也是元气满满的一天", mine.getString("content"));
		assertEquals(false, mine.getBoolean("range"));
	}
}
