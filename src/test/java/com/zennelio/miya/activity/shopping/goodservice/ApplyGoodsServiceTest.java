/*
 * Tests a group owner's application for the commerce service from the group chat's panel. The test
 * registers, creates a group and logs in. It then opens the form and submits it while breaking one
 * rule at a time, each answered by its own toast. ID card photos come through the album's result,
 * which the form uploads. Reopening the form while it is under review and after approval shows
 * what the chat and the form then allow.
 */
package com.zennelio.miya.activity.shopping.goodservice;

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
import java.util.Arrays;

/** A group owner applies for the group's commerce service: the form's checks, the ID card photos from the album, the review. */
@RunWith(RobolectricTestRunner.class)
public class ApplyGoodsServiceTest {

	private static final String PHONE = "13800001515";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		// No login here; the test registers and creates the group itself before launching.
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the form that the group chat's panel opens for the owner of a group not yet selling (申请经营服务) */
	private ApplyGoodsService form(Activity chat) {
		// The apply row shows only after the chat loads the group's state.
		AppDriver.await(() -> chat.findViewById(R.id.apply_layout).isShown());
		chat.findViewById(R.id.apply_layout).performClick();
		ApplyGoodsService form = (ApplyGoodsService) driver.next();
		AppDriver.settle(500);
		return form;
	}

	/** a photo picked from the album for the next free slot, which the form uploads */
	private static void pickPhoto(ApplyGoodsService form, String name, int count) throws Exception {
		// count is the number of photos picked so far: 0 fills image_1, otherwise image_2.
		form.findViewById(count == 0 ? R.id.image_1 : R.id.image_2).performClick();
		form.popupWindow.getContentView().findViewById(R.id.hostpersonpopupwindow_picce).performClick();
		ShadowActivity.IntentForResult album = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(201, album.requestCode);
		// A small file of fixed bytes in the cache directory, returned as the album's result by
		// its file Uri.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9 });
		out.close();
		shadowOf(form).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The upload ends when picpath holds one more entry.
		AppDriver.await(() -> form.picpath.size() == count + 1);
	}

	@Test
	public void ownerAppliesWithTheIdCardAndWaitsForTheReview() throws Exception {
		String miyaid = driver.register(PHONE, PASSWORD, "佳佳妈妈", AppDriver.dayFromNow(90));
		driver.post("front/group/create.htm", "miyaid", miyaid, "groupname", "佳佳的小店", "type", "0");
		// A new user owns only this group, so the first entry of "myc" is it.
		String groupid = new JSONObject(driver.post("front/group/mygroups.htm", "miyaid", miyaid)).getJSONArray("myc").getJSONObject(0)
				.getString("groupids");
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.launch();
		Activity chat = driver.groupChat(groupid);

		ApplyGoodsService form = form(chat);
		// The checks run in order: name, ID number, photos, then description.
		assertEquals("请填写姓名", AppDriver.toastAfter(() -> form.findViewById(R.id.submit).performClick()));
		((EditText) form.findViewById(R.id.username)).setText("陈佳佳");
		((EditText) form.findViewById(R.id.identity_no)).setText("31010119900101");
		// 14 characters are refused; the 18 below are accepted.
		assertEquals("请输入正确的身份证号码", AppDriver.toastAfter(() -> form.findViewById(R.id.submit).performClick()));
		((EditText) form.findViewById(R.id.identity_no)).setText("310101199001011234");
		assertEquals("请上传身份证正反面照片", AppDriver.toastAfter(() -> form.findViewById(R.id.submit).performClick()));
		pickPhoto(form, "front.jpg", 0);
		pickPhoto(form, "back.jpg", 1);
		assertEquals("请填写申请描述", AppDriver.toastAfter(() -> form.findViewById(R.id.submit).performClick()));
		((EditText) form.findViewById(R.id.explain)).setText("群里的妈妈们想一起团购婴儿用品");
		assertEquals("提交成功，请等待审核", AppDriver.toastAfter(() -> form.findViewById(R.id.submit).performClick()));
		assertTrue(form.isFinishing());

		// under review: the form comes back filled in, and cannot be sent again; the group may not sell yet
		ApplyGoodsService again = form(chat);
		// Once the pending application loads, the form fills in and disables submit.
		AppDriver.await(() -> !again.findViewById(R.id.submit).isEnabled());
		assertEquals("陈佳佳", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals(2, again.picpath.size());
		assertFalse(again.findViewById(R.id.submit).isEnabled());
		// While under review, the chat does not offer the commerce tools.
		assertFalse(chat.findViewById(R.id.data_layout).isShown());

		// approved by the platform: the group's chat offers the owner the commerce tools instead
		driver.server.approveCommerce(groupid);
		// The chat is reopened so it loads the approved state.
		Activity approved = driver.groupChat(groupid);
		AppDriver.await(() -> approved.findViewById(R.id.data_layout).isShown());
		assertTrue(AppDriver.texts(approved).toString(), AppDriver.texts(approved).containsAll(Arrays.asList("话题", "商品")));
		assertFalse(approved.findViewById(R.id.apply_layout).isShown());
	}
}
