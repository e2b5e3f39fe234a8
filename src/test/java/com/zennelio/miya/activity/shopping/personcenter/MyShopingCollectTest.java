/*
 * Covers the hub of the page 我的. Each test logs in, opens the tab that hosts
 * ShopPersonCenterActivity, and taps an entry of its grid by its label. Favourites are created
 * with server posts before the screen opens. The opened lists are found by id and text, since the
 * favourites screen holds one list for topics and one for goods. Screens that lead away from the
 * tested activity are checked by the intent they start rather than by opening it.
 */
package com.zennelio.miya.activity.shopping.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.group.MyGroupAtivity;
import com.zennelio.miya.activity.mama.MumDetailsActivity;
import com.zennelio.miya.activity.mi.ContactUsActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.ShoppingDetaileActivity;
import com.zennelio.miya.bean.Friends;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The page 我的 and its hub: collected topics (opened), favourite goods (to the cart, removed, opened), the social circle, customer service (on a tall screen, where the rows fit). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MyShopingCollectTest {

	private static final String PHONE = "13800004545";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	private String miyaid;
	private ShopPersonCenterActivity page;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		miyaid = driver.register(PHONE, PASSWORD, "彤彤妈妈", AppDriver.dayFromNow(50));
		// Login is remembered before launch so the app starts as this user.
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
		MainTabActivity main = driver.last(MainTabActivity.class);
		main.findViewById(R.id.radio_button4_layout).performClick();
		page = (ShopPersonCenterActivity) driver.openTab(main);
		// Lets the page load its grid and data before a test taps it.
		AppDriver.settle(500);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the shown list with that id that shows the text */
	private static ListView listShowing(View root, String text) {
		// Matching on both the id and the text lets one helper find either the topics list or the
		// goods list, which the tests search with different texts.
		if (root.getId() == R.id.data_list_view && AppDriver.texts(root).contains(text))
			return ((PullToRefreshListView) root).getRefreshableView();
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView found = listShowing(((ViewGroup) root).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void collectedTopicsOpenTheirStatus() throws Exception {
		// a status of another mother, collected with 收藏 in the mama circle
		String amy = driver.register("13800004646", PASSWORD, "Amy妈妈", AppDriver.dayFromNow(30));
		driver.post("front/diary/save.htm", "miyaid", amy, "content", "今天第一次感觉到胎动");
		// The user's status listing is read, and its first entry is taken as Amy's, the only
		// status this test posts.
		String id = new JSONArray(driver.post("front/diary/list1.htm", "miyaid", miyaid)).getJSONObject(0).getString("id");
		driver.post("front/diary/favorite.htm", "miyaid", miyaid, "id", id);

		AppDriver.tapRow((GridView) page.findViewById(R.id.mgridView), "我的收藏");
		Activity favourites = driver.next();
		// The list is awaited until it shows the status and is then looked up again, because the
		// await only tests for a match.
		AppDriver.await(() -> listShowing(favourites.getWindow().getDecorView(), "今天第一次感觉到胎动") != null);
		ListView topics = listShowing(favourites.getWindow().getDecorView(), "今天第一次感觉到胎动");
		assertTrue(AppDriver.texts(AppDriver.row(topics, "今天第一次感觉到胎动")).contains("Amy妈妈"));
		// tapRow returns true only when a row with the text was found and tapped.
		assertTrue(AppDriver.tapRow(topics, "今天第一次感觉到胎动"));
		// The application shadow records the intent that was started, so the target screen is
		// checked by class and extras without being created.
		Intent status = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MumDetailsActivity.class.getName(), status.getComponent().getClassName());
		assertEquals(id, status.getStringExtra("id"));
	}

	@Test
	public void favouriteGoodsGoToTheCartOrLeave() throws Exception {
		// kept from the products' pages: a size and colour of the radiation suit, and the rice cereal
		driver.post("front/mall/addfavorite.htm", "miyaid", miyaid, "commid", "101", "groupid", "300001", "commnumber", "1",
				"commpropid", "1011", "commpropname", "尺码:M码", "commpropval", "颜色:银灰");
		// The second favourite has no group, 0 as its property id and empty property strings. The
		// first keeps a size and colour, which the cart line must carry over.
		driver.post("front/mall/addfavorite.htm", "miyaid", miyaid, "commid", "102", "commnumber", "1", "commpropid", "0",
				"commpropname", "", "commpropval", "");

		AppDriver.tapRow((GridView) page.findViewById(R.id.mgridView), "我的收藏");
		Activity favourites = driver.next();
		// The favourites screen opens on topics; goods_text switches it to the goods list.
		favourites.findViewById(R.id.goods_text).performClick();
		AppDriver.await(() -> listShowing(favourites.getWindow().getDecorView(), "孕妇防辐射服") != null);
		ListView goods = listShowing(favourites.getWindow().getDecorView(), "孕妇防辐射服");
		View suit = AppDriver.row(goods, "孕妇防辐射服");
		assertTrue(AppDriver.texts(suit).containsAll(Arrays.asList("￥: 199.0", "+20米", "× 1")));

		// to the cart, in the size and colour kept
		assertEquals("已加入购物车", AppDriver.toastAfter(() -> suit.findViewById(R.id.look_logistics).performClick()));
		JSONObject line = new JSONArray(driver.post("front/mall/listshoppingcart.htm", "miyaid", miyaid)).getJSONObject(0);
		assertEquals("颜色:银灰", line.getString("commpropval"));

		// the rice cereal leaves the favourites
		assertEquals("删除成功", AppDriver.toastAfter(() -> AppDriver.row(goods, "婴儿有机米粉").findViewById(R.id.confirm_shop).performClick()));
		// The delete is checked both on the server, which now has one favourite, and in the list,
		// which no longer shows the row.
		assertEquals(1, new JSONArray(driver.post("front/mall/listfavorite.htm", "miyaid", miyaid)).length());
		assertTrue(!AppDriver.texts(goods).contains("婴儿有机米粉"));

		// a row opens the product
		assertTrue(AppDriver.tapRow(goods, "孕妇防辐射服"));
		Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShoppingDetaileActivity.class.getName(), product.getComponent().getClassName());
		// The product id is an int extra; the default of 0 makes a missing extra fail the
		// comparison.
		assertEquals(101, product.getIntExtra("id", 0));
	}

	@Test
	public void socialCircleAndCustomerServiceOpenTheirScreens() throws Exception {
		AppDriver.tapRow((GridView) page.findViewById(R.id.mgridView), "我的社交圈");
		MySociteyActivity circle = (MySociteyActivity) driver.next();
		circle.findViewById(R.id.my_group_layout).performClick();
		Intent groups = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MyGroupAtivity.class.getName(), groups.getComponent().getClassName());
		// The groups screen receives the user's miyaid as an extra.
		assertEquals(miyaid, groups.getStringExtra("miyaid"));
		// The circle screen is finished before the next grid entry is tapped.
		circle.finish();

		AppDriver.tapRow((GridView) page.findViewById(R.id.mgridView), "联系客服");
		ContactUsActivity contact = (ContactUsActivity) driver.next();
		contact.findViewById(R.id.contact_miya).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("msg", chat.getStringExtra("action"));
		// The chat is opened with a Friends object whose nickname names the assistant.
		assertEquals("米呀助手", ((Friends) chat.getSerializableExtra("friend")).nickname);
		// The contact screen finishes itself after starting the chat.
		assertTrue(contact.isFinishing());
	}
}
