/*
 * Runs the app's own networking classes against BackendServer, which is started from the
 * miya.server system property. The test exchanges keys, registers with the code the server issued,
 * logs in, and then connects a SocketClient to the chat relay and waits until it is authenticated.
 * It uses no AppDriver session: the keys are written into the app's preferences before the gateway
 * requests, and the user is set on the app before the socket client is built.
 */
package com.zennelio.miya.uitls.httputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.bean.SecuBean;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.chat2.SocketClient;
import com.zennelio.miya.stub.server.BackendServer;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.KeyExchanger;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.dialog.MsgSyncManager;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The back-end stand-in: the app's key exchange, gateway requests and chat client against it.
 * Runs with -Dmiya.server=host:portbase and the stand-in's trust store (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class BackendStandInTest {

	private BackendServer server;
	private ApplicationUtil app;

	@Before
	public void setUp() throws Exception {
		// Checked before any server starts, so no request leaves the machine.
		assertTrue("the app must point at loopback", ServerConfig.BASE_URL.startsWith("http://127.0.0.1:"));
		// An unset property reaches start as null.
		server = BackendServer.start(System.getProperty("miya.server"));
		app = (ApplicationUtil) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registersLogsInAndAuthenticatesToTheRelay() throws Exception {
		// Key exchange reports success as status 0, while the user calls below report "1".
		SecuBean keys = new Gson().fromJson(new KeyExchanger().exchange(ServerConfig.APPLY_URL), SecuBean.class);
		assertEquals(0, keys.status);
		// SESKEY and ENCKEY go into the "isfirst" preferences; commit writes them synchronously
		// before the next request.
		app.getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit()
				.putString("SESKEY", keys.result.seskey).putString("ENCKEY", keys.result.enckey).commit();

		String phone = "13800001234";
		assertEquals("1", status(load("front/user/regcode.htm", "phone", phone)));
		// lastCode returns the code the server issued for this phone, so the code check passes
		// without an SMS.
		assertEquals("1", status(load("front/user/findcode.htm", "phone", phone, "code", server.lastCode(phone))));
		JSONObject registered = new JSONObject(load("front/user/save1.htm", "joined", "true", "sort", "1", "phone", phone,
				"password", "mama2024", "nickname", "小雨妈妈", "expected", "2027-03-01", "area", "北京市"));
		assertEquals(1, registered.getInt("status"));

		Users user = JsonMapper.fromJsonString(load("front/user/login.htm", "phone", phone, "password", "mama2024", "device", "d1"), Users.class);
		// Login must return the same miyaid that registration reported.
		assertEquals(registered.getJSONObject("user").getString("miyaid"), user.getMiyaid());
		assertEquals("小雨妈妈", user.getNickname());
		app.setUser(user);

		JSONObject address = new JSONObject(load("front/user/socket.htm"));
		// The relay's host and port come from the socket request as strings; the port is parsed to
		// an int.
		SocketClient client = new SocketClient(app, new MsgSyncManager(app), address.getString("h"),
				Integer.parseInt(address.getString("p")));
		client.connect();
		// The loop tries up to 100 times at 50 ms, about five seconds; assigning inside the
		// condition stops it at the first send that succeeds.
		boolean authed = false;
		// sendMessage writes only once the relay's auth report reached the client
		for (int i = 0; i < 100 && !(authed = client.sendMessage("{\"#\":\"ping\",\"t\":1}")); i++)
			Thread.sleep(50);
		assertTrue(authed);
		// The server must list the user as online once the client is authenticated.
		assertTrue(server.online(user.getMiyaid()));
		client.disconnect();
	}

	private static String status(String reply) {
		return JsonMapper.fromJsonString(reply, StatusBean.class).getStatus();
	}

	/** HttpUtil.loadRemote on a BASE path; the reply text, after the main looper delivered it */
	private static String load(String path, String... params) {
		// The path serves as the assertion message, so a null reply names the request that failed.
		String reply = AppDriver.load(ServerConfig.BASE_URL + path, params);
		assertNotNull(path, reply);
		return reply;
	}
}
