/*
 * Drives the app's mall screens under Robolectric through AppDriver and checks both what the
 * screen shows and what the server stored. Each test starts from a user who was registered, given
 * 50 coins, logged in and launched in setUp. It then opens a product page with an intent shaped
 * like a shared goods card and taps through the size popup, cart, favourites, order form and
 * payment. Server state is read back with AppDriver.post or AppDriver.load, so a screen that only
 * looks right still fails. tearDown stops the driver, so no activities or server state carry over
 * to the next test.
 */
package com.zennelio.miya.activity.shopping.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pingplusplus.android.PaymentActivity;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.web.JsInterface;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.uitls.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;


/** The mall: a product's page, the cart, favourites, buying now and paying (Ping++'s payment screen, which the app starts under its pay entry's name). */
@RunWith(RobolectricTestRunner.class)
public class ShoppingTest {

	/**
	 * Used both to register and to log in during setUp, so the two must always match.
	 */
	private static final String PHONE = "13800008888";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	/**
	 * The id that register returns; every server query below passes it to read this user's cart,
	 * favourites, orders and coins.
	 */
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// The last argument is a day 100 days before today, built by AppDriver.dayFromNow.
		miyaid = driver.register(PHONE, PASSWORD, "安安妈妈", AppDriver.dayFromNow(-100));
		// the profile completed: 50 coins, which mall goods take besides money
		driver.server.earn(miyaid, "info");
		// The login reply goes to remember before launch, so the launched app runs as this user.
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the product's page as a goods card shared in a group chat opens it */
	private ShoppingDetaileActivity product(int id) {
		// Besides the product id, the intent carries a target class name and a group id; the share
		// test later expects that group id inside the card's url.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShoppingDetaileActivity.class);
		intent.putExtra("targetClassName", ShoppingDetaileActivity.class.getName());
		intent.putExtra("groupid", "300001");
		intent.putExtra("id", id);
		ShoppingDetaileActivity detail = (ShoppingDetaileActivity) driver.open(intent);
		// Gives the page time to load before callers look up its views.
		AppDriver.settle(500);
		return detail;
	}

	/**
	 * Both overloads cast the found view, so an id that is not a TextView throws
	 * ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}


	@Test
	public void picksTheQuantityInTheGoodsSize() throws Exception {
		// Product 102 allows at most 100 pieces of this size: 101 is refused and the field falls
		// back to 1, while 100 is kept.
		ShoppingDetaileActivity detail = product(102);
		// the page's script asks for the size popup
		((JsInterface) shadowOf(detail.webView).getJavascriptInterface("app")).toSelCommProp("规格:250g", "口味:原味");
		AppDriver.settle(300);
		// The popup lives in the page's window field, so its views are found through that window's
		// content view, not the activity.
		EditText quantity = (EditText) detail.window.getContentView().findViewById(R.id.shop_num);
		assertEquals("1", quantity.getText().toString());
		assertEquals("库存不足", AppDriver.toastAfter(() -> quantity.setText("101")));
		assertEquals("1", quantity.getText().toString());
		quantity.setText("100");
		assertEquals("100", quantity.getText().toString());
	}

	@Test
	public void showsTheSpecsAndRefusesAColourOutOfStock() throws Exception {
		// Product 101 has M in silver grey chosen, and 粉色 offered with no stock.
		ShoppingDetaileActivity detail = product(101);
		((JsInterface) shadowOf(detail.webView).getJavascriptInterface("app")).toSelCommProp("尺码:M码", "颜色:银灰");
		AppDriver.settle(300);
		View pop = detail.window.getContentView();
		assertTrue(AppDriver.texts(pop).containsAll(Arrays.asList("尺码", "M码", "颜色", "银灰", "粉色")));
		assertTrue(AppDriver.tapText(pop, "粉色"));
		// With pink picked the stock line reads zero, so +1 is refused and adding to the cart asks
		// for a quantity instead.
		assertEquals("库存：0件", text(pop, R.id.shop_number));
		assertEquals("库存不足", AppDriver.toastAfter(() -> pop.findViewById(R.id.tv_add_one).performClick()));
		assertEquals("请选择数量", AppDriver.toastAfter(() -> detail.findViewById(R.id.addcar).performClick()));
	}

	@Test
	public void addsToCartAndFavouritesThenManagesTheCart() throws Exception {
		// off the shelf: nothing to add or buy
		ShoppingDetaileActivity gone = product(103);
		// Both actions are disabled rather than answering with a toast.
		assertFalse(gone.findViewById(R.id.addcar).isEnabled());
		assertFalse(gone.findViewById(R.id.buy_now).isEnabled());

		ShoppingDetaileActivity detail = product(101);
		// The number in brackets is how many of this product are already in the cart.
		assertEquals("(0)加入购物车", text(detail, R.id.addcar));
		// forwarded as a card (type 22: "goods,group") to a friend or group, picked in the phone book
		detail.findViewById(R.id.share).performClick();
		Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhoneBookActivity.class.getName(), forward.getComponent().getClassName());
		// The card travels as JSON in SendMsg.text; its url joins the product id with the group id
		// from the opening intent: 101 and 300001 give "101,300001".
		JSONObject card = new JSONObject(((SendMsg) forward.getSerializableExtra("msg")).text);
		assertEquals(22, card.getInt("type"));
		assertEquals("101,300001", card.getString("url"));
		assertEquals("已加入购物车", AppDriver.toastAfter(() -> detail.findViewById(R.id.addcar).performClick()));
		// One add updates both the button's count and the car_count badge.
		assertEquals("(1)加入购物车", text(detail, R.id.addcar));
		assertEquals("1", text(detail, R.id.car_count));
		View mark = detail.findViewById(R.id.shop_conllect);
		// Taken before collecting, so it can be compared with the drawable the selected state
		// shows.
		Drawable uncollected = mark.getBackground().getCurrent();
		assertEquals("收藏成功", AppDriver.toastAfter(() -> detail.findViewById(R.id.re_conllect).performClick()));
		assertTrue(mark.isSelected());
		// the mark beside 收藏 shows, and looks otherwise once collected
		assertTrue(mark.isShown() && mark.getWidth() > 0 && mark.getBackground().getCurrent() != uncollected);
		assertEquals("已取消收藏", AppDriver.toastAfter(() -> detail.findViewById(R.id.re_conllect).performClick()));
		assertFalse(detail.findViewById(R.id.shop_conllect).isSelected());
		assertEquals("收藏成功", AppDriver.toastAfter(() -> detail.findViewById(R.id.re_conllect).performClick()));
		// Collect, cancel, collect again leaves the product collected, so the server's favourite
		// list has it first.
		assertEquals("孕妇防辐射服", new JSONArray(driver.post("front/mall/listfavorite.htm", "miyaid", miyaid)).getJSONObject(0)
				.getString("name"));

		// the cart: the first colour in stock, one piece
		detail.findViewById(R.id.shop_car).performClick();
		// next() returns the activity that the last tap started.
		ShoppingCarActivity cart = (ShoppingCarActivity) driver.next();
		AppDriver.await(() -> cart.findViewById(R.id.shopcar).isShown());
		AppDriver.settle(300);
		ListView lines = ((PullToRefreshListView) cart.findViewById(R.id.mama_d_list)).getRefreshableView();
		// A PullToRefreshListView puts header views before the data rows, so the first cart line
		// sits at index getHeaderViewsCount().
		View line = lines.getChildAt(lines.getHeaderViewsCount());
		assertEquals("孕妇防辐射服", text(line, R.id.shop_name));
		// the line's goods, tapped, open their page
		assertTrue(AppDriver.tapText(line, "孕妇防辐射服"));
		// Tapping the name opens the product page again, with id 101 in its intent.
		assertEquals(101, ((ShoppingDetaileActivity) driver.next()).getIntent().getIntExtra("id", 0));
		assertEquals("请选择要结算的商品", AppDriver.toastAfter(() -> cart.findViewById(R.id.pay_money).performClick()));
		// Until a line is ticked, checkout answers with a toast instead of opening the form.
		line.findViewById(R.id.check_box).performClick();
		assertEquals("去结算(1)", text(cart, R.id.pay_money));
		// One piece costs 199.00 plus 20 coins; +1 doubles both to 398.00+40, and the server's
		// commnumber follows to 2.
		assertEquals("￥: 199.00+20米", text(cart, R.id.money));
		// The row is fetched again from the list rather than through the line variable.
		assertEquals("修改成功", AppDriver.toastAfter(() -> lines.getChildAt(lines.getHeaderViewsCount()).findViewById(R.id.tv_add_one)
				.performClick()));
		assertEquals("￥: 398.00+40米", text(cart, R.id.money));
		assertEquals(2, new JSONArray(driver.post("front/mall/listshoppingcart.htm", "miyaid", miyaid)).getJSONObject(0)
				.getInt("commnumber"));

		// checking out opens the order form with the cart's line
		cart.findViewById(R.id.pay_money).performClick();
		GoodsSubmitOrderActivity form = (GoodsSubmitOrderActivity) driver.next();
		// The form counts pieces, not lines: one line of 2 gives 共2件商品.
		assertEquals("共2件商品", text(form, R.id.goods_count));
		// Finishing the form leaves the cart as the activity the next steps act on.
		form.finish();

		// deleting in edit mode empties the cart
		cart.findViewById(R.id.create_group).performClick();
		// The same button toggles edit mode, and its text turns to 完成.
		assertEquals("完成", text(cart, R.id.create_group));
		// the line is still ticked (全选 too, as it is the only line): untick all, then tick it again
		cart.findViewById(R.id.shopcar).findViewById(R.id.check_box).performClick();
		// With nothing ticked, delete refuses and the line stays.
		assertEquals("没有要删除的商品", AppDriver.toastAfter(() -> cart.findViewById(R.id.delete).performClick()));
		lines.getChildAt(lines.getHeaderViewsCount()).findViewById(R.id.check_box).performClick();
		assertEquals("删除成功", AppDriver.toastAfter(() -> cart.findViewById(R.id.delete).performClick()));
		assertEquals("购物车空空如也", text(cart, R.id.tv_des));
		// The server's cart is empty too, not just the screen.
		assertEquals(0, new JSONArray(driver.post("front/mall/listshoppingcart.htm", "miyaid", miyaid)).length());
	}

	@Test
	public void buysNowButThePaymentScreenAnswersUnpaid() throws Exception {
		// Saved with flag "1" before the product opens, so the order form shows this address
		// without the user choosing one.
		driver.post("front/mall/saveaddress.htm", "miyaid", miyaid, "name", "李安安", "phone", "13912345678", "city", "北京市 朝阳区",
				"address", "建国路88号2单元", "flag", "1");
		ShoppingDetaileActivity detail = product(101);
		detail.findViewById(R.id.buy_now).performClick();
		GoodsSubmitOrderActivity form = (GoodsSubmitOrderActivity) driver.next();
		// The address section appears only once the form has loaded it, hence the wait.
		AppDriver.await(() -> form.findViewById(R.id.address_lin).isShown());
		assertEquals("李安安", text(form, R.id.add_name));
		assertEquals("共1件商品", text(form, R.id.goods_count));
		form.findViewById(R.id.submit).performClick();
		MyShopOrderDetaleActivity order = (MyShopOrderDetaleActivity) driver.next();
		AppDriver.await(() -> order.findViewById(R.id.pay_goods).isShown());
		// One piece: 199.0 in money and 20 coins, matching the cart's per-piece price.
		assertEquals("￥199.0", text(order, R.id.total_price));
		assertEquals("20米", text(order, R.id.total_mi));
		String orderid = text(order, R.id.order_num);

		// WeChat pay: the server makes a Ping++ charge, and the app hands it to <package>.wxapi.WXPayEntryActivity, Ping++'s payment screen
		order.findViewById(R.id.pay_goods).performClick();
		assertTrue(AppDriver.tapText(AppDriver.dialogWith("微信支付").getWindow().getDecorView(), "微信支付"));
		PaymentActivity pay = (PaymentActivity) driver.next();
		// The charge is started under the pay entry's class name inside the app's package, not
		// under PaymentActivity's own name.
		assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".wxapi.WXPayEntryActivity", pay.getIntent().getComponent().getClassName());
		JSONObject charge = new JSONObject(pay.getIntent().getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE"));
		assertEquals(orderid, charge.getString("order_no"));
		// The charge amount is in the smallest currency unit: 199.00 × 100 = 19900.
		assertEquals(19900, charge.getInt("amount"));
		assertEquals("wx", charge.getString("channel"));
		// it answers unpaid, and the app's bill result says so: the order stays to be paid, its coins kept
		assertEquals("订单未支付", AppDriver.toastAfter(() -> shadowOf(order).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(),
				shadowOf(pay).getResultIntent())));
		// The payment result was handed back with receiveResult, as onActivityResult would be, and
		// the server's order detail still reports UNCONFIRM.
		assertEquals("UNCONFIRM", new JSONObject(AppDriver.load(ServerConfig.MALL_URL + "front/orders/detail", "param",
				new JSONObject().put("miyaid", miyaid).put("orderid", orderid).toString())).getJSONObject("result").getString("status"));
		// Gold still reads the 50 earned in setUp.
		assertEquals("50", new JSONObject(driver.post("front/user/gold.htm", "miyaid", miyaid)).getString("gold"));
	}
}
