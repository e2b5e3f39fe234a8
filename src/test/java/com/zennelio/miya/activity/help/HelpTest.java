/*
 * Drives the help screens under Robolectric against the test server held by AppDriver, checking
 * both what the screens show and what the server reports afterwards. Each test starts with three
 * registered users and seeds questions and answers by posting straight to the server through asked
 * and answered. It then logs one user in on the device and reaches the help screen by way of the
 * chat tab's header. Server reads go through answers and unread, and tapMenu picks an entry from
 * whichever popup or dialog opened last. The driver is stopped after every test.
 */
package com.zennelio.miya.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.ChatActivity;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.XiuGaiActivity;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Help (求助): asking, my questions and their answers, hiding one, the recommended list and its search, answering. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HelpTest {

	/**
	 * One password serves every registration and every login in openHelp, so all of them must keep
	 * using this constant.
	 */
	private static final String PASSWORD = "mama2024";
	/**
	 * Long enough to pass the 20-character minimum, which askChecksTheDescriptionAndTheType relies
	 * on to reach the type check.
	 */
	private static final String QUESTION = "孕中期总是腿抽筋，晚上睡不好，需要补钙吗？大家都是怎么做的";
	private static final String OTHER_QUESTION = "宝宝六个月了，辅食应该先加米粉还是蛋黄？有没有过敏的经验";
	/**
	 * Asked with publicflag "0" in recommendedQuestionsAndTheirSearch, so the recommended list
	 * must leave it out.
	 */
	private static final String PRIVATE_QUESTION = "宝宝晚上总是哭闹，不肯睡觉，有没有妈妈遇到过，求安抚的办法";
	private static final String ANSWER = "多晒太阳，睡前泡脚，我当时补了钙片就好了";
	/** her reply to that answer, as the thread shows it */
	private static final String REPLY = "回复 豆豆妈妈: 谢谢，钙片是饭后吃吗";

	/**
	 * Rebuilt before every test, so no server state or activity carries over between tests.
	 */
	private AppDriver driver;
	private ApplicationUtil app;
	/** pregnant, due in 100 days */
	private String asker;
	/** due ten days after her: the same stage */
	private String peer;
	/** a mother whose baby was born */
	private String mother;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		// Due dates are relative to today: 100 and 110 days ahead count as one stage, while 300
		// days back is a baby already born.
		asker = driver.register("13800003331", PASSWORD, "小雨妈妈", AppDriver.dayFromNow(100));
		peer = driver.register("13800003332", PASSWORD, "乐乐妈妈", AppDriver.dayFromNow(110));
		mother = driver.register("13800003333", PASSWORD, "豆豆妈妈", AppDriver.dayFromNow(-300));
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the user logs in on this device and taps 求助 on the chat tab's header */
	private HelpMainActivity openHelp(String phone) throws Exception {
		// The server's login reply becomes the device's session in openHelpAs.
		return openHelpAs(driver.post("front/user/login.htm", "phone", phone, "password", PASSWORD));
	}

	/** the user of the login reply comes back to this device and taps 求助 on the chat tab's header */
	private HelpMainActivity openHelpAs(String loginReply) throws Exception {
		// The session is remembered before launch, so the app starts as this user.
		driver.remember(loginReply);
		driver.launch();
		MainTabActivity main = driver.last(MainTabActivity.class);
		// Selecting the first radio button shows the chat tab; openTab returns its activity, and
		// the pause lets it load before help_layout is tapped.
		main.findViewById(R.id.radio_button0_layout).performClick();
		Activity chat = driver.openTab(main);
		AppDriver.settle(500);
		chat.findViewById(R.id.help_layout).performClick();
		return driver.followTo(HelpMainActivity.class);
	}

	/** a question the user asked earlier (type 孕育); its Helps JSON as her list gives it */
	private JSONObject asked(String miyaid, String question, String publicflag) throws Exception {
		// Type A0BREED is what the screen shows as 孕育; pic is empty, so no photo is attached.
		driver.post("front/user/findhelp1.htm", "miyaid", miyaid, "type", "A0BREED", "question", question, "pic", "",
				"birth", AppDriver.dayFromNow(100), "publicflag", publicflag);
		// Entry 0 is taken; wherever the return value is used, that user has asked only this one
		// question.
		return new JSONArray(driver.post("front/user/findhelpmylist.htm", "miyaid", miyaid)).getJSONObject(0);
	}

	/** an answer another user gave earlier */
	private void answered(JSONObject question, String miyaid, String content) throws Exception {
		// Comment type "2" on the question's diaryid posts an answer to it.
		driver.post("front/diary/comment.htm", "type", "2", "miyaid", miyaid, "id", question.getString("diaryid"), "content", content);
	}

	private JSONArray answers(JSONObject question) throws Exception {
		// Read as peer; the array holds answers and replies alike, as answerReplyDeleteAndReport
		// counts both.
		return new JSONArray(driver.post("front/diary/morecomments.htm", "miyaid", peer, "type", "help", "id",
				question.getString("diaryid")));
	}

	private String unread() throws Exception {
		// The asker's unread reply count arrives as the string field num.
		return new JSONObject(driver.post("front/user/newHelpReplyNum.htm", "miyaid", asker)).getString("num");
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.help_listview);
	}

	/** taps the entry of the menu that opened last (a popup's list, else a dialog's) */
	private static void tapMenu(String entry) {
		// Waits for the menu to show, then uses a popup that is still showing, falling back to the
		// latest dialog's decor view.
		AppDriver.settle(300);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View menu = popup != null && popup.isShowing() ? popup.getContentView()
				: dialog.getWindow().getDecorView();
		// Fails with the entry's own text when no row matches.
		assertTrue(entry, AppDriver.tapEntry(adapterView(menu), entry));
		AppDriver.settle(300);
	}

	private static AdapterView<?> adapterView(View view) {
		// Depth-first search in child order that returns the first AdapterView found, or null when
		// none exists; the loop condition skips views that are not groups.
		if (view instanceof AdapterView)
			return (AdapterView<?>) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void askWithAPhotoGoesToMothersOfTheSameStage() throws Exception {
		HelpMainActivity help = openHelp("13800003331");
		help.findViewById(R.id.question_type_layout).performClick();
		AppDriver.settle(1000);
		// 孕育 is chosen from the type menu so the send passes the type check.
		tapMenu("孕育");
		assertEquals("孕育", ((TextView) help.findViewById(R.id.question_type_text)).getText().toString());
		((EditText) help.findViewById(R.id.help_question_edit)).setText(QUESTION);
		// the free slot shows the add placeholder before a photo is chosen; a photo from the camera
		ImageView free = (ImageView) help.findViewById(R.id.argue_pic0);
		assertTrue(free.isShown());
		assertEquals(R.drawable.add_img, shadowOf(free.getDrawable()).getCreatedFromResId());
		free.performClick();
		// The photo popup's camera entry starts the capture intent for a result.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.hostpersonpopupwindow_piccamera).performClick();
		Intent camera = shadowOf(help).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen picks up the capture from temp.jpeg in the image directory, so a 64×48 JPEG
		// is written there before the result is delivered.
		FileOutputStream out = new FileOutputStream(new File(app.getFileManager().getImageDir(), "temp.jpeg"));
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(help).receiveResult(camera, Activity.RESULT_OK, null);
		// uploaded: the photo shows, with the add slot after it
		AppDriver.await(() -> help.findViewById(R.id.argue_pic1).getVisibility() == View.VISIBLE);

		assertEquals("发送成功", AppDriver.toastAfter(() -> help.findViewById(R.id.create_group).performClick()));
		// A successful send closes the screen.
		assertTrue(help.isFinishing());
		JSONObject mine = new JSONArray(driver.post("front/user/findhelpmylist.htm", "miyaid", asker)).getJSONObject(0);
		assertEquals(QUESTION, mine.getString("question"));
		assertEquals("A0BREED", mine.getString("type"));
		String photo = mine.getString("pic");
		// The stored picture is exactly one uploaded file under the server's files/ path.
		assertTrue(photo, photo.startsWith(driver.server.baseUrl() + "files/") && !photo.contains(","));
		// the question and its photo stand in the chat with the mother of the same stage, not with the other
		MsgDBManager msgs = app.getDbManager(MsgDBManager.class, app.getUserDbName());
		// Integer.MAX_VALUE as the limit reads the whole conversation: the question text first,
		// then the photo URL.
		List<SendMsg> sent = msgs.getlLmsgList(asker, peer, Integer.MAX_VALUE);
		assertEquals(2, sent.size());
		assertEquals(QUESTION, sent.get(0).text);
		assertEquals(photo, sent.get(1).text);
		// The born-baby mother gets nothing, since her stage differs.
		assertEquals(0, msgs.getlLmsgList(asker, mother, Integer.MAX_VALUE).size());
	}

	@Test
	public void askChecksTheDescriptionAndTheType() throws Exception {
		HelpMainActivity help = openHelp("13800003331");
		EditText edit = (EditText) help.findViewById(R.id.help_question_edit);
		View send = help.findViewById(R.id.create_group);
		// Checks run in this order, each toasting and blocking the send: empty text, fewer than 20
		// characters, more than 200, then no type.
		assertEquals("问题描述不能为空", AppDriver.toastAfter(send::performClick));
		edit.setText("腿抽筋怎么办");
		assertEquals("问题描述不能少于20个字符", AppDriver.toastAfter(send::performClick));
		// 201 copies of one character, one past the maximum.
		edit.setText(new String(new char[201]).replace('\0', '问'));
		assertEquals("问题描述不能大于200个字符", AppDriver.toastAfter(send::performClick));
		edit.setText(QUESTION);
		assertEquals("问题类型不能为空", AppDriver.toastAfter(send::performClick));
		assertFalse(help.isFinishing());
		// Nothing reached the server.
		assertEquals("[]", driver.post("front/user/findhelpmylist.htm", "miyaid", asker));
	}

	@Test
	public void guestIsAskedToCompleteTheProfile() throws Exception {
		// A guest session, logged in by device only.
		HelpMainActivity help = openHelpAs(driver.post("front/user/guestlogin.htm", "device", "guest-device"));
		((EditText) help.findViewById(R.id.help_question_edit)).setText(QUESTION);
		help.findViewById(R.id.create_group).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("完善资料后可发送", ((TextView) prompt.findViewById(R.id.tv_remind_user)).getText().toString());
		// Confirming the prompt opens XiuGaiActivity with flag setExcepted.
		prompt.findViewById(R.id.tv_confirm).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(XiuGaiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("setExcepted", next.getStringExtra("flag"));
	}

	@Test
	public void myQuestionShowsItsNewAnswersUntilRead() throws Exception {
		// One public answer leaves the asker one unread reply.
		answered(asked(asker, QUESTION, "1"), mother, ANSWER);
		HelpMainActivity help = openHelp("13800003331");
		// the count stands on the chat tab's 求助 and on 我的求助
		TextView entry = (TextView) driver.last(ChatActivity.class).findViewById(R.id.help_count);
		// The chat tab's count loads asynchronously, so the test waits for it before reading.
		AppDriver.await(() -> entry.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, entry.getVisibility());
		assertEquals("1", entry.getText().toString());
		TextView badge = (TextView) help.findViewById(R.id.help_count);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		help.findViewById(R.id.my_help_layout).performClick();
		AppDriver.settle(1000);
		assertTrue(AppDriver.tapRow(list(help), QUESTION));
		HelpDetailsActivity details = driver.followTo(HelpDetailsActivity.class);
		AppDriver.settle(1000);
		List<String> texts = AppDriver.texts(details);
		assertTrue(texts.toString(), texts.contains(QUESTION) && texts.contains("孕育") && texts.contains(ANSWER));
		// read: the badge goes
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals("0", unread());
	}

	@Test
	public void myQuestionHiddenFromTheRecommendedListAndPublishedAgain() throws Exception {
		asked(asker, QUESTION, "1");
		HelpMainActivity help = openHelp("13800003331");
		help.findViewById(R.id.my_help_layout).performClick();
		AppDriver.settle(1000);
		// The long-press menu offers hide or publish depending on the question's current state, so
		// the same row is pressed twice.
		assertTrue(AppDriver.longPressRow(list(help), QUESTION));
		assertEquals("已在问题推荐中隐藏", AppDriver.toastAfter(() -> tapMenu("在问题推荐中隐藏")));
		// Seen by peer, the recommended list is empty while the only question is hidden.
		assertEquals("[]", driver.post("front/user/findhelplist.htm", "miyaid", peer));

		assertTrue(AppDriver.longPressRow(list(help), QUESTION));
		assertEquals("已公开到问题推荐", AppDriver.toastAfter(() -> tapMenu("公开到问题推荐")));
		assertTrue(driver.post("front/user/findhelplist.htm", "miyaid", peer).contains(QUESTION));
	}

	@Test
	public void recommendedQuestionsAndTheirSearch() throws Exception {
		asked(peer, QUESTION, "1");
		asked(mother, OTHER_QUESTION, "1");
		// A private question, kept out of the recommended list.
		asked(mother, PRIVATE_QUESTION, "0");
		HelpMainActivity help = openHelp("13800003331");
		help.findViewById(R.id.help_recommend).performClick();
		AppDriver.settle(1000);
		List<String> texts = AppDriver.texts(help);
		assertTrue(texts.toString(), texts.contains(QUESTION) && texts.contains(OTHER_QUESTION) && !texts.contains(PRIVATE_QUESTION));

		help.findViewById(R.id.title_right1).performClick();
		Activity search = driver.followTo(HelpSearchActivity.class);
		// An empty keyword is refused before any search starts.
		assertEquals("输入不能为空", AppDriver.toastAfter(() -> search.findViewById(R.id.bt_search).performClick()));
		((EditText) search.findViewById(R.id.search_keyword)).setText("辅食");
		AppDriver.settle(2750);
		search.findViewById(R.id.bt_search).performClick();
		Activity results = driver.followTo(HelpSearchResultActivity.class);
		AppDriver.settle(1000);
		texts = AppDriver.texts(results);
		// The keyword 辅食 matches only OTHER_QUESTION.
		assertTrue(texts.toString(), texts.contains(OTHER_QUESTION) && !texts.contains(QUESTION));

		assertTrue(AppDriver.tapRow(list(results), OTHER_QUESTION));
		Activity details = driver.followTo(HelpDetailsActivity.class);
		AppDriver.settle(1000);
		assertTrue(AppDriver.texts(details).contains(OTHER_QUESTION));
		// 取消 on the search screen closes it.
		AppDriver.touchWord(search.getWindow().getDecorView(), "取消");
		assertTrue(search.isFinishing());
	}

	@Test
	public void answerReplyDeleteAndReport() throws Exception {
		JSONObject question = asked(asker, QUESTION, "1");
		answered(question, mother, ANSWER);
		HelpMainActivity help = openHelp("13800003332");
		help.findViewById(R.id.help_recommend).performClick();
		AppDriver.settle(1000);
		assertTrue(AppDriver.tapRow(list(help), QUESTION));
		HelpDetailsActivity details = driver.followTo(HelpDetailsActivity.class);
		AppDriver.settle(1000);
		// the asker's picture opens her page
		details.findViewById(R.id.userpic).performClick();
		// The avatar opens the asker's page, passing her id as miyaId.
		assertEquals(asker, shadowOf(app).getNextStartedActivity().getStringExtra("miyaId"));
		ListView thread = (ListView) details.findViewById(R.id.help_d_list);
		EditText edit = (EditText) details.findViewById(R.id.mamaquancomment_editText);

		// a reply to the other mother's answer
		assertTrue(AppDriver.tapRow(thread, ANSWER));
		assertEquals("回复给豆豆妈妈", edit.getHint().toString());
		edit.setText("谢谢，钙片是饭后吃吗");
		details.findViewById(R.id.mama_sendcomment).performClick();
		AppDriver.settle(1500);
		// Scrolls to the last row so the new reply is laid out before its text is read.
		thread.setSelection(thread.getCount() - 1);
		AppDriver.settle(200);
		assertTrue(AppDriver.texts(details).contains(REPLY));
		assertEquals(2, answers(question).length());
		// The reply is stored as the second entry, addressed to the mother through toId.
		assertEquals(mother, answers(question).getJSONObject(1).getString("toId"));
		// Both the answer and the reply count as unread for the asker.
		assertEquals("2", unread());

		// her own answer: copy, then delete
		assertTrue(AppDriver.longPressRow(thread, REPLY));
		tapMenu("复制");
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy takes only the reply's content, without the 回复 prefix the thread shows.
		assertEquals("谢谢，钙片是饭后吃吗", clipboard.getText().toString());
		assertTrue(AppDriver.longPressRow(thread, REPLY));
		tapMenu("删除");
		AppDriver.settle(1500);
		assertFalse(AppDriver.texts(details).contains(REPLY));
		// Deleting removes the reply from the server as well.
		assertEquals(1, answers(question).length());

		// another's answer: report
		assertTrue(AppDriver.longPressRow(thread, ANSWER));
		tapMenu("举报");
		// Reporting asks for confirmation; the toast follows the confirm tap.
		assertEquals("举报成功", AppDriver.toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick()));

		// while the question hasn't come (the server gone), her picture opens nothing
		driver.server.stop();
		details.finish();
		// The details screen is closed first, and the one-second wait precedes the next row tap.
		Thread.sleep(1100);
		assertTrue(AppDriver.tapRow(list(help), QUESTION));
		driver.next().findViewById(R.id.userpic).performClick();
		// With no question loaded, the avatar starts no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
