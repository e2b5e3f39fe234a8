/*
 * Exercises the status detail opened from the feed as me: praising and unpraising, commenting,
 * replying, the long-press comment menus, the top menu with collect, report, forward and delete, a
 * moderator's extra entries, and a status deleted meanwhile. The helpers open a card through the
 * list's item click, scroll the detail's list to its comments, send a comment and confirm a
 * BaseDialog. stored re-reads a status from the server as me, so "praised" reflects me. The
 * assertions check the page, the server, and the feed's in-memory mamaQuanDetails, which the
 * detail updates.
 */
package com.zennelio.miya.activity.mama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.util.AppUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A status's detail (MumDetailsActivity, opened from a feed card): praise, comments, replies, its menu. */
@RunWith(RobolectricTestRunner.class)
public class MumDetailsTest {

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

	/** taps a feed card: its detail */
	private MumDetailsActivity open(MamaHomeActivty2 feed, int index) {
		// List positions run one ahead of mamaQuanDetails, so card index maps to position index +
		// 1.
		ListView list = feed.mGridView;
		int id = feed.mamaQuanDetails.get(index).id;
		list.performItemClick(MamaCircle.card(feed, index), index + 1, list.getItemIdAtPosition(index + 1));
		// follow opens the activity the click started; last then returns it, and the id check ties
		// it to the tapped card.
		driver.follow();
		MumDetailsActivity detail = driver.last(MumDetailsActivity.class);
		assertEquals(id, detail.mMamaQuanDetail.id);
		return detail;
	}

	/** the detail's list scrolled to its end, where the comments are */
	private static ListView comments(MumDetailsActivity detail) {
		// Comment rows sit at the list's end; selecting the last position brings them among the
		// laid-out rows that the row helpers search.
		detail.listView.setSelection(detail.listView.getCount() - 1);
		AppDriver.settle(200);
		return detail.listView;
	}

	private static String text(MumDetailsActivity detail, int id) {
		// Returns the first view with that id among the list's laid-out rows.
		return ((TextView) detail.listView.findViewById(id)).getText().toString();
	}

	private static void send(MumDetailsActivity detail, String comment) {
		((EditText) detail.findViewById(R.id.mamaquancomment_editText)).setText(comment);
		detail.findViewById(R.id.mama_sendcomment).performClick();
		// The settle leaves time for the comment request's response to reach the page.
		AppDriver.settle(1000);
	}

	/** the shown dialog with the message (a BaseDialog), confirmed */
	private static void confirm(String message) {
		// Fails unless the latest dialog is showing with exactly this message, then taps its
		// confirm button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_remind_user)).getText().toString());
		dialog.findViewById(R.id.tv_confirm).performClick();
	}

	private JSONObject stored(String id) throws Exception {
		// Passing me as miyaid makes "praised" answer for me.
		return new JSONObject(driver.post("front/diary/listone.htm", "id", id, "miyaid", me));
	}

	@Test
	public void praiseAndCommentFromTheDetail() throws Exception {
		String id = MamaCircle.post(driver, other, "产检日记", "今天去做了四维", "11");
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");
		MumDetailsActivity detail = open(feed, 0);
		assertTrue(AppDriver.texts(detail).contains("今天去做了四维"));

		// the comment tip, once per version
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("评论小贴士", ((TextView) tip.findViewById(R.id.remind_title)).getText().toString());
		// its two buttons follow the text, with no empty box between
		assertFalse(tip.findViewById(R.id.tv_cancle_only).isShown());
		tip.findViewById(R.id.tv_cancle).performClick();
		// Dismissing the tip stores the app's version code under remind_comment in the "isfirst"
		// preferences.
		assertEquals(AppUtil.getVersionCode(detail), detail.getSharedPreferences("isfirst", 0).getInt("remind_comment", 0));

		// The praise count acts as a toggle: a second tap takes the praise back.
		detail.findViewById(R.id.argue_favour_num).performClick();
		AppDriver.settle(1000);
		assertEquals("1", text(detail, R.id.argue_favour_num));
		assertEquals("小雨妈妈 觉得很赞", text(detail, R.id.favuor_users));
		assertTrue(stored(id).getBoolean("praised"));
		// The detail also updates the feed's in-memory copy of the status.
		assertEquals(1, feed.mamaQuanDetails.get(0).praiseNumber);
		detail.findViewById(R.id.argue_favour_num).performClick();
		AppDriver.settle(1000);
		assertEquals("0", text(detail, R.id.argue_favour_num));
		assertFalse(stored(id).getBoolean("praised"));

		send(detail, "恭喜恭喜");
		assertEquals("1", text(detail, R.id.argue_comment_num));
		assertTrue(AppDriver.texts(comments(detail)).contains("恭喜恭喜"));
		assertEquals(1, feed.mamaQuanDetails.get(0).commentNumber);
		assertEquals("恭喜恭喜", stored(id).getJSONArray("comments").getJSONObject(0).getString("content"));
		// the author is told of the praise and the comment
		assertEquals(2, new JSONObject(driver.post("front/user/remind.htm", "miyaid", other)).getInt("diary"));
	}

	@Test
	public void replyDeleteAndReportComments() throws Exception {
		String id = MamaCircle.post(driver, other, "产检日记", "今天去做了四维", "11");
		String third = MamaCircle.user(driver, "13800003003", "乐乐妈妈");
		// A comment by the third user, already on the status when the detail opens.
		driver.post("front/diary/comment.htm", "type", "1", "miyaid", third, "id", id, "content", "好羡慕");
		MumDetailsActivity detail = open(MamaCircle.openFeed(driver, "13800003002"), 0);

		// Tapping another's comment row turns the input into a reply, with the target named in the
		// hint.
		assertTrue(AppDriver.tapRow(comments(detail), "好羡慕"));
		assertEquals("回复给乐乐妈妈", ((EditText) detail.findViewById(R.id.mamaquancomment_editText)).getHint().toString());
		send(detail, "谢谢");
		// The reply is stored as the second comment, addressed to the third user through toId.
		JSONObject reply = stored(id).getJSONArray("comments").getJSONObject(1);
		assertEquals("谢谢", reply.getString("content"));
		assertEquals(third, reply.getString("toId"));
		assertEquals(1, new JSONObject(driver.post("front/user/remind.htm", "miyaid", third)).getInt("diary"));

		// a comment of one's own: copy or delete it
		assertTrue(AppDriver.longPressRow(comments(detail), "回复 乐乐妈妈: 谢谢"));
		assertEquals("复制,删除", MamaCircle.menuEntries());
		assertEquals("删除成功", AppDriver.toastAfter(() -> MamaCircle.menu("删除")));
		assertFalse(AppDriver.texts(comments(detail)).contains("回复 乐乐妈妈: 谢谢"));
		// The count falls back to the one remaining comment.
		assertEquals(1, stored(id).getInt("commentNumber"));

		// another's comment on another's status: copy or report it
		assertTrue(AppDriver.longPressRow(comments(detail), "好羡慕"));
		assertEquals("复制,举报", MamaCircle.menuEntries());
		MamaCircle.menu("复制");
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("好羡慕", clipboard.getText().toString());
		assertTrue(AppDriver.longPressRow(comments(detail), "好羡慕"));
		MamaCircle.menu("举报");
		// A report goes through only after the confirmation dialog.
		assertEquals("举报成功", AppDriver.toastAfter(() -> confirm("您确认要举报这条信息吗？")));
	}

	@Test
	public void ownStatusCollectedForwardedAndDeleted() throws Exception {
		MamaCircle.post(driver, other, "宝宝辅食", "南瓜泥", "12");
		String mine = MamaCircle.post(driver, me, "产检日记", "今天去做了四维", "11");
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");
		// Me's later status comes first, so index 1 below is the other user's.
		assertEquals("产检日记,宝宝辅食", MamaCircle.titles(feed));

		// another's status: collect, report, forward
		MumDetailsActivity others = open(feed, 1);
		others.findViewById(R.id.report).performClick();
		assertEquals("收藏,举报,转发", MamaCircle.menuEntries());
		// a touch at the middle of the page, below the rows, closes the menu; a touch on a row acts
		PopupWindow menu = MamaCircle.latestPopup();
		View page = menu.getContentView();
		AppDriver.touch(page, page.getWidth() / 2f, page.getHeight() / 2f);
		assertFalse(menu.isShowing());
		others.findViewById(R.id.report).performClick();
		// touchWord taps the row showing that word.
		AppDriver.touchWord(MamaCircle.latestPopup().getContentView(), "举报");
		assertEquals("举报成功", AppDriver.toastAfter(() -> confirm("您确认要举报这条信息吗？")));
		// Finished so that the next open's follow and last return the new detail.
		others.finish();

		MumDetailsActivity detail = open(feed, 0);
		detail.findViewById(R.id.report).performClick();
		// On one's own status 删除 takes the place of 举报.
		assertEquals("收藏,删除,转发", MamaCircle.menuEntries());
		assertEquals("收藏成功", AppDriver.toastAfter(() -> MamaCircle.menu("收藏")));
		detail.findViewById(R.id.report).performClick();
		assertEquals("您已经收藏过了", AppDriver.toastAfter(() -> MamaCircle.menu("收藏")));

		// forwarded to a friend or group: the phone book opens with the status as a share card
		detail.findViewById(R.id.report).performClick();
		MamaCircle.menu("转发");
		AppDriver.settle(1000);
		Intent forward = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhoneBookActivity.class.getName(), forward.getComponent().getClassName());
		SendMsg card = (SendMsg) forward.getSerializableExtra("msg");
		// The forward carries a SendMsg of type 9 whose text is JSON with the status content and,
		// as "url", its id.
		assertEquals(9, card.type);
		JSONObject content = new JSONObject(card.text);
		assertEquals("今天去做了四维", content.getString("content"));
		assertEquals(mine, content.getString("url"));

		detail.findViewById(R.id.report).performClick();
		MamaCircle.menu("删除");
		assertEquals("删除成功", AppDriver.toastAfter(() -> confirm("确定要删除这条动态吗？")));
		// Deleting closes the detail, and the feed drops the status.
		assertTrue(detail.isFinishing());
		assertEquals("宝宝辅食", MamaCircle.titles(feed));
		// The server reports a deleted status with diaryObj as the string "null".
		assertEquals("null", stored(mine).getString("diaryObj"));
	}

	@Test
	public void moderatorDeletesOthersStatusesAndComments() throws Exception {
		String first = MamaCircle.post(driver, other, "宝宝辅食", "南瓜泥", "12");
		MamaCircle.post(driver, other, "产检日记", "今天去做了四维", "11");
		driver.post("front/diary/comment.htm", "type", "1", "miyaid", me, "id", first, "content", "看起来好好吃");
		// The moderator account; its feed opens with isDeleteDiary set.
		MamaCircle.user(driver, "13900009999", "米呀小编");
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13900009999");
		assertTrue(feed.isDeleteDiary);

		// The commented status ranks first, so card 0 is the first status.
		MumDetailsActivity detail = open(feed, 0);
		assertTrue(AppDriver.longPressRow(comments(detail), "看起来好好吃"));
		// A moderator's menu on another's comment has both delete and report.
		assertEquals("复制,删除,举报", MamaCircle.menuEntries());
		assertEquals("删除成功", AppDriver.toastAfter(() -> MamaCircle.menu("删除")));
		assertEquals(0, stored(first).getInt("commentNumber"));

		detail.findViewById(R.id.report).performClick();
		assertEquals("收藏,删除,转发,举报", MamaCircle.menuEntries());
		MamaCircle.menu("删除");
		assertEquals("删除成功", AppDriver.toastAfter(() -> confirm("确定要删除这条动态吗？")));
		assertEquals("产检日记", MamaCircle.titles(feed));
		assertEquals("null", stored(first).getString("diaryObj"));
	}

	@Test
	public void statusGoneMeanwhileClosesTheDetail() throws Exception {
		String id = MamaCircle.post(driver, other, "产检日记", "今天去做了四维", "11");
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");
		// Deleted on the server after the feed loaded, so the card is still listed when it is
		// tapped.
		driver.post("front/diary/delete.htm", "miyaid", other, "id", id);
		MumDetailsActivity detail = open(feed, 0);
		// The detail toasts, closes itself, and the feed reloads without the status.
		assertEquals("该动态已被删除", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertEquals("", MamaCircle.titles(feed));
	}
}
