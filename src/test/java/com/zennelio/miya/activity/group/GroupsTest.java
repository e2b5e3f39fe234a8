/*
 * Drives the app's group screens end to end under Robolectric, against the server that AppDriver
 * runs. Each test registers a pregnant user and seeds groups, members or joins straight on the
 * server with driver.post. It then logs her in and taps through the group tab, lists, search, a
 * group's page, its members, settings and the my tab. After each step it checks toasts, shown
 * texts and the server's state. The helpers wait fixed real times for replies, so order matters: a
 * screen must have loaded before its rows are tapped.
 */
package com.zennelio.miya.activity.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.homepage.HomeActivtiy1;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Groups (社群): the lists of the group tab, search, a group's home page, joining, members, settings, creating, my groups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the lists show all their rows
public class GroupsTest {

	/**
	 * PHONE and PASSWORD are reused by logIn, so the account registered in setUp is the one that
	 * logs in.
	 */
	private static final String PHONE = "13800003333";
	private static final String PASSWORD = "mama2024";

	/**
	 * A new driver per test, stopped in tearDown, so no server state carries from one test to the
	 * next.
	 */
	private AppDriver driver;
	/** a pregnant user of Shanghai, due in 100 days */
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// Set before any activity starts, and cleared in tearDown so it cannot leak into other
		// tests in the same JVM.
		System.setProperty("miya.location", "31.2304,121.4737,上海市,上海市,黄浦区");
		// register returns the id every later post passes as miyaid; a due date 100 days ahead
		// makes her pregnant, which the same-month heading in
		// createsASameMonthGroupThatTheSameAgeListShows is computed from.
		miyaid = driver.register(PHONE, PASSWORD, "小雨妈妈", AppDriver.dayFromNow(100));
		// Her area is stored on the server before launch, so city-scoped screens see it on first
		// load.
		driver.post("front/user/update1.htm", "miyaid", miyaid, "area", "上海市");
	}

	@After
	public void tearDown() {
		System.clearProperty("miya.location");
		driver.stop();
	}

	/** the user logged in on this device before; the app from its launcher to the main screen */
	private MainTabActivity logIn() throws Exception {
		// The login reply is stored as an earlier session's, so launch reaches the main screen
		// without the login screen.
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
		return driver.last(MainTabActivity.class);
	}

	private HomeActivtiy1 groupTab() throws Exception {
		MainTabActivity main = logIn();
		// radio_button1 is the group tab; openTab then yields that tab's activity, hence the cast
		// to HomeActivtiy1.
		main.findViewById(R.id.radio_button1_layout).performClick();
		HomeActivtiy1 home = (HomeActivtiy1) driver.openTab(main);
		// Lets the tab's lists arrive before callers tap rows such as the grid entries.
		AppDriver.settle(1000);
		return home;
	}

	/** the activity the app starts next, once its reply came */
	private Activity next() {
		// The first wait lets the tapped view's request finish so the start intent exists; the
		// second lets the opened screen load its rows. Without them the assert below or later row
		// taps fail.
		AppDriver.settle(1500);
		// getNextStartedActivity removes the intent it returns, so each call of next moves past
		// exactly one started activity.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		Activity activity = driver.open(started);
		AppDriver.settle(1500);
		return activity;
	}

	/** a group the user owns, of her city (made at the stand-in as the app's create screen asks); its id */
	private String ownGroup(String name) throws Exception {
		// The create reply must contain the quoted status "1", else the test stops here rather
		// than later.
		assertTrue(driver.post("front/group/create.htm", "miyaid", miyaid, "groupname", name, "type", "2").contains("\"1\""));
		// mygroups lists her groups under myc; callers call this before she joins anything, so
		// index 0 is the group just made.
		JSONObject created = new JSONObject(driver.post("front/group/mygroups.htm", "miyaid", miyaid)).getJSONArray("myc").getJSONObject(0);
		// The id is read from groupids and later sent as the Groupsid extra by openGroup.
		return created.getString("groupids");
	}

	/** a second member, Amy, in the group; her id */
	private String amyJoins(String groupid) throws Exception {
		// A second account; her name starting with A is what the member list's letter heading A is
		// checked against.
		String amy = driver.register("13800004444", PASSWORD, "Amy妈妈", AppDriver.dayFromNow(50));
		driver.post("front/group/add.htm", "miyaid", amy, "groupid", groupid);
		return amy;
	}

	/** a group's home page as the group lists open it */
	private OpenQun openGroup(String groupid) {
		// targetClassName names HomeActivtiy1 as the caller, as a list opened from the group tab
		// would.
		OpenQun qun = (OpenQun) driver.open(new Intent(RuntimeEnvironment.getApplication(), OpenQun.class).putExtra("flag", "qunzu")
				.putExtra("Groupsid", groupid).putExtra("targetClassName", HomeActivtiy1.class.getName()));
		AppDriver.settle(1500);
		return qun;
	}

	private static void confirm() {
		// Taps confirm on the newest dialog, so it must follow right after the action that opened
		// it; the wait covers the request the confirm sends.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		AppDriver.settle(1500);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean member(String groupid) throws Exception {
		// Checks the server rather than the screen, with the test user's id.
		return new JSONObject(driver.post("front/group/info.htm", "groupids", groupid, "miyaid", miyaid)).getBoolean("isingroup");
	}

	@Test
	public void browsesAllGroupsOpensOneAndJoinsIt() throws Exception {
		HomeActivtiy1 home = groupTab();
		// tapRow returns false when no row shows the text, hence every tapRow is asserted.
		assertTrue(AppDriver.tapRow((GridView) home.findViewById(R.id.grouptype_gridview), "随便看看"));
		Activity list = next();
		assertTrue(list instanceof CityLifeGroupListActivity);
		// The text list is the failure message, so a failing run shows what the screen did hold;
		// the browse-all list includes groups of other cities too.
		assertTrue(AppDriver.texts(list).toString(),
				AppDriver.texts(list).containsAll(Arrays.asList("上海孕妈交流群", "北京宝妈育儿群", "孕期营养小厨房")));

		assertTrue(AppDriver.tapRow((ListView) list.findViewById(R.id.group_listview), "上海孕妈交流群"));
		Activity qun = next();
		assertTrue(qun instanceof OpenQun);
		// The count reads members over capacity, 1/500 before she joins.
		assertTrue(AppDriver.texts(qun).toString(), AppDriver.texts(qun).containsAll(Arrays.asList("上海孕妈交流群", "申城孕妈", "1/500")));
		Button add = (Button) qun.findViewById(R.id.add_group);
		assertEquals("申请加入", add.getText().toString());
		// Joining happens on the page itself; after the reply the same button switches to 进入聊天.
		add.performClick();
		AppDriver.settle(1500);
		assertEquals("您已成功加入该群", ShadowToast.getTextOfLatestToast());
		assertEquals("进入聊天", add.getText().toString());
		// The server confirms membership of the group the test expects the tapped row to be.
		assertTrue(member("300001"));
	}

	@Test
	public void createsASameMonthGroupThatTheSameAgeListShows() throws Exception {
		// a fan gives her the helper title's first level, which creating a group asks
		driver.post("front/relation/follow.htm", "miyaid", driver.register("13800004444", PASSWORD, "Amy妈妈", AppDriver.dayFromNow(50)), "miyaidr", miyaid);
		HomeActivtiy1 home = groupTab();
		home.findViewById(R.id.create_group).performClick();
		Activity kinds = next();
		assertTrue(kinds instanceof CreatThemeGroupActivity);
		// creat2 leads to the create screen preset to the same-age kind, which the type label
		// check below proves.
		kinds.findViewById(R.id.creat2).performClick();
		Activity create = next();
		assertTrue(create instanceof CreateGroupActivity);
		assertEquals("同龄群", text(create, R.id.tv_grouptype));

		create.findViewById(R.id.create).performClick();
		// An empty name is refused before any request, so no wait is needed before reading the
		// toast.
		assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.et_groupname)).setText("小雨的预产群");
		Thread.sleep(1100); // the button takes one tap a second
		create.findViewById(R.id.create).performClick();
		AppDriver.settle(1500);
		assertEquals("社群创建成功", ShadowToast.getTextOfLatestToast());
		// Success finishes both the create screen and the kind picker, leaving the group tab on
		// top.
		assertTrue(create.isFinishing());
		assertTrue(kinds.isFinishing());

		assertTrue(AppDriver.tapRow((GridView) home.findViewById(R.id.grouptype_gridview), "同龄群"));
		Activity sameAge = next();
		assertTrue(sameAge instanceof ExpectedGroupListActivity);
		Calendar due = Calendar.getInstance();
		// With a today of 1 March, 100 days on is 9 June; Calendar.MONTH gives 5 for June, hence
		// the +1 in the expected heading.
		due.add(Calendar.DATE, 100);
		List<String> texts = AppDriver.texts(sameAge);
		// The new same-age group shows 1/200, a smaller capacity than the browsed group's 500.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList(
				due.get(Calendar.YEAR) + "年" + (due.get(Calendar.MONTH) + 1) + "月预产", "小雨的预产群", "1/200")));
	}

	@Test
	public void searchesGroupsByKeyword() throws Exception {
		// The log-in gives the search screen a session user; the screen is then opened directly
		// with the extras the group tab passes.
		logIn();
		// as the group tab opens it once its header slid away
		Activity search = driver.open(new Intent(RuntimeEnvironment.getApplication(), SearchGroupActivity.class).putExtra("type", 0)
				.putExtra("lon", 121.4737).putExtra("lat", 31.2304).putExtra("city", "上海市"));
		EditText keyword = (EditText) search.findViewById(R.id.search_keyword);
		// A keyword that matches no group keeps the screen and only toasts; no activity starts.
		keyword.setText("火星");
		search.findViewById(R.id.bt_search).performClick();
		AppDriver.settle(1500);
		assertEquals("未搜索到符合条件的社群", ShadowToast.getTextOfLatestToast());

		keyword.setText("孕");
		Thread.sleep(1100); // one search a second
		search.findViewById(R.id.bt_search).performClick();
		Activity result = next();
		assertTrue(result instanceof SearchGroupResultActivity);
		List<String> texts = AppDriver.texts(result);
		// Only names containing the keyword match: both groups with 孕 appear, the one without it
		// does not.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("上海孕妈交流群", "孕期营养小厨房")) && !texts.contains("北京宝妈育儿群"));
	}

	@Test
	public void ownerSeesTheMembersAndKicksOne() throws Exception {
		// Owner plus one member, so the page shows 2/200 below.
		String groupid = ownGroup("沪上新妈妈群");
		String amy = amyJoins(groupid);
		logIn();
		OpenQun qun = openGroup(groupid);
		assertTrue(AppDriver.texts(qun).toString(), AppDriver.texts(qun).containsAll(Arrays.asList("沪上新妈妈群", "小雨妈妈", "2/200")));

		qun.findViewById(R.id.rel_2_id).performClick();
		Activity users = next();
		assertTrue(users instanceof UsersActivity);
		List<String> texts = AppDriver.texts(users);
		// The owner is headed 群主, members 群成员 and then the letter of their name.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("群主", "小雨妈妈", "群成员", "A", "Amy妈妈")));
		ListView list = (ListView) users.findViewById(R.id.members);
		// a tap opens her page, a long press offers the kick
		assertTrue(AppDriver.tapRow(list, "Amy妈妈"));
		// The tap starts the member's page; its intent is inspected without opening it, and the
		// extra key is miyaId.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Discover_MyHome.class.getName(), page.getComponent().getClassName());
		assertEquals(amy, page.getStringExtra("miyaId"));
		// The row is found by its name view; its child index passes as position and id, which
		// equals the adapter position here because the tall screen shows every row from position
		// 0.
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.tv_lama_id)).getText().toString().equals("Amy妈妈"))
				list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
		confirm();
		assertEquals("踢人成功", ShadowToast.getTextOfLatestToast());
		// The row leaves the open list without a reload, and the server confirms she is out.
		assertFalse(AppDriver.texts(users).contains("Amy妈妈"));
		assertFalse(new JSONObject(driver.post("front/group/info.htm", "groupids", groupid, "miyaid", amy)).getBoolean("isingroup"));
	}

	@Test
	@Config(qualifiers = "h640dp") // a phone's screen: the list scrolls and reuses its rows
	public void membersMovedDownShowOnlyTheirOwnHeadings() throws Exception {
		// Nine members plus the owner make ten rows, more than a 640dp screen shows.
		String groupid = ownGroup("沪上新妈妈群");
		// Distinct first letters in alphabetical order, so every member row after the first
		// carries its own letter heading.
		String[] names = { "Amy妈妈", "Bella妈妈", "Cathy妈妈", "Daisy妈妈", "Emma妈妈", "Fiona妈妈", "Grace妈妈", "Lily妈妈", "Mia妈妈" };
		for (int i = 0; i < names.length; i++)
			driver.post("front/group/add.htm", "miyaid", driver.register("1380000500" + i, PASSWORD, names[i], AppDriver.dayFromNow(50)), "groupid", groupid);
		logIn();
		openGroup(groupid).findViewById(R.id.rel_2_id).performClick();
		Activity users = next();
		ListView list = (ListView) users.findViewById(R.id.members);
		// Scrolls in 100px steps with a pause so reused rows rebind; it stops when position 9, the
		// last member, is visible, or after 50 steps.
		for (int k = 0; k < 50 && list.getLastVisiblePosition() < names.length; k++) { // a finger drags the list up, a little at a time
			list.scrollListBy(100);
			AppDriver.settle(100);
		}
		assertTrue(AppDriver.texts(users).toString(), AppDriver.texts(users).contains("Mia妈妈"));
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A child's adapter position is the first visible position plus its child index.
			int position = list.getFirstVisiblePosition() + i;
			String name = ((TextView) row.findViewById(R.id.tv_lama_id)).getText().toString();
			// the owner's row is headed 群主, the first member's 群成员 and her letter; each member's row its own letter
			List<String> headings = AppDriver.texts(row.findViewById(R.id.guser_title_text));
			headings.addAll(AppDriver.texts(row.findViewById(R.id.guser_char_text)));
			// Position 0 expects 群主, 1 expects 群成员 and A, later rows the first character, e.g.
			// Mia妈妈 gives M; a reused row keeping an earlier heading fails here.
			List<String> expected = position == 0 ? Arrays.asList("群主") : position == 1 ? Arrays.asList("群成员", "A") : Arrays.asList(name.substring(0, 1));
			assertEquals(name, expected, headings);
		}
	}

	@Test
	public void ownerHandsTheGroupOnThenQuits() throws Exception {
		String groupid = ownGroup("沪上新妈妈群");
		String amy = amyJoins(groupid);
		logIn();
		OpenQun qun = openGroup(groupid);
		qun.findViewById(R.id.iv_groupset_g).performClick();
		Activity setting = next();
		assertTrue(setting instanceof GroupSetting);
		TextView quit = (TextView) setting.findViewById(R.id.groupsetting_tuichu);
		// While she owns the group the button offers handing it on rather than quitting.
		assertEquals("转让社群", quit.getText().toString());

		quit.performClick();
		// The pick screen is started for a result; the test opens it itself and later feeds its
		// result back by hand.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity users = driver.open(pick);
		AppDriver.settle(1500);
		ListView list = (ListView) users.findViewById(R.id.members);
		assertTrue(AppDriver.tapRow(list, "小雨妈妈"));
		// Picking herself is refused with a toast and the screen stays open.
		assertEquals("不能转让给自己", ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.tapRow(list, "Amy妈妈"));
		assertTrue(users.isFinishing());
		// receiveResult hands the pick screen's result intent to the setting screen, completing
		// the round trip.
		shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, shadowOf(users).getResultIntent());
		AppDriver.settle(1500);
		assertEquals("已将社群转让给Amy妈妈", ShadowToast.getTextOfLatestToast());
		// No longer the owner, the same view now offers quitting.
		assertEquals("退出社群", quit.getText().toString());
		// cuser holds the owner as the server sees it after the hand-over.
		assertEquals(amy, new JSONObject(driver.post("front/group/info.htm", "groupids", groupid, "miyaid", miyaid))
				.getJSONObject("cuser").getString("miyaid"));

		quit.performClick();
		AppDriver.settle(1500);
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
		assertFalse(member(groupid));
	}

	@Test
	public void ownerRenamesTheGroupThenDissolvesIt() throws Exception {
		String groupid = ownGroup("沪上新妈妈群");
		logIn();
		OpenQun qun = openGroup(groupid);
		qun.findViewById(R.id.tv_groupname).performClick();
		Activity fix = next();
		assertTrue(fix instanceof FixDecrible);
		EditText name = (EditText) fix.findViewById(R.id.group_xg3_id);
		// Both length and word rules are checked before any request, so their toasts can be read
		// at once.
		name.setText("沪");
		fix.findViewById(R.id.imagebut_xiugai_id).performClick();
		assertEquals("群名称不能小于2个字符", ShadowToast.getTextOfLatestToast());
		name.setText("管理员之家");
		fix.findViewById(R.id.imagebut_xiugai_id).performClick();
		assertEquals("对不起，群名称不能包含管理员", ShadowToast.getTextOfLatestToast());
		name.setText("沪上宝妈群");
		fix.findViewById(R.id.imagebut_xiugai_id).performClick();
		AppDriver.settle(1500);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(fix.isFinishing());
		// The page shows the new name after the editor finishes.
		assertTrue(AppDriver.texts(qun).toString(), AppDriver.texts(qun).contains("沪上宝妈群"));

		qun.findViewById(R.id.iv_groupset_g).performClick();
		Activity setting = next();
		setting.findViewById(R.id.group_dismiss).performClick();
		confirm();
		assertEquals("社群已解散", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isFinishing());
		// Dissolving finishes both the setting screen and the group page under it.
		assertTrue(qun.isFinishing());
		// Her group list on the server is empty afterwards.
		assertEquals("[]", new JSONObject(driver.post("front/group/mygroups.htm", "miyaid", miyaid)).getJSONArray("myc").toString());
	}

	@Test
	public void myGroupsListsTheCreatedAndTheJoined() throws Exception {
		ownGroup("沪上新妈妈群");
		// She joins a second group on the server before launch, so the my tab counts one created
		// and one joined.
		driver.post("front/group/add.htm", "miyaid", miyaid, "groupid", "300002");
		MainTabActivity main = logIn();
		// radio_button4 is the my tab.
		main.findViewById(R.id.radio_button4_layout).performClick();
		Activity mine = driver.openTab(main);
		AppDriver.settle(1500);
		assertEquals("2", text(mine, R.id.my_group_num));
		mine.findViewById(R.id.goroup_num_layout).performClick();
		Activity groups = next();
		assertTrue(groups instanceof MyGroupAtivity);
		List<String> texts = AppDriver.texts(groups);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的社群", "创建的群(1)", "沪上新妈妈群", "加入的群(1)", "北京宝妈育儿群")));
		assertTrue(AppDriver.tapRow((ListView) groups.findViewById(R.id.qunzu_listView_id), "北京宝妈育儿群"));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OpenQun.class.getName(), open.getComponent().getClassName());
		// The tapped row starts the group page with its id in Groupsid; the intent is checked, not
		// opened.
		assertEquals("300002", open.getStringExtra("Groupsid"));

		// she joins another group on another phone; 刷新 lists it
		driver.post("front/group/add.htm", "miyaid", miyaid, "groupid", "300003");
		AppDriver.touchWord(groups.getWindow().getDecorView(), "刷新");
		AppDriver.settle(1500);
		texts = AppDriver.texts(groups);
		// After refresh the joined count reads 2 and both joined groups show.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("加入的群(2)", "北京宝妈育儿群", "孕期营养小厨房")));
	}
}
