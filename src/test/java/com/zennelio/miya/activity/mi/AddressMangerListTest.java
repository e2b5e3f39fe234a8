/*
 * Checks the shipping-address list as the order form opens it. Two addresses are seeded straight
 * through the server, one as default (flag 1) and one not. The test then logs in and opens
 * AddressMangerList with the form's extras. It makes the second address default, edits the first
 * through SaveAddress past each of its checks, and deletes the second after a confirmation dialog.
 * After each step addresses() reads the server's list back, so both the rows on screen and the
 * stored data are checked.
 */
package com.zennelio.miya.activity.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.bean.Address;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The shipping addresses, as the order forms open them: made default, edited (with the form's checks) and deleted (on a tall screen, where the rows fit). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class AddressMangerListTest {

	/**
	 * Shared by registration in setUp and the login in the test.
	 */
	private static final String PHONE = "13800003434";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	/**
	 * The id returned by register; every server call in the test is keyed on it.
	 */
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		miyaid = driver.register(PHONE, PASSWORD, "米米妈妈", AppDriver.dayFromNow(30));
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/**
	 * Reads the list fresh on each call. The default address comes first: once the second address
	 * is made default it is at index 0.
	 */
	private JSONArray addresses() throws Exception {
		return new JSONArray(driver.post("front/mall/address.htm", "miyaid", miyaid));
	}

	@Test
	public void addressesAreMadeDefaultEditedAndDeleted() throws Exception {
		// flag 1 seeds this address as the default; the next one, with flag 0, is not.
		driver.post("front/mall/saveaddress.htm", "miyaid", miyaid, "name", "王小雨", "phone", "13912345678", "city", "上海市 浦东新区",
				"address", "张江路100弄5号", "flag", "1");
		driver.post("front/mall/saveaddress.htm", "miyaid", miyaid, "name", "王大山", "phone", "13812345678", "city", "北京市 朝阳区",
				"address", "建国路88号2单元", "flag", "0");
		// remember stores the login reply as if the user had logged in on this device earlier. It
		// must come before launch so the app starts logged in.
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();

		// the list as the order form opens it to pick an address
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressMangerList.class);
		// These are the extras the order form passes: the class to edit with, the user id and an
		// empty list of addresses.
		intent.putExtra("targetClassName", SaveAddress.class.getName());
		intent.putExtra("miyaid", miyaid);
		intent.putExtra("addresses", new ArrayList<Address>());
		AddressMangerList list = (AddressMangerList) driver.open(intent);
		ListView rows = (ListView) list.findViewById(R.id.addresslistview);
		// The rows load from the server asynchronously. The tall screen of the class config lets
		// both exist as list children.
		AppDriver.await(() -> rows.getChildCount() == 2);
		// The row's detail joins city and street with no separator.
		assertEquals("上海市 浦东新区张江路100弄5号", ((TextView) AppDriver.row(rows, "王小雨").findViewById(R.id.address_detail)).getText().toString());

		assertEquals("已设为默认地址", AppDriver.toastAfter(() -> AppDriver.row(rows, "王大山").findViewById(R.id.add_status).performClick()));
		assertEquals("王大山", addresses().getJSONObject(0).getString("name"));
		// Making one address default clears the flag on the former default, so only one address
		// stays default.
		assertEquals(0, addresses().getJSONObject(1).getInt("flag"));

		// edited: the form comes filled in, and checks what is typed
		AppDriver.row(rows, "王小雨").findViewById(R.id.edit_add).performClick();
		SaveAddress edit = (SaveAddress) driver.next();
		EditText name = (EditText) edit.findViewById(R.id.name);
		assertEquals("王小雨", name.getText().toString());
		// One character is below the two-character minimum for the recipient's name.
		name.setText("王");
		assertEquals("收货人不能少于2个字符", AppDriver.toastAfter(() -> edit.findViewById(R.id.save).performClick()));
		name.setText("王小雨");
		((EditText) edit.findViewById(R.id.identify)).setText("3101011990");
		// A ten-digit ID number is refused; the 18-character one set next passes.
		assertEquals("请输入正确的身份证号码", AppDriver.toastAfter(() -> edit.findViewById(R.id.save).performClick()));
		((EditText) edit.findViewById(R.id.identify)).setText("31010119900101123X");
		AppDriver.type(edit.findViewById(R.id.post_code), "2001234");
		// Seven digits exceed the six-digit limit for the postal code.
		assertEquals("邮政编码不能大于6位", AppDriver.toastAfter(() -> edit.findViewById(R.id.save).performClick()));
		AppDriver.type(edit.findViewById(R.id.post_code), "201203");
		edit.findViewById(R.id.save).performClick();
		// Save first shows a dialog to confirm the entered values. The success toast comes only
		// when its confirm button is tapped.
		assertEquals("保存成功", AppDriver.toastAfter(() -> AppDriver.dialogWith("请确认您输入的信息").findViewById(R.id.tv_confirm).performClick()));
		assertTrue(edit.isFinishing());
		// The edited address is now second, because the other address became the default.
		JSONObject edited = addresses().getJSONObject(1);
		assertEquals("31010119900101123X", edited.getString("identify"));
		assertEquals("201203", edited.getString("postcode"));
		// The list refreshes asynchronously after the editor closes.
		AppDriver.await(() -> AppDriver.texts(rows).contains("31010119900101123X"));

		// deleted, once confirmed
		AppDriver.row(rows, "王大山").findViewById(R.id.delete_add).performClick();
		// The dialog is found by its message, and its decor view is searched by text for the two
		// buttons.
		View confirm = AppDriver.dialogWith("你确认要删除该收货地址吗？").getWindow().getDecorView();
		AppDriver.seen(confirm, "取消");
		AppDriver.seen(confirm, "确定").performClick();
		// Deletion reaches the list only after the server replies, so the test waits for one row.
		AppDriver.await(() -> rows.getChildCount() == 1);
		assertEquals(1, addresses().length());
		assertEquals("王小雨", addresses().getJSONObject(0).getString("name"));
	}
}
