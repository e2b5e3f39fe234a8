/*
 * Tests red packets across the chat screens, the send forms, the records pages and the claim
 * details. setUp registers two users and gives one of them mi, but logs no one in. Each test first
 * arranges what it needs, such as group membership, a ChatPeer for the friend or other phones'
 * gifts. It then launches the app and compares what the screens show with the server's balances
 * and the messages the friend receives. The helpers call the red-packet host directly, as another
 * phone would, and read list rows whether or not they are laid out.
 */
package com.zennelio.miya.activity.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.ChatPeer;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.personcenter.ShopPersonCenterActivity;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.MsgDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Red packets paid in mi coins: sending them from a chat, opening them there, the records, the claim details. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

	private static final String PASSWORD = "mama2024";
	private static final String PHONE = "13800007711";
	private static final String FRIEND_PHONE = "13800007722";
	/**
	 * Joining this group brings it to three members with its owner, so the group must already
	 * exist on the server.
	 */
	private static final String GROUP = "300001";

	private AppDriver driver;
	private ApplicationUtil app;
	private String me;
	private String friend;

	/** she and her friend registered; she earned 50 mi by completing her profile */
	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		me = driver.register(PHONE, PASSWORD, "小雨妈妈", "2027-03-01");
		friend = driver.register(FRIEND_PHONE, PASSWORD, "乐乐妈妈", "2026-12-01");
		driver.server.earn(me, "info");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** logged in on this phone, on the main screen; the user the app keeps */
	private Users launch() throws Exception {
		// The login reply is kept as the app's user before the main screen launches; the returned
		// Users is reused when opening her own packet's details.
		Users user = driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
		return user;
	}

	private int gold(String miyaid) throws Exception {
		// The server's balance, independent of what any screen shows.
		return new JSONObject(driver.post("front/user/gold.htm", "miyaid", miyaid)).getInt("gold");
	}

	/** another phone's call to the red-packet host (param as names and values in turn); the reply */
	private static JsonObject red(String path, Object... param) {
		// Each value goes through String.valueOf, so 40 is sent as "40". An odd number of
		// arguments throws on the missing value.
		JsonObject p = new JsonObject();
		for (int i = 0; i < param.length; i += 2)
			p.addProperty((String) param[i], String.valueOf(param[i + 1]));
		// The whole object travels as the single form field "param" to the red-packet host.
		return JsonParser.parseString(AppDriver.load(ServerConfig.RED_URL + path, "param", p.toString())).getAsJsonObject();
	}

	private static String redid(JsonObject reply) {
		return reply.getAsJsonObject("result").get("redid").getAsString();
	}

	private void join(String miyaid) throws Exception {
		driver.post("front/group/add.htm", "miyaid", miyaid, "groupid", GROUP);
	}

	private static String dialogText() {
		// The latest dialog must exist and be showing. It is dismissed after reading so it covers
		// no later taps.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		String text = ((TextView) dialog.findViewById(R.id.tv_remind_user)).getText().toString();
		dialog.dismiss();
		return text;
	}

	/** the texts of the list's rows, laid out or not (a row the user scrolls to) */
	private static List<String> rows(ListView list) {
		// getView with no view to reuse builds every row afresh, including ones scrolled off
		// screen.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			collect(list.getAdapter().getView(i, null, list), texts);
		return texts;
	}

	/** the list of a page of 我的红包 (0 received, 1 sent) */
	private static ListView page(RedRecordDetaileActivity records, int position) {
		// A FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page
		// not yet created yields null, and the cast-and-read then fails.
		return ((RedPaperRecordFragment) records.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.vp + ":" + position)).listView;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden subtrees and empty texts are skipped. Texts are gathered depth first, in layout
		// order.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void sendsAPacketFromAPrivateChat() throws Exception {
		// The friend's connection is opened before launch so it is already listening when messages
		// arrive.
		ChatPeer other = new ChatPeer(driver, FRIEND_PHONE, PASSWORD);
		launch();
		// the chat a profile page opens (Discover_MyHome.toChat), then 发红包
		Friends user = new Friends();
		user.miyaid = friend;
		user.count = "0";
		user.nickname = "乐乐妈妈";
		user.flag = "yes";
		user.action = "msg";
		Intent intent = new Intent(app, ChatDetailActivity.class);
		intent.putExtra("friend", user);
		intent.putExtra("action", "msg");
		ChatDetailActivity chat = (ChatDetailActivity) driver.open(intent);
		chat.findViewById(R.id.send_red_packet).performClick();
		SendOneRedPaperActivity send = (SendOneRedPaperActivity) driver.next();
		// The balance loads in the background.
		AppDriver.await(() -> text(send, R.id.mymi_num).equals("我的米总额：50米"));
		assertEquals("我的米总额：50米", text(send, R.id.mymi_num));

		EditText amount = (EditText) send.findViewById(R.id.send_mi_count);
		// 塞钱进红包 is off until an amount is typed
		View commit = AppDriver.seen(send.getWindow().getDecorView(), "塞钱进红包");
		assertFalse(commit.isEnabled());
		// 60 is more than her 50, so the tap shows the too-few-mi dialog instead of sending.
		AppDriver.type(amount, "60");
		assertTrue(commit.isEnabled());
		commit.performClick();
		assertEquals("您当前的米数不够,赶紧去赚米吧!", dialogText());
		amount.setText("20");
		// 20000 is over the 10000 limit: a toast shows and the field goes back to "20", which
		// tv_mi mirrors.
		assertEquals("最多可以发10000米", AppDriver.toastAfter(() -> amount.setText("20000")));
		assertEquals("20", amount.getText().toString());
		assertEquals("20", text(send, R.id.tv_mi));
		// meanwhile 40 went from her other phone: the balance shown is stale, and the back end's refusal shows
		red("front/one/giver/give", "miyaid", me, "receiver", friend, "micount", 40, "content", "另一部手机");
		// Waiting for the friend's message confirms the gift was booked before the next tap.
		assertNotNull(other.next("msg", 5000));
		assertEquals("米粒不足", AppDriver.toastAfter(() -> send.findViewById(R.id.tv_red_paper_commit).performClick()));
		assertFalse(send.isFinishing());

		// This adds 100, so the balance is 10 + 100 = 110 and 20 can be sent, leaving 90.
		driver.server.earn(me, "yaoqing");
		((TextView) send.findViewById(R.id.tv_ren_paper_dis)).setText("宝宝满月快乐");
		assertEquals("发送成功", AppDriver.toastAfter(() -> send.findViewById(R.id.tv_red_paper_commit).performClick()));
		assertTrue(send.isFinishing());
		assertEquals(50 - 40 + 100 - 20, gold(me));

		// the card reaches the friend and stays in the conversation here
		JsonObject got = other.next("msg", 5000);
		assertNotNull(got);
		assertEquals(me, got.get("fr").getAsString());
		// The message's text is itself JSON: the packet card with its own type, content and redid.
		assertEquals(9, got.get("type").getAsInt());
		JsonObject card = JsonParser.parseString(got.get("text").getAsString()).getAsJsonObject();
		assertEquals(21, card.get("type").getAsInt());
		assertEquals("宝宝满月快乐", card.get("content").getAsString());
		// Exactly one stored message: the refused attempt left nothing in the conversation.
		List<SendMsg> history = app.getDbManager(MsgDBManager.class, app.getUserDbName()).getlLmsgList(me, friend, Integer.MAX_VALUE);
		assertEquals(1, history.size());
		assertEquals(9, history.get(0).type);
		assertEquals(card.get("redid").getAsString(), new JSONObject(history.get(0).text).getString("redid"));
		// her card, tapped in the chat, opens the packet: its record, waiting for the friend
		ListView bubbles = ((PullToRefreshListView) chat.findViewById(R.id.chat_refresh_view)).getRefreshableView();
		// row finds the bubble holding the greeting, and tapText taps it. Her own card opens the
		// one-to-one details for that redid.
		assertTrue(AppDriver.tapText(AppDriver.row(bubbles, "宝宝满月快乐"), "宝宝满月快乐"));
		assertEquals(card.get("redid").getAsString(), ((ReceiveOneDetaileActivity) driver.next()).getIntent().getStringExtra("redid"));
		other.close();
	}

	@Test
	public void sendsAGroupPacketWithinTheGroupsRules() throws Exception {
		// Both join before launch, so the group count and the friend's receiving are in place when
		// the chat opens.
		join(me);
		join(friend);
		ChatPeer other = new ChatPeer(driver, FRIEND_PHONE, PASSWORD);
		launch();
		// the group chat its page opens (OpenQun.toChat), then 发红包
		Friends group = new Friends();
		group.groupid = GROUP;
		group.count = "0";
		group.nickname = "上海孕妈交流群";
		group.flag = "yes";
		group.action = "gmsg";
		Intent intent = new Intent(app, ChatDetailActivity.class);
		intent.putExtra("friend", group);
		intent.putExtra("action", "gmsg");
		ChatDetailActivity chat = (ChatDetailActivity) driver.open(intent);
		chat.findViewById(R.id.send_red_packet).performClick();
		SendRedPaperActivity send = (SendRedPaperActivity) driver.next();
		// the owner, she and her friend
		AppDriver.await(() -> text(send, R.id.grou_person_count).equals("本群共3人") && text(send, R.id.mymi_num).equals("我的米总额：50米"));
		assertEquals("本群共3人", text(send, R.id.grou_person_count));

		EditText count = (EditText) send.findViewById(R.id.red_paper_count);
		EditText amount = (EditText) send.findViewById(R.id.send_mi_count);
		View commit = AppDriver.seen(send.getWindow().getDecorView(), "塞钱进红包");
		assertFalse(commit.isEnabled());
		AppDriver.type(count, "4");
		AppDriver.type(amount, "10");
		assertTrue(commit.isEnabled());
		// Per packet: 4 × 10 = 40 total. Then 4 packets for 3 members is refused by toast.
		assertEquals("40", text(send, R.id.tv_mi));
		assertEquals("红包个数不能大于群人数", AppDriver.toastAfter(commit::performClick));
		count.setText("3");
		amount.setText("20");
		// 3 × 20 = 60 is over 50, so the dialog shows.
		commit.performClick();
		assertEquals("您当前的米数不够,赶紧去赚米吧!", dialogText());

		// lucky (the switch takes taps 300 ms apart): the amount is the whole, at least one mi a packet
		Thread.sleep(300);
		send.findViewById(R.id.red_paper_change).performClick();
		assertEquals("总数额", text(send, R.id.totole_mi));
		// After the switch the field holds the total: 2 mi cannot give 3 packets one each.
		amount.setText("2");
		assertEquals("红包不够分", AppDriver.toastAfter(commit::performClick));
		amount.setText("30");
		// 30 is shown as is, not multiplied; 50 − 30 = 20 is left.
		assertEquals("30", text(send, R.id.tv_mi));
		assertEquals("发送成功", AppDriver.toastAfter(commit::performClick));
		assertTrue(send.isFinishing());
		assertEquals(20, gold(me));

		JsonObject got = other.next("gmsg", 5000);
		assertNotNull(got);
		assertEquals(GROUP, got.get("to").getAsString());
		JsonObject card = JsonParser.parseString(got.get("text").getAsString()).getAsJsonObject();
		// No greeting was typed, so the card carries this default content.
		assertEquals("开仓放粮，妈美宝壮!", card.get("content").getAsString());
		assertEquals(1, card.get("redtype").getAsInt());
		List<SendMsg> history = app.getDbManager(MsgDBManager.class, app.getUserDbName()).getlgmsgList(me, GROUP, Integer.MAX_VALUE);
		// The last stored group message is her card; earlier entries may hold other group
		// messages.
		assertEquals(1, new JSONObject(history.get(history.size() - 1).text).getInt("redtype"));
		// the friend's claim books her share
		JsonObject claim = red("front/many/receiver/receive", "miyaid", friend, "redid", card.get("redid").getAsString());
		assertEquals(0, claim.getAsJsonObject("result").get("status").getAsInt());
		assertEquals(claim.getAsJsonObject("result").get("micount").getAsInt(), gold(friend));
		other.close();
	}

	@Test
	public void myRedPacketsListWhatCameAndWhatWent() throws Exception {
		// The app launches first; the gifts below are made on the server, and the records page
		// loads them only when opened.
		launch();
		// The friend gets 50, so she can give 15.
		driver.server.earn(friend, "info");
		String gift = redid(red("front/one/giver/give", "miyaid", friend, "receiver", me, "micount", 15, "content", "谢谢你"));
		red("front/one/receiver/receive", "miyaid", me, "redid", gift);
		// Her balance goes 50 + 15 − 8 = 57, checked at the end.
		red("front/one/giver/give", "miyaid", me, "receiver", friend, "micount", 8, "content", "回礼");

		// 我的 → 我的红包
		MainTabActivity main = driver.last(MainTabActivity.class);
		main.findViewById(R.id.radio_button4_layout).performClick();
		// The fourth tab's row opens the page the driver returns.
		ShopPersonCenterActivity page = (ShopPersonCenterActivity) driver.openTab(main);
		assertTrue(AppDriver.tapRow((AdapterView<?>) page.findViewById(R.id.mgridView), "我的红包"));
		RedRecordDetaileActivity records = (RedRecordDetaileActivity) driver.next();
		ListView receivedList = page(records, 0);
		// The received page loads in the background; the friend's name marks it ready.
		AppDriver.await(() -> rows(receivedList).contains("乐乐妈妈"));
		List<String> received = rows(receivedList);
		assertTrue(received.toString(), received.contains("共收到红包1个"));
		// The amount shows both bare and with 米.
		assertTrue(received.contains("15"));
		assertTrue(received.contains("15米"));

		records.findViewById(R.id.send_red).performClick();
		// The send_red tap switches the pager to the sent page.
		assertEquals(1, records.vp.getCurrentItem());
		List<String> sent = rows(page(records, 1));
		assertTrue(sent.toString(), sent.contains("共发出红包1个"));
		assertTrue(sent.contains("普通红包"));
		assertTrue(sent.contains("8米"));
		assertEquals(50 + 15 - 8, gold(me));
	}

	@Test
	public void detailsShowWhoClaimedAPacket() throws Exception {
		join(me);
		join(friend);
		Users user = launch();
		// The friend needs mi to give the 30.
		driver.server.earn(friend, "info");
		// the friend's lucky packet in the group, claimed in full by the two of them
		String lucky = redid(red("front/many/giver/give", "miyaid", friend, "receiver", GROUP, "count", 2, "micount", 30,
				"content", "大吉大利", "type", 1));
		// Her share; the friend's claim takes the rest, 30 − mine, so the packet is emptied.
		int mine = red("front/many/receiver/receive", "miyaid", me, "redid", lucky).getAsJsonObject("result").get("micount").getAsInt();
		red("front/many/receiver/receive", "miyaid", friend, "redid", lucky);

		// as the chat opens someone else's group packet (ChatMessageAdapter.openRedPaper)
		Users giver = new Users();
		giver.setNickname("乐乐妈妈");
		Intent intent = new Intent(app, RedPaperDetaileActivity.class);
		intent.putExtra("users", giver);
		intent.putExtra("myself", false);
		intent.putExtra("redid", lucky);
		intent.putExtra("targetClassName", ChatDetailActivity.class.getName());
		RedPaperDetaileActivity detail = (RedPaperDetaileActivity) driver.open(intent);
		ListView claims = detail.mlistView;
		// Both claims must load before the rows are read.
		AppDriver.await(() -> detail.recordsArrayList.size() == 2);
		List<String> shown = rows(claims);
		assertTrue(shown.toString(), shown.contains("乐乐妈妈的红包"));
		assertTrue(shown.contains("大吉大利"));
		// The time taken to empty it varies, so only its pattern is checked.
		assertTrue(detail.red_msg.getText().toString().matches("2个红包共计30米，\\d+秒被抢光"));
		assertEquals(String.valueOf(mine), detail.mi_count.getText().toString());
		assertTrue(shown.toString(), shown.contains("小雨妈妈"));
		assertTrue(shown.contains(mine + "米"));
		assertTrue(shown.contains((30 - mine) + "米"));
		// Exactly one row carries the best-luck mark.
		assertEquals(1, Collections.frequency(shown, "手气最佳"));

		// 查看更多: her record of what she received
		detail.findViewById(R.id.read_more).performClick();
		RedRecordActivity record = (RedRecordActivity) driver.next();
		AppDriver.await(() -> record.receive_count.getText().toString().equals("1"));
		assertEquals(String.valueOf(mine), record.totle_mi_count.getText().toString());
		// the bigger share (the first claim on a tie) is the best luck
		assertEquals(mine >= 15 ? "1" : "0", record.best.getText().toString());

		// her own one-to-one packet, before and after the friend claims it (ChatMessageAdapter.openReceiveRed)
		String one = redid(red("front/one/giver/give", "miyaid", me, "receiver", friend, "micount", 12, "content", "早日康复"));
		Intent own = new Intent(app, ReceiveOneDetaileActivity.class);
		own.putExtra("myself", true);
		own.putExtra("users", user);
		own.putExtra("redid", one);
		own.putExtra("targetClassName", ChatDetailActivity.class.getName());
		ReceiveOneDetaileActivity waiting = (ReceiveOneDetaileActivity) driver.open(own);
		// The text starts with 红包金额 only once the packet has loaded.
		AppDriver.await(() -> text(waiting, R.id.sen_redpaper).startsWith("红包金额"));
		assertEquals("红包金额12米,等待对方领取", text(waiting, R.id.sen_redpaper));
		red("front/one/receiver/receive", "miyaid", friend, "redid", one);
		// The same intent, reopened after the claim, now shows who took it and how much.
		ReceiveOneDetaileActivity claimed = (ReceiveOneDetaileActivity) driver.open(own);
		AppDriver.await(() -> text(claimed, R.id.sen_redpaper).equals("1个红包,共计12米"));
		assertEquals("1个红包,共计12米", text(claimed, R.id.sen_redpaper));
		assertEquals("乐乐妈妈", text(claimed, R.id.receive_name));
		assertEquals("12米", text(claimed, R.id.receive_micount));
	}
}
