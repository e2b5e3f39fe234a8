/*
 * Helpers shared by the mama circle tests, all using one AppDriver. user and post create accounts
 * and statuses by posting straight to the server. upload sends a small JPEG to the upload
 * endpoint. openFeed logs in, launches the app and walks to the feed. The remaining helpers read
 * or tap the feed and its popups. latestPopup asserts that the last popup is showing, so menu,
 * menuEntries and popup's row tap only work after a click has shown a popup. card turns a card
 * index into a child view, allowing for the list's header and its scroll.
 */
package com.zennelio.miya.activity.mama;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** What the mama circle's tests share: users, statuses made at the stand-in, the feed as the app opens it. */
final class MamaCircle {

	static final String PASSWORD = "mama2024";

	private MamaCircle() {
	}

	/** a registered user, pregnant (due in 100 days); the Miya id */
	static String user(AppDriver driver, String phone, String nickname) throws Exception {
		String due = AppDriver.dayFromNow(100);
		return driver.register(phone, PASSWORD, nickname, due);
	}

	/** a public text status the user posts (on another phone); its id */
	static String post(AppDriver driver, String miyaid, String title, String content, String videotype) throws Exception {
		driver.post("front/diary/save.htm", "miyaid", miyaid, "title", title, "content", content, "range", "0", "videotype", videotype);
		// Element 0 of the user's statuses is taken, so the result is the new status's id only
		// when the just-saved status comes first in that list.
		return new JSONArray(driver.post("front/diary/mine1.htm", "miyaid", miyaid)).getJSONObject(0).getString("id");
	}

	/** a photo uploaded to the upload host (in one chunk, as the app's uploads go); its path */
	static String upload(AppDriver driver) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A blank 64×48 bitmap compressed at quality 90 gives a small, valid JPEG body.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		HttpURLConnection http = (HttpURLConnection) new URL(driver.server.baseUrl() + "upload1").openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/octet-stream");
		// nanoTime makes each upload's Id distinct, so repeated uploads in one run do not share
		// it.
		http.setRequestProperty("Id", "test-" + System.nanoTime());
		// One range covers the whole body; a body of 1,234 bytes sends "0-1234", matching the
		// Length header.
		http.setRequestProperty("Snipt", "0-" + jpeg.size());
		http.setRequestProperty("Type", "jpeg");
		http.setRequestProperty("Length", String.valueOf(jpeg.size()));
		http.getOutputStream().write(jpeg.toByteArray());
		http.getOutputStream().close();
		// The response is read as UTF-8 JSON, and its "path" field is returned.
		return new JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8")).getString("path");
	}

	/**
	 * The user logged in on this device before: the app is launched, tab C opened and its first tab tapped (the
	 * pull-to-refresh library built with the app does not start a refresh on its own).
	 */
	static MamaHomeActivty2 openFeed(AppDriver driver, String phone) throws Exception {
		driver.remember(driver.post("front/user/login.htm", "phone", phone, "password", PASSWORD));
		driver.launch();
		// driver.last returns the MainTabActivity that the launch started.
		MainTabActivity main = driver.last(MainTabActivity.class);
		main.findViewById(R.id.radio_button2_layout).performClick();
		MamaHomeActivty2 feed = (MamaHomeActivty2) driver.openTab(main);
		AppDriver.settle(300);
		// Tapping the first tab is what loads the first page.
		tab(feed, "最热");
		return feed;
	}

	/** taps a category tab of the feed and lets its page load */
	static void tab(MamaHomeActivty2 feed, String name) {
		assertTrue(AppDriver.tapText(feed.findViewById(R.id.mLinlayoutClassfy), name));
		AppDriver.settle(1000);
	}

	/** the titles of the cards the feed holds, top first */
	static String titles(MamaHomeActivty2 feed) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < feed.mamaquanAdapter.getCount(); i++)
			titles.append(i == 0 ? "" : ",").append(feed.mamaQuanDetails.get(i).title);
		return titles.toString();
	}

	/** opens the feed's share popup (发布) and taps one of its rows */
	static void popup(MamaHomeActivty2 feed, int row) {
		feed.findViewById(R.id.mamaquan_share).performClick();
		latestPopup().getContentView().findViewById(row).performClick();
	}

	/** the popup window shown last (the feed's share popup, a status's or a comment's menu) */
	static PopupWindow latestPopup() {
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The short settle lets the popup's content lay out before callers look up views in it.
		AppDriver.settle(100);
		return popup;
	}

	/** taps the entry of the shown popup menu */
	static void menu(String entry) {
		assertTrue(entry, AppDriver.tapText(latestPopup().getContentView(), entry));
	}

	/** the entries of the shown popup menu */
	static String menuEntries() {
		return String.join(",", AppDriver.texts(latestPopup().getContentView()));
	}

	/** a card's row of the feed (a pull-to-refresh list: its header is row 0) */
	static View card(MamaHomeActivty2 feed, int index) {
		ViewGroup list = feed.mGridView;
		// Row 0 is the header and getChildAt counts only visible children. Card 0 with first
		// visible position 0 is child 1; card 5 with first visible position 3 is child 3. A card
		// that is off screen gives null.
		return list.getChildAt(index + 1 - feed.mGridView.getFirstVisiblePosition());
	}
}
