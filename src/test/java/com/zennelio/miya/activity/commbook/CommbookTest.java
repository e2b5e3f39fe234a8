/*
 * Robolectric tests of finding and following other mothers, of the phone-contacts page, and of
 * forwarding a help question or a chat message to a friend, all run through AppDriver against its
 * test server. setUp registers three users with due dates relative to today and sets each one's
 * city on the server. Tests then log in as the first user, walk the app's screens to the page
 * under test, and check both the views and the server's follow list through follows. contacts
 * installs a fake contacts provider, and pullDown drags a list by hand and lays it out after every
 * step. The forward tests pass each finished screen's result back to the screen that started it
 * with receiveResult.
 */
package com.zennelio.miya.activity.commbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.ChatPeer;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.ServiceActivity;
import com.zennelio.miya.activity.help.HelpDetailsActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.MyFriendsActivity;
import com.zennelio.miya.activity.shopping.personcenter.MySociteyActivity;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Friends: finding mothers by account, due week and city, and in the phone's contacts; following; forwarding a card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class CommbookTest {

	private static final String PASSWORD = "mama2024";
	private static final String ME = "13800004441";
	private static final String PEER_PHONE = "13800004442";
	/**
	 * Sent in the chat by forwardMessage and expected, unchanged, at the receiving friend.
	 */
	private static final String MESSAGE = "周末一起去产检吗";

	private AppDriver driver;
	private ApplicationUtil app;
	/** pregnant, due in 100 days, in 上海市 */
	private String me;
	/** due two days after her, in 北京市 */
	private String peer;
	/** a mother whose baby was born, in 上海市 */
	private String mother;
	/** the question forwardQuestion forwards */
	private JSONObject question;
	/** the chat forwardMessage forwards from */
	private ChatDetailActivity chat;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		// Due in 100 and 102 days, both users are in the same pregnancy week; the mother's date
		// 300 days back is already past.
		me = driver.register(ME, PASSWORD, "小雨妈妈", AppDriver.dayFromNow(100));
		peer = driver.register(PEER_PHONE, PASSWORD, "乐乐妈妈", AppDriver.dayFromNow(102));
		mother = driver.register("13800004443", PASSWORD, "豆豆妈妈", AppDriver.dayFromNow(-300));
		// Cities are set on the server before any screen asks for same-city users.
		city(me, "上海市");
		city(peer, "北京市");
		city(mother, "上海市");
	}

	@After
	public void tearDown() {
		// the chat binds the chat service itself: its socket and timers would outlive the test
		for (Activity a : driver.opened)
			if (a instanceof ServiceActivity)
				driver.destroy(a);
		// Runs after the service-bound chats are destroyed.
		driver.stop();
	}

	private void city(String miyaid, String area) throws Exception {
		driver.post("front/user/update1.htm", "miyaid", miyaid, "area", area);
	}

	private boolean follows(String who, String whom) throws Exception {
		// A plain text check: any quoted occurrence of the id in the reply counts as a follow.
		return driver.post("front/commbook/myfriends.htm", "miyaid", who).contains("\"" + whom + "\"");
	}

	/** logs in on this device, then 我的 → 我的社交圈 → 我的好友 → 添加 */
	private AddFriendsActivity openAddFriends() throws Exception {
		// The login is stored before launch, so the app starts as ME.
		driver.remember(driver.post("front/user/login.htm", "phone", ME, "password", PASSWORD));
		driver.launch();
		MainTabActivity main = driver.last(MainTabActivity.class);
		// The fourth tab button; openTab then hands back that tab's activity.
		main.findViewById(R.id.radio_button4_layout).performClick();
		Activity center = driver.openTab(main);
		AppDriver.settle(500);
		assertTrue(AppDriver.tapRow((AdapterView<?>) center.findViewById(R.id.mgridView), "我的社交圈"));
		MySociteyActivity society = driver.followTo(MySociteyActivity.class);
		society.findViewById(R.id.my_friends_layout).performClick();
		MyFriendsActivity friends = driver.followTo(MyFriendsActivity.class);
		friends.findViewById(R.id.add_friend_btn).performClick();
		return driver.followTo(AddFriendsActivity.class);
	}

	/** the follow button of the shown row of the user */
	private static TextView followButton(ListView list, String nickname) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_lama_id);
			// Children without the name view are skipped. Only shown rows are searched, and a user
			// not on screen gives null.
			if (name != null && nickname.equals(name.getText().toString()))
				return (TextView) list.getChildAt(i).findViewById(R.id.tv_guanzhu);
		}
		return null;
	}

	@Test
	public void findByAccountThenFollowAndUnfollow() throws Exception {
		AddFriendsActivity add = openAddFriends();
		View search = add.findViewById(R.id.bt_selectusers);
		// toastAfter runs the action and returns the toast it raised; here the search field is
		// still empty.
		assertEquals("请输入要搜索的内容", AppDriver.toastAfter(search::performClick));

		AppDriver.type(add.findViewById(R.id.add_friend_tv_select), PEER_PHONE);
		search.performClick();
		AppDriver.settle(1500);
		ListView list = (ListView) add.findViewById(R.id.list_select);
		// After a search, the same button reads 取消, so its next press cancels instead of
		// searching.
		assertEquals("取消", ((TextView) search).getText().toString());
		TextView follow = followButton(list, "乐乐妈妈");
		// On failure, the message lists every text on the screen.
		assertNotNull(AppDriver.texts(add).toString(), follow);
		assertEquals("+关注", follow.getText().toString());

		follow.performClick();
		AppDriver.settle(1500);
		assertEquals("已关注", followButton(list, "乐乐妈妈").getText().toString());
		assertTrue(follows(me, peer));
		// A second tap on the same button unfollows, both on screen and on the server.
		followButton(list, "乐乐妈妈").performClick();
		AppDriver.settle(1500);
		assertEquals("+关注", followButton(list, "乐乐妈妈").getText().toString());
		assertFalse(follows(me, peer));

		// no such user; 取消 brings the options back
		search.performClick();
		// The first press above cancelled the previous search; this number belongs to no user.
		AppDriver.type(add.findViewById(R.id.add_friend_tv_select), "13899998888");
		search.performClick();
		AppDriver.settle(1500);
		assertEquals(View.VISIBLE, add.findViewById(R.id.tv_no_users).getVisibility());
		// Cancelling brings back the list of ways to add friends.
		search.performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.ll_addfriend_item).getVisibility());
	}

	@Test
	public void mothersOfTheSameDueWeekAndOfTheSameCity() throws Exception {
		AddFriendsActivity add = openAddFriends();
		add.findViewById(R.id.rl_samebirthday).performClick();
		SameCityAndWeek week = driver.followTo(SameCityAndWeek.class);
		AppDriver.settle(1000);
		List<String> texts = AppDriver.texts(week);
		// The same-week list shows the peer with her week and leaves out the mother, whose baby is
		// born.
		assertTrue(texts.toString(), texts.contains("同孕周的人") && texts.contains("乐乐妈妈") && texts.contains("已怀孕25周"));
		assertFalse(texts.toString(), texts.contains("豆豆妈妈"));
		ListView list = (ListView) week.findViewById(R.id.lv_samebirth);
		// a pull from the top shows its tip, and once let go the list takes the next pull
		for (int pull = 0; pull < 2; pull++)
			assertTrue(AppDriver.texts(list).toString(), pullDown(list).contains("松开刷新"));
		// her row opens her page
		assertTrue(AppDriver.tapRow(list, "乐乐妈妈"));
		// The row's tap starts her page with her id under miyaId.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(peer, page.getStringExtra("miyaId"));
		followButton(list, "乐乐妈妈").performClick();
		AppDriver.settle(1500);
		assertEquals("已关注", followButton(list, "乐乐妈妈").getText().toString());
		assertTrue(follows(me, peer));

		// Leaves the same-week screen; the same-city screen is opened from the add page, with the
		// city parameters this time.
		week.findViewById(R.id.iv_im_samebirth).performClick();
		add.findViewById(R.id.rl_samecity).performClick();
		SameCityAndWeek city = driver.followTo(SameCityAndWeek.class);
		AppDriver.settle(1000);
		texts = AppDriver.texts(city);
		// Same city as ME, 上海市: the mother is shown as born, and the peer in 北京市 is left out.
		assertTrue(texts.toString(), texts.contains("同城的人") && texts.contains("豆豆妈妈") && texts.contains("宝宝已出生"));
		assertFalse(texts.toString(), texts.contains("乐乐妈妈"));
	}

	/** a finger that pulls the list down from its top by 500 pixels and lets go; the texts the list showed before it let go */
	private static List<String> pullDown(ListView list) {
		// All events share one time; only their action and position differ.
		long now = SystemClock.uptimeMillis();
		List<String> shown = null;
		// Eleven events: a DOWN at y = 1, then ten MOVEs 50 pixels apart, ending at y = 501.
		for (int y = 0; y <= 500; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 1 + y, 0));
			// Measuring and laying out after each event makes the header's new padding and text
			// part of the views before they are read.
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
			// Kept from the last move, so the result reflects the tip before release changes it.
			shown = AppDriver.texts(list);
		}
		// The finger lifts where the last move ended.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 501, 0));
		return shown;
	}

	/** the phone's contacts: name and number */
	private static void contacts(String... nameNumber) {
		// Arguments come as name, number pairs, but the columns are number first, so each row
		// swaps them. An odd count of arguments throws.
		MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER, Phone.DISPLAY_NAME });
		for (int i = 0; i < nameNumber.length; i += 2)
			cursor.addRow(new Object[] { nameNumber[i + 1], nameNumber[i] });
		// Registered under the contacts authority. Only the Phone content URI gets the cursor, and
		// the same cursor object answers every such query; all other URIs get null.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				return Phone.CONTENT_URI.equals(uri) ? cursor : null;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	/** the 关注/邀请 button of the contact's row */
	private static TextView contactButton(ListView list, String row) {
		// Every shown child must have a name view; row text is the name with the number in
		// brackets.
		for (int i = 0; i < list.getChildCount(); i++)
			if (row.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString()))
				return (TextView) list.getChildAt(i).findViewById(R.id.add);
		return null;
	}

	@Test
	public void phoneContactsFollowedAndInvited() throws Exception {
		// Four contacts, but three rows are expected: the landline is dropped and the +86 prefix
		// is stripped from the peer's number.
		contacts("乐乐", "+86" + PEER_PHONE, "豆豆", "13800004443", "阿姨", "13912345678", "座机", "02166668888");
		// Followed on the server beforehand, so her row starts as 已关注.
		driver.post("front/relation/follow.htm", "miyaid", me, "miyaidr", mother);
		AddFriendsActivity add = openAddFriends();
		add.findViewById(R.id.rl_addconnect_friend).performClick();
		AddPhoneBookActivity book = driver.followTo(AddPhoneBookActivity.class);
		// Opening the page raises the sync prompt at once; confirming it reads the contacts.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("同步通讯录，看看哪些老朋友在米呀", ((TextView) prompt.findViewById(R.id.tv_remind_user)).getText().toString());
		prompt.findViewById(R.id.tv_confirm).performClick();
		AppDriver.settle(1500);
		ListView list = (ListView) book.findViewById(R.id.contact_listView_id);
		assertEquals(3, list.getCount());
		assertEquals("+关注", contactButton(list, "乐乐(" + PEER_PHONE + ")").getText().toString());
		assertEquals("已关注", contactButton(list, "豆豆(13800004443)").getText().toString());
		// A number with no account gets 邀请 instead of a follow button.
		assertEquals("邀请", contactButton(list, "阿姨(13912345678)").getText().toString());

		contactButton(list, "乐乐(" + PEER_PHONE + ")").performClick();
		AppDriver.settle(1500);
		assertEquals("已关注", contactButton(list, "乐乐(" + PEER_PHONE + ")").getText().toString());
		assertTrue(follows(me, peer));
		// Tapping 已关注 unfollows.
		contactButton(list, "豆豆(13800004443)").performClick();
		AppDriver.settle(1500);
		assertEquals("+关注", contactButton(list, "豆豆(13800004443)").getText().toString());
		assertFalse(follows(me, mother));

		contactButton(list, "阿姨(13912345678)").performClick();
		AppDriver.settle(1500);
		Intent sms = shadowOf(app).getNextStartedActivity();
		// Inviting starts an SMS to the contact's number, with the app's download page in the
		// body.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(driver.server.baseUrl() + "front/download.html"));
	}

	/** the user asked a question; on its screen she taps 转发: the friends to pick from */
	private PhoneBookActivity forwardQuestion() throws Exception {
		// The question is posted on the server as ME, before the app is started.
		driver.post("front/user/findhelp1.htm", "miyaid", me, "type", "A0BREED", "question",
				"孕中期总是腿抽筋，晚上睡不好，需要补钙吗？大家都是怎么做的", "birth", AppDriver.dayFromNow(100), "publicflag", "1");
		// The newest question in her list, which holds the one just posted.
		question = new JSONArray(driver.post("front/user/findhelpmylist.htm", "miyaid", me)).getJSONObject(0);
		driver.remember(driver.post("front/user/login.htm", "phone", ME, "password", PASSWORD));
		driver.launch();
		// the question, as the help screens open it
		Intent intent = new Intent(app, HelpDetailsActivity.class);
		// HelpDetailsActivity is opened by the question's id, as the help screens pass it.
		intent.putExtra("id", question.getString("id"));
		Activity details = driver.open(intent);
		AppDriver.settle(1000);
		details.findViewById(R.id.morefriend_layout).performClick();
		// The latest dialog is the more menu; its 转发 entry starts the phone book.
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.city_list);
		assertTrue(AppDriver.tapEntry(menu, "转发"));
		PhoneBookActivity book = driver.followTo(PhoneBookActivity.class);
		AppDriver.settle(1000);
		return book;
	}

	/** in her chat with 乐乐妈妈 the user sends a message, long-presses it and taps 转发: the friends to pick from */
	private PhoneBookActivity forwardMessage() throws Exception {
		driver.remember(driver.post("front/user/login.htm", "phone", ME, "password", PASSWORD));
		driver.launch();
		// The friend record the chat screen expects, of one-to-one type msg.
		Friends friend = new Friends();
		friend.miyaid = peer;
		friend.nickname = "乐乐妈妈";
		friend.action = "msg";
		// Kept in a field so tests can hand the phone book's result back to this chat.
		chat = (ChatDetailActivity) driver.open(new Intent(app, ChatDetailActivity.class).putExtra("friend", friend).putExtra("action", "msg"));
		AppDriver.settle(1000);
		((TextView) chat.findViewById(R.id.editText1)).setText(MESSAGE);
		chat.findViewById(R.id.sendwenzi).performClick();
		AppDriver.settle(500);
		// Long-pressing the sent text opens the message popup, whose 转发 starts the phone book.
		assertTrue(AppDriver.seen(chat.getWindow().getDecorView(), MESSAGE).performLongClick());
		assertTrue(AppDriver.tapEntry((AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView), "转发"));
		PhoneBookActivity book = driver.followTo(PhoneBookActivity.class);
		AppDriver.settle(1000);
		return book;
	}

	/** the card the user sent to the friend, as her chat keeps it */
	private JSONObject sentCard(String friend) throws Exception {
		// Integer.MAX_VALUE as the limit reads every stored message with that friend.
		List<SendMsg> sent = app.getDbManager(MsgDBManager.class, app.getUserDbName()).getlLmsgList(me, friend, Integer.MAX_VALUE);
		assertEquals(1, sent.size());
		// Exactly one message, of type 9, whose text is the card's JSON.
		assertEquals(9, sent.get(0).type);
		return new JSONObject(sent.get(0).text);
	}

	@Test
	public void helpQuestionForwardedToAFriend() throws Exception {
		// Without the follow, the peer would not be among the friends to pick.
		driver.post("front/relation/follow.htm", "miyaid", me, "miyaidr", peer);
		PhoneBookActivity book = forwardQuestion();
		AppDriver.touchWord(book.findViewById(R.id.fl_lv_listfriend), "乐乐妈妈");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定发送给：乐乐妈妈？", ((TextView) confirm.findViewById(R.id.tv_remind_user)).getText().toString());
		// Confirming sends the card, raises this toast, and closes the phone book.
		assertEquals("转发成功", AppDriver.toastAfter(() -> confirm.findViewById(R.id.tv_confirm).performClick()));
		assertTrue(book.isFinishing());

		JSONObject card = sentCard(peer);
		// A help card: type 20, the question's id as url, and the asker's week in the content.
		assertEquals(20, card.getInt("type"));
		assertEquals(question.getString("id"), card.getString("url"));
		assertEquals("怀孕25周的求助信息", card.getString("content"));
	}

	@Test
	public void friendFoundBySearchWhateverTheCase() throws Exception {
		// Two friends are followed, so the search must tell them apart.
		String amy = driver.register("13800004444", PASSWORD, "Amy妈妈", AppDriver.dayFromNow(90));
		driver.post("front/relation/follow.htm", "miyaid", me, "miyaidr", peer);
		driver.post("front/relation/follow.htm", "miyaid", me, "miyaidr", amy);
		PhoneBookActivity book = forwardQuestion();
		AppDriver.touchWord(book.getWindow().getDecorView(), "搜索");
		SearchFriendsActivity search = driver.followTo(SearchFriendsActivity.class);
		// a tap on the field is for typing: the search stays open
		search.findViewById(R.id.search_keyword).performClick();
		// The search screen must still be open after the tap.
		assertFalse(search.isFinishing());
		((TextView) search.findViewById(R.id.search_keyword)).setText("火星");
		AppDriver.settle(500);
		// seen finds the view with this text; here it is the empty-result text.
		AppDriver.seen(search.getWindow().getDecorView(), "未搜索到结果");
		((TextView) search.findViewById(R.id.search_keyword)).setText("AMY");
		AppDriver.settle(500);
		List<String> texts = AppDriver.texts(search);
		// AMY in capitals still finds Amy妈妈, and the other friend is filtered out.
		assertTrue(texts.toString(), texts.contains("Amy妈妈") && !texts.contains("乐乐妈妈"));
		AppDriver.touchWord(search.findViewById(R.id.fl_lv_listfriend), "Amy妈妈");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("转发成功", AppDriver.toastAfter(() -> confirm.findViewById(R.id.tv_confirm).performClick()));
		// The card went to the friend picked in the search.
		assertEquals(question.getString("id"), sentCard(amy).getString("url"));
	}

	@Test
	public void aMessageForwardedToAFriendFoundBySearchReachesHer() throws Exception {
		String amyId = driver.register("13800004444", PASSWORD, "Amy妈妈", AppDriver.dayFromNow(90));
		driver.post("front/relation/follow.htm", "miyaid", me, "miyaidr", amyId);
		PhoneBookActivity book = forwardMessage();
		// The receiving friend is set up before the forward is confirmed, so the message can reach
		// her.
		ChatPeer amy = new ChatPeer(driver, "13800004444", PASSWORD);
		AppDriver.touchWord(book.getWindow().getDecorView(), "搜索");
		SearchFriendsActivity search = driver.followTo(SearchFriendsActivity.class);
		((TextView) search.findViewById(R.id.search_keyword)).setText("Amy");
		AppDriver.settle(500);
		AppDriver.touchWord(search.findViewById(R.id.fl_lv_listfriend), "Amy妈妈");
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		// The search's result goes back to the phone book, then the phone book's to the chat,
		// which sends the message.
		shadowOf(book).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		shadowOf(chat).receiveResult(book.getIntent(), shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		// Waits for her next msg frame; null means it did not arrive.
		JsonObject got = amy.next("msg", 5000);
		assertNotNull(got);
		assertEquals(MESSAGE, got.get("text").getAsString());
		// Closed so the peer does not outlive the test.
		amy.close();
	}

	@Test
	public void backFromTheForwardLeavesTheChatOpen() throws Exception {
		PhoneBookActivity book = forwardMessage();
		// The phone book's top bar shows 取消 while forwarding.
		AppDriver.seen(book.findViewById(R.id.top_layout), "取消");
		AppDriver.touchWord(book.getWindow().getDecorView(), "返回");
		assertTrue(book.isFinishing());
		// The chat gets the result of a phone book left by 返回.
		shadowOf(chat).receiveResult(book.getIntent(), shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		// A forward abandoned with 返回 must not close the chat.
		assertFalse(chat.isFinishing());
	}
}
