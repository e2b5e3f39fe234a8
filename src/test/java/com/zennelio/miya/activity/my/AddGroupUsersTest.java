/*
 * Tests the AddGroupUsers screen, which invites users into one group. setUp registers the current
 * user and Amy with the same due date, puts the current user in the group, logs her in and
 * exchanges keys. Each test opens the screen with the group id and OpenQun as target class, then
 * asks the server's group info whether the invited user joined. The screen ignores a tap that
 * comes within a second of the previous one, so taps are preceded by a 1100 ms sleep. Sub-lists
 * for same city, same week and contacts open as new activities read through driver.next.
 */
package com.zennelio.miya.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Bringing users into a group (AddGroupUsers, from a group's 邀请用户). */
@RunWith(RobolectricTestRunner.class)
public class AddGroupUsersTest {

	/**
	 * The same id is used both for joining and for the membership check in inGroup.
	 */
	private static final String GROUP = "300002";

	private AppDriver driver;
	private String me;
	private String amy;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		me = driver.register("13800001111", "mama2024", "小雨妈妈", "2027-03-01");
		amy = driver.register("13800002222", "mama2024", "Amy妈妈", "2027-03-01");
		// The current user is a member before the screen opens.
		driver.post("front/group/add.htm", "miyaid", me, "groupid", GROUP);
		driver.remember(driver.post("front/user/login.htm", "phone", "13800001111", "password", "mama2024"));
		// Keys are exchanged after the session is remembered.
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** taps the button after the screen's one-second pause between taps; the toast it shows */
	private static String tap(Activity activity, int id) throws Exception {
		Thread.sleep(1100);
		return AppDriver.toastAfter(() -> activity.findViewById(id).performClick());
	}

	private boolean inGroup(String miyaid) throws Exception {
		// isingroup becomes true once an invitation went through.
		return new JSONObject(driver.post("front/group/info.htm", "groupids", GROUP, "miyaid", miyaid)).getBoolean("isingroup");
	}

	/** the list the header's row opens (its title, the rows' texts), after the screen's pause between taps */
	private Activity listOf(Activity add, int row) throws Exception {
		Thread.sleep(1100);
		add.findViewById(row).performClick();
		Activity list = driver.next();
		// Waits until the list holds more than two rows before its texts are read.
		AppDriver.await(() -> ((ListView) list.findViewById(R.id.lv_samebirth)).getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void listsMothersOfTheSameWeekAndCityNotInTheGroup() throws Exception {
		// Bob shares the due date but is already in the group, so the same-week list must omit
		// him.
		String bob = driver.register("13800003333", "mama2024", "Bob妈妈", "2027-03-01");
		driver.post("front/group/add.htm", "miyaid", bob, "groupid", GROUP);
		String lele = driver.register("13800004444", "mama2024", "乐乐妈妈", "2027-06-01");
		// Lele and the current user share a city, but Lele's due date differs; Amy has no area
		// set.
		for (String id : new String[] { me, lele })
			driver.post("front/user/update1.htm", "miyaid", id, "area", "北京市");
		Activity add = driver.open(new Intent(RuntimeEnvironment.getApplication(), AddGroupUsers.class).putExtra("groupid", GROUP)
				.putExtra("targetClassName", OpenQun.class.getName()));
		AppDriver.settle(1000);
		List<String> city = AppDriver.texts(listOf(add, R.id.rl_samecity));
		assertTrue(city.toString(), city.contains("同城的人") && city.contains("乐乐妈妈"));
		assertFalse(city.toString(), city.contains("Amy妈妈"));
		Activity weekList = listOf(add, R.id.rl_samebirthday);
		List<String> week = AppDriver.texts(weekList);
		assertTrue(week.toString(), week.contains("同孕周的人") && week.contains("Amy妈妈"));
		assertFalse(week.toString(), week.contains("Bob妈妈") || week.contains("乐乐妈妈"));
		// the mother touched by her name is ticked and invited
		AppDriver.touchWord(weekList.findViewById(R.id.lv_samebirth), "Amy妈妈");
		assertEquals("邀请成功", tap(weekList, R.id.select_ok));
		assertTrue(weekList.isFinishing());
		// The server confirms Amy joined.
		assertTrue(inGroup(amy));
	}

	@Test
	public void findsAMotherByNameAndBringsHerIn() throws Exception {
		Activity add = driver.open(new Intent(RuntimeEnvironment.getApplication(), AddGroupUsers.class).putExtra("groupid", GROUP)
				.putExtra("targetClassName", OpenQun.class.getName()));
		AppDriver.settle(1000);
		// An empty search is refused with a toast.
		assertEquals("请输入要搜索的内容", tap(add, R.id.bt_selectusers));
		EditText account = (EditText) add.findViewById(R.id.add_friend_tv_select);
		// the field takes the width of the screen
		assertEquals(((View) account.getParent()).getWidth(), account.getWidth());
		AppDriver.type(account, "火星妈妈");
		// An unknown name finds nobody.
		assertEquals("未搜索到用户", tap(add, R.id.bt_selectusers));

		// The partial name Amy is enough to find Amy妈妈.
		AppDriver.type(account, "Amy");
		Thread.sleep(1100);
		add.findViewById(R.id.bt_selectusers).performClick();
		AppDriver.settle(1500);
		ListView found = (ListView) add.findViewById(R.id.list_select);
		// Confirming before anyone is ticked only toasts.
		assertEquals("还未选择哦~", tap(add, R.id.select_ok));
		Thread.sleep(1100);
		AppDriver.touchWord(found, "Amy妈妈");
		// Ticking alone does not invite; only the confirm does.
		assertFalse(inGroup(amy));
		assertEquals("邀请成功", tap(add, R.id.select_ok));
		assertTrue(add.isFinishing());
		assertTrue(inGroup(amy));
	}

	/** 添加通讯录好友: a touch on a letter of the column beside the list brings that letter's friends to the top */
	@Test
	public void aLetterOfTheIndexBringsItsFriendsToTheTop() throws Exception {
		// The current user follows Amy and nine more mothers, whose names start B to J and whose
		// phones end 3000 to 3008.
		driver.post("front/relation/follow.htm", "miyaid", me, "miyaidr", amy);
		String[] names = { "Bella妈妈", "Coco妈妈", "Doris妈妈", "Eva妈妈", "Fiona妈妈", "Grace妈妈", "Hana妈妈", "Iris妈妈", "Judy妈妈" };
		for (int i = 0; i < names.length; i++)
			driver.post("front/relation/follow.htm", "miyaid", me, "miyaidr",
					driver.register("1380000300" + i, "mama2024", names[i], "2027-03-01"));
		// she chatted with Amy: the screen lists its contacts under the ways to invite
		Friends chat = new Friends();
		chat.miyaid = amy;
		chat.nickname = "Amy妈妈";
		chat.action = "msg";
		ApplicationUtil app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		// The chat entry is written to the local friends table so the screen has a contact to
		// list.
		app.getDbManager(FriendsDBManager.class, app.getUserDbName()).checkUserOrGroup(chat, me, false);
		Activity add = driver.open(new Intent(app, AddGroupUsers.class).putExtra("groupid", GROUP)
				.putExtra("targetClassName", OpenQun.class.getName()));
		AppDriver.settle(1000);
		Thread.sleep(1100);
		AppDriver.touchWord(add.getWindow().getDecorView(), "添加通讯录好友");
		Activity friends = driver.next();
		ListView list = (ListView) friends.findViewById(R.id.fl_lv_listfriend);
		AppDriver.await(() -> list.getAdapter().getCount() > 1);
		AppDriver.settle(500);
		// Touching D on the index column scrolls the list so the D section's header is the first
		// visible row.
		AppDriver.touchWord(friends.findViewById(R.id.ll_right_layout), "D");
		AppDriver.settle(500);
		assertEquals(AppDriver.texts(list.getChildAt(0)).toString(), "D", AppDriver.texts(list.getChildAt(0)).get(0));
	}
}
