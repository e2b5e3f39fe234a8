// Part of the back-end stand-in for this app (not app code): the chat relay the app's
// chat2.SocketClient talks to. The client writes bare JSON objects back to back; every frame the
// relay writes is one JSON array of objects with no array inside. It answers conn, auth (with the
// login token the stand-in handed out), ping, msg/gmsg (acknowledged, then routed to the recipient
// or the group's members, pushed at once when they are online, else kept until they sync) and
// kicks an older login of the same user. Key names that the app's MsgSyncManager leaves blank are
// the relay's own choice: mid, fr, to, t, id, code, max, and the command sync.
package com.zennelio.miya.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ChatRelay implements Runnable {

	private final Store store;
	private final ServerSocket socket;
	private final Set<Client> clients = Collections.synchronizedSet(new HashSet<Client>());
	/** miyaid → its authenticated connection (guarded by store, like all data) */
	private final Map<String, Client> online = new HashMap<String, Client>();
	/** miyaid → messages waiting for its next sync */
	private final Map<String, List<JsonObject>> waiting = new HashMap<String, List<JsonObject>>();
	private int nextMid = 1;

	ChatRelay(BackendServer server, InetAddress address, int port) throws IOException {
		store = server.store;
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		// The relay binds to the same loopback address that BackendServer checked, on the chat
		// port it computed: 18000 with portbase 18000, otherwise the app's own 8000.
		socket.bind(new InetSocketAddress(address, port));
		Thread thread = new Thread(this, "chat-relay");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run() {
		while (!socket.isClosed()) {
			try {
				Client client = new Client(socket.accept());
				clients.add(client);
				client.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		for (Client client : new ArrayList<Client>(clients))
			client.close();
	}

	/**
	 * Routes a message from a user to a user ("msg") or to a group's members ("gmsg"): to a member
	 * online at once, else it waits for the member's sync. Other areas post their notices through it.
	 */
	void deliver(String action, String from, String to, JsonElement type, String text) {
		synchronized (store) {
			JsonObject message = Request.json("#", action, "mid", nextMid++, "fr", from, "to", to, "text", text,
					"type", type, "t", String.valueOf(System.currentTimeMillis()));
			Set<String> recipients = new HashSet<String>();
			if ("gmsg".equals(action) && store.groupMembers.containsKey(to))
				recipients.addAll(store.groupMembers.get(to));
			else if ("msg".equals(action) && store.users.containsKey(to))
				recipients.add(to);
			recipients.remove(from);
			for (String recipient : recipients) {
				Client client = online.get(recipient);
				if (client != null)
					client.send(message, ack());
				else
					list(recipient).add(message);
			}
		}
	}

	/** a notice to those of the users who are online now (notices are not kept for the others) */
	void notify(Collection<String> users, JsonObject notice) {
		synchronized (store) {
			for (String user : users) {
				Client client = online.get(user);
				if (client != null && client.authed)
					client.send(notice);
			}
		}
	}

	boolean online(String user) {
		synchronized (store) {
			Client client = online.get(user);
			return client != null && client.authed;
		}
	}

	private List<JsonObject> list(String user) {
		List<JsonObject> list = waiting.get(user);
		if (list == null)
			waiting.put(user, list = new ArrayList<JsonObject>());
		return list;
	}

	private static JsonObject ack() {
		return Request.json("#", "msg-ack", "remain", 0, "max", new JsonObject());
	}

	private final class Client extends Thread {

		private final Socket connection;
		private final OutputStream out;
		private String user;
		private boolean authed;

		Client(Socket connection) throws IOException {
			super("chat-client");
			setDaemon(true);
			this.connection = connection;
			this.out = connection.getOutputStream();
		}

		/** splits the stream into balanced {…} objects (braces in strings ignored) and skips anything between them */
		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
				StringBuilder object = new StringBuilder();
				int depth = 0;
				boolean inString = false;
				boolean escaped = false;
				int c;
				while ((c = in.read()) != -1) {
					char ch = (char) c;
					if (depth == 0) {
						if (ch == '{') {
							depth = 1;
							object.setLength(0);
							object.append(ch);
						}
						continue;
					}
					object.append(ch);
					if (inString) {
						if (escaped)
							escaped = false;
						else if (ch == '\\')
							escaped = true;
						else if (ch == '"')
							inString = false;
					} else if (ch == '"') {
						inString = true;
					} else if (ch == '{') {
						depth++;
					} else if (ch == '}' && --depth == 0) {
						handle(object.toString());
					}
				}
			} catch (IOException e) {
			} finally {
				close();
			}
		}

		private void handle(String text) {
			JsonObject o;
			try {
				o = JsonParser.parseString(text).getAsJsonObject();
			} catch (RuntimeException e) {
				return;
			}
			String action = string(o, "#");
			if (action == null)
				return; // the client's delivery ack (max ids): messages are dropped once sent
			synchronized (store) {
				if ("conn".equals(action)) {
					String u = string(o, "u");
					user = u == null ? null : u.replaceFirst("@.*$", "");
					send(Request.json("#", "conn"));
				} else if ("auth".equals(action)) {
					auth(string(o, "p"));
				} else if ("ping".equals(action)) {
					send(Request.json("#", "pong"));
				} else if (!authed) {
					return;
				} else if ("msg".equals(action) || "gmsg".equals(action)) {
					String id = string(o, "id");
					String to = string(o, "to");
					Set<String> members = store.groupMembers.get(to);
					if ("gmsg".equals(action) && (members == null || !members.contains(user))) {
						send(Request.json("#", "set", "type", "gmsg", "id", id));
						return;
					}
					send(Request.json("#", "report", "type", action, "id", id, "t", System.currentTimeMillis(), "to", to));
					deliver(action, user, to, o.get("type"), string(o, "text"));
				} else if ("sync".equals(action)) {
					List<JsonObject> messages = waiting.remove(user);
					if (messages != null && messages.size() > 0) {
						messages.add(ack());
						send(messages.toArray(new JsonObject[0]));
					}
					send(Request.json("#", "report", "type", "sync-fin"));
				}
			}
		}

		private void auth(String token) {
			User u = user == null ? null : store.users.get(user);
			if (u == null || !"1".equals(u.status) || token == null || !token.equals(u.password)) {
				send(Request.json("#", "auth"));
				return;
			}
			authed = true;
			Client older = online.put(user, this);
			if (older != null && older != this) {
				older.authed = false;
				older.send(Request.json("#", "disconn", "code", 409));
			}
			send(Request.json("#", "report", "type", "auth"));
			List<JsonObject> messages = waiting.get(user);
			if (messages != null && messages.size() > 0)
				send(Request.json("#", "msg-psh"));
		}

		/** one frame: a JSON array of the objects, UTF-8 */
		void send(JsonObject... objects) {
			JsonArray frame = new JsonArray();
			for (JsonObject o : objects)
				frame.add(o);
			try {
				synchronized (out) {
					out.write(BackendServer.GSON.toJson(frame).getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			synchronized (store) {
				if (user != null && online.get(user) == this)
					online.remove(user);
			}
			clients.remove(this);
			try {
				connection.close();
			} catch (IOException e) {
			}
		}

		private String string(JsonObject o, String key) {
			JsonElement e = o.get(key);
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}
	}
}
