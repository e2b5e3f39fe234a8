/*
 * Drives the mama-circle feed through an AppDriver: statuses are seeded with direct endpoint
 * posts, the feed is opened as a logged-in user, and the assertions read the feed's cards and
 * toasts and the server's JSON back. Each test gets a fresh driver and two users from setUp, and
 * tearDown stops the driver. The only state kept across tests is the static Photos.paths list,
 * which is why the album test clears it before filling it. Posting a photo runs from the feed's
 * popup to the recorder, then the camera intent, then SendPhotoActivity, whose picpath fills once
 * uploads finish, then submit; cameraPhoto walks that chain through Robolectric's queues of
 * started activities.
 */
package com.zennelio.miya.activity.mama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.yixia.camera.ui.record.MediaRecorderActivity;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The mama circle's feed (MamaHomeActivty2, tab C) and posting a photo status from it (SendPhotoActivity and the album screens). */
@RunWith(RobolectricTestRunner.class)
public class MamaHomeTest {

	/**
	 * Replaced in every setUp; its post calls return response bodies that the tests parse as JSON.
	 */
	private AppDriver driver;
	/**
	 * Author of most seeded statuses, as the id MamaCircle.user returned.
	 */
	private String other;
	/**
	 * Id of the user whose phone number openFeed logs in with, so the feed is seen as this user.
	 */
	private String me;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		other = MamaCircle.user(driver, "13800003001", "朵朵妈妈");
		me = MamaCircle.user(driver, "13800003002", "小雨妈妈");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void feedByCategoryHottestAndNewest() throws Exception {
		// Status id returned by the post; it is praised below and looked up by id.
		String scan = MamaCircle.post(driver, other, "产检日记", "今天去做了四维", "11");
		MamaCircle.post(driver, other, "宝宝辅食", "南瓜泥", "12");
		// Posted with range 1, this status is kept out of me's feed: the title list below holds
		// only the two other posts.
		driver.post("front/diary/save.htm", "miyaid", other, "title", "悄悄话", "content", "只给自己看", "range", "1", "videotype", "11");
		String third = MamaCircle.user(driver, "13800003003", "乐乐妈妈");
		// The praise lands before the feed opens, so the first card starts with one praiser.
		driver.post("front/diary/praise.htm", "miyaid", third, "id", scan);

		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");
		// The default order puts the praised, earlier status first; the 最新 tab below orders them
		// by posting time instead.
		assertEquals("产检日记,宝宝辅食", MamaCircle.titles(feed));
		assertTrue(AppDriver.texts(MamaCircle.card(feed, 0)).containsAll(Arrays.asList("产检日记", "朵朵妈妈", "乐乐妈妈 等1人觉得很赞")));
		// Tapping the praisers line praises as me, so the count goes from 1 to 2 once the response
		// is applied.
		MamaCircle.card(feed, 0).findViewById(R.id.favuor_users).performClick();
		AppDriver.settle(500);
		assertTrue(AppDriver.texts(MamaCircle.card(feed, 0)).contains("乐乐妈妈 等2人觉得很赞"));
		assertTrue(new JSONObject(driver.post("front/diary/listone.htm", "id", scan, "miyaid", me)).getBoolean("praised"));
		MamaCircle.tab(feed, "最新");
		assertEquals("宝宝辅食,产检日记", MamaCircle.titles(feed));
		// A category tab filters the list: here only the first status remains.
		MamaCircle.tab(feed, "孕期");
		assertEquals("产检日记", MamaCircle.titles(feed));
		MamaCircle.tab(feed, "晒娃");
		// An empty category raises a toast and also clears the cards, so titles gives an empty
		// string.
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals("", MamaCircle.titles(feed));

		// each page the user saw is counted as read
		JSONObject seen = new JSONArray(driver.post("front/diary/list1.htm", "miyaid", other, "keyword", "四维")).getJSONObject(0);
		// The count is a string and reads "1" even though the status was shown in several tab
		// loads.
		assertEquals("1", seen.getString("readNumberUnit"));

		// offline, the tabs and the top button say so
		ConnectivityManager cm = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are cleared so that no connection is left for the feed to see.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		MamaCircle.tab(feed, "最新");
		assertEquals("连接异常", ShadowToast.getTextOfLatestToast());
		// The top button reports the offline state with its own message, unlike the tabs.
		feed.findViewById(R.id.top_selection).performClick();
		assertEquals("网络连接异常", ShadowToast.getTextOfLatestToast());
	}

	/** the recorder, where the user chooses to take a photo, which the camera app takes: the photo's page, once it is uploaded */
	private SendPhotoActivity cameraPhoto(MamaHomeActivty2 feed) throws Exception {
		ShadowActivity screen = shadowOf(feed);
		// The popup tap has already started the recorder for a result, so it must be the next
		// queued request.
		ShadowActivity.IntentForResult recorder = screen.getNextStartedActivityForResult();
		assertEquals(MediaRecorderActivity.class.getName(), recorder.intent.getComponent().getClassName());
		// The recorder is answered with result code -3 and no data; the feed reacts by asking for
		// an image capture.
		screen.receiveResult(recorder.intent, -3, null);
		ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera app is played by writing real JPEG bytes to the file the feed asked for.
		jpeg(new File(output.getPath()));
		screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
		// After RESULT_OK the feed starts the send page as a plain activity, passing the captured
		// file's path as "path".
		Intent next = shadowOf(feed.getApplication()).getNextStartedActivity();
		assertEquals(output.getPath(), next.getStringExtra("path"));
		SendPhotoActivity send = (SendPhotoActivity) driver.open(next);
		// picpath fills only when the upload has finished; callers read its first entry as the
		// uploaded photo's URL.
		AppDriver.await(() -> send.picpath.size() == 1);
		return send;
	}

	/**
	 * Writes a blank 64 by 48 bitmap as a quality-90 JPEG, so anything that decodes the file sees
	 * a valid image.
	 */
	private static void jpeg(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void photoStatusFromTheCamera() throws Exception {
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");
		// the phone's storage: too little free space first
		File storage = Environment.getExternalStorageDirectory();
		// With only 10 free blocks of 1000 the popup refuses with the under-100M toast; the 60000
		// free blocks registered next pass the check.
		ShadowStatFs.registerStats(storage, 1000, 10, 10);
		MamaCircle.popup(feed, R.id.ll1);
		assertEquals("您的磁盘空间不足100M", ShadowToast.getTextOfLatestToast());
		ShadowStatFs.registerStats(storage, 100000, 60000, 60000);
		// The latest popup's entry is tapped again instead of reopening the popup.
		MamaCircle.latestPopup().getContentView().findViewById(R.id.ll1).performClick();

		SendPhotoActivity send = cameraPhoto(feed);
		String uploaded = send.picpath.get(0);

		EditText title = (EditText) send.findViewById(R.id.image_title);
		EditText intro = (EditText) send.findViewById(R.id.img_introduce);
		send.findViewById(R.id.write_argue_ok).performClick();
		// Validation runs in this order: title missing, title over 16 characters, introduction
		// missing.
		assertEquals("请输入图标标题", ShadowToast.getTextOfLatestToast());
		// Seventeen characters, one over the limit.
		title.setText("十七个字的标题十七个字的标题十七个");
		send.findViewById(R.id.write_argue_ok).performClick();
		assertEquals("图片标题不能超过16字", ShadowToast.getTextOfLatestToast());
		title.setText("第一次四维");
		send.findViewById(R.id.write_argue_ok).performClick();
		assertEquals("请输入图片内容介绍", ShadowToast.getTextOfLatestToast());
		intro.setText("宝宝在打哈欠");
		// The category is set by tapping the radio labelled 晒娃 in the flow group.
		assertTrue(AppDriver.tapText(send.findViewById(R.id.mFlowRadioGroup), "晒娃"));
		assertEquals("发布成功", AppDriver.toastAfter(() -> send.findViewById(R.id.write_argue_ok).performClick()));
		// A successful post closes the send page.
		assertTrue(send.isFinishing());

		// the feed reloads with it; the photo is the one the upload host keeps
		AppDriver.settle(1000);
		assertEquals("第一次四维", MamaCircle.titles(feed).split(",")[0]);
		// Another user's query by videotype 13 returns the new status first.
		JSONObject posted = new JSONArray(driver.post("front/diary/list2.htm", "miyaid", other, "videotype", "13")).getJSONObject(0);
		assertEquals("宝宝在打哈欠", posted.getString("content"));
		// photos is comma-separated; its first entry is the URL the send page got back from the
		// upload.
		String photo = posted.getString("photos").split(",")[0];
		assertEquals(uploaded, photo);
		assertEquals(200, ((HttpURLConnection) new URL(photo).openConnection()).getResponseCode());
	}

	/** the phone's media store, holding the photos of the album */
	public static class Photos extends ContentProvider {
		/**
		 * Static so the test can fill it before Robolectric builds the provider; it outlives a
		 * single test, hence the clear before each fill.
		 */
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths)
				cursor.addRow(new Object[] { path });
			return cursor;
		}

		/**
		 * Only query matters here; the other operations report that nothing was done.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void morePhotosFromTheAlbumOneTakenOut() throws Exception {
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		Photos.paths.clear();
		// Three photos in two DCIM folders, so the album shows 3 overall and 2 under Camera.
		for (String name : new String[] { "Camera/a.jpg", "Screenshots/b.jpg", "Camera/c.jpg" }) {
			File photo = new File(dcim, name);
			photo.getParentFile().mkdirs();
			jpeg(photo);
			Photos.paths.add(photo.getPath());
		}
		// Registered under the "media" authority, the one MediaStore queries use, so the album's
		// queries reach Photos.
		Robolectric.setupContentProvider(Photos.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 60000, 60000);
		MamaHomeActivty2 feed = MamaCircle.openFeed(driver, "13800003002");
		MamaCircle.popup(feed, R.id.ll1);
		SendPhotoActivity send = cameraPhoto(feed);

		// the slot after the photo adds more: from the album, two of its photos
		send.findViewById(R.id.argue_pic1).performClick();
		MamaCircle.latestPopup().getContentView().findViewById(R.id.album_photo).performClick();
		AlbumPhotoListActivity album = driver.followTo(AlbumPhotoListActivity.class);
		GridView grid = (GridView) album.findViewById(R.id.gridview);
		// With no folder chosen, every photo in the store is shown.
		assertEquals(3, grid.getCount());
		// the camera's folder
		album.findViewById(R.id.album_name).performClick();
		AlbumFloderListActivity folders = driver.followTo(AlbumFloderListActivity.class);
		// Folder rows are named after each photo's parent directory; choosing one closes the
		// folder list.
		assertTrue(AppDriver.tapRow((ListView) folders.findViewById(R.id.floder_listview), "Camera"));
		assertTrue(folders.isFinishing());
		AppDriver.settle(300);
		assertEquals("Camera", ((TextView) album.findViewById(R.id.album_name)).getText().toString());
		assertEquals(2, grid.getCount());
		grid.getChildAt(0).findViewById(R.id.image_view).performClick();
		grid.getChildAt(1).findViewById(R.id.image_view).performClick();
		album.findViewById(R.id.finish_btn).performClick();
		assertTrue(album.isFinishing());
		// The camera photo plus the two from the album.
		AppDriver.await(() -> send.picpath.size() == 3);

		// the first one looked at in full and taken out
		send.findViewById(R.id.argue_pic0).performClick();
		BigImageActivity big = driver.followTo(BigImageActivity.class);
		// The full view's counter shows the first of three.
		assertTrue(AppDriver.texts(big).contains("1/3"));
		big.findViewById(R.id.delete).performClick();
		AppDriver.settle(300);
		assertEquals(2, send.picpath.size());

		((EditText) send.findViewById(R.id.image_title)).setText("相册里的");
		((EditText) send.findViewById(R.id.img_introduce)).setText("两张");
		// No category is chosen this time; the title and introduction are enough to post.
		assertEquals("发布成功", AppDriver.toastAfter(() -> send.findViewById(R.id.write_argue_ok).performClick()));
		JSONObject posted = new JSONArray(driver.post("front/diary/list1.htm", "miyaid", other, "keyword", "两张")).getJSONObject(0);
		// split drops any trailing empty entry, so "a,b," still counts 2.
		assertEquals(2, posted.getString("photos").split(",").length);
	}

	@Test
	public void guestsMayNotPostOrPraise() throws Exception {
		String id = MamaCircle.post(driver, other, "产检日记", "今天去做了四维", "11");
		// The guest login response becomes the session the launch uses.
		driver.remember(driver.post("front/user/guestlogin.htm", "device", "guest-device"));
		driver.launch();
		MainTabActivity main = driver.last(MainTabActivity.class);
		assertEquals("C_TAB", main.getTabHost().getCurrentTabTag());
		MamaHomeActivty2 feed = (MamaHomeActivty2) driver.openTab(main);
		AppDriver.settle(300);
		// Switching to 最热 reloads the list, so card 0 is the seeded status.
		MamaCircle.tab(feed, "最热");

		feed.findViewById(R.id.mamaquan_share).performClick();
		assertEquals("游客不能发动态哦~", message());
		MamaCircle.card(feed, 0).findViewById(R.id.favuor_users).performClick();
		assertEquals("游客不能点赞哦~", message());
		AppDriver.settle(500);
		// After a wait the server still shows no praise, so the guest's tap sent nothing.
		assertEquals(0, new JSONObject(driver.post("front/diary/listone.htm", "id", id)).getInt("praiseNumber"));
	}

	/** the message of the dialog shown last */
	private static String message() {
		// The dialog must still be showing; its text is read from tv_remind_user.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.tv_remind_user)).getText().toString();
	}
}
