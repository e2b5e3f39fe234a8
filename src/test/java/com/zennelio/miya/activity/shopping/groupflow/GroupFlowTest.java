/*
 * Checks group-commerce statistics. An owner publishes a goods into an approved group through the
 * mall server, and a member's paid orders through that group earn the owner commission. The group
 * chat's 流量 entry then opens the owner's figures, or a member screen for a member. Accounts,
 * group, membership, address and orders are all set up with direct server calls before the app is
 * launched, and the UI is only read. The same panel entry leads to different activities depending
 * on who is logged in, which the test covers by logging in again as the member and relaunching.
 */
package com.zennelio.miya.activity.shopping.groupflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.MallOrders;
import com.zennelio.miya.uitls.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Group commerce statistics: what the goods published in a group sold through it, the owner's commission, and the members' view. */
@RunWith(RobolectricTestRunner.class)
public class GroupFlowTest {

	private static final String OWNER = "13800001212";
	private static final String MEMBER = "13800001313";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the group chat of the user logged in, once its panel shows the statistics (流量) */
	private Activity panel(String groupid) {
		Activity chat = driver.groupChat(groupid);
		// The panel's 流量 entry is awaited because it appears only once the chat has loaded the
		// group.
		AppDriver.await(() -> chat.findViewById(R.id.group_flow).isShown());
		return chat;
	}

	/** the statistics screen that the panel's 流量 opens */
	private Activity stats(Activity chat) {
		chat.findViewById(R.id.group_flow).performClick();
		// driver.next() returns whichever statistics screen the entry started, so callers check
		// its class.
		return driver.next();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void ownerSeesTheCommissionOfWhatTheGroupBought() throws Exception {
		String owner = driver.register(OWNER, PASSWORD, "晴晴妈妈", AppDriver.dayFromNow(120));
		String member = driver.register(MEMBER, PASSWORD, "小米妈妈", AppDriver.dayFromNow(110));
		driver.post("front/group/create.htm", "miyaid", owner, "groupname", "晴晴的小店", "type", "0");
		String groupid = new JSONObject(driver.post("front/group/mygroups.htm", "miyaid", owner)).getJSONArray("myc").getJSONObject(0)
				.getString("groupids");
		// The group is approved before the member joins and before any goods is published into it.
		driver.server.approveCommerce(groupid);
		driver.post("front/group/add.htm", "miyaid", member, "groupid", groupid);
		driver.server.earn(member, "info");
		driver.post("front/mall/saveaddress.htm", "miyaid", member, "name", "孙小米", "phone", "13912345678", "city", "上海市 徐汇区",
				"address", "天钥桥路30号", "flag", "1");
		// The address id saved for the member is what every order below is placed with.
		String address = new JSONArray(driver.post("front/mall/address.htm", "miyaid", member)).getJSONObject(0).getString("id");

		driver.remember(driver.post("front/user/login.htm", "phone", OWNER, "password", PASSWORD));
		driver.launch();
		// the owner publishes the rice cereal; a member buys three through the group (one more stays unpaid)
		AppDriver.load(ServerConfig.MALL_URL + "front/match/commodity/deploy", "param", new JSONObject().put("miyaid", owner)
				.put("groupid", groupid).put("ids", new JSONArray().put(102)).toString());
		// MallOrders places and pays orders as the member, not as the logged-in owner.
		MallOrders orders = new MallOrders(member);
		// Three orders are paid and a fourth is only placed, so every count below is 3, not 4.
		for (int i = 0; i < 3; i++)
			orders.pay(orders.order(102, groupid, address));
		orders.order(102, groupid, address);

		// 10% of 68.0 on the first two pieces, 15% from the third
		Activity stats = stats(panel(groupid));
		// The owner is logged in, so the entry opens the owner's screen.
		assertTrue(stats instanceof GroupOwnnerCountActivity);
		// 6.80 + 6.80 + 10.20 = 23.80, the commission on the three paid pieces under the rule
		// above. The await covers the figures loading after the screen opens.
		AppDriver.await(() -> "23.80".equals(text(stats, R.id.history_income)));
		assertEquals("3", text(stats, R.id.history_strike_count));
		assertEquals("0.00", text(stats, R.id.id_vitality));
		assertEquals("0", text(stats, R.id.yestaday_strike_count));
		assertTrue(AppDriver.texts(stats).toString(), AppDriver.texts(stats).containsAll(Arrays.asList("3", "23.80")));

		// the goods' orders: who bought, how many, the commission of each
		stats.findViewById(R.id.layout).performClick();
		GroupCountDetaileActivity detail = (GroupCountDetaileActivity) driver.next();
		AppDriver.await(() -> AppDriver.texts(detail).contains("婴儿有机米粉"));
		// 6.80 is 10% of 68.0 and 10.20 is 15%, the rates on the earlier pieces and on the third.
		assertTrue(AppDriver.texts(detail).toString(), AppDriver.texts(detail).containsAll(Arrays.asList("小米妈妈", "1件", "佣金￥6.80",
				"佣金￥10.20", "未申请")));

		// a member sees the group's figures but not the owner's
		JSONObject refused = new JSONObject(AppDriver.load(ServerConfig.MALL_URL + "front/stats/owner/list", "param",
				new JSONObject().put("miyaid", member).put("groupid", groupid).put("pageno", 0).toString()));
		// The server refuses the owner statistics to a member and gives a reason.
		assertEquals("只有群主才能查看", refused.getJSONObject("result").getString("reason"));
		// Remembering the member's login and relaunching switches the app's user for the rest of
		// the test.
		driver.remember(driver.post("front/user/login.htm", "phone", MEMBER, "password", PASSWORD));
		driver.launch();
		Activity mine = stats(panel(groupid));
		// For a member, the same entry opens the member screen instead.
		assertTrue(mine instanceof GroupMenberDataCountActivity);
		AppDriver.await(() -> AppDriver.texts(mine).contains("3"));
		assertTrue(AppDriver.texts(mine).toString(), AppDriver.texts(mine).contains("2"));
	}
}
