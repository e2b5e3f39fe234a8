/*
 * Follows an after-sales request on a paid mall order. The order is created and paid through
 * MallOrders, and the page 我的 opens the list of orders that can ask for service. The row's right
 * button opens the request form; after the form returns, the row offers progress instead. The form
 * validates the description before it submits. The test starts the form from the intent the list
 * asked for and hands the form's result back to the list, which then reloads.
 */
package com.zennelio.miya.activity.shopping.orderapply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.WebContentActivity;
import com.zennelio.miya.activity.shopping.MallOrders;
import com.zennelio.miya.activity.shopping.personcenter.ShopPersonCenterActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


/** After-sales service (返修退换): the paid orders, asking for service on one goods, and following its progress. */
@RunWith(RobolectricTestRunner.class)
public class OrdersApplyListTest {

	private static final String PHONE = "13800005656";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;

	@After
	public void tearDown() {
		driver.stop();
	}

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void asksForServiceOnAPaidOrderAndFollowsIt() throws Exception {
		String miyaid = driver.register(PHONE, PASSWORD, "豆豆妈妈", AppDriver.dayFromNow(-300));
		driver.server.earn(miyaid, "info");
		driver.post("front/mall/saveaddress.htm", "miyaid", miyaid, "name", "周豆豆", "phone", "13912345678", "city", "北京市 东城区",
				"address", "东直门内大街9号", "flag", "1");
		// The saved address is read back for its id, which the order needs.
		String address = new JSONArray(driver.post("front/mall/address.htm", "miyaid", miyaid)).getJSONObject(0).getString("id");
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
		MallOrders orders = new MallOrders(miyaid);
		// The order is placed and paid on the server before the list is opened, so the list shows
		// it on its first load.
		String orderid = orders.order(102, "300001", address);
		orders.pay(orderid);

		MainTabActivity main = driver.last(MainTabActivity.class);
		main.findViewById(R.id.radio_button4_layout).performClick();
		ShopPersonCenterActivity page = (ShopPersonCenterActivity) driver.openTab(main);
		// Gives the person-center page time to load before its entry is clicked.
		AppDriver.settle(500);
		page.findViewById(R.id.wait_repair_layout).performClick();
		OrdersApplyListActivity list = (OrdersApplyListActivity) driver.next();
		// The list inside PullToRefreshListView is the one that holds the order rows.
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
		AppDriver.await(() -> AppDriver.texts(rows).contains(orderid));
		// PullToRefreshListView adds header views, so the first data row is the child after them.
		View row = rows.getChildAt(rows.getHeaderViewsCount());
		assertEquals(orderid, text(row, R.id.order_id));
		assertEquals("婴儿有机米粉", text(row, R.id.shopping_name));
		assertEquals("10米", text(row, R.id.total_mi));
		// Before any request the progress button is hidden and only the right button is offered.
		assertFalse(row.findViewById(R.id.left_btn).isShown());

		row.findViewById(R.id.right_btn).performClick();
		// The intent the list asked to start for a result is captured, and driver.open creates the
		// form from it.
		ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
		ApplyServiceAddActivity apply = (ApplyServiceAddActivity) driver.open(asked.intent);
		// An empty description is refused with a toast.
		assertEquals("请填写问题描述", AppDriver.toastAfter(() -> apply.findViewById(R.id.submit).performClick()));
		// Five characters are appended while the length is at most 300: 60 appends make exactly
		// 300, which still loops, so the text ends at 305 characters and is refused as too long.
		StringBuilder tooLong = new StringBuilder();
		while (tooLong.length() <= 300)
			tooLong.append("米粉结块了");
		((EditText) apply.findViewById(R.id.content)).setText(tooLong);
		assertEquals("问题描述填写过长", AppDriver.toastAfter(() -> apply.findViewById(R.id.submit).performClick()));
		((EditText) apply.findViewById(R.id.content)).setText("米粉结块了，申请换货");
		assertEquals("售后申请已提交", AppDriver.toastAfter(() -> apply.findViewById(R.id.submit).performClick()));
		assertTrue(apply.isFinishing());

		// back on the list, which reloads: the progress can be followed, and no second request made
		shadowOf(list).receiveResult(asked.intent, shadowOf(apply).getResultCode(), shadowOf(apply).getResultIntent());
		// The list reloads after the result arrives, so the test waits until the first data row
		// shows its progress button.
		AppDriver.await(() -> rows.getChildCount() > rows.getHeaderViewsCount()
				&& rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.left_btn).isShown());
		View applied = rows.getChildAt(rows.getHeaderViewsCount());
		// The disabled right button keeps a second request from being made on the same order.
		assertFalse(applied.findViewById(R.id.right_btn).isEnabled());
		applied.findViewById(R.id.left_btn).performClick();
		WebContentActivity progress = (WebContentActivity) driver.next();
		// The progress page is a web screen whose url names the order.
		assertTrue(progress.getIntent().getStringExtra("url").contains("orderid=" + orderid));
		assertEquals("进度查询", progress.getIntent().getStringExtra("title"));
		// The server's status counts, read at index 3 of statuscount, show one order.
		assertEquals(1, orders.call("front/orders/statuscount", new org.json.JSONObject()).getJSONObject("result")
				.getJSONArray("statuscount").getJSONObject(3).getInt("count"));
	}
}
