/*
 * Covers the mi store as a user whose profile task credited 50 coins. The first test browses goods
 * and is refused the 500-coin item. It forwards the cheaper item as a card, picks a property and
 * reaches the order form. It adds an address there through AddressMangerList and SaveAddress, and
 * pays 35 coins. The second test seeds two top-up orders on the server and drives the order list:
 * pay, confirm receipt, delete. Each step is cross-checked with the balance and the orders the
 * server returns, and waitPastTheDebounce spaces taps that the screens would otherwise drop.
 */
package com.zennelio.miya.activity.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.commbook.PhoneBookActivity;
import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.activity.shopping.personcenter.ShopPersonCenterActivity;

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

/** The mi store: its goods, exchanging coins for goods (with a shipping address), and the exchange orders (on a tall screen, where the order rows fit). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MiStoreTest {

	private static final String PHONE = "13800007777";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	/**
	 * Id of the user registered in setUp; every server call is keyed on it.
	 */
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		miyaid = driver.register(PHONE, PASSWORD, "果果妈妈", AppDriver.dayFromNow(100));
		// the profile completed: 50 coins
		driver.server.earn(miyaid, "info");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the user logged in on this device before; the app from its launcher, then the tab 我的 */
	private ShopPersonCenterActivity myPage() throws Exception {
		// The login reply is stored before launch so the app comes up logged in. The half-second
		// settle lets the 我的 tab load.
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
		MainTabActivity main = driver.last(MainTabActivity.class);
		main.findViewById(R.id.radio_button4_layout).performClick();
		ShopPersonCenterActivity page = (ShopPersonCenterActivity) driver.openTab(main);
		AppDriver.settle(500);
		return page;
	}

	private int gold() throws Exception {
		return new JSONObject(driver.post("front/user/gold.htm", "miyaid", miyaid)).getInt("gold");
	}

	/** the screens ignore a second tap within a second */
	private static void waitPastTheDebounce() throws InterruptedException {
		// The sleep clears the one-second window; the settle then lets pending work finish.
		Thread.sleep(1100);
		AppDriver.settle(1000);
	}

	@Test
	public void exchangesCoinsForGoodsSentToANewAddress() throws Exception {
		ShopPersonCenterActivity page = myPage();
		AppDriver.tapRow((GridView) page.findViewById(R.id.mgridView), "我的米商城");
		MiStoreActivity store = (MiStoreActivity) driver.next();
		// The list of texts is the failure message, so a missing item shows what was on screen.
		assertTrue(AppDriver.texts(store).toString(), AppDriver.texts(store).containsAll(Arrays.asList("宝宝纯棉口水巾", "剩20件",
				"早教绘本套装", "库存充足", "50")));

		// 500 coins are more than the user has
		GridView goods = (GridView) store.findViewById(R.id.store_gridview);
		assertTrue(AppDriver.tapRow(goods, "早教绘本套装"));
		GoodsDetailActivity book = (GoodsDetailActivity) driver.next();
		// The item costs more than the 50 coins held. The button says so, and tapping it leaves
		// the property popup hidden.
		assertEquals("米粒不足", ((TextView) book.findViewById(R.id.dui_huan)).getText().toString());
		book.findViewById(R.id.dui_huan).performClick();
		assertFalse(book.findViewById(R.id.pop_view).isShown());
		book.findViewById(R.id.image_id).performClick();

		// Needed before the next grid tap, which would otherwise fall in the dropped window.
		waitPastTheDebounce();
		assertTrue(AppDriver.tapRow(goods, "宝宝纯棉口水巾"));
		GoodsDetailActivity detail = (GoodsDetailActivity) driver.next();
		// forwarded as a card (type 18) to a friend or group, picked in the phone book
		detail.findViewById(R.id.outer_share).performClick();
		assertTrue(AppDriver.tapText(AppDriver.dialogWith("转发").getWindow().getDecorView(), "转发"));
		Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhoneBookActivity.class.getName(), forward.getComponent().getClassName());
		JSONObject card = new JSONObject(((SendMsg) forward.getSerializableExtra("msg")).text);
		assertEquals(18, card.getInt("type"));
		// The card's url carries the goods id, the same id 1 whose inventory is read at the end.
		assertEquals("1", card.getString("url"));
		assertEquals("宝宝纯棉口水巾", card.getString("content"));
		detail.findViewById(R.id.dui_huan).performClick();
		AppDriver.settle(200);
		assertTrue(detail.findViewById(R.id.pop_view).isShown());
		// Confirming with no property chosen is refused.
		assertEquals("还有未选择的属性", AppDriver.toastAfter(() -> detail.findViewById(R.id.ok).performClick()));
		// a radio button takes the tap without a click listener of its own; the chosen value looks otherwise
		TextView blue = AppDriver.seen(detail.findViewById(R.id.por_listView), "蓝色");
		// getCurrent gives the state-picked drawable. A different one after the tap proves the
		// radio button took the checked state with no listener of its own.
		Drawable unchosen = blue.getBackground().getCurrent();
		blue.performClick();
		assertTrue(blue.getBackground().getCurrent() != unchosen);
		assertEquals("35", ((TextView) detail.findViewById(R.id.mibi)).getText().toString());
		waitPastTheDebounce();
		detail.findViewById(R.id.ok).performClick();
		SubmitOrderForm form = (SubmitOrderForm) driver.next();
		// Opening the order form closes the detail screen.
		assertTrue(detail.isFinishing());
		assertEquals("35", ((TextView) form.findViewById(R.id.oeder_mi)).getText().toString());
		assertEquals("蓝色", ((TextView) form.findViewById(R.id.oeder_pro)).getText().toString().trim());

		// no address yet: one is added from the order form
		AppDriver.seen(form.getWindow().getDecorView(), "请添加收货地址");
		// Without an address the form refuses to submit.
		assertEquals("您还未填写收货地址", AppDriver.toastAfter(() -> form.findViewById(R.id.submit).performClick()));
		form.findViewById(R.id.add_address).performClick();
		AddressMangerList list = (AddressMangerList) driver.next();
		// The empty list shows its no-data view, which holds the add button.
		assertTrue(list.findViewById(R.id.no_data).isShown());
		list.findViewById(R.id.add_address1).performClick();
		SaveAddress save = (SaveAddress) driver.next();
		View fields = save.getWindow().getDecorView();
		AppDriver.type(save.findViewById(R.id.name), "王小雨");
		AppDriver.type(save.findViewById(R.id.address_detail), "张江路100弄5号");
		AppDriver.type(save.findViewById(R.id.phone), "12345678901");
		// City is checked before the phone format, so the city error shows although the phone is
		// also invalid.
		assertEquals("城市不能为空", AppDriver.toastAfter(() -> AppDriver.seen(fields, "保存").performClick()));
		// the fields come first, then the default box in its row, then 保存
		assertTrue(save.findViewById(R.id.item_checkox).getParent() == save.findViewById(R.id.checklayout));
		assertTrue(AppDriver.seen(fields, "保存").getTop() >= save.findViewById(R.id.checklayout).getBottom()
				&& save.findViewById(R.id.checklayout).getTop() >= save.findViewById(R.id.post_code).getBottom());
		// The city picker is a dialog found by its confirm text. Its 省 and 市 fields each open a
		// list dialog, found by an entry it contains (北京市 or 浦东新区).
		AppDriver.seen(fields, "城市").performClick();
		View picker = AppDriver.dialogWith("确定").getWindow().getDecorView();
		AppDriver.seen(picker, "省").performClick();
		AppDriver.settle(200);
		assertTrue(AppDriver.tapText(AppDriver.dialogWith("北京市").getWindow().getDecorView(), "上海市"));
		AppDriver.seen(picker, "市").performClick();
		AppDriver.settle(200);
		assertTrue(AppDriver.tapText(AppDriver.dialogWith("浦东新区").getWindow().getDecorView(), "浦东新区"));
		picker.findViewById(R.id.ok).performClick();
		// The picker writes province and district into the city field, separated by a space.
		assertEquals("上海市 浦东新区", ((TextView) save.findViewById(R.id.city_id)).getText().toString());
		// With the city set, the phone number's format is checked next, and this number fails it.
		assertEquals("联系电话格式不正确", AppDriver.toastAfter(() -> save.findViewById(R.id.save).performClick()));
		((EditText) save.findViewById(R.id.phone)).setText("13912345678");
		save.findViewById(R.id.save).performClick();
		// the title, the values (no empty line between), then 取消 and 确认 in a row
		View check = AppDriver.dialogWith("请确认您输入的信息").getWindow().getDecorView();
		// The exact list of texts proves the dialog has no texts other than the title, values and
		// buttons.
		assertEquals(Arrays.asList("请确认您输入的信息", "王小雨", "13912345678", "上海市 浦东新区", "张江路100弄5号", "取消", "确认"),
				AppDriver.texts(check));
		// Title bottom equal to the first value's top means no gap line between them.
		assertEquals(AppDriver.seen(check, "请确认您输入的信息").getBottom(), AppDriver.seen(check, "王小雨").getTop());
		assertEquals(AppDriver.seen(check, "取消").getParent(), AppDriver.seen(check, "确认").getParent());
		assertEquals(AppDriver.seen(check, "取消").getTop(), AppDriver.seen(check, "确认").getTop());
		// Tapping 确认 saves the address and closes the editor; the list then reloads.
		assertEquals("保存成功", AppDriver.toastAfter(() -> AppDriver.touchWord(check, "确认")));
		assertTrue(save.isFinishing());
		AppDriver.await(() -> list.findViewById(R.id.addresslistview).isShown());
		// Tapping the new row picks it for the form and closes the list.
		assertTrue(AppDriver.tapRow((ListView) list.findViewById(R.id.addresslistview), "王小雨"));
		assertTrue(list.isFinishing());
		AppDriver.settle(200);
		assertEquals("王小雨", ((TextView) form.findViewById(R.id.add_name)).getText().toString());

		// paid in coins when the user confirms
		waitPastTheDebounce();
		form.findViewById(R.id.submit).performClick();
		Dialog pay = AppDriver.dialogWith("确认支付35米");
		assertEquals("兑换成功", AppDriver.toastAfter(() -> pay.findViewById(R.id.tv_confirm).performClick()));
		assertTrue(form.isFinishing());
		// 50 minus the 35-coin price leaves 15.
		assertEquals(15, gold());
		JSONObject order = new JSONArray(driver.post("front/mall/myorders.htm", "miyaid", miyaid)).getJSONObject(0);
		assertEquals("PAYED", order.getString("status"));
		assertEquals("上海市 浦东新区", order.getJSONObject("address").getString("city"));
		assertEquals("蓝色", order.getJSONArray("items").getJSONObject(0).getJSONArray("props").getJSONObject(0).getString("value"));
		// Inventory of goods 1 drops by one, from the 20 shown in the store to 19.
		assertEquals(19, new JSONObject(driver.post("front/mall/view.htm", "id", "1")).getInt("inventory"));
	}

	/** an exchange order of a phone top-up (no address), made as the app makes it; its id */
	private String topUp() throws Exception {
		JSONObject reply = new JSONObject(driver.post("front/mall/order.htm", "miyaid", miyaid, "items",
				"[{\"id\":2,\"number\":1,\"props\":[{\"id\":21,\"value\":\"" + PHONE + "\"}]}]"));
		return reply.getJSONObject("order").getString("id");
	}

	@Test
	public void exchangeOrdersArePaidReceivedAndDeleted() throws Exception {
		// Adds coins on top of the 50 from setUp. After the 40-coin top-up is paid at 565, the
		// balance of 110 shows this credit is 100.
		driver.server.earn(miyaid, "yaoqing");
		String paid = topUp();
		String shipped = topUp();
		// Only the second order is paid and then dispatched; the first stays unconfirmed.
		driver.post("front/mall/order/pay.htm", "miyaid", miyaid, "orderId", shipped);
		assertTrue(driver.server.dispatch(shipped));
		assertEquals(110, gold());

		ShopPersonCenterActivity page = myPage();
		page.findViewById(R.id.mi_layout).performClick();
		MyMiActivtiy mine = (MyMiActivtiy) driver.next();
		mine.findViewById(R.id.mi_duihuan).performClick();
		AppDriver.settle(500);
		ListView orders = (ListView) mine.viewlist.get(1).findViewById(R.id.mitask_listview);
		assertEquals(2, orders.getAdapter().getCount());
		// newest first
		assertEquals("已发货", ((TextView) orders.getChildAt(0).findViewById(R.id.oeder_status)).getText().toString());
		assertEquals("未确认", ((TextView) orders.getChildAt(1).findViewById(R.id.oeder_status)).getText().toString());

		// the unconfirmed one is paid: 40 coins
		orders.getChildAt(1).findViewById(R.id.pay).performClick();
		// Paying the unconfirmed row costs 40 coins: 110 minus 40 leaves 70, and the row moves to
		// awaiting shipment.
		assertEquals("兑换成功", AppDriver.toastAfter(() -> AppDriver.dialogWith("确认支付40米").findViewById(R.id.tv_confirm).performClick()));
		assertEquals("待发货", ((TextView) orders.getChildAt(1).findViewById(R.id.oeder_status)).getText().toString());
		assertEquals(70, gold());

		// the shipped one is received, then deleted
		waitPastTheDebounce();
		// On the shipped row the same pay button confirms receipt, behind its own dialog.
		orders.getChildAt(0).findViewById(R.id.pay).performClick();
		assertEquals("已确认收货", AppDriver.toastAfter(() -> AppDriver.dialogWith("确认收货").findViewById(R.id.tv_confirm).performClick()));
		assertEquals("已收货", ((TextView) orders.getChildAt(0).findViewById(R.id.oeder_status)).getText().toString());
		waitPastTheDebounce();
		// After receipt, the cancle button deletes the order behind a dialog. The adapter and the
		// server each drop to one order.
		orders.getChildAt(0).findViewById(R.id.cancle).performClick();
		assertEquals("订单已删除", AppDriver.toastAfter(() -> AppDriver.dialogWith("删除订单").findViewById(R.id.tv_confirm).performClick()));
		assertEquals(1, orders.getAdapter().getCount());
		JSONArray left = new JSONArray(driver.post("front/mall/myorders.htm", "miyaid", miyaid));
		assertEquals(1, left.length());
		// The order left is the one first created and later paid through the list.
		assertEquals(paid, left.getJSONObject(0).getString("id"));
	}
}
