/*
 * Robolectric tests of the chat tab's conversation list, run through AppDriver against its test
 * server. setUp registers three users and stores a login for the first one. Each test seeds that
 * user's databases with messages and conversation rows, then opens the app on its chat tab and
 * checks what the list shows: order, unread counts, pinning, deletion, the header shortcuts and
 * the connection bar. The message and conversation helpers build SendMsg and Friends records and
 * write them through MsgDBManager and FriendsDBManager, either before the tab opens or followed by
 * the reload broadcast. rows and row read only the list's visible children. aSecondLater spaces
 * taps that the screen would otherwise ignore.
 */
package com.zennelio.miya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.DeviceBitmapFactory;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.help.HelpMainActivity;
import com.zennelio.miya.activity.help.HelpSearchActivity;
import com.zennelio.miya.activity.homepage.GradeActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.mi.SignActivity;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The conversation list, the chat tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = DeviceBitmapFactory.class) // a tall screen: the list shows all its rows
public class ChatActivityTest {

	/**
	 * PHONE is the account the app is logged in as. The other two registrations only supply
	 * friends to talk to.
	 */
	private static final String PASSWORD = "mama2024";
	private static final String PHONE = "13800001111";

	private AppDriver driver;
	private ApplicationUtil app;
	private String me;
	private String friend;
	private String other;
	private MainTabActivity main;

	/** a user logged in on this phone before, with two friends; the app on its chat tab */
	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		// register returns the new user's id; me, friend and other are used as ids throughout.
		me = driver.register(PHONE, PASSWORD, "小雨妈妈", "2027-03-01");
		friend = driver.register("13800002222", PASSWORD, "乐乐妈妈", "2026-12-01");
		other = driver.register("13800004444", PASSWORD, "豆豆妈妈", "2027-01-15");
		// Storing the login reply makes the app launched later in chatTab start as this user.
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private ChatActivity chatTab() {
		driver.launch();
		main = driver.last(MainTabActivity.class);
		// The app must open on its first tab, A_TAB, which openTab below hands back as the
		// ChatActivity.
		assertEquals("A_TAB", main.getTabHost().getCurrentTabTag());
		ChatActivity chat = (ChatActivity) driver.openTab(main);
		// Gives the tab time to read the database and draw its rows before the test looks at them.
		AppDriver.settle(500);
		return chat;
	}

	private FriendsDBManager friends() {
		// Both managers open the logged-in user's own database, the same one the app reads.
		return app.getDbManager(FriendsDBManager.class, app.getUserDbName());
	}

	private MsgDBManager messages() {
		return app.getDbManager(MsgDBManager.class, app.getUserDbName());
	}

	/** a message of a conversation as this phone stored it (received ones as the sync stores them) */
	private SendMsg message(String action, String from, String to, int type, String text, String sendflag, long time) {
		SendMsg m = new SendMsg();
		m.action = action;
		m.fromid = from;
		m.toid = to;
		m.type = type;
		m.text = text;
		m.sendflag = sendflag;
		m.userid = me;
		m.time = time;
		// msgid comes from the time, so messages of one conversation need distinct times;
		// threeConversations spaces them 1000 ms apart.
		m.msgid = String.valueOf(time);
		// Group messages are keyed by the group id. One-to-one messages are keyed by the other
		// party in either direction: for me → other, sid is other; for friend → me, sid is friend.
		if ("gmsg".equals(action))
			m.gid = to;
		else
			m.sid = me.equals(from) ? to : from;
		return m;
	}

	/** a conversation this phone held from before: its messages and its row (the last message, unread count, pin flag) */
	private Friends conversation(String action, String id, String nickname, String flag, String count, SendMsg... msgs) {
		// msgs must not be empty, because the row is copied from the last element and an empty
		// array would throw here.
		messages().insertmsgs(new ArrayList<SendMsg>(Arrays.asList(msgs)), me);
		SendMsg last = msgs[msgs.length - 1];
		Friends f = new Friends();
		f.action = action;
		if ("gmsg".equals(action))
			f.groupid = id;
		else
			f.miyaid = id;
		f.nickname = nickname;
		f.flag = flag;
		f.count = count;
		// The row mirrors the last message, so its type, text, time and send flag are what the
		// list shows for the conversation.
		f.msgtype = String.valueOf(last.type);
		f.msgtext = last.text;
		f.msgtime = String.valueOf(last.time);
		f.sendfalg = last.sendflag;
		// The third argument is true only for a group, matching the id stored in groupid rather
		// than miyaid.
		friends().checkUserOrGroup(f, me, "gmsg".equals(action));
		return f;
	}

	/** the list and its header take one tap a second */
	private static void aSecondLater() throws InterruptedException {
		// 1100 ms, just over the one-second spacing the list and its header need between taps.
		Thread.sleep(1100);
		AppDriver.settle(100);
	}

	private static ListView list(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.record_listview);
	}

	/** the texts of the shown rows, row by row */
	private static List<List<String>> rows(ChatActivity chat) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListView list = list(chat);
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getFirstVisiblePosition() + i > 0) // the header is row 0
				rows.add(AppDriver.texts(list.getChildAt(i)));
		return rows;
	}

	private static View row(ChatActivity chat, String text) {
		ListView list = list(chat);
		// Only children currently laid out are searched, so a conversation scrolled off screen or
		// absent gives null.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppDriver.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	/** the three conversations of the tests: a friend's unread texts, a busy group's voice, my unsent message to another friend */
	private void threeConversations() {
		// Times run from one minute ago upward: 乐乐妈妈 at t and t+1000, the group at t+2000, 豆豆妈妈 at
		// t+3000. The newest-first list therefore shows 豆豆妈妈, the group, then 乐乐妈妈.
		long t = System.currentTimeMillis() - 60000;
		// Two unread received texts; the row's count is 2 and its last text is the second message.
		conversation("msg", friend, "乐乐妈妈", null, "2",
				message("msg", friend, me, 1, "周末一起去产检吗", "2", t),
				message("msg", friend, me, 1, "我约了上午九点", "2", t + 1000));
		// Unread count 120; the last message is type 2 with a file URL as its text, which the row
		// shows as [语音].
		conversation("gmsg", "300001", "上海孕妈交流群", null, "120",
				message("gmsg", friend, "300001", 2, driver.server.baseUrl() + "files/voice.amr", "4", t + 2000));
		// A message sent by me with count 0; its row shows the sendflag view and hides the count.
		conversation("msg", other, "豆豆妈妈", null, "0", message("msg", me, other, 1, "在吗", "3", t + 3000));
	}

	@Test
	public void conversationsShowTheirLastMessageUnreadCountAndSendState() {
		ChatActivity chat = chatTab();
		// Before anything is stored, the empty-list view shows and there are no conversation rows.
		assertEquals(View.VISIBLE, chat.findViewById(R.id.listdef).getVisibility());
		assertTrue(rows(chat).isEmpty());

		// what the chat service stores, it announces with this broadcast
		threeConversations();
		// The data was written after the tab loaded, so only this broadcast makes the list read it
		// again.
		app.sendBroadcast(new Intent("updateuserinfook"));
		AppDriver.settle(1000);

		assertEquals(View.GONE, chat.findViewById(R.id.listdef).getVisibility());
		List<List<String>> rows = rows(chat);
		assertEquals(3, rows.size());
		assertEquals(Arrays.asList("豆豆妈妈", "在吗"), rows.get(0).subList(0, 2));
		assertEquals(Arrays.asList("上海孕妈交流群", "[语音]"), rows.get(1).subList(0, 2));
		// 120 unread is shown capped as 99+.
		assertTrue(rows.get(1).contains("99+"));
		assertEquals(Arrays.asList("乐乐妈妈", "我约了上午九点"), rows.get(2).subList(0, 2));
		assertTrue(rows.get(2).contains("2"));
		assertEquals(View.VISIBLE, row(chat, "豆豆妈妈").findViewById(R.id.sendflag).getVisibility());
		// A zero count is hidden with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, row(chat, "豆豆妈妈").findViewById(R.id.count).getVisibility());
		assertEquals(View.GONE, row(chat, "乐乐妈妈").findViewById(R.id.sendflag).getVisibility());
		// the unread total goes to the chat tab's red point
		assertEquals(Integer.valueOf(122), app.getRemind().getValue("chat"));
		// The red point carries the sum of unread counts, 2 + 120 + 0 = 122, stored under chat in
		// the app's remind data.
		assertEquals(View.VISIBLE, main.findViewById(R.id.chatredpoint).getVisibility());
	}

	/** the banner carries the chat connection's bar: a failed connection is tapped to load the list again */
	@Test
	public void bannerBarTellsOfAFailedConnectionAndRetries() {
		driver.server.banner("孕妈课堂开课啦", driver.server.baseUrl() + "front/daily/5012.html");
		ChatActivity chat = chatTab();
		AppDriver.await(() -> AppDriver.texts(chat).contains("孕妈课堂开课啦"));
		// State 2 brings up the failure text that is tapped below; state 1 later removes it.
		app.sendBroadcast(new Intent("socket_state").putExtra("state", 2));
		AppDriver.settle(100);
		// Stored after the tab loaded and without a broadcast, so the row can only come from the
		// reload that the tap on the bar triggers.
		conversation("msg", other, "豆豆妈妈", null, "0", message("msg", me, other, 1, "在吗", "3", System.currentTimeMillis()));
		AppDriver.touchWord(chat.getWindow().getDecorView(), "网络请求失败,请检查您的网络设置");
		AppDriver.settle(1000);
		assertEquals("豆豆妈妈", rows(chat).get(0).get(0));
		app.sendBroadcast(new Intent("socket_state").putExtra("state", 1));
		AppDriver.settle(100);
		assertFalse(AppDriver.texts(chat).contains("网络请求失败,请检查您的网络设置"));
	}

	@Test
	public void rowsOpenTheChatOrTheNotice() throws Exception {
		threeConversations();
		MiyaEvent event = new MiyaEvent();
		event.type = "title";
		event.title = "称号升级";
		event.desc = "你获得了热心达人2级";
		event.time = System.currentTimeMillis();
		// A title notice stored as its own row in the list, with the text shown in desc.
		friends().inserttEvent(new ArrayList<MiyaEvent>(Arrays.asList(event)), me);
		ChatActivity chat = chatTab();

		assertTrue(AppDriver.tapRow(list(chat), "乐乐妈妈"));
		// Each getNextStartedActivity takes the oldest started intent off the queue, so every tap
		// is checked against its own intent.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("msg", next.getStringExtra("action"));
		assertEquals(friend, ((Friends) next.getSerializableExtra("friend")).miyaid);

		aSecondLater();
		assertTrue(AppDriver.tapRow(list(chat), "你获得了热心达人2级"));
		assertEquals(GradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Opening the notice clears its unread count; every stored title row must read 0
		// afterwards.
		for (Friends f : friends().getFriends(me, true))
			if ("title".equals(f.action))
				assertEquals("0", f.count);
	}

	/** the names of the chats (notices left out) in the order the list shows them when it is read again */
	private List<String> order() {
		List<String> names = new ArrayList<String>();
		// Reads the stored rows again and keeps only chats, so the check sees the order that was
		// saved, not just what is drawn.
		for (Friends f : friends().getFriends(me, false))
			if ("msg".equals(f.action) || "gmsg".equals(f.action))
				names.add(f.nickname);
		return names;
	}

	@Test
	public void pinningMovesARowToTheTopAndUnpinsTheOldOne() {
		threeConversations();
		ChatActivity chat = chatTab();
		// Before pinning, the list is purely newest first.
		assertEquals("豆豆妈妈", rows(chat).get(0).get(0));

		assertTrue(AppDriver.longPressRow(list(chat), "乐乐妈妈"));
		// The popup's content view is reused, so this one TextView is relabelled on each
		// long-press, between 置顶 and 取消置顶.
		TextView pin = (TextView) chat.popupWindow.getContentView().findViewById(R.id.poputop);
		assertEquals("置顶", pin.getText().toString());
		pin.performClick();
		AppDriver.settle(300);
		assertEquals("乐乐妈妈", rows(chat).get(0).get(0));
		// The pinned row comes first, and the rest keep their time order: 豆豆妈妈 (t+3000) before the
		// group (t+2000).
		assertEquals(Arrays.asList("乐乐妈妈", "豆豆妈妈", "上海孕妈交流群"), order());

		// one row is pinned at a time
		assertTrue(AppDriver.longPressRow(list(chat), "上海孕妈交流群"));
		// The group is not pinned yet, so the menu still offers 置顶.
		assertEquals("置顶", pin.getText().toString());
		pin.performClick();
		AppDriver.settle(300);
		assertEquals("上海孕妈交流群", rows(chat).get(0).get(0));
		// Pinning the group unpins 乐乐妈妈, which drops back to its time place, last.
		assertEquals(Arrays.asList("上海孕妈交流群", "豆豆妈妈", "乐乐妈妈"), order());

		assertTrue(AppDriver.longPressRow(list(chat), "上海孕妈交流群"));
		assertEquals("取消置顶", pin.getText().toString());
		pin.performClick();
		// With no pin, the stored order is pure time order again; no settle is needed because
		// order reads the database directly.
		assertEquals(Arrays.asList("豆豆妈妈", "上海孕妈交流群", "乐乐妈妈"), order());
	}

	@Test
	public void deletingAConversationClearsItsHistoryAndFiles() throws Exception {
		threeConversations();
		// The file is named like the last part of the group message's voice URL, in the chat voice
		// folder, so deleting the conversation is expected to remove it.
		File voice = new File(app.getStorageFile("miya/chat/voice"), "voice.amr");
		voice.getParentFile().mkdirs();
		new FileOutputStream(voice).close();
		ChatActivity chat = chatTab();

		assertTrue(AppDriver.longPressRow(list(chat), "上海孕妈交流群"));
		TextView delete = (TextView) chat.popupWindow.getContentView().findViewById(R.id.popudelete);
		assertEquals("删 除", delete.getText().toString());
		delete.performClick();
		// Finds the shown dialog that contains the given text.
		Dialog confirm = AppDriver.dialogWith("确定要删除这条会话吗?");
		assertEquals("确定要删除这条会话吗?", ((TextView) confirm.findViewById(R.id.remind_title)).getText().toString());
		assertEquals("清空该群聊天记录后，删除该会话?", ((TextView) confirm.findViewById(R.id.remind_content)).getText().toString());
		AppDriver.touchWord(confirm.getWindow().getDecorView(), "确定");
		AppDriver.settle(1000);

		assertNull(row(chat, "上海孕妈交流群"));
		assertEquals(2, rows(chat).size());
		// Every stored message of group 300001 is gone.
		assertTrue(messages().getlgmsgList(me, "300001", Integer.MAX_VALUE).isEmpty());
		assertFalse(voice.exists());
		assertEquals(Arrays.asList("豆豆妈妈", "乐乐妈妈"), order());
		// The other conversation's two messages are untouched.
		assertEquals(2, messages().getlLmsgList(me, friend, Integer.MAX_VALUE).size());
	}

	@Test
	public void avatarsAndHeaderShortcutsOpenTheirPages() throws Exception {
		threeConversations();
		ChatActivity chat = chatTab();

		// A person's avatar opens her profile, with flag other and her id.
		row(chat, "乐乐妈妈").findViewById(R.id.record_pic).performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(Discover_MyHome.class.getName(), profile.getComponent().getClassName());
		assertEquals("other", profile.getStringExtra("flag"));
		assertEquals(friend, profile.getStringExtra("miyaId"));
		aSecondLater();
		// A group's avatar opens the group page with its id under Groupsid.
		row(chat, "上海孕妈交流群").findViewById(R.id.record_pic).performClick();
		Intent group = shadowOf(app).getNextStartedActivity();
		assertEquals(OpenQun.class.getName(), group.getComponent().getClassName());
		assertEquals("300001", group.getStringExtra("Groupsid"));

		// Pairs of header label and expected activity; 日刊 and 进阶 both open KonwledgeActivity.
		String[][] shortcuts = { { "求助", HelpMainActivity.class.getName() }, { "日刊", KonwledgeActivity.class.getName() },
				{ "进阶", KonwledgeActivity.class.getName() }, { "签到", SignActivity.class.getName() } };
		for (String[] shortcut : shortcuts) {
			aSecondLater();
			// The label is the failure message, so a broken shortcut is named.
			assertTrue(shortcut[0], AppDriver.tapText(list(chat), shortcut[0]));
			assertEquals(shortcut[0], shortcut[1], shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// Tapping 进阶 hides its red point and records it in the isfirst preferences, in a value
		// that starts with the user's id and &jinjie.
		assertEquals(View.GONE, chat.findViewById(R.id.jinjie_red).getVisibility());
		assertTrue(app.getSharedPreferences("isfirst", Context.MODE_PRIVATE).getString("jinjie_red", "").startsWith(me + "&jinjie"));

		// Clearing the map first lets the await below wait for the fill that the tap sets off.
		GlobalContants.PRIVATE_MAP = null;
		assertTrue(AppDriver.tapText(chat.getWindow().getDecorView(), "美丽检测"));
		AppDriver.await(() -> GlobalContants.PRIVATE_MAP != null);
		// The filled map holds the modles entry and has no privates key.
		assertNotNull(GlobalContants.PRIVATE_MAP.get("modles"));
		assertFalse(GlobalContants.PRIVATE_MAP.containsKey("privates"));
	}

	/** the tab's banner and a search screen set their own background's alpha; a title bar keeps its pink */
	@Test
	public void titleBarKeepsItsPinkAfterTheChatTabAndASearch() {
		ChatActivity chat = chatTab();
		driver.open(new Intent(app, HelpSearchActivity.class));
		// The title bar is taken as the parent of the 返回 view.
		View bar = (View) AppDriver.seen(chat.getWindow().getDecorView(), "返回").getParent();
		// The bar's colour must still have full alpha (FF), after the tab and the search screen
		// both changed their own backgrounds' alpha.
		assertEquals(0xFFFF7A99, ((ColorDrawable) bar.getBackground()).getColor());
	}
}
