/*
 * Tests the JsInterface that WebActivity registers as "app" on its WebView. setUp registers a
 * user, logs her in on the server, remembers her and exchanges keys, so the page runs in a
 * logged-in app. The test opens a daily issue from KonwledgeActivity, then calls the bridge
 * methods directly, as page script would. It checks each call through the activity the app starts
 * next, read by started(), or through the URL the WebView loads last. All steps run in one method
 * because they share the same page, WebView and bridge.
 */
package com.zennelio.miya.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mi.GoodsDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.api.UserAddressApi;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.web.JsInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** A web page drives the app through the bridge "app" of WebActivity. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	private static final String PHONE = "13800007733";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	private String miyaid;

	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		miyaid = driver.register(PHONE, PASSWORD, "小雨妈妈", "2027-03-01");
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
		driver.exchangeKeys();
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** what the page's script calls next: the activity the app opens for it */
	private Intent started() {
		// The short settle lets a bridge call post its activity start. getNextStartedActivity
		// removes that intent from the queue, so each bridge call that opens a screen must be read
		// exactly once.
		AppDriver.settle(200);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void thePageOpensScreensOfTheApp() throws Exception {
		// a daily issue of the "today" hub opens in WebActivity
		KonwledgeActivity hub = (KonwledgeActivity) driver.open(new Intent(RuntimeEnvironment.getApplication(), KonwledgeActivity.class));
		AppDriver.settle(1000);
		// The first day in the hub's list; tapping its first entry opens WebActivity on
		// front/daily/5012.html.
		ViewGroup days = (ViewGroup) hub.mMiyaEventFragment.getView().findViewById(R.id.h_arguelist);
		((ViewGroup) days.getChildAt(0).findViewById(R.id.listView)).getChildAt(0).performClick();
		WebActivity page = (WebActivity) driver.open(started());
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("front/daily/5012.html"));
		JsInterface app = (JsInterface) shadowOf(web).getJavascriptInterface("app");

		// getVersion reports the installed package's versionName.
		assertEquals(((ApplicationUtil) RuntimeEnvironment.getApplication()).getPackageInfo().versionName, app.getVersion());

		// buyItem(200, 1) opens GoodsDetailActivity. The title appears only after the goods are
		// loaded, hence the wait.
		app.buyItem(200, 1);
		GoodsDetailActivity goods = (GoodsDetailActivity) driver.open(started());
		AppDriver.await(() -> AppDriver.texts(goods).contains("宝宝纯棉口水巾"));
		assertTrue(AppDriver.texts(goods).contains("宝宝纯棉口水巾"));

		app.showUser(miyaid);
		Intent user = started();
		assertEquals(Discover_MyHome.class.getName(), user.getComponent().getClassName());
		// The user screen gets the miyaid in the "miyaId" extra, and the group screen gets the
		// group id in "Groupsid".
		assertEquals(miyaid, user.getStringExtra("miyaId"));
		app.showGroup("300001");
		Intent group = started();
		assertEquals(OpenQun.class.getName(), group.getComponent().getClassName());
		assertEquals("300001", group.getStringExtra("Groupsid"));

		// loadUrl takes a class name and a path relative to the server. The started intent carries
		// the full URL, ServerConfig.BASE_URL plus the path, and the title the server gives for
		// that page.
		app.loadUrl(WebActivity.class.getName(), "front/daily/5013.html");
		Intent next = started();
		assertEquals(ServerConfig.BASE_URL + "front/daily/5013.html", next.getStringExtra("url"));
		assertEquals("孕期补钙怎么补", next.getStringExtra("title"));

		// a photo from the album goes to the upload host, and the page gets its address
		UserAddressApi.uploadAddress(RuntimeEnvironment.getApplication(), miyaid);
		AppDriver.await(() -> ServerConfig.extra != null);
		app.upload(false);
		// upload(false) asks for a picture from the album with ACTION_PICK, for a result.
		ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// Writes a real 40 x 40 JPEG into the app's image directory, so the picked file can be
		// read and uploaded.
		File photo = new File(((ApplicationUtil) RuntimeEnvironment.getApplication()).getFileManager().getImageDir(), "bump.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file://" + photo.getPath())));
		// When the upload finishes, the app hands the address to the page by loading a javascript:
		// URL that calls setPhoto with an address starting with ServerConfig.extra.
		AppDriver.await(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:setPhoto('" + ServerConfig.extra));

		// no sharing service here: the share ends cancelled
		assertEquals("分享取消", AppDriver.toastAfter(() -> app.share("孕期补钙", "每天1000毫克", "", "http://web.example/a")));

		// endWebPage finishes the WebActivity itself.
		app.endWebPage();
		assertTrue(page.isFinishing());
	}
}
