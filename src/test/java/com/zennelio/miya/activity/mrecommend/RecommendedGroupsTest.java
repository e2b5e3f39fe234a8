/*
 * Checks the group offer shown after registration. Another user in the same city first creates
 * three groups. A new user then registers through the code flow, and the save1 reply carries the
 * offered groups in samecity and gtype2. recgroupActivity is opened with those lists as extras.
 * One offered group is joined and quit, each change checked against the server's membership
 * answer. The last row then opens MoregroupActivity, which lists one more group the offer left
 * out.
 */
package com.zennelio.miya.activity.mrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Users;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The groups offered after registration (recgroupActivity): join, quit, more of them (MoregroupActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the lists show all their rows
public class RecommendedGroupsTest {

	private static final String PHONE = "13800005555";
	private static final String PASSWORD = "mama2024";

	/**
	 * Rebuilt in setUp for each test; it also holds the server used for codes and membership.
	 */
	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * Asks the server whether the user belongs to the group, so the button's label is checked
	 * against stored state.
	 */
	private boolean member(String miyaid, String groupid) throws Exception {
		return new JSONObject(driver.post("front/group/info.htm", "groupids", groupid, "miyaid", miyaid)).getBoolean("isingroup");
	}

	@Test
	public void joinsAndQuitsAnOfferedGroupAndSeesMore() throws Exception {
		// another Shanghai mother made three groups of the city
		String amy = driver.register("13800004444", PASSWORD, "Amy妈妈", AppDriver.dayFromNow(50));
		// Sets the creator's area to the city the new user picks at 666; the three groups created
		// next are type 2.
		driver.post("front/user/update1.htm", "miyaid", amy, "area", "上海市");
		for (String name : new String[] { "静安妈妈群", "浦东妈妈群", "徐汇妈妈群" })
			driver.post("front/group/create.htm", "miyaid", amy, "groupname", name, "type", "2");
		// registration in Shanghai, as the profile screen posts it; its reply offers the groups of the city
		driver.post("front/user/regcode.htm", "phone", PHONE);
		// The code just sent is read from the server and checked before the profile is saved.
		driver.post("front/user/findcode.htm", "phone", PHONE, "code", driver.server.lastCode(PHONE));
		JSONObject reply = new JSONObject(driver.post("front/user/save1.htm", "phone", PHONE, "password", PASSWORD,
				"nickname", "小雨妈妈", "expected", AppDriver.dayFromNow(100), "area", "上海市"));
		// Users is parsed from the reply's user field; its samecity and gtype2 lists feed the
		// intent below.
		Users user = new Gson().fromJson(reply.getString("user"), Users.class); // as SeetingPwd reads it
		// The login reply is stored before launch so the app comes up logged in as the new user.
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();

		// as SeetingPwd.startNext opens it
		Activity offer = driver.open(new Intent(RuntimeEnvironment.getApplication(), recgroupActivity.class).putExtra("tomain", true)
				.putExtra("samecity", user.samecity).putExtra("gtype2", user.gtype2).putExtra("miyaid", user.getMiyaid())
				.putExtra("excepted", AppDriver.dayFromNow(100)));
		List<String> texts = AppDriver.texts(offer);
		// The offer shows the three new groups and a group named in the test data, but leaves out
		// 上海孕妈交流群, which only the full list at 700 shows.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("附近的社群", "徐汇妈妈群", "浦东妈妈群", "静安妈妈群", "孕期营养小厨房", "查看更多"))
				&& !texts.contains("上海孕妈交流群"));

		LinearLayout rows = (LinearLayout) offer.findViewById(R.id.recgroupparent);
		View first = rows.getChildAt(0);
		// The group created last is offered first, so samecity index 0 matches row 0.
		assertEquals("徐汇妈妈群", ((TextView) first.findViewById(R.id.tuijianqunname_id)).getText().toString());
		String groupid = user.samecity.get(0).getGroupids();
		Button add = (Button) first.findViewById(R.id.add_group);
		add.performClick();
		AppDriver.settle(1500);
		// The label turns from 加入 to 退出 once the join reply arrives, and the server agrees; the
		// second tap reverses both.
		assertEquals("退出", add.getText().toString());
		assertTrue(member(user.getMiyaid(), groupid));
		add.performClick();
		AppDriver.settle(1500);
		assertEquals("加入", add.getText().toString());
		assertFalse(member(user.getMiyaid(), groupid));

		// The last child of the rows is the 查看更多 row.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		// The started intent is taken and opened by the driver, so the more-groups screen actually
		// runs.
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity all = driver.open(more);
		assertTrue(all instanceof MoregroupActivity);
		AppDriver.settle(1500);
		texts = AppDriver.texts(all);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("徐汇妈妈群", "浦东妈妈群", "静安妈妈群", "孕期营养小厨房", "上海孕妈交流群")));
	}
}
