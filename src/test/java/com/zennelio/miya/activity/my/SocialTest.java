/*
 * Drives MyFriendsActivity for mutual follows, fans and following back, the cached list's letter
 * index, and the invitation screens under PullNewPersonActivity. setUp registers bob, then me,
 * then amy, and logs in as me; this order matters because an inviter must have registered before
 * the one naming them. Activities started by a tap are taken from the application's started
 * intents and opened with settle, so each screen has its data before the test reads it.
 */
package com.zennelio.miya.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.uitls.ServerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Me tab's social screens: friends, follows and fans (MyFriendsActivity), inviting (PullNewPersonActivity). */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	/** registered first */
	private String bob;
	private String me;
	private String amy;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// The registration order bob, me, amy is what makes bob a valid inviter and amy an invalid
		// one below.
		bob = driver.register("13800003333", PASSWORD, "Bob妈妈", "2027-03-01");
		me = driver.register("13800001111", PASSWORD, "小雨妈妈", "2027-03-01");
		amy = driver.register("13800002222", PASSWORD, "Amy妈妈", "2027-03-01");
		driver.remember(driver.post("front/user/login.htm", "phone", "13800001111", "password", PASSWORD));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private void follow(String who, String whom) throws Exception {
		// Sets the follow on the server directly, with no screen involved.
		driver.post("front/relation/follow.htm", "miyaid", who, "miyaidr", whom);
	}

	private Activity open(Intent intent) {
		Activity activity = driver.open(intent);
		AppDriver.settle(1500);
		return activity;
	}

	private Intent started() {
		// Takes the next started activity's intent that has not yet been read, so each call sees
		// the target of the latest tap.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** the people the list shows (its letter rows left out) */
	private static List<String> people(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Friends f = (Friends) list.getAdapter().getItem(i);
			// Entries with a null miyaid are the letter rows.
			if (f.miyaid != null)
				names.add(f.nickname);
		}
		return names;
	}

	@Test
	public void friendsFollowsAndFansAndAFanFollowedBack() throws Exception {
		// me and amy follow each other while bob only follows me, so only amy counts as a friend,
		// while both are fans.
		follow(me, amy);
		follow(amy, me);
		follow(bob, me);
		// as the Me tab's social page opens 我的好友
		Activity friends = open(new Intent(RuntimeEnvironment.getApplication(), MyFriendsActivity.class).putExtra("url",
				ServerConfig.BASE_URL + "front/commbook/myfollower.htm"));
		ListView list = (ListView) friends.findViewById(R.id.fl_lv_listfriend);
		// those who follow each other
		assertEquals(Arrays.asList("Amy妈妈"), people(list));
		assertTrue(AppDriver.tapRow(list, "Amy妈妈"));
		Intent page = started();
		assertEquals(Discover_MyHome.class.getName(), page.getComponent().getClassName());
		// A row opens the user's page with her id under miyaId.
		assertEquals(amy, page.getStringExtra("miyaId"));

		friends.findViewById(R.id.group_friends_text).performClick();
		AppDriver.settle(1500);
		// The 2 fans are amy and bob; the 1 followed is amy.
		assertEquals("2", ((TextView) friends.findViewById(R.id.fans_num)).getText().toString());
		assertEquals("1", ((TextView) friends.findViewById(R.id.follow_num)).getText().toString());
		friends.findViewById(R.id.my_fans_layout).performClick();
		Activity fans = open(started());
		ListView fanList = (ListView) fans.findViewById(R.id.fl_lv_listfriend);
		assertEquals(Arrays.asList("Amy妈妈", "Bob妈妈"), people(fanList));
		View bobRow = null;
		// Looks through the laid-out rows for bob's, the fan not yet followed back, whose row
		// offers +关注.
		for (int i = 0; i < fanList.getChildCount(); i++)
			if (AppDriver.texts(fanList.getChildAt(i)).contains("Bob妈妈"))
				bobRow = fanList.getChildAt(i);
		assertTrue(AppDriver.texts(bobRow).contains("+关注"));
		bobRow.findViewById(R.id.tv_guanzhu).performClick();
		AppDriver.settle(1500);
		// Following a fan back makes the relation "friends".
		assertEquals("friends", new JSONObject(driver.post("front/user/dyn.htm", "miyaid", me, "miyaidr", bob)).getString("relative"));
	}

	@Test
	public void friendsOpenedAgainFromTheCacheJumpToALetter() throws Exception {
		// Nine mutual friends named B to J fill enough letters for the index to scroll.
		String[] names = { "Bella妈妈", "Coco妈妈", "Doris妈妈", "Eva妈妈", "Fiona妈妈", "Grace妈妈", "Hana妈妈", "Iris妈妈", "Judy妈妈" };
		for (int i = 0; i < names.length; i++) {
			String friend = driver.register("1380000400" + i, PASSWORD, names[i], "2027-03-01");
			follow(me, friend);
			follow(friend, me);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFriendsActivity.class).putExtra("url",
				ServerConfig.BASE_URL + "front/commbook/myfollower.htm");
		// The first open fills the cache; destroying that activity leaves only the cache for the
		// next open.
		driver.destroy(open(intent));
		// opened again, its list comes from the cache before the screen's first layout
		ActivityController<MyFriendsActivity> again = Robolectric.buildActivity(MyFriendsActivity.class, intent).create().start().resume();
		ListView list = (ListView) again.get().findViewById(R.id.fl_lv_listfriend);
		AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Making the activity visible and focused lays it out, after which the letter column can
		// be touched.
		Activity friends = again.visible().windowFocusChanged(true).get();
		AppDriver.settle(500);
		AppDriver.touchWord(friends.findViewById(R.id.ll_right_layout), "D");
		AppDriver.settle(500);
		assertEquals(AppDriver.texts(list.getChildAt(0)).toString(), "D", AppDriver.texts(list.getChildAt(0)).get(0));
		// close ends this controller's activity, which was built outside driver.open.
		again.close();
	}

	@Test
	public void invitationLinkInviteesAndTheInviter() throws Exception {
		// Amy names me as her inviter
		driver.post("front/qrcode/invite.htm", "miyaid", amy, "fromid", me);
		Activity pull = open(new Intent(RuntimeEnvironment.getApplication(), PullNewPersonActivity.class));
		pull.findViewById(R.id.request_new_person).performClick();
		Activity invite = open(started());
		ListView invitees = (ListView) invite.findViewById(R.id.listview);
		// amy is the only invitee, from the invite call above.
		assertEquals(1, invitees.getAdapter().getCount());
		View row = invitees.getAdapter().getView(0, null, invitees);
		assertEquals("Amy妈妈", ((TextView) row.findViewById(R.id.name)).getText().toString());
		// the coins of the task yaoqing her naming me earned, of all I earned so
		assertEquals("100/100", ((TextView) row.findViewById(R.id.count)).getText().toString());
		assertEquals("复制成功", AppDriver.toastAfter(() -> invite.findViewById(R.id.tv_copy).performClick()));
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is the invite page's url with me's id as miyaid.
		assertEquals(ServerConfig.BASE_URL + "front/user/invite.htm?miyaid=" + me,
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		pull.findViewById(R.id.write_new_person).performClick();
		Activity write = open(started());
		EditText id = (EditText) write.findViewById(R.id.invite_edit);
		id.setText("123456789012345678901");
		// A 21-digit id is rejected as invalid.
		assertEquals("米呀号无效", AppDriver.toastAfter(() -> write.findViewById(R.id.submit).performClick()));
		// Amy joined after me
		id.setText(amy);
		// Waits past the screen's pause between taps, so the next submit is not ignored.
		Thread.sleep(1100);
		assertEquals("邀请人须比您先注册", AppDriver.toastAfter(() -> write.findViewById(R.id.submit).performClick()));
		id.setText(bob);
		Thread.sleep(1100);
		assertEquals("填写成功", AppDriver.toastAfter(() -> write.findViewById(R.id.submit).performClick()));
		assertEquals("你的邀请人的米呀号是:" + bob, ((TextView) write.findViewById(R.id.invite_text)).getText().toString());
		// Once an inviter is saved, the submit button hides and the inviter's id is shown.
		assertFalse(write.findViewById(R.id.submit).isShown());

		// opened again: the inviter is known
		Activity again = open(new Intent(RuntimeEnvironment.getApplication(), WriteInviteActivity.class));
		assertEquals("你的邀请人的米呀号是:" + bob, ((TextView) again.findViewById(R.id.invite_text)).getText().toString());
	}
}
