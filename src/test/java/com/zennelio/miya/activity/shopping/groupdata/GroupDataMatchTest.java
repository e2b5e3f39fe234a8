/*
 * Drives the group-commerce screens end to end through AppDriver. An owner ticks topics and goods
 * in catalogue lists and publishes them into a group approved with approveCommerce. A member sends
 * a single topic card or a searched goods card into the group chat. Each test registers the user
 * in setUp, builds its groups with the driver's server posts, and only then logs in with remember
 * and launch, so that groupChat and the panel entries act for that user. Results are checked
 * through the owner statistics call, the local message store, and a second chat client that
 * receives the relayed card.
 */
package com.zennelio.miya.activity.shopping.groupdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.ChatPeer;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.myview.HorizontalListView;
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
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Group commerce: the owner of a group approved for the commerce service publishes topics and goods into it from the catalogue (on a tall screen, where the rows fit). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class GroupDataMatchTest {

	private static final String PHONE = "13800002323";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// Registered once per test; the returned miyaid is the identity that every later post and
		// statistics call acts as.
		miyaid = driver.register(PHONE, PASSWORD, "晴晴妈妈", AppDriver.dayFromNow(120));
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** a group the user made (of the same due month); its id */
	private String newGroup(String name) throws Exception {
		driver.post("front/group/create.htm", "miyaid", miyaid, "groupname", name, "type", "0");
		// Creation returns nothing used here, so the id is found afterwards by matching the name
		// in the myc array of mygroups. With two groups of that name the first match wins; with
		// none the test fails.
		org.json.JSONArray mine = new JSONObject(driver.post("front/group/mygroups.htm", "miyaid", miyaid)).getJSONArray("myc");
		for (int i = 0; i < mine.length(); i++)
			if (name.equals(mine.getJSONObject(i).getString("groupname")))
				return mine.getJSONObject(i).getString("groupids");
		throw new AssertionError("no group " + name);
	}

	/** a group of another mother, approved for the commerce service, that the user joined; its id */
	private String joinedShop(String ownerPhone, String ownerName, String name) throws Exception {
		// The owner is a second account; only the user joins, so the user is a member and not the
		// owner of the group returned.
		String owner = driver.register(ownerPhone, PASSWORD, ownerName, AppDriver.dayFromNow(130));
		driver.post("front/group/create.htm", "miyaid", owner, "groupname", name, "type", "0");
		// Taking element 0 relies on the freshly registered owner having only the group just
		// created.
		String shop = new JSONObject(driver.post("front/group/mygroups.htm", "miyaid", owner)).getJSONArray("myc").getJSONObject(0)
				.getString("groupids");
		// Approval is set directly on the test server rather than through the app.
		driver.server.approveCommerce(shop);
		driver.post("front/group/add.htm", "miyaid", miyaid, "groupid", shop);
		return shop;
	}

	/** the screen that the entry of the group chat's panel opens (the owner's 话题 and 商品, a member's send buttons) */
	private Activity fromPanel(Activity chat, int entry) {
		// Waits for the entry to be visible and then asserts it, so a timeout fails as an
		// assertion instead of clicking a hidden view. driver.next() returns the screen that the
		// click started.
		AppDriver.await(() -> chat.findViewById(entry).isShown());
		assertTrue(chat.findViewById(entry).isShown());
		chat.findViewById(entry).performClick();
		return driver.next();
	}

	/** ticks the box of the shown row that shows the text */
	private static void tick(View root, String text) {
		// Only laid-out rows are children of the ListView, so a row scrolled out of view is not
		// found; the tall screen of @Config keeps the rows in view. The first matching row is
		// ticked and the search stops; no match fails the test.
		ListView list = listShowing(root, text);
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
				((CheckBox) list.getChildAt(i).findViewById(R.id.select_checkbox)).setChecked(true);
				return;
			}
		throw new AssertionError("no row shows " + text);
	}

	private static ListView listShowing(View root, String text) {
		// Depth-first over the view tree. A ListView is returned only when its own texts contain
		// the text; otherwise its children are searched like any other ViewGroup. Null means no
		// list in the tree shows it.
		if (root instanceof ListView && AppDriver.texts(root).contains(text))
			return (ListView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView found = listShowing(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	private JSONObject stats(String groupid) throws Exception {
		// Calls the mall server's owner statistics directly, with a JSON param of miyaid, groupid
		// and page 0. It returns the result object whose summary and commodities the tests read,
		// so published data is checked on the server rather than on screen.
		return new JSONObject(AppDriver.load(ServerConfig.MALL_URL + "front/stats/owner/list", "param", new JSONObject()
				.put("miyaid", miyaid).put("groupid", groupid).put("pageno", 0).toString())).getJSONObject("result");
	}

	@Test
	public void ownerPublishesTopicsAndGoodsIntoAnApprovedGroup() throws Exception {
		String shop = newGroup("晴晴的小店");
		// Approval and login both come before launch, so the app starts as this user with the
		// group already approved.
		driver.server.approveCommerce(shop);
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
		Activity chat = driver.groupChat(shop);

		// topics: two ticked and published
		Activity topics = fromPanel(chat, R.id.topic_layout);
		// The decor view lets the text helpers search the whole window, not just the content
		// layout.
		View root = topics.getWindow().getDecorView();
		// Waits for one topic to load, then checks that the other topic and the number shown
		// beside them are present too, before anything is ticked.
		AppDriver.await(() -> AppDriver.texts(root).contains("宝宝辅食第一口"));
		assertTrue(AppDriver.texts(root).containsAll(Arrays.asList("孕期补铁吃什么", "1280")));
		tick(root, "孕期补铁吃什么");
		tick(root, "宝宝辅食第一口");
		assertEquals("发布成功", AppDriver.toastAfter(() -> topics.findViewById(R.id.publish).performClick()));
		assertTrue(topics.isFinishing());
		// Two rows were ticked, so the server's topic history for the group counts 2.
		assertEquals(2, stats(shop).getJSONObject("summary").getInt("histtopic"));

		// goods: the hot one, with its price and commission
		Activity goods = fromPanel(chat, R.id.goods_layout);
		View goodsRoot = goods.getWindow().getDecorView();
		AppDriver.await(() -> AppDriver.texts(goodsRoot).contains("孕妇防辐射服"));
		// 9.95 is 5% of the 199.0 price. The screen's texts are the failure message, so a mismatch
		// shows what was actually displayed.
		assertTrue(AppDriver.texts(goodsRoot).toString(), AppDriver.texts(goodsRoot).containsAll(Arrays.asList("￥199.0 + 20米", "佣金:￥9.95")));
		// The row's group_price field holds the bare price, without the currency sign and points
		// shown in the combined text.
		assertEquals("199.0", ((TextView) AppDriver.row(listShowing(goodsRoot, "孕妇防辐射服"), "孕妇防辐射服").findViewById(R.id.group_price))
				.getText().toString());
		tick(goodsRoot, "孕妇防辐射服");
		// Publishing is triggered here by the visible text 发布 rather than by the view id.
		assertEquals("发布成功", AppDriver.toastAfter(() -> AppDriver.tapText(goodsRoot, "发布")));
		// Goods 101 is the radiation suit, the id the favourites test opens it under; it becomes
		// the first commodity in the owner's statistics.
		assertEquals("101", stats(shop).getJSONArray("commodities").getJSONObject(0).getString("comid"));
	}

	@Test
	public void theChatOfAnApprovedGroupShowsTheStripOfMatches() throws Exception {
		String shop = newGroup("晴晴的小店");
		driver.server.approveCommerce(shop);
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
		Activity chat = driver.groupChat(shop);
		// The strip is awaited because it becomes visible only after the group's match data
		// arrives.
		AppDriver.await(() -> chat.findViewById(R.id.data_list_layout).isShown());
		HorizontalListView strip = (HorizontalListView) chat.findViewById(R.id.data_list_view);
		assertTrue(AppDriver.texts(strip).containsAll(Arrays.asList("今日话题  孕期补铁吃什么", "今日爆品", "今日推荐")));
		// a tap on an entry (the strip takes taps as touches)
		View hot = AppDriver.row(strip, "今日爆品");
		// A down and an up at the same point, 50 ms apart, form a tap. The point is the centre of
		// the row's bounds, which are given in the coordinates of the row's parent.
		long t = SystemClock.uptimeMillis();
		float x = (hot.getLeft() + hot.getRight()) / 2f, y = (hot.getTop() + hot.getBottom()) / 2f;
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The match screen receives the group it was opened from as its groupid extra.
		assertEquals(shop, ((GroupDataMatchActivity) driver.next()).getIntent().getStringExtra("groupid"));
	}

	@Test
	public void memberSendsOneTopicIntoTheChatAndSearchesTheCatalogue() throws Exception {
		String shop = joinedShop("13800002424", "阳阳妈妈", "阳阳的小店");
		// The second client, logged in as the owner, is opened before the card is sent so that it
		// can receive the relayed group message.
		ChatPeer ownerPhone = new ChatPeer(driver, "13800002424", PASSWORD);
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();

		// the panel's 发话题 for a member: one topic only, sent as a card into the group chat
		Activity chat = driver.groupChat(shop);
		// The member's send entries are awaited only after this click on tianjia.
		chat.findViewById(R.id.tianjia).performClick();
		Activity topics = fromPanel(chat, R.id.send_toppic_match);
		View root = topics.getWindow().getDecorView();
		AppDriver.await(() -> AppDriver.texts(root).contains("宝宝辅食第一口"));
		// Publishing with nothing ticked is refused with a toast and the screen stays open; two
		// ticks are refused as well, because a member may send only one topic.
		assertEquals("请选择话题", AppDriver.toastAfter(() -> topics.findViewById(R.id.publish).performClick()));
		tick(root, "孕期补铁吃什么");
		tick(root, "宝宝辅食第一口");
		assertEquals("只能发布一个话题到群里", AppDriver.toastAfter(() -> topics.findViewById(R.id.publish).performClick()));
		// Removing the second tick leaves exactly one topic, which is then accepted.
		untick(root, "宝宝辅食第一口");
		assertEquals("发布成功", AppDriver.toastAfter(() -> topics.findViewById(R.id.publish).performClick()));
		assertTrue(topics.isFinishing());
		ApplicationUtil app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		// The card is stored in the user's message database. The first entry of the group's list,
		// fetched with no practical limit, is taken as the card just sent; its text is JSON
		// carrying the topic's type and content.
		SendMsg sent = app.getDbManager(MsgDBManager.class, app.getUserDbName()).getlgmsgList(miyaid, shop, Integer.MAX_VALUE).get(0);
		assertEquals(9, sent.type);
		assertEquals(15, new JSONObject(sent.text).getInt("type"));
		assertEquals("孕期补铁吃什么", new JSONObject(sent.text).getString("content"));
		// the card reaches the other members through the chat relay
		JsonObject got = ownerPhone.next("gmsg", 10000);
		// The relayed message carries exactly the stored card text.
		assertEquals(sent.text, got.get("text").getAsString());
		ownerPhone.close();

		// the search: by a word of the title, and nothing for a word none has
		Activity again = fromPanel(chat, R.id.send_toppic_match);
		AppDriver.await(() -> AppDriver.texts(again.getWindow().getDecorView()).contains("宝宝辅食第一口"));
		again.findViewById(R.id.create_group).performClick();
		SearchGroupDataMatchActivity search = (SearchGroupDataMatchActivity) driver.next();
		((EditText) search.findViewById(R.id.search_keyword)).setText("火锅");
		// A keyword that no title contains gives a toast and no result screen. A matching keyword
		// starts the result screen, which lists only titles containing it.
		assertEquals("未搜索到结果", AppDriver.toastAfter(() -> search.findViewById(R.id.bt_search).performClick()));
		((EditText) search.findViewById(R.id.search_keyword)).setText("辅食");
		search.findViewById(R.id.bt_search).performClick();
		SearchGroupDataResultActivity found = (SearchGroupDataResultActivity) driver.next();
		AppDriver.await(() -> AppDriver.texts(found).contains("宝宝辅食第一口"));
		assertTrue(!AppDriver.texts(found).contains("孕期补铁吃什么"));
	}

	@Test
	public void memberSendsASearchedGoodsCardIntoTheChat() throws Exception {
		String shop = joinedShop("13800002525", "果果妈妈", "果果的小店");
		ChatPeer ownerPhone = new ChatPeer(driver, "13800002525", PASSWORD);
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();

		// the panel's 发商品, its search, one goods found and sent as a card
		Activity chat = driver.groupChat(shop);
		chat.findViewById(R.id.tianjia).performClick();
		Activity goods = fromPanel(chat, R.id.send_shop_match);
		// The search also opens from create_group on the goods entry's screen.
		goods.findViewById(R.id.create_group).performClick();
		SearchGroupDataMatchActivity search = (SearchGroupDataMatchActivity) driver.next();
		((EditText) search.findViewById(R.id.search_keyword)).setText("防辐射");
		search.findViewById(R.id.bt_search).performClick();
		SearchGroupDataResultActivity found = (SearchGroupDataResultActivity) driver.next();
		View root = found.getWindow().getDecorView();
		AppDriver.await(() -> AppDriver.texts(root).contains("孕妇防辐射服"));
		tick(root, "孕妇防辐射服");
		// No toast is checked here; the card's arrival at the owner's client shows that it was
		// sent.
		found.findViewById(R.id.publish).performClick();
		JsonObject got = ownerPhone.next("gmsg", 10000);
		JSONObject card = new JSONObject(got.get("text").getAsString());
		assertEquals(22, card.getInt("type"));
		assertEquals("孕妇防辐射服", card.getString("content"));
		// The card's url joins the goods id and the group id with a comma.
		assertEquals("101," + shop, card.getString("url"));
		ownerPhone.close();
	}

	/** unticks the box of the shown row that shows the text */
	private static void untick(View root, String text) {
		// Unlike tick, it does not stop at the first match and does not fail when no row matches:
		// every shown row with the text is unticked.
		ListView list = listShowing(root, text);
		for (int i = 0; i < list.getChildCount(); i++)
			if (AppDriver.texts(list.getChildAt(i)).contains(text))
				((CheckBox) list.getChildAt(i).findViewById(R.id.select_checkbox)).setChecked(false);
	}
}
