/*
 * Robolectric tests that drive the chat screen from end to end, checked through three views: the
 * relay frames a second logged-in client receives, the messages and conversation rows stored in
 * the user's database, and the bubbles the chat lists. setUp registers both users on the test
 * server. Each test then either logs in and launches the app (logIn), or remembers the login,
 * stores earlier messages with received and only then launches, so the chat opens with that
 * history. ChatDetailActivity is opened by intent as a profile page would open it. ChatPeer stands
 * for the friend's phone and must be closed by each test that opens one.
 */
package com.zennelio.miya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.ChatPeer;
import com.zennelio.miya.DeviceBitmapFactory;
import com.zennelio.miya.activity.chat.ShowTextActivity;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.group.UsersActivity;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mama.PersonageStateActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.my.XiuGaiActivity;
import com.zennelio.miya.activity.redpacket.SendOneRedPaperActivity;
import com.zennelio.miya.activity.redpacket.SendRedPaperActivity;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.chat.VoiceClickListener;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** The chat screen: what one user sends reaches the other through the chat relay. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = DeviceBitmapFactory.class) // a tall screen: the chat shows all its bubbles
public class ChatDetailActivityTest {

	/**
	 * One password serves both registrations and every ChatPeer login.
	 */
	private static final String PASSWORD = "mama2024";
	private static final String PHONE = "13800001111";
	private static final String FRIEND_PHONE = "13800002222";
	/**
	 * Group id that group tests join on the server and pass as the chat row's groupid.
	 */
	private static final String GROUP = "300001";

	/**
	 * Runs the app and its server; tearDown walks its list of opened activities.
	 */
	private AppDriver driver;
	private ApplicationUtil app;
	/**
	 * Ids returned by register; they fill fromid, toid and sid of stored messages and are compared
	 * with the relay frame's "fr" and "to".
	 */
	private String me;
	private String friend;

	/** this phone's user and her friend, registered */
	@Before
	public void setUp() throws Exception {
		// Both users exist before any test, so the friend can be chatted with, followed or added
		// to the group.
		driver = new AppDriver();
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		me = driver.register(PHONE, PASSWORD, "小雨妈妈", "2027-03-01");
		friend = driver.register(FRIEND_PHONE, PASSWORD, "乐乐妈妈", "2026-12-01");
	}

	/**
	 * Service-bound screens are destroyed first, and only then is the driver stopped.
	 */
	@After
	public void tearDown() {
		// the chat screens bind the chat service themselves: its socket and timers would outlive the test
		for (Activity a : driver.opened)
			if (a instanceof ServiceActivity)
				driver.destroy(a);
		driver.stop();
	}

	/** the user logged in on this phone before */
	private void remember() throws Exception {
		// Posts the login to the test server and hands the reply to the driver, so the next launch
		// starts as this user without the login screens.
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
	}

	/** the user logged in on this phone before: the app from its launcher to the main screen */
	private MainTabActivity logIn() throws Exception {
		remember();
		return launch();
	}

	/**
	 * Starts the app as its launcher would and returns the main screen it ended on.
	 */
	private MainTabActivity launch() {
		driver.launch();
		return driver.last(MainTabActivity.class);
	}

	/** the input takes the window's first focus, as on a device (Robolectric keeps the activity's focus apart) */
	private static ChatDetailActivity focused(ChatDetailActivity chat) {
		View edit = chat.findViewById(R.id.editText1);
		edit.requestFocus();
		shadowOf(chat).setCurrentFocus(edit);
		return chat;
	}

	/** the chat a profile page opens with its "chat" button (Discover_MyHome.toChat) */
	private ChatDetailActivity openChat(String miyaid, String nickname) {
		// The bean mirrors a profile page's: "0" unread, and action "msg" both here and as an
		// extra, which marks a one-to-one chat ("gmsg" marks a group).
		Friends user = new Friends();
		user.miyaid = miyaid;
		user.count = "0";
		user.nickname = nickname;
		user.flag = "yes";
		user.action = "msg";
		Intent intent = new Intent(app, ChatDetailActivity.class);
		intent.putExtra("friend", user);
		intent.putExtra("action", "msg");
		ChatDetailActivity chat = focused((ChatDetailActivity) driver.open(intent));
		// Gives the chat time to load its history and title before the test acts.
		AppDriver.settle(1000);
		return chat;
	}

	/** taps the input field and types */
	private static void type(ChatDetailActivity chat, String text) {
		EditText edit = (EditText) chat.findViewById(R.id.editText1);
		edit.requestFocus();
		// Robolectric keeps the activity's focus apart from the window's
		shadowOf(chat).setCurrentFocus(edit);
		edit.setText(text);
		// Puts the cursor after the text, where typing leaves it.
		edit.setSelection(text.length());
	}

	private static String input(ChatDetailActivity chat) {
		return ((EditText) chat.findViewById(R.id.editText1)).getText().toString();
	}

	/**
	 * Both managers open the logged-in user's own database, so a login must be remembered before
	 * they are used.
	 */
	private MsgDBManager messages() {
		return app.getDbManager(MsgDBManager.class, app.getUserDbName());
	}

	private FriendsDBManager conversations() {
		return app.getDbManager(FriendsDBManager.class, app.getUserDbName());
	}

	/** the stored conversation with the friend, oldest first */
	private List<SendMsg> history() {
		// Integer.MAX_VALUE as the limit returns every stored message, not one page.
		return messages().getlLmsgList(me, friend, Integer.MAX_VALUE);
	}

	/** messages the friend sent earlier, as the chat service stored them when they came */
	private void received(int type, String sendflag, String... texts) {
		ArrayList<SendMsg> list = new ArrayList<SendMsg>();
		// Times start an hour back and step one second per text, so order is kept and msgid, the
		// time as a string, is unique. Example: three texts get now-3599000, now-3598000 and
		// now-3597000.
		long time = System.currentTimeMillis() - 3600000L;
		for (String text : texts) {
			SendMsg m = new SendMsg();
			m.action = "msg";
			m.fromid = friend;
			m.toid = me;
			m.sid = friend;
			m.userid = me;
			m.type = type;
			m.text = text;
			m.sendflag = sendflag;
			m.time = time += 1000;
			m.msgid = String.valueOf(time);
			list.add(m);
		}
		// Tests pass type 1 for text and 2 for voice, and sendflag "2" for a read message or "4"
		// for a voice not yet heard.
		messages().insertmsgs(list, me);
	}

	private static ListView list(ChatDetailActivity chat) {
		// The pull-to-refresh view wraps the ListView the chat fills.
		return (ListView) ((PullToRefreshListView) chat.findViewById(R.id.chat_refresh_view)).getRefreshableView();
	}

	/** the texts of the messages the chat lists, in order */
	private static List<String> listed(ChatDetailActivity chat) {
		List<String> texts = new ArrayList<String>();
		ListView list = list(chat);
		// Rows that are not SendMsg are skipped, so only message texts are compared.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof SendMsg)
				texts.add(((SendMsg) list.getAdapter().getItem(i)).text);
		return texts;
	}

	/** the bubble that shows the text */
	private static View bubble(ChatDetailActivity chat, String text) {
		ListView list = list(chat);
		// Only laid-out children are searched, which is why the test config asks for a tall
		// screen; null means no shown row has the text.
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppDriver.texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		return null;
	}

	/** the shown bubbles of the message type (its layout's view id) */
	private static List<View> bubbles(ChatDetailActivity chat, int id) {
		List<View> found = new ArrayList<View>();
		ListView list = list(chat);
		// A row counts when its layout holds the id, e.g. R.id.mychattext for a sent text or
		// R.id.myimgphoto for a sent picture.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(id) != null)
				found.add(list.getChildAt(i));
		return found;
	}

	/** the texts of a view tree not on screen (a custom toast's) */
	private static List<String> textsIn(View view) {
		List<String> texts = new ArrayList<String>();
		// Depth-first, each view's own text before its children's.
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.addAll(textsIn(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** scrolls the list to its top, drags it further down and lets go */
	private static void pullDown(PullToRefreshListView view) {
		// Without selecting the first row the drag could scroll the list instead of pulling the
		// header.
		view.getRefreshableView().setSelection(0);
		AppDriver.settle(100);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Moves every 5 px from 55 to 900, 170 moves, each stamped t + y ms, then lifts at t +
		// 1000.
		for (int y = 55; y <= 900; y += 5)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	/** presses the button, holds it as long as given and lets go */
	private static void hold(View button, long millis) throws InterruptedException {
		// The release is stamped down + millis and real time passes in between, so code measuring
		// the press sees the given length.
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(millis);
		// Runs queued work, such as the recorder's start, before the finger lifts.
		AppDriver.settle(100);
		button.dispatchTouchEvent(MotionEvent.obtain(down, down + millis, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/**
	 * The emoji picked from the first grid page at position 2 reaches the relay as "s002" appended
	 * to the typed text. The input is cleared, the send button hides again and one sent-text
	 * bubble shows. The stored row has sendflag "2".
	 */
	@Test
	public void textWithEmojiReachesTheFriendThroughTheRelay() throws Exception {
		logIn();
		ChatPeer other = new ChatPeer(driver, FRIEND_PHONE, PASSWORD);
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");
		assertEquals("乐乐妈妈", ((TextView) chat.findViewById(R.id.toid)).getText().toString());
		View send = chat.findViewById(R.id.sendwenzi);
		// The send button stays hidden while the input is empty.
		assertEquals(View.GONE, send.getVisibility());

		type(chat, "周末一起去产检吗");
		chat.findViewById(R.id.biaoqing).performClick();
		AppDriver.settle(100);
		GridView firstPage = (GridView) ((ViewPager) chat.findViewById(R.id.emojiviewpager)).getChildAt(0);
		firstPage.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();

		// Waits up to 5 s for the next "msg" frame the friend's client gets.
		JsonObject got = other.next("msg", 5000);
		assertNotNull(got);
		assertEquals(me, got.get("fr").getAsString());
		assertEquals(friend, got.get("to").getAsString());
		assertEquals(1, got.get("type").getAsInt());
		assertEquals("周末一起去产检吗s002", got.get("text").getAsString());
		assertEquals("", input(chat));
		assertEquals(View.GONE, send.getVisibility());
		List<SendMsg> history = history();
		assertEquals(1, history.size());
		assertEquals("周末一起去产检吗s002", history.get(0).text);
		assertEquals("2", history.get(0).sendflag);
		// Lets the list redraw before its bubbles are counted.
		AppDriver.settle(300);
		assertEquals(1, bubbles(chat, R.id.mychattext).size());
		other.close();
		// the title bar's one 返回 closes the chat
		assertEquals(1, Collections.frequency(AppDriver.texts(chat), "返回"));
		AppDriver.touchWord(chat.getWindow().getDecorView(), "返回");
		assertTrue(chat.isFinishing());
	}

	/**
	 * Whitespace-only input is dropped, so only the second send is stored, and a run of three line
	 * breaks is stored as two. Typing 2000 characters raises the warning toast at once, with no
	 * send, and the send button stays shown.
	 */
	@Test
	public void blankTextIsNotSentAndOverlongTextIsWarned() throws Exception {
		logIn();
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");
		type(chat, "  \n ");
		chat.findViewById(R.id.sendwenzi).performClick();
		type(chat, "第一行\n\n\n第二行");
		chat.findViewById(R.id.sendwenzi).performClick();
		AppDriver.settle(200);
		List<SendMsg> history = history();
		assertEquals(1, history.size());
		assertEquals("第一行\n\n第二行", history.get(0).text);

		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 2000; i++)
			longText.append('长');
		type(chat, longText.toString());
		assertEquals("对不起，您输入的内容过长", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.sendwenzi).getVisibility());
	}

	/**
	 * Of 14 stored messages the chat first lists the last ten (indices 4 to 13). Pulling down
	 * loads the four older ones. The title takes the friend's name from the server over the one in
	 * the intent. Opening the chat leaves its conversation row with the last text and an unread
	 * count of "0".
	 */
	@Test
	public void historyOpensAtItsEndAndOlderPagesLoadOnPull() throws Exception {
		String[] texts = new String[14];
		for (int i = 0; i < texts.length; i++)
			texts[i] = "第" + (i + 1) + "条";
		remember();
		received(1, "2", texts);
		// the friend has taken a new name since this phone last heard of her
		driver.post("front/user/update1.htm", "miyaid", friend, "nickname", "乐乐妈咪");
		launch();
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");

		assertEquals("乐乐妈咪", ((TextView) chat.findViewById(R.id.toid)).getText().toString());
		assertEquals(Arrays.asList(Arrays.copyOfRange(texts, 4, 14)), listed(chat));
		// the conversation list has the chat, read, with its last message
		List<Friends> rows = conversations().getFriends(null, me, "msg");
		assertEquals(1, rows.size());
		assertEquals(friend, rows.get(0).miyaid);
		assertEquals("第14条", rows.get(0).msgtext);
		assertEquals("0", rows.get(0).count);

		pullDown((PullToRefreshListView) chat.findViewById(R.id.chat_refresh_view));
		AppDriver.settle(1000);
		assertEquals(Arrays.asList(texts), listed(chat));
	}

	/**
	 * A guest login has no text bar but shows a prompt whose button starts the profile editor.
	 */
	@Test
	public void aGuestReadsButCannotWrite() throws Exception {
		driver.remember(driver.post("front/user/guestlogin.htm", "device", "guest-device"));
		driver.launch();
		ChatDetailActivity guest = openChat(friend, "乐乐妈妈");
		assertEquals(View.GONE, guest.findViewById(R.id.chatBottom).getVisibility());
		assertEquals(View.VISIBLE, guest.findViewById(R.id.chat_notext).getVisibility());
		guest.findViewById(R.id.to_perfect_info).performClick();
		assertEquals(XiuGaiActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The bar's text box gives way to the speak bar. A 300 ms hold toasts inside a custom view and
	 * stores nothing. During a 1.5 s hold the label reads 松开发送, and bytes written to chat.filepath
	 * stand for the recording. They are uploaded under the server's files/ path, sent as type 2
	 * and stored with that URL. Posting that path returns the same bytes. The recorder state ends
	 * at RECORD_NO.
	 */
	@Test
	public void heldVoiceIsRecordedUploadedAndSent() throws Exception {
		logIn();
		ChatPeer other = new ChatPeer(driver, FRIEND_PHONE, PASSWORD);
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");
		// the bar's controls carry their words: 语音 brings the speak bar
		AppDriver.touchWord(chat.getWindow().getDecorView(), "语音");
		TextView speak = (TextView) chat.findViewById(R.id.speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.editText1).getVisibility());

		// a press too short to send
		hold(speak, 300);
		AppDriver.settle(500);
		assertTrue(textsIn(ShadowToast.getLatestToast().getView()).contains("时间太短   录音失败"));
		assertTrue(history().isEmpty());

		long down = SystemClock.uptimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals("松开发送", speak.getText().toString());
		// what the microphone records
		byte[] voice = "#!AMR\n recorded voice".getBytes(StandardCharsets.UTF_8);
		// chat.filepath is the file the recorder writes to, so the upload reads these bytes.
		FileOutputStream out = new FileOutputStream(chat.filepath);
		out.write(voice);
		out.close();
		Thread.sleep(1500);
		speak.dispatchTouchEvent(MotionEvent.obtain(down, down + 1500, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("按住说话", speak.getText().toString());

		JsonObject got = other.next("msg", 10000);
		assertNotNull(got);
		assertEquals(2, got.get("type").getAsInt());
		String path = got.get("text").getAsString();
		assertTrue(path, path.startsWith(driver.server.baseUrl() + "files/"));
		assertEquals(new String(voice, StandardCharsets.UTF_8), driver.post(path.substring(driver.server.baseUrl().length())));
		List<SendMsg> history = history();
		assertEquals(1, history.size());
		assertEquals(2, history.get(0).type);
		assertEquals(path, history.get(0).text);
		assertEquals(ChatDetailActivity.RECORD_NO, chat.RECODE_STATE);
		// 键盘 brings the text box back
		AppDriver.touchWord(chat.getWindow().getDecorView(), "键盘");
		assertEquals(View.GONE, speak.getVisibility());
		assertEquals(View.VISIBLE, chat.findViewById(R.id.editText1).getVisibility());
		other.close();
	}

	/**
	 * The friend uploads a voice file, which is then stored as her unheard message (sendflag "4").
	 * Opening the chat downloads it into miya/chat/voice under the URL's last segment. Tapping it
	 * plays from the remote URL, hides the unheard dot and stores sendflag "2".
	 */
	@Test
	public void anUnheardVoicePlaysAndIsMarkedHeard() throws Exception {
		ChatPeer other = new ChatPeer(driver, FRIEND_PHONE, PASSWORD);
		String path = other.upload(driver, "hello.amr", "#!AMR\n hello".getBytes(StandardCharsets.UTF_8));
		other.close();
		remember();
		received(2, "4", path);
		launch();
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");
		AppDriver.settle(1500); // the voice file downloads

		View bubble = bubbles(chat, R.id.voice_read).get(0);
		assertEquals(View.VISIBLE, bubble.findViewById(R.id.voice_read).getVisibility());
		File local = new File(app.getStorageFile("miya/chat/voice"), path.substring(path.lastIndexOf('/') + 1));
		assertTrue(local.length() > 0);
		bubble.findViewById(R.id.voice_layout).performClick();

		assertTrue(VoiceClickListener.player.isPlaying());
		assertEquals(DataSource.toDataSource(path), shadowOf(VoiceClickListener.player).getDataSource());
		assertEquals(View.GONE, bubble.findViewById(R.id.voice_read).getVisibility());
		assertEquals("2", history().get(0).sendflag);
	}

	/**
	 * The add button shows the picture panel, and its gallery button asks for a pick with request
	 * code 101. A 64x48 JPEG handed back is uploaded under files/ and sent as type 3, and it shows
	 * one sent-picture bubble that opens ImagePagerActivity. A picked file that does not exist
	 * only raises a toast.
	 */
	@Test
	public void aPictureFromTheGalleryIsUploadedAndSent() throws Exception {
		// the phone has room (Robolectric's file systems report none)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		logIn();
		ChatPeer other = new ChatPeer(driver, FRIEND_PHONE, PASSWORD);
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");
		chat.findViewById(R.id.tianjia).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.selecttupian_lin).getVisibility());
		chat.findViewById(R.id.tuce).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(101, pick.requestCode);

		// the gallery hands back a picture file
		File picture = new File(app.getCacheDir(), "ultrasound.jpg");
		// A real JPEG so the chat can read and upload it.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		JsonObject got = other.next("msg", 10000);
		assertNotNull(got);
		assertEquals(3, got.get("type").getAsInt());
		// the friend gets the uploaded picture's address
		String path = got.get("text").getAsString();
		assertTrue(path, path.startsWith(driver.server.baseUrl() + "files/"));
		List<SendMsg> history = history();
		assertEquals(1, history.size());
		assertEquals(3, history.get(0).type);
		assertEquals(path, history.get(0).text);
		assertEquals(1, bubbles(chat, R.id.myimgphoto).size());
		// tapped, the picture opens whole
		bubbles(chat, R.id.myimgphoto).get(0).findViewById(R.id.myimgphoto).performClick();
		assertEquals("com.zennelio.miya.activity.image.ImagePagerActivity", driver.next().getClass().getName());

		chat.findViewById(R.id.tuce).performClick();
		pick = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "deleted.jpg"))));
		AppDriver.settle(300);
		assertEquals("图片不存在或格式错误", ShadowToast.getTextOfLatestToast());
		other.close();
	}

	/**
	 * Offline, the net error bar shows and the message is stored with sendflag "3" and a resend
	 * marker. Resending offline only toasts, and nothing reaches the friend within 500 ms. Once
	 * the server sees the user online again, the same marker sends the text, and the history keeps
	 * one row rather than a copy.
	 */
	@Test
	public void aMessageWrittenOfflineFailsAndIsResentWhenTheNetworkIsBack() throws Exception {
		logIn();
		ChatPeer other = new ChatPeer(driver, FRIEND_PHONE, PASSWORD);
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");
		assertEquals(View.GONE, chat.findViewById(R.id.net_error).getVisibility());

		AppDriver.network(false);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.net_error).getVisibility());
		type(chat, "信号不好");
		chat.findViewById(R.id.sendwenzi).performClick();
		AppDriver.settle(500);
		assertEquals("3", history().get(0).sendflag);
		View resend = bubble(chat, "信号不好").findViewById(R.id.sendflag);
		assertEquals(View.VISIBLE, resend.getVisibility());
		resend.performClick();
		assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());
		assertNull(other.next("msg", 500));

		AppDriver.network(true);
		// The bar hides and a resend works only after the chat service has reconnected.
		AppDriver.await(() -> driver.server.online(me));
		assertEquals(View.GONE, chat.findViewById(R.id.net_error).getVisibility());
		resend.performClick();
		JsonObject got = other.next("msg", 5000);
		assertNotNull(got);
		assertEquals("信号不好", got.get("text").getAsString());
		assertEquals(1, history().size());
		other.close();
	}

	/**
	 * Two taps open the whole text in ShowTextActivity. A long press lists 删除, 转发, 复制 and 举报, in
	 * that order. Copy fills the clipboard, and a confirmed report toasts 举报成功. Forward asks
	 * PhoneBookActivity for a result with code 6001 and passes the message. Delete removes the
	 * bubble and the stored row and leaves the other message.
	 */
	@Test
	public void aMessageOpensWholeOrIsCopiedReportedForwardedOrDeletedFromItsMenu() throws Exception {
		remember();
		received(1, "2", "这个链接你看看", "明天见");
		launch();
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");
		View text = bubble(chat, "这个链接你看看").findViewById(R.id.chattext);
		// two taps in a row show the whole text
		text.performClick();
		text.performClick();
		Intent whole = shadowOf(app).getNextStartedActivity();
		assertEquals(ShowTextActivity.class.getName(), whole.getComponent().getClassName());
		assertEquals("这个链接你看看", whole.getStringExtra("text"));

		assertTrue(text.performLongClick());
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		AdapterView<?> entries = (AdapterView<?>) menu.getContentView().findViewById(R.id.listView);
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < entries.getCount(); i++)
			items.add(entries.getItemAtPosition(i));
		assertEquals(Arrays.asList("删除", "转发", "复制", "举报"), items);
		assertTrue(AppDriver.tapEntry(entries, "复制"));
		assertEquals("这个链接你看看", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		assertTrue(text.performLongClick());
		assertTrue(AppDriver.tapEntry(entries, "举报"));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("举报成功", AppDriver.toastAfter(() -> confirm.findViewById(R.id.tv_confirm).performClick()));

		assertTrue(text.performLongClick());
		assertTrue(AppDriver.tapEntry(entries, "转发"));
		ShadowActivity.IntentForResult forward = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals("com.zennelio.miya.activity.commbook.PhoneBookActivity", forward.intent.getComponent().getClassName());
		assertEquals(6001, forward.requestCode);
		assertEquals("这个链接你看看", ((SendMsg) forward.intent.getSerializableExtra("msg")).text);

		assertTrue(text.performLongClick());
		assertTrue(AppDriver.tapEntry(entries, "删除"));
		AppDriver.settle(300);
		assertNull(bubble(chat, "这个链接你看看"));
		assertEquals(1, history().size());
		assertEquals("明天见", history().get(0).text);
	}

	/**
	 * A message that is only a phone number opens a menu titled with the number, offering call,
	 * text and copy. The title sits above the entries, and copy puts the bare number on the
	 * clipboard.
	 */
	@Test
	public void aPhoneNumberInAMessageOpensItsMenuUnderItsTitle() throws Exception {
		remember();
		received(1, "2", "13912345678");
		launch();
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");
		AppDriver.touchWord(chat.getWindow().getDecorView(), "13912345678");
		View menu = shadowOf(app).getLatestPopupWindow().getContentView();
		AppDriver.settle(100);
		String title = "13912345678可能是一个电话号码，你可以";
		assertEquals(Arrays.asList(title, "呼叫", "发短信", "复制"), AppDriver.texts(menu));
		assertTrue(AppDriver.seen(menu, title).getBottom() <= menu.findViewById(R.id.listView).getTop());
		AppDriver.touchWord(menu, "复制");
		assertEquals("13912345678", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	/**
	 * Both users join the group on the server. The chat shows the group's present name, not the
	 * row's older one. Typing "@" asks UsersActivity for a member (code 9001, whereflag 2). With
	 * no private chats yet, its list starts under the owner heading. The picked name is put into
	 * the input with a trailing space, and the text goes out as a "gmsg" frame to the group and is
	 * stored in the group's history.
	 */
	@Test
	public void groupChatReachesTheMembersAndMentionsPickAMember() throws Exception {
		driver.post("front/group/add.htm", "miyaid", me, "groupid", GROUP);
		driver.post("front/group/add.htm", "miyaid", friend, "groupid", GROUP);
		logIn();
		ChatPeer other = new ChatPeer(driver, FRIEND_PHONE, PASSWORD);
		// the group's row from before the group took its present name
		Friends row = new Friends();
		row.groupid = GROUP;
		row.action = "gmsg";
		row.nickname = "上海孕妈群";
		Intent intent = new Intent(app, ChatDetailActivity.class).putExtra("friend", row).putExtra("action", "gmsg");
		ChatDetailActivity chat = focused((ChatDetailActivity) driver.open(intent));
		AppDriver.settle(1000);
		assertEquals("上海孕妈交流群", ((TextView) chat.findViewById(R.id.toid)).getText().toString());

		type(chat, "@");
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(UsersActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(9001, pick.requestCode);
		assertEquals(GROUP, pick.intent.getStringExtra("groupid"));
		assertEquals(2, pick.intent.getIntExtra("whereflag", 0));
		Activity users = driver.open(pick.intent);
		AppDriver.settle(1500);
		// no private chat with a member yet: the list starts with the owner, headed 群主
		List<String> seen = AppDriver.texts(users);
		assertTrue(seen.toString(), seen.contains("群主") && !seen.contains("最近联系人"));
		assertTrue(AppDriver.tapRow((ListView) users.findViewById(R.id.members), "乐乐妈妈"));
		assertTrue(users.isFinishing());
		// The member screen's result is handed back as if it had returned to the chat.
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(users).getResultIntent());
		assertEquals("@乐乐妈妈 ", input(chat));
		EditText edit = (EditText) chat.findViewById(R.id.editText1);
		edit.getText().append("周六聚会吗");
		chat.findViewById(R.id.sendwenzi).performClick();

		JsonObject got = other.next("gmsg", 5000);
		assertNotNull(got);
		assertEquals(GROUP, got.get("to").getAsString());
		assertEquals("@乐乐妈妈 周六聚会吗", got.get("text").getAsString());
		assertEquals("@乐乐妈妈 周六聚会吗", messages().getlgmsgList(me, GROUP, Integer.MAX_VALUE).get(0).text);
		other.close();
	}

	/**
	 * In a one-to-one chat the red packet button starts SendOneRedPaperActivity with the sender
	 * and receiver. A type 9 message stored with the broadcast "RedSuccess" shows its greeting as
	 * a bubble. The title bar opens the friend's profile and her posts. In a group chat the same
	 * controls open the group packet screen, OpenQun and the group's circle.
	 */
	@Test
	public void redPacketsAndProfilesOpenFromTheChat() throws Exception {
		logIn();
		ChatDetailActivity chat = openChat(friend, "乐乐妈妈");
		chat.findViewById(R.id.tianjia).performClick();
		chat.findViewById(R.id.send_red_packet).performClick();
		Intent red = shadowOf(app).getNextStartedActivity();
		assertEquals(SendOneRedPaperActivity.class.getName(), red.getComponent().getClassName());
		assertEquals(me, red.getStringExtra("miyaid"));
		assertEquals(friend, red.getStringExtra("receiver"));

		// what the red packet screen stores and announces once the packet is sent
		SendMsg packet = new SendMsg();
		packet.sendflag = "2";
		packet.action = "msg";
		packet.fromid = me;
		packet.userid = me;
		packet.type = 9;
		packet.text = "{\"type\":21,\"redid\":\"r1\",\"content\":\"恭喜发财\",\"micount\":\"10\"}";
		packet.sid = friend;
		packet.toid = friend;
		packet.time = System.currentTimeMillis();
		messages().insertmsg(packet);
		app.sendBroadcast(new Intent("RedSuccess"));
		// Gives the chat time to react to the broadcast and relist its messages.
		AppDriver.settle(300);
		assertNotNull(bubble(chat, "恭喜发财"));

		chat.findViewById(R.id.to_info_id).performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertEquals(Discover_MyHome.class.getName(), profile.getComponent().getClassName());
		assertEquals(friend, profile.getStringExtra("miyaId"));
		assertTrue(profile.getBooleanExtra("chatflag", false));
		chat.findViewById(R.id.newsstate).performClick();
		Intent news = shadowOf(app).getNextStartedActivity();
		assertEquals(PersonageStateActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(friend, news.getStringExtra("miyaid"));

		Friends group = new Friends();
		group.groupid = GROUP;
		group.action = "gmsg";
		group.nickname = "上海孕妈交流群";
		ChatDetailActivity groupChat = focused((ChatDetailActivity) driver.open(
				new Intent(app, ChatDetailActivity.class).putExtra("friend", group).putExtra("action", "gmsg")));
		AppDriver.settle(500);
		groupChat.findViewById(R.id.tianjia).performClick();
		groupChat.findViewById(R.id.send_red_packet).performClick();
		red = shadowOf(app).getNextStartedActivity();
		assertEquals(SendRedPaperActivity.class.getName(), red.getComponent().getClassName());
		assertEquals(GROUP, red.getStringExtra("groupid"));
		groupChat.findViewById(R.id.to_info_id).performClick();
		assertEquals(OpenQun.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		groupChat.findViewById(R.id.newsstate).performClick();
		news = shadowOf(app).getNextStartedActivity();
		assertEquals(MamaQuanHomeActivity.class.getName(), news.getComponent().getClassName());
		assertEquals(GROUP, news.getStringExtra("groupids"));
	}

	/**
	 * Following the friend puts her in the share screen's list. Tapping her closes it and starts a
	 * chat carrying the text as "sharetext". Opening that chat sends the text with no typing and
	 * stores it.
	 */
	@Test
	public void textSharedFromAnotherAppIsSentToThePickedFriend() throws Exception {
		driver.post("front/relation/follow.htm", "miyaid", me, "miyaidr", friend);
		logIn();
		ChatPeer other = new ChatPeer(driver, FRIEND_PHONE, PASSWORD);
		// the system's share sheet
		Activity share = driver.open(new Intent(Intent.ACTION_SEND).setClass(app, MyShareActivity.class).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "孕期食谱推荐"));
		AppDriver.settle(1500);
		assertTrue(AppDriver.tapRow((ListView) share.findViewById(R.id.fl_lv_listfriend), "乐乐妈妈"));
		assertTrue(share.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("孕期食谱推荐", next.getStringExtra("sharetext"));
		driver.open(next);

		JsonObject got = other.next("msg", 5000);
		assertNotNull(got);
		assertEquals("孕期食谱推荐", got.get("text").getAsString());
		assertEquals("孕期食谱推荐", history().get(0).text);
		other.close();
	}
}
