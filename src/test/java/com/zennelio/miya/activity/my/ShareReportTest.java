/*
 * Walks from the main tab to the invitation screen, shares to two platforms, then reads the share
 * reports the server received. Each tap sends one report carrying the user's id and a platform
 * type, whether or not the share went through. Two taps therefore give two reports, in tap order.
 */
package com.zennelio.miya.activity.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.AdapterView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Sharing the invitation to another app: each share is reported to the back end with its platform. */
@RunWith(RobolectricTestRunner.class)
public class ShareReportTest {

	private AppDriver driver;
	private String me;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		me = driver.register("13800005551", "mama2024", "小雨妈妈", "2027-03-01");
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	@Test
	public void invitationSharedToWechatAndWeiboIsReported() throws Exception {
		driver.remember(driver.post("front/user/login.htm", "phone", "13800005551", "password", "mama2024"));
		// The app is launched from its main tab instead of opening the invitation screen directly,
		// so the taps follow the user's own path.
		driver.launch();
		MainTabActivity main = driver.last(MainTabActivity.class);
		// The fourth tab's layout opens the centre page, whose grid holds the 拉新人 row.
		main.findViewById(R.id.radio_button4_layout).performClick();
		Activity center = driver.openTab(main);
		AppDriver.settle(500);
		AppDriver.tapRow((AdapterView<?>) center.findViewById(R.id.mgridView), "拉新人");
		// followTo picks up the activity that the previous tap started.
		driver.followTo(PullNewPersonActivity.class).findViewById(R.id.request_new_person).performClick();
		Activity invite = driver.followTo(RequestFrendsActivity.class);

		// the stand-in of the sharing SDK shares nothing: the share is cancelled, and reported all the same
		assertEquals("分享取消", AppDriver.toastAfter(() -> invite.findViewById(R.id.wechat).performClick()));
		invite.findViewById(R.id.sina).performClick();
		AppDriver.settle(1000);
		// The bodies the server received for "share", read back in the order they arrived.
		List<String> shares = driver.server.feedback("share");
		assertEquals(2, shares.size());
		JSONObject wechat = new JSONObject(shares.get(0));
		assertEquals(me, wechat.getString("miyaid"));
		assertEquals(3, wechat.getInt("type"));
		// objid is compared as the string "1", while type and objtype are read as ints.
		assertEquals("1", wechat.getString("objid"));
		assertEquals(5, wechat.getInt("objtype"));
		// The second report, from the sina tap, carries type 1.
		assertEquals(1, new JSONObject(shares.get(1)).getInt("type"));
	}
}
