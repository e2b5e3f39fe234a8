/*
 * Opens a user's page, Discover_MyHome, as one's own (flag "my") and as another's (flag "other"),
 * and checks the profile shown, the follow, block and report actions, and the photo wall. setUp
 * registers me due in 100 days and amy whose baby came 30 days ago, gives amy an area and a
 * signature, logs amy in and then me, so the screens act as me. Actions go through the page's
 * buttons and dialogs. relation() then asks the server how me relates to amy, so each step is
 * checked both on screen and in stored state.
 */
package com.zennelio.miya.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.tags.TagsShowActivity;
import com.zennelio.miya.api.UserAddressApi;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.uitls.ServerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A user's page (Discover_MyHome): one's own from the Me tab's header, another's from the lists of people. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	private String me;
	private String amy;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		// A due date 100 days ahead shows me as pregnant; amy's date 30 days back shows her baby
		// as born and one month old.
		me = driver.register("13800001111", PASSWORD, "小雨妈妈", AppDriver.dayFromNow(100));
		amy = driver.register("13800002222", PASSWORD, "Amy妈妈", AppDriver.dayFromNow(-30));
		driver.post("front/user/update1.htm", "miyaid", amy, "area", "上海市", "signature", "爱笑的妈妈");
		// amy logs in so that her last login shows as just now; me logs in after her and is the
		// user passed to remember.
		driver.post("front/user/login.htm", "phone", "13800002222", "password", PASSWORD);
		driver.remember(driver.post("front/user/login.htm", "phone", "13800001111", "password", PASSWORD));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the page as the app opens it: flag my from the Me tab, other from a list */
	private Activity page(String flag, String miyaId) {
		Activity page = driver.open(new Intent(RuntimeEnvironment.getApplication(), Discover_MyHome.class).putExtra("flag", flag)
				.putExtra("miyaId", miyaId));
		AppDriver.settle(1500);
		return page;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** confirms the dialog on top */
	private static void confirm() {
		// settle lets the request started by the confirm finish before the caller checks any
		// state.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
		AppDriver.settle(1500);
	}

	/** picks the entry of the menu dialog on top */
	private static void pick(String entry) {
		Dialog menu = ShadowDialog.getLatestDialog();
		// tapEntry returns false when the entry is missing from the menu, which fails the test
		// here.
		assertTrue(AppDriver.tapEntry((ListView) menu.findViewById(R.id.city_list), entry));
		AppDriver.settle(1500);
	}

	private String relation() throws Exception {
		// relative is "" with no relation, "follower" after me follows amy, and "blacklist" after
		// blocking.
		return new JSONObject(driver.post("front/user/dyn.htm", "miyaid", me, "miyaidr", amy)).getString("relative");
	}

	@Test
	public void ownPageShowsTheProfileAndLeadsToTheTags() throws Exception {
		Activity page = page("my", me);
		assertEquals("小雨妈妈", text(page, R.id.user_nicheng_id));
		assertEquals(me, text(page, R.id.user_miyanum_id));
		// With no area or signature set, placeholder texts show instead.
		assertEquals("暂未填写地区", text(page, R.id.user_dizhi_id));
		assertEquals("暂未设置签名", text(page, R.id.signature_text));
		assertEquals("怀孕中", text(page, R.id.user_state));
		assertEquals(AppDriver.dayFromNow(100), text(page, R.id.baby_excepted));
		// The registration day shown is today, because me registered in setUp.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(page, R.id.user_time_id));
		assertEquals("刚刚", text(page, R.id.lastLoginTime));
		// A fresh user is at level 0.
		assertEquals("0", text(page, R.id.grade));
		// One's own page shows the edit button and hides the report button.
		assertTrue(page.findViewById(R.id.xiugai_id).isShown());
		assertFalse(page.findViewById(R.id.report_id).isShown());

		assertTrue(AppDriver.tapText(page.findViewById(R.id.tags_lin), "添加标签"));
		// Tags open for a result, with type USER and me's id.
		Intent tags = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(TagsShowActivity.class.getName(), tags.getComponent().getClassName());
		assertEquals("USER", tags.getStringExtra("type"));
		assertEquals(me, tags.getStringExtra("miyaid"));
	}

	@Test
	public void followsAndUnfollowsAnotherMotherThenChats() throws Exception {
		Activity page = page("other", amy);
		assertEquals("Amy妈妈", text(page, R.id.user_nicheng_id));
		assertEquals("上海市", text(page, R.id.user_dizhi_id));
		assertEquals("爱笑的妈妈", text(page, R.id.signature_text));
		assertEquals("宝宝已出生", text(page, R.id.user_state));
		assertEquals("宝宝1个月", text(page, R.id.user_yunzhouqi_id));
		assertEquals("刚刚", text(page, R.id.lastLoginTime));
		assertEquals("0", text(page, R.id.fans_num));

		page.findViewById(R.id.iv_add_focus).performClick();
		AppDriver.settle(1500);
		// After following, the button turns into unfollow and amy's fan count goes from 0 to 1.
		assertEquals("取消关注", text(page, R.id.iv_add_focus));
		assertEquals("1", text(page, R.id.fans_num));
		assertEquals("follower", relation());
		// no blocking while following
		Thread.sleep(1100);
		page.findViewById(R.id.report_id).performClick();
		pick("拉黑");
		// Blocking is refused while following, with a toast asking to unfollow first.
		assertEquals("请取消关注", ShadowToast.getTextOfLatestToast());

		Thread.sleep(1100);
		page.findViewById(R.id.iv_add_focus).performClick();
		// Unfollowing asks for confirmation, and nothing changes until confirm runs.
		assertEquals("确认要取消关注此用户吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_remind_user)).getText().toString());
		confirm();
		assertEquals("关注", text(page, R.id.iv_add_focus));
		assertEquals("0", text(page, R.id.fans_num));
		assertEquals("", relation());

		Thread.sleep(1100);
		page.findViewById(R.id.chat_lin).performClick();
		// Chat starts ChatDetailActivity through the application, passes a Friends carrying amy's
		// id, and closes the profile page.
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ChatDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("msg", chat.getStringExtra("action"));
		assertEquals(amy, ((Friends) chat.getSerializableExtra("friend")).miyaid);
		assertTrue(page.isFinishing());
	}

	@Test
	public void blocksUnblocksAndReportsAUser() throws Exception {
		Activity page = page("other", amy);
		page.findViewById(R.id.report_id).performClick();
		pick("拉黑");
		assertEquals("确认拉黑此用户吗?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_remind_user)).getText().toString());
		confirm();
		assertEquals("blacklist", relation());
		Thread.sleep(1100);
		page.findViewById(R.id.iv_add_focus).performClick();
		// While amy is blocked, follow is refused with a toast asking to lift the block.
		assertEquals("请取消拉黑状态", ShadowToast.getTextOfLatestToast());

		Thread.sleep(1100);
		page.findViewById(R.id.report_id).performClick();
		pick("取消拉黑");
		// Lifting the block takes no confirm and clears the relation.
		assertEquals("", relation());

		Thread.sleep(1100);
		page.findViewById(R.id.report_id).performClick();
		pick("举报");
		assertEquals("您确认要举报该用户吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_remind_user)).getText().toString());
		confirm();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addsAPhotoToAnEmptyWallAndItBecomesTheAvatar() throws Exception {
		// where uploads go, which the main screen asks when it opens
		UserAddressApi.uploadAddress(RuntimeEnvironment.getApplication(), me);
		AppDriver.await(() -> ServerConfig.extra != null);
		Discover_MyHome page = (Discover_MyHome) page("my", me);
		assertEquals("(0)", text(page, R.id.header_pic_count));
		ViewGroup wall = (ViewGroup) page.findViewById(R.id.img_layout);
		((ViewGroup) wall.getChildAt(0)).getChildAt(0).performClick();
		page.popupWindow.getContentView().findViewById(R.id.hostpersonpopupwindow_picce).performClick();
		ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
		// The album is requested with code 201; the content uri returned to it leads to a crop
		// request with code 203.
		assertEquals(201, album.requestCode);
		shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
		ShadowActivity.IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(203, crop.requestCode);
		// The crop result carries a 40x40 bitmap under "data", which the page then uploads.
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		// The empty runnable only waits for the toast that the upload shows.
		assertEquals("修改成功", AppDriver.toastAfter(() -> { }));

		assertEquals("(1)", text(page, R.id.header_pic_count));
		JSONObject stored = new JSONObject(driver.post("front/user/info.htm", "miyaid", me));
		String photo = stored.getString("photos").split(",")[0];
		// The stored photo url begins with ServerConfig.extra, and the first wall photo also
		// becomes pic.
		assertTrue(photo, photo.startsWith(ServerConfig.extra));
		assertEquals(photo, stored.getString("pic"));
	}
}
