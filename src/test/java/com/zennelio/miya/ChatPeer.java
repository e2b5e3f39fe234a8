/*
 * Plays a second chat user: it logs in over HTTP, opens a socket to the server's chat port and
 * signs in with a conn message and then an auth message, each answered before the constructor
 * returns. A daemon thread reads the relay's stream as one JSON array after another and queues
 * each object. next takes objects off that queue while pumping the app's looper, so the app under
 * test keeps running while the peer waits. upload posts a file as multipart, and close ends the
 * socket and with it the reader.
 */
package com.zennelio.miya;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The other user of a chat, on another phone: logs in at the stand-in and talks to its chat relay
 * over the socket protocol, as the app's SocketClient does.
 */
public class ChatPeer {

	public final String miyaid;
	private final Socket socket;
	/** what the relay sent, object by object */
	private final LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<JsonObject>();

	/** logs the registered user in over HTTP and signs in on the relay with the token the login hands out */
	public ChatPeer(AppDriver driver, String phone, String password) throws Exception {
		// the login reply carries miyaid and password at its top level, and that password is what
		// auth sends.
		JsonObject user = JsonParser.parseString(driver.post("front/user/login.htm", "phone", phone, "password", password))
				.getAsJsonObject();
		miyaid = user.get("miyaid").getAsString();
		socket = new Socket("127.0.0.1", driver.server.chatPort());
		final JsonReader in = new JsonReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		// lenient mode lets the parser read one top-level array after another from the same
		// stream.
		in.setLenient(true);
		// a closed socket reaches this thread from Gson as a runtime exception and ends it, and so
		// does anything that is not an array of objects.
		Thread reader = new Thread(() -> {
			try {
				for (;;)
					for (JsonElement e : JsonParser.parseReader(in).getAsJsonArray())
						received.add(e.getAsJsonObject());
			} catch (RuntimeException e) {
				// the socket closed
			}
		}, "chat-peer");
		reader.setDaemon(true);
		reader.start();
		write("{\"id\":\"1\",\"#\":\"conn\",\"u\":\"" + miyaid + "@android\",\"v\":\"1\"}");
		next("conn", 5000);
		write("{\"id\":\"\",\"#\":\"auth\",\"p\":\"" + user.get("password").getAsString() + "\",\"ssl\":\"\",\"d\":\"peer\",\"auto\":\"0\"}");
		// no report within five seconds means the sign-in failed, and construction stops.
		if (next("report", 5000) == null)
			throw new IllegalStateException("the relay did not sign " + miyaid + " in");
	}

	/** uploads a file from this user's phone as the chat does (front/upload.htm); the path the stand-in gives it */
	public String upload(AppDriver driver, String name, byte[] data) throws IOException {
		// nanoTime gives each upload its own boundary.
		String boundary = "peer" + System.nanoTime();
		HttpURLConnection http = (HttpURLConnection) new URL(driver.server.baseUrl() + "front/upload.htm?miyaid=" + miyaid).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = http.getOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(data);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = http.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;)
			reply.write(buffer, 0, n);
		in.close();
		return JsonParser.parseString(reply.toString("UTF-8")).getAsJsonObject().get("path").getAsString();
	}

	public void write(String json) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(json.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** the next object the relay sends with this "#", letting the app run meanwhile; null after the time */
	public JsonObject next(String action, long millis) {
		// objects with another "#" are taken and dropped, so an object a later call waits for must
		// not arrive during an earlier call; the deadline is wall time, and an empty queue settles
		// the app 100 ms before the next poll.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			JsonObject o = received.poll();
			if (o == null)
				AppDriver.settle(100);
			else if (action.equals(o.get("#").getAsString()))
				return o;
		}
		return null;
	}

	public void close() throws IOException {
		socket.close();
	}
}
