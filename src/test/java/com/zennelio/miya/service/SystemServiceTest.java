/*
 * Tests SystemService, the app's background chat service, against the test server. With a user
 * logged in, launching connects her to the chat server and fetches the day's notices. Those
 * notices are counted in the friends table, posted as a notification and shown as a badge on the
 * chat tab. A network drop and return reconnects her and fetches only what arrived in the
 * meantime. A boot broadcast starts the service, which connects once the network is up and goes
 * offline when destroyed. setUp only registers and logs in; each test launches the app or starts
 * the service itself.
 */
package com.zennelio.miya.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zennelio.miya.AppDriver;
import com.zennelio.miya.DeviceBitmapFactory;
import com.zennelio.miya.activity.ChatActivity;
import com.zennelio.miya.activity.MainTabActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.MiyaEventActivity;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.sqlite.dbmanger.FriendsDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The chat service: its connection to the chat relay, the notices it fetches, its start at boot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp", shadows = DeviceBitmapFactory.class)
public class SystemServiceTest {

	private static final String PHONE = "13800001111";
	private static final String PASSWORD = "mama2024";

	private AppDriver driver;
	/**
	 * Cast to ApplicationUtil for its database manager and user database name.
	 */
	private ApplicationUtil app;
	private String me;

	/** a user who logged in on this phone before */
	@Before
	public void setUp() throws Exception {
		driver = new AppDriver();
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
		me = driver.register(PHONE, PASSWORD, "小雨妈妈", "2027-03-01");
		driver.remember(driver.post("front/user/login.htm", "phone", PHONE, "password", PASSWORD));
	}

	@After
	public void tearDown() {
		driver.stop();
	}

	/** the socket_state broadcasts the service sent, in order */
	private List<Integer> socketStates() {
		// An empty list means no socket_state broadcast was sent; a broadcast without the state
		// extra is recorded as -1.
		List<Integer> states = new ArrayList<Integer>();
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("socket_state".equals(i.getAction()))
				states.add(i.getIntExtra("state", -1));
		return states;
	}

	private int count(String action) {
		// Reads this user's friends rows from the user database and returns the count of the first
		// row whose action matches, or 0 if none does.
		for (Friends f : app.getDbManager(FriendsDBManager.class, app.getUserDbName()).getFriends(me, true))
			if (action.equals(f.action))
				return Integer.parseInt(f.count);
		// A count that is not a number makes parseInt throw rather than return 0.
		return 0;
	}

	@Test
	public void theServiceStaysConnectedAndFetchesWhatIsNew() throws Exception {
		driver.launch();
		assertTrue(driver.server.online(me));
		// the notices of the day: today's two daily issues
		assertEquals(2, count("daily"));
		// The notification is looked up by the fixed id the service posts under; its content
		// intent opens MiyaEventActivity with the event.
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(manager).getNotification(83812111);
		assertNotNull(notice);
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MiyaEventActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("daily", ((MiyaEvent) open.getSerializableExtra("miyaEvent")).type);
		ChatActivity chat = (ChatActivity) driver.openTab(driver.last(MainTabActivity.class));
		AppDriver.settle(500);
		// The chat tab's badge shows the same 2 stored in the daily row.
		assertEquals("2", ((TextView) chat.findViewById(R.id.diaryreddpoint)).getText().toString());

		AppDriver.network(false);
		assertFalse(driver.server.online(me));
		// Going offline ends with a socket_state broadcast carrying 2; each call rebuilds the list
		// from all broadcasts so far.
		assertEquals(Integer.valueOf(2), socketStates().get(socketStates().size() - 1));
		// a fan follows her meanwhile: she earns a title
		String fan = driver.register("13800005555", PASSWORD, "豆豆妈妈", "2027-01-15");
		// The follow is posted while she is offline, so it can reach her only through the fetch
		// after reconnecting.
		driver.post("front/relation/follow.htm", "miyaid", fan, "miyaidr", me);
		AppDriver.network(true);
		AppDriver.await(() -> driver.server.online(me));
		assertTrue(driver.server.online(me));
		AppDriver.await(() -> count("title") == 1);
		assertEquals(1, count("title"));
		// The reconnect adds the one title notice and does not count the day's two daily notices
		// again.
		assertEquals(2, count("daily"));
		// The same notification id now holds the newest notice, the title upgrade.
		notice = shadowOf(manager).getNotification(83812111);
		assertEquals("你获得了热心达人1级", notice.tickerText.toString());
		assertEquals("称号升级", ((MiyaEvent) shadowOf(notice.contentIntent).getSavedIntent().getSerializableExtra("miyaEvent")).title);
		AppDriver.settle(500);
		assertTrue(AppDriver.texts(chat.findViewById(R.id.record_listview)).contains("你获得了热心达人1级"));
	}

	@Test
	public void theServiceStartsAtBootAndConnects() throws Exception {
		// where the main screen was told to find the chat server on an earlier run
		JSONObject socket = new JSONObject(driver.post("front/user/socket.htm"));
		// Host "h" and port "p" are stored under the preference keys the main screen uses, so the
		// service can connect without fetching them itself.
		app.getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit().putInt("socketPort", Integer.parseInt(socket.getString("p")))
				.putString("scoketUrl", socket.getString("h")).commit();
		// the phone boots: its network is not up yet
		AppDriver.network(false);
		// The boot broadcast reaches the app's receivers, and the settle lets them run and ask for
		// the service to start.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.settle(100);
		Intent start = shadowOf(app).getNextStartedService();
		assertNotNull(start);
		assertEquals(SystemService.class.getName(), start.getComponent().getClassName());

		// the system runs the service it was asked to start
		ServiceController<SystemService> service = Robolectric.buildService(SystemService.class, start).create().startCommand(0, 1);
		// the phone's network comes up
		AppDriver.network(true);
		// Robolectric records a service start without running it, so the test built the service
		// from that intent and ran startCommand with flags 0 and start id 1; connection waits for
		// the network.
		AppDriver.await(() -> driver.server.online(me));
		assertTrue(driver.server.online(me));
		service.destroy();
		AppDriver.await(() -> !driver.server.online(me));
		// Destroying the service closes its connection, and the server then reports her offline.
		assertFalse(driver.server.online(me));
	}
}
