/*
 * Fills in the identity form step by step, checking that each missing or wrong field gets its own
 * toast, then attaches two album photos and submits. setUp logs in and waits until uploadAddress
 * has set ServerConfig.extra, which the tests need before any photo is picked. After submitting,
 * the test reads the server's stored record back. Opening the screen a second time shows the saved
 * name with the submit button disabled.
 */
package com.zennelio.miya.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.UserAddressApi;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Identity verification (CardsBandActivity, from the settings' 证件绑定 row). */
@RunWith(RobolectricTestRunner.class)
public class CardsBandTest {

	private AppDriver driver;
	private String me;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		me = driver.register("13800001111", "mama2024", "小雨妈妈", "2027-03-01");
		driver.remember(driver.post("front/user/login.htm", "phone", "13800001111", "password", "mama2024"));
		driver.exchangeKeys();
		// where uploads go, which the main screen asks when it opens
		UserAddressApi.uploadAddress(RuntimeEnvironment.getApplication(), me);
		AppDriver.await(() -> ServerConfig.extra != null);
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	private CardsBandActivity open() {
		CardsBandActivity cards = (CardsBandActivity) driver.open(new Intent(RuntimeEnvironment.getApplication(), CardsBandActivity.class)
				.putExtra("targetClassName", SystemSetingActivity.class.getName()));
		// settle lets the screen load any saved data; the second open relies on this to show the
		// stored name.
		AppDriver.settle(1500);
		return cards;
	}

	private static String submit(Activity cards) {
		return AppDriver.toastAfter(() -> cards.findViewById(R.id.user_login_but_id).performClick());
	}

	/** a photo picked from the album: the add tile, 相册, then the album's answer */
	private static void pick(CardsBandActivity cards, String name) throws Exception {
		// Writes a few bytes into the app's image directory, so the album result points at a real
		// file.
		File photo = new File(((ApplicationUtil) RuntimeEnvironment.getApplication()).getFileManager().getImageDir(), name);
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 });
		out.close();
		cards.findViewById(R.id.argue_pic0).performClick();
		cards.popupWindow.getContentView().findViewById(R.id.hostpersonpopupwindow_picce).performClick();
		// The tap must have started an ACTION_PICK activity for result; its intent is answered
		// with RESULT_OK and the file's uri, as an album would answer.
		ShadowActivity.IntentForResult album = shadowOf(cards).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		shadowOf(cards).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + photo.getPath())));
		// 2000 ms lets the picked photo be handled before the next pick or submit.
		AppDriver.settle(2000);
	}

	@Test
	public void checksTheFormThenSubmitsWithBothPhotos() throws Exception {
		CardsBandActivity cards = open();
		// The checks run in order: name, id number, id format, photos. Each toast shows only the
		// first check that fails.
		assertEquals("用户名不能为空", submit(cards));
		((EditText) cards.findViewById(R.id.username)).setText("王小雨");
		assertEquals("身份证号码不能为空", submit(cards));
		((EditText) cards.findViewById(R.id.cardid)).setText("12345678");
		// An 8-character number is rejected as wrong, while the 18-character one below gets
		// through to the photo check.
		assertEquals("请输入正确的身份证号码", submit(cards));
		((EditText) cards.findViewById(R.id.cardid)).setText("11010519900307123X");
		assertEquals("请上传证件照正反面", submit(cards));

		pick(cards, "front.jpg");
		pick(cards, "back.jpg");
		assertEquals("提交成功，请等待审核", submit(cards));
		assertTrue(cards.isFinishing());
		JSONObject stored = new JSONObject(driver.post("front/user/findauth.htm", "miyaid", me));
		assertEquals("王小雨", stored.getString("realname"));
		// The two uploaded pictures are stored as one comma-separated string, so splitting on ','
		// gives 2.
		assertEquals(2, stored.getString("idcardpic").split(",").length);

		// under review: the form is locked
		CardsBandActivity again = open();
		assertEquals("王小雨", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertFalse(again.findViewById(R.id.user_login_but_id).isEnabled());
	}
}
