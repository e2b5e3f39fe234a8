/*
 * Covers a group's status feed and posting to a group. Each test creates a user and a group
 * through endpoint calls, reads the group id back from mygroups, logs in, launches the app and
 * opens the activity with the extras the group page would pass. The feed test also runs a header
 * background change through camera, crop and upload, then checks that the URL is kept in the app
 * config under mama_bg and on the server. Robolectric's result queues stand in for the camera and
 * crop apps.
 */
package com.zennelio.miya.activity.mama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A group's status feed (MamaQuanActivity, from the group page's 群动态), the feed header's background, and a status the group's creator posts (WriteStateActivity). */
@RunWith(RobolectricTestRunner.class)
public class MamaQuanTest {

	private AppDriver driver;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void groupFeedAndHeaderBackground() throws Exception {
		String me = MamaCircle.user(driver, "13800003002", "小雨妈妈");
		// Creating a group returns nothing the test uses; its id is read from the first entry of
		// mygroups' "myc" array.
		driver.post("front/group/create.htm", "miyaid", me, "groupname", "十月妈妈群", "type", "0");
		String group = new JSONObject(driver.post("front/group/mygroups.htm", "miyaid", me)).getJSONArray("myc")
				.getJSONObject(0).getString("groupids");
		// diarytype 1 with a groupid makes it a group status; the photos list is one uploaded URL
		// followed by a comma.
		driver.post("front/diary/save.htm", "miyaid", me, "content", "群里的第一条动态", "photos", MamaCircle.upload(driver) + ",",
				"range", "0", "diarytype", "1", "groupid", group);
		// A status outside the group, so the feed's size of 1 shows that it filters by group.
		MamaCircle.post(driver, me, "产检日记", "不在群里", "11");
		// The login response becomes the session that launch starts with.
		driver.remember(driver.post("front/user/login.htm", "phone", "13800003002", "password", MamaCircle.PASSWORD));
		driver.launch();

		// the group page's 群动态
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MamaQuanActivity.class);
		intent.putExtra("groupids", group);
		intent.putExtra("pic", "");
		// Extras as the group page passes them; pic is left empty.
		intent.putExtra("targetClassName", OpenQun.class.getName());
		MamaQuanActivity feed = (MamaQuanActivity) driver.open(intent);
		AppDriver.settle(1000);
		assertEquals(1, feed.mamaQuanDetails.size());
		assertEquals("群里的第一条动态", feed.mamaQuanDetails.get(0).content);

		// the header's background: a photo from the camera, cropped, uploaded and kept as the user's setting
		feed.headView.bgImage.performClick();
		// The background entry starts MumUpdateHeadBgActivity as a plain activity, which the
		// driver then opens.
		MamaCircle.latestPopup().getContentView().findViewById(R.id.hostpersonpopupwindow_picce).performClick();
		MumUpdateHeadBgActivity change = (MumUpdateHeadBgActivity) driver.open(shadowOf(feed).getNextStartedActivity());
		change.findViewById(R.id.camera_photo).performClick();
		ShadowActivity screen = shadowOf(change);
		ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 600 by 300 JPEG is written to the capture target, since the crop step is handed that
		// same file.
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request points at the captured file's Uri.
		assertEquals(output, crop.intent.getData());
		// The cropped image comes back as a 300 by 150 bitmap in the "data" extra.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888));
		screen.receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		assertTrue(change.isFinishing());

		// The upload runs asynchronously; mama_bg is set only once it has finished.
		AppDriver.await(() -> !StringUtil.isEmpty(feed.getMyApplication().getAppConfig().getStringValue("mama_bg")));
		String background = feed.getMyApplication().getAppConfig().getStringValue("mama_bg");
		AppDriver.settle(1000);
		// The server's stored background URL matches the one the app kept, and the URL serves a
		// response.
		assertEquals(background, new JSONObject(driver.post("front/diary/userbg.htm", "miyaid", me)).getString("url"));
		assertEquals(200, ((HttpURLConnection) new URL(background).openConnection()).getResponseCode());
	}

	@Test
	public void creatorPostsToTheGroup() throws Exception {
		String me = MamaCircle.user(driver, "13800003002", "小雨妈妈");
		driver.post("front/group/create.htm", "miyaid", me, "groupname", "十月妈妈群", "type", "0");
		String group = new JSONObject(driver.post("front/group/mygroups.htm", "miyaid", me)).getJSONArray("myc")
				.getJSONObject(0).getString("groupids");
		driver.remember(driver.post("front/user/login.htm", "phone", "13800003002", "password", MamaCircle.PASSWORD));
		driver.launch();

		// the group page's 发布群动态, shown to its creator
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteStateActivity.class);
		intent.putExtra("groupid", group);
		intent.putExtra("miyaid", me);
		intent.putExtra("targetClassName", OpenQun.class.getName());
		WriteStateActivity write = (WriteStateActivity) driver.open(intent);
		AppDriver.settle(500);
		assertTrue(AppDriver.texts(write).contains("分享社群"));
		((EditText) write.findViewById(R.id.write_agrue_subject)).setText("欢迎大家");
		// A subject alone is rejected: a picture is required.
		assertEquals("请上传图片", AppDriver.toastAfter(() -> write.findViewById(R.id.write_argue_ok).performClick()));

		// a photo from the camera
		write.findViewById(R.id.argue_pic0).performClick();
		// The camera entry of the slot's popup starts the capture for a result.
		MamaCircle.latestPopup().getContentView().findViewById(R.id.hostpersonpopupwindow_piccamera).performClick();
		ShadowActivity screen = shadowOf(write);
		ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Submitting before the upload finishes would meet an empty picpath.
		AppDriver.await(() -> write.picpath.size() == 1);
		assertEquals("发布成功", AppDriver.toastAfter(() -> write.findViewById(R.id.write_argue_ok).performClick()));

		JSONObject posted = new JSONArray(driver.post("front/diary/group1.htm", "miyaid", me, "groupids", group)).getJSONObject(0);
		assertEquals("欢迎大家", posted.getString("content"));
		// The stored photos field is the uploaded URL plus a trailing comma.
		assertEquals(write.picpath.get(0) + ",", posted.getString("photos"));
		// The status carries its group as a nested createGroup object.
		assertEquals("十月妈妈群", posted.getJSONObject("createGroup").getString("groupname"));
	}
}
