/*
 * Exercises the mall orders reached from the page 我的. Orders are placed, paid, confirmed and
 * reviewed through MallOrders calls. The per-state lists, badges, order detail and payment flow
 * are then checked in the UI and against the server's order status. setUp registers the user,
 * saves a default address whose id every order uses, and logs in; myPage opens the hosting tab and
 * waits. Payment goes through the payment library's screen, whose outcome is set by the static
 * CnpPay.setPaid flag. Because that flag is shared by all tests, tearDown clears it.
 */
package com.zennelio.miya.activity.shopping.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.nocard.CnpPay;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.MallOrders;
import com.zennelio.miya.activity.shopping.personcenter.ShopPersonCenterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;


/** My mall orders, by state from the page 我的: the badges, paying on Ping++'s payment screen, confirming receipt, reviewing, an order's detail and deleting it (on a tall screen, where the order rows fit). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MyAllOrderTest {

	private static final String PHONE = "13800009999";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	private String miyaid;
	private String address;
	private MallOrders orders;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		miyaid = driver.register(PHONE, PASSWORD, "乐乐妈妈", AppDriver.dayFromNow(-200));
		driver.server.earn(miyaid, "info");
		driver.post("front/mall/saveaddress.htm", "miyaid", miyaid, "name", "赵乐乐", "phone", "13912345678", "city", "上海市 徐汇区",
				"address", "漕溪北路18号", "flag", "1");
		// Every order in these tests is placed with this address id.
		address = new JSONArray(driver.post("front/mall/address.htm", "miyaid", miyaid)).getJSONObject(0).getString("id");
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
		orders = new MallOrders(miyaid);
	}

	@After
	public void tearDown() {
		// Clears the static paid flag so a test that set it cannot make payments succeed in a
		// later test.
		CnpPay.setPaid(false);
		driver.stop();
	}

	private ShopPersonCenterActivity myPage() {
		MainTabActivity main = driver.last(MainTabActivity.class);
		main.findViewById(R.id.radio_button4_layout).performClick();
		ShopPersonCenterActivity page = (ShopPersonCenterActivity) driver.openTab(main);
		// Waits for the page's badges and grid to load before callers read them.
		AppDriver.settle(1000);
		return page;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Reads the view through the window's decor view so that ids anywhere in the activity are
		// found.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static ListView rows(Activity orders) {
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
		// Waits until the adapter holds at least one item beyond the header and footer views, then
		// lets layout settle so the rows exist as children. Data rows are always counted as
		// adapter count minus headers and footers.
		AppDriver.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		AppDriver.settle(300);
		return list;
	}

	@Test
	public void ordersOfAStateAreReceivedAndReviewed() throws Exception {
		// Three orders are made: one left unpaid, one paid, and one paid and confirmed, so 待付款,
		// 待收货 and 待评价 each show 1.
		orders.order(102, "300001", address);
		String paid = orders.order(102, "300001", address);
		orders.pay(paid);
		String received = orders.order(102, "300001", address);
		orders.pay(received);
		orders.call("front/orders/confirm", new JSONObject().put("orderid", received));

		ShopPersonCenterActivity page = myPage();
		assertEquals("1", text(page, R.id.wait_pay_count));
		assertEquals("1", text(page, R.id.wait_goods_count));
		assertEquals("1", text(page, R.id.wait_comment_count));
		// No service has been asked for, so the repair badge stays hidden.
		assertFalse(page.findViewById(R.id.repair_order_count).isShown());

		// 待收货: the paid order is received, and leaves the list
		page.findViewById(R.id.wait_goods_layout).performClick();
		MyAllOrderActivity toReceive = (MyAllOrderActivity) driver.next();
		assertEquals("待收货", text(toReceive, R.id.back_textview_id));
		ListView list = rows(toReceive);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The row is picked by its 确认收货 button text, and its total shows the price and the points.
		assertEquals("交易金额：￥68.0+10米", text(AppDriver.row(list, "确认收货"), R.id.total_price));
		AppDriver.row(list, "确认收货").findViewById(R.id.right_btn).performClick();
		// The confirmation goes through a dialog; its confirm button makes the request and shows
		// the toast.
		assertEquals("已确认收货", AppDriver.toastAfter(() -> AppDriver.dialogWith("您确认要收货吗？").findViewById(R.id.tv_confirm).performClick()));
		// The server now has the paid order as RECEIVED, and it leaves the 待收货 list without a
		// reload.
		assertEquals("RECEIVED", orders.status(paid));
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		toReceive.finish();

		// 待评价: both; one is reviewed, and leaves the list when the review screen returns
		page.findViewById(R.id.wait_comment_layout).performClick();
		MyAllOrderActivity toReview = (MyAllOrderActivity) driver.next();
		ListView reviews = rows(toReview);
		// The order confirmed at the start and the one just received both wait for review.
		assertEquals(2, reviews.getAdapter().getCount() - reviews.getHeaderViewsCount() - reviews.getFooterViewsCount());
		// The first data row sits after the header views.
		reviews.getChildAt(reviews.getHeaderViewsCount()).findViewById(R.id.right_btn).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(toReview).getNextStartedActivityForResult();
		ManyGoodsCommentActivity review = (ManyGoodsCommentActivity) driver.open(asked.intent);
		AppDriver.settle(300);
		assertTrue(AppDriver.texts(review).contains("商品名称：婴儿有机米粉"));
		// An empty review is refused with a toast.
		assertEquals("请填写商品评价", AppDriver.toastAfter(() -> review.findViewById(R.id.submit).performClick()));
		((EditText) review.findViewById(R.id.comment_content)).setText("宝宝很爱吃，冲调很细腻");
		assertEquals("评价成功", AppDriver.toastAfter(() -> review.findViewById(R.id.submit).performClick()));
		assertTrue(review.isFinishing());
		assertEquals("COMMENTED", orders.status(received));
		// Handing the review screen's result back to the list makes it reload, and the reviewed
		// order drops out, leaving 1.
		shadowOf(toReview).receiveResult(asked.intent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
		assertEquals(1, reviews.getAdapter().getCount() - reviews.getHeaderViewsCount() - reviews.getFooterViewsCount());
	}

	@Test
	public void aReviewedOrderIsDeletedFromItsDetail() throws Exception {
		String orderid = orders.order(102, "300001", address);
		orders.pay(orderid);
		orders.call("front/orders/confirm", new JSONObject().put("orderid", orderid));
		// One comment per goods line is sent with the group, goods id, item, grade and text.
		JSONObject comment = new JSONObject().put("groupid", "300001").put("comid", 102).put("itemid", 1).put("grade", 5)
				.put("content", "好评！");
		// The order is reviewed on the server before the UI opens, so it shows as finished.
		orders.call("front/commodity/appraise/create2", new JSONObject().put("orderid", orderid).put("comments", new JSONArray().put(comment)));

		ShopPersonCenterActivity page = myPage();
		AppDriver.tapRow((GridView) page.findViewById(R.id.mgridView), "我的订单");
		MyAllOrderActivity all = (MyAllOrderActivity) driver.next();
		assertEquals("我的全部订单", text(all, R.id.back_textview_id));
		ListView list = rows(all);
		// The reviewed order appears in the full list as 交易成功.
		assertTrue(AppDriver.texts(list).contains("交易成功"));
		assertTrue(AppDriver.tapRow(list, "婴儿有机米粉"));
		MyShopOrderDetaleActivity detail = (MyShopOrderDetaleActivity) driver.next();
		AppDriver.await(() -> detail.findViewById(R.id.status_text).isShown());
		assertEquals("已评价", text(detail, R.id.status_text));
		assertEquals(orderid, text(detail, R.id.order_num));
		assertEquals("赵乐乐", text(detail, R.id.address_name));
		// A reviewed order offers no pay button in its detail.
		assertFalse(detail.findViewById(R.id.pay_goods).isShown());
		detail.findViewById(R.id.delete_order).performClick();
		// Deleting asks for confirmation in a dialog; the confirm click deletes the order and
		// finishes the detail screen.
		assertEquals("订单已删除", AppDriver.toastAfter(() -> AppDriver.dialogWith("你确定要删除该订单吗？").findViewById(R.id.tv_confirm).performClick()));
		assertTrue(detail.isFinishing());
		AppDriver.settle(300);
		// After the detail closes, the full list shows its empty layout, and the server lists no
		// orders.
		assertTrue(all.findViewById(R.id.no_data_layout).isShown());
		assertEquals(0, orders.call("front/orders/list", new JSONObject()).getJSONObject("result").getJSONArray("orders").length());
	}

	@Test
	public void anOrderPaidFromTheListStaysToBePaid() throws Exception {
		String orderid = orders.order(102, "300001", address);
		myPage().findViewById(R.id.wait_pay_layout).performClick();
		MyAllOrderActivity toPay = (MyAllOrderActivity) driver.next();
		AppDriver.row(rows(toPay), "去支付").findViewById(R.id.right_btn).performClick();
		// the pay dialog shows its two ways to pay as rows with their words: the user taps 微信支付
		View payTypes = AppDriver.dialogWith("微信支付").getWindow().getDecorView();
		AppDriver.settle(100);
		// A height above 0 shows the WeChat row was laid out, and the 支付宝 text shows the second
		// way to pay.
		assertTrue(payTypes.findViewById(R.id.weixin_pay).getHeight() > 0 && AppDriver.texts(payTypes).contains("支付宝"));
		assertTrue(AppDriver.tapText(payTypes, "微信支付"));
		PaymentActivity pay = (PaymentActivity) driver.next();
		// The payment screen's CHARGE extra is JSON whose order_no is the order being paid.
		assertEquals(orderid, new JSONObject(pay.getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE")).getString("order_no"));
		// With the paid flag not set in this test, the payment screen's result is reported as
		// unpaid, and the order stays UNCONFIRM on the server.
		assertEquals("订单未支付", AppDriver.toastAfter(() -> shadowOf(toPay).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(),
				shadowOf(pay).getResultIntent())));
		assertEquals("UNCONFIRM", orders.status(orderid));
	}

	@Test
	public void anOrderIsPaidOnThePaymentScreenFromItsDetail() throws Exception {
		String orderid = orders.order(102, "300001", address);
		AppDriver.tapRow((GridView) myPage().findViewById(R.id.mgridView), "我的订单");
		assertTrue(AppDriver.tapRow(rows(driver.next()), "婴儿有机米粉"));
		MyShopOrderDetaleActivity detail = (MyShopOrderDetaleActivity) driver.next();
		AppDriver.await(() -> detail.findViewById(R.id.pay_goods).isShown());
		detail.findViewById(R.id.pay_goods).performClick();
		// the user will pay on Ping++'s screen: it answers paid
		CnpPay.setPaid(true);
		assertTrue(AppDriver.tapText(AppDriver.dialogWith("支付宝").getWindow().getDecorView(), "支付宝"));
		PaymentActivity pay = (PaymentActivity) driver.next();
		// Handing the payment screen's result to the detail makes it open the success screen.
		shadowOf(detail).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		OrderPaySuccessActivity success = (OrderPaySuccessActivity) driver.next();
		assertEquals("订单支付完成", text(success, R.id.back_textview_id));
		assertEquals("￥68.0", text(success, R.id.total_price));
		// The order is now PAYED on the server.
		assertEquals("PAYED", orders.status(orderid));
		assertEquals("40", new JSONObject(driver.post("front/user/gold.htm", "miyaid", miyaid)).getString("gold"));
	}
}
