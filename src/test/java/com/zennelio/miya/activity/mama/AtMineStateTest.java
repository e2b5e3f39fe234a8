/*
 * Tests the list of what others did on the user's statuses. Three users are registered through
 * MamaCircle. The first posts a status, the second comments on it and the third praises it, all by
 * direct server posts. The feed is then opened as the first user. The test follows the feed's dot,
 * the popup's count, the related list, the commented status's detail and the way back to the feed.
 * It checks that opening the list sets the server's remind count to zero and that the dot is gone.
 */
package com.zennelio.miya.activity.mama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** What others did on one's statuses (AtMineStateActivity, 与我相关, from the feed's popup). */
@RunWith(RobolectricTestRunner.class)
public class AtMineStateTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void commentsAndPraisesOnMyStatuses() throws Exception {
		String me = MamaCircle.user(driver, "13800003002", "小雨妈妈");
		String other = MamaCircle.user(driver, "13800003001", "朵朵妈妈");
		String third = MamaCircle.user(driver, "13800003003", "乐乐妈妈");
		String id = MamaCircle.post(driver, me, "产检日记", "今天去做了四维", "11");
		driver.post("front/diary/comment.htm", "type", "1", "miyaid", other, "id", id, "content", "好可爱");
		driver.post("front/diary/praise.htm", "miyaid", third, "id", id);
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");

		// the popup's badge counts them, as the page's dot shows; opening the list reads them
		assertEquals(View.VISIBLE, feed.findViewById(R.id.view_new_messages).getVisibility());
		feed.findViewById(R.id.mamaquan_share).performClick();
		// Two is the one comment plus the one praise.
		assertEquals("2", ((TextView) MamaCircle.latestPopup().getContentView().findViewById(R.id.tv_myself_sum)).getText().toString());
		AppDriver.touchWord(MamaCircle.latestPopup().getContentView(), "与我相关");
		AtMineStateActivity related = (AtMineStateActivity) driver.follow();
		AppDriver.settle(500);
		List<String> texts = AppDriver.texts(related);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("乐乐妈妈", "赞了你的动态", "朵朵妈妈", "好可爱")));
		// Opening the list marked the entries read, so the server's diary count is now zero.
		assertEquals(0, new JSONObject(driver.post("front/user/remind.htm", "miyaid", me)).getInt("diary"));

		// a comment opens the status at that comment
		assertTrue(AppDriver.tapRow((ListView) related.findViewById(R.id.mama_d_list), "好可爱"));
		MumDetailsActivity detail = (MumDetailsActivity) driver.follow();
		AppDriver.settle(500);
		// Scrolling to the last row lays out the comment rows, so their text can be read from the
		// list's views.
		detail.listView.setSelection(detail.listView.getCount() - 1);
		AppDriver.settle(200);
		assertEquals(id, String.valueOf(detail.mMamaQuanDetail.id));
		assertTrue(AppDriver.texts(detail.listView).contains("好可爱"));

		// read, the dot is gone once the feed shows again after 返回
		driver.destroy(detail);
		AppDriver.touchWord(related.getWindow().getDecorView(), "返回");
		assertTrue(related.isFinishing());
		// showAgain brings the feed back to the front, where the dot is checked again.
		driver.showAgain(feed);
		assertEquals(View.GONE, feed.findViewById(R.id.view_new_messages).getVisibility());
	}
}
