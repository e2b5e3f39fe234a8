// Part of the back-end stand-in for this app (not app code): a small working replacement of its back
// end on loopback. It hands out session keys over HTTPS (APPLY_URL), answers the encrypted gateway
// (INVOKE_URL) in the frame the app's CryptoUtil reads, takes the direct calls and uploads on the
// BASE host, and runs the chat relay. Start it with main (see the README) or in-process with start().
package com.zennelio.miya.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String KEYSTORE_PASSWORD = "standin";

	interface Endpoint {
		Object handle(Request r) throws Exception;
	}

	final Store store;
	/** the loopback host the app is pointed at (system property miya.server) */
	final String host;
	final int basePort;
	final int chatPort;
	final int applyPort;
	final int invokePort;
	private final InetAddress address;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	/** path → the calls of it that another area answers (HelpArea: the help threads of the diary's comment paths) */
	private final Map<String, Map<Predicate<Request>, Endpoint>> shares = new HashMap<String, Map<Predicate<Request>, Endpoint>>();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private HttpServer base;
	private HttpsServer apply;
	private HttpServer invoke;
	ChatRelay relay;

	/** args: [host[:portbase]], as the app's system property miya.server; default that property or 127.0.0.1:18000 */
	public static void main(String[] args) throws Exception {
		String setting = args.length > 0 ? args[0] : System.getProperty("miya.server", "127.0.0.1:18000");
		BackendServer server = start(setting);
		System.out.println("back-end stand-in on " + server.host + ": BASE " + server.basePort + ", APPLY (https) "
				+ server.applyPort + ", INVOKE " + server.invokePort + ", chat " + server.chatPort
				+ "; point the app at it with -Dmiya.server=" + setting + " and the trust store stubs/backend/clients.jks");
	}

	/** setting: "host" (the ports as the app names them) or "host:portbase" (port p → portbase + p % 1000); host must be loopback */
	public static BackendServer start(String setting) throws Exception {
		String[] parts = setting.split(":");
		BackendServer server = new BackendServer(parts[0], parts.length > 1 ? Integer.parseInt(parts[1]) : -1);
		server.listen();
		return server;
	}

	private BackendServer(String host, int portBase) throws IOException {
		this.host = host;
		this.address = InetAddress.getByName(host);
		if (!address.isLoopbackAddress())
			throw new IllegalArgumentException("the stand-in listens on loopback only, not " + host);
		basePort = port(portBase, 80);
		chatPort = port(portBase, 8000);
		applyPort = port(portBase, 8880);
		invokePort = port(portBase, 8881);
		InputStreamReader seed = new InputStreamReader(new FileInputStream(new File(dir(), "seed.json")), StandardCharsets.UTF_8);
		try {
			store = new Store(JsonParser.parseReader(seed).getAsJsonObject());
		} finally {
			seed.close();
		}
		UserArea.register(this);
		RelationArea.register(this);
		GroupArea.register(this);
		MallArea.register(this);
		MiArea.register(this);
		CommerceArea.register(this);
		RedArea.register(this);
		FileArea.register(this);
		TagArea.register(this);
		NoticeArea.register(this);
		ProfileArea.register(this);
		KnowledgeArea.register(this);
		HelpArea.register(this);
		DiaryArea.register(this);
	}

	private static int port(int portBase, int port) {
		return portBase < 0 ? port : portBase + port % 1000;
	}

	/** stubs/backend (seed file and keystores), or system property miya.stub.dir */
	static File dir() {
		return new File(System.getProperty("miya.stub.dir", "stubs/backend"));
	}

	private void listen() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(dir(), "server.p12"));
		try {
			keys.load(in, KEYSTORE_PASSWORD.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);

		base = HttpServer.create(new InetSocketAddress(address, basePort), 0);
		base.createContext("/", x -> serve(x, this::direct));
		apply = HttpsServer.create(new InetSocketAddress(address, applyPort), 0);
		apply.setHttpsConfigurator(new HttpsConfigurator(tls));
		apply.createContext("/front/apply", x -> serve(x, this::apply));
		invoke = HttpServer.create(new InetSocketAddress(address, invokePort), 0);
		invoke.createContext("/front/securityInvokeBinary", x -> serve(x, this::invoke));
		for (HttpServer s : new HttpServer[] { base, apply, invoke }) {
			s.setExecutor(pool);
			s.start();
		}
		relay = new ChatRelay(this, address, chatPort);
	}

	public void stop() {
		for (HttpServer s : new HttpServer[] { base, apply, invoke })
			if (s != null)
				s.stop(0);
		if (relay != null)
			relay.close();
		pool.shutdownNow();
	}

	/** the last SMS code made for phone (the stand-in prints each one instead of sending it) */
	public String lastCode(String phone) {
		synchronized (store) {
			String[] code = store.codes.get(phone);
			return code == null ? null : code[0];
		}
	}

	/** what the app sent of a kind (report, suggestion, share, crash), oldest first: the params of each, as JSON */
	public List<String> feedback(String kind) {
		List<String> sent = new ArrayList<String>();
		synchronized (store) {
			for (JsonObject entry : store.feedback)
				if (kind.equals(entry.get("kind").getAsString()))
					sent.add(GSON.toJson(entry));
		}
		return sent;
	}

	/** the BASE host as the app reaches it, with a trailing slash */
	public String baseUrl() {
		return "http://" + host + ":" + basePort + "/";
	}

	public int chatPort() {
		return chatPort;
	}

	/** whether the user is authenticated on the chat relay */
	public boolean online(String miyaid) {
		return relay.online(miyaid);
	}

	/** whether the user has a session (logged in and not logged out) */
	public boolean signedIn(String miyaid) {
		synchronized (store) {
			User u = store.users.get(miyaid);
			return u != null && u.sessionToken != null;
		}
	}

	/** raises the user's count of what is new (key: diary, sign, treasure…), as other users' actions do, and tells the user over the relay */
	public void remind(String miyaid, String key) {
		synchronized (store) {
			NoticeArea.remind(this, miyaid, key);
		}
	}

	/** tells the user over the relay that coins were earned */
	public void gold(String miyaid) {
		NoticeArea.gold(this, miyaid);
	}

	/** the user did a task of the seed elsewhere (comment, info…): its coins, as the back end books them; the coins given */
	public int earn(String miyaid, String task) {
		synchronized (store) {
			return MiArea.earn(store, miyaid, task);
		}
	}

	/** the platform approves a group's application for the commerce service: its owner may publish goods and topics into it */
	public void approveCommerce(String groupid) {
		synchronized (store) {
			CommerceArea.approve(store, groupid);
		}
	}

	/** the seller ships a paid order (an exchange order of the mi store or a mall order); whether it was shipped */
	public boolean dispatch(String orderId) {
		synchronized (store) {
			return MiArea.dispatch(store, orderId) || MallArea.dispatch(store, orderId);
		}
	}

	/** the back office gives the pregnancy reminder of the weeks from this one on a picture (PNG bytes) */
	public void knowledgePicture(int week, byte[] png) {
		synchronized (store) {
			KnowledgeArea.picture(store, "1", week, png);
		}
	}

	/** the back office puts up a banner on the chat tab: its words and the page it opens */
	public void banner(String content, String url) {
		synchronized (store) {
			store.banners.add(Request.json("id", store.banners.size() + 1, "type", "ad", "title", content, "content", content,
					"url", url, "pic", "null"));
		}
	}

	/** publishes an announcement to the users of a stage (userType 1 preparing, 2 pregnant, 3 born, all); its id */
	public String announce(String title, String desc, String url, String userType) {
		synchronized (store) {
			return NoticeArea.announce(this, title, desc, url, userType);
		}
	}

	/** registers an endpoint of the BASE host by its path, e.g. "front/user/login.htm" */
	/** registers an endpoint for the calls of a path that pass the test, whatever area registers the path's own */
	void on(String path, Predicate<Request> takes, Endpoint endpoint) {
		if (!shares.containsKey(path))
			shares.put(path, new LinkedHashMap<Predicate<Request>, Endpoint>());
		shares.get(path).put(takes, endpoint);
	}

	void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** registers an endpoint of the MALL or RED host ("mall", "red") */
	void on(String area, String path, Endpoint endpoint) {
		endpoints.put(area + ":" + path, endpoint);
	}

	/** which host a gateway call names: RED_URL's port (8886), MALL_URL's (8887-8889), else BASE */
	private String area(String host) {
		int colon = host.lastIndexOf(':');
		int port = (colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1)) - basePort + 80) % 1000;
		return port == 886 ? "red:" : port >= 887 && port <= 889 ? "mall:" : "";
	}

	private String dispatch(String key, Request r) throws Exception {
		Object reply;
		synchronized (store) {
			Endpoint endpoint = endpoints.get(key);
			if (shares.containsKey(key))
				for (Map.Entry<Predicate<Request>, Endpoint> e : shares.get(key).entrySet())
					if (e.getKey().test(r))
						endpoint = e.getValue();
			if (endpoint == null)
				throw new Request.Failure("没有这个接口: " + key);
			reply = endpoint.handle(r);
		}
		return reply == null ? "" : reply instanceof String ? (String) reply : GSON.toJson(reply);
	}

	// key exchange: a session key and an encryption key per client
	private void apply(HttpExchange x) throws IOException {
		if (!"POST".equals(x.getRequestMethod())) {
			send(x, 405, "text/plain", new byte[0]);
			return;
		}
		read(x.getRequestBody());
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		String seskey = Store.random(16);
		String enckey = Base64.getEncoder().encodeToString(key);
		synchronized (store) {
			store.sessions.put(seskey, enckey);
		}
		JsonObject reply = Request.json("status", 0, "result", Request.json("seskey", seskey, "enckey", enckey));
		send(x, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	// the gateway: decrypts the envelope with the client's key and answers in the binary frame
	private void invoke(HttpExchange x) throws IOException {
		Map<String, String> form = form(new String(read(x.getRequestBody()), StandardCharsets.UTF_8));
		String enckey;
		synchronized (store) {
			enckey = store.sessions.get(header(x, "seskey"));
		}
		int status;
		byte flag = 0;
		byte[] data;
		if (enckey == null) {
			status = -1;
			data = GSON.toJson(Request.json("reason", "会话已失效，请重新登录")).getBytes(StandardCharsets.UTF_8);
		} else {
			try {
				String text = new String(decrypt(Base64.getDecoder().decode(form.get("param")), enckey), StandardCharsets.UTF_8);
				JsonObject envelope = JsonParser.parseString(text).getAsJsonObject();
				JsonElement inner = envelope.get("param");
				JsonObject params = inner == null || inner.isJsonNull() ? new JsonObject()
						: JsonParser.parseString(inner.getAsString()).getAsJsonObject();
				String url = envelope.get("url").getAsString();
				int query = url.indexOf('?');
				if (query >= 0) {
					for (Map.Entry<String, String> e : form(url.substring(query + 1)).entrySet())
						if (!params.has(e.getKey()))
							params.addProperty(e.getKey(), e.getValue());
					url = url.substring(0, query);
				}
				String reply = dispatch(area(envelope.get("host").getAsString()) + url.replaceFirst("^/+", ""),
						new Request(this, params, headers(x)));
				data = encrypt(reply.getBytes(StandardCharsets.UTF_8), enckey);
				flag = 1;
				status = 0;
			} catch (Exception e) {
				if (!(e instanceof Request.Failure))
					e.printStackTrace();
				status = 1;
				data = GSON.toJson(Request.json("reason", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8);
			}
		}
		ByteBuffer frame = ByteBuffer.allocate(5 + data.length);
		frame.putInt(status).put(flag).put(data);
		send(x, 200, "application/octet-stream", frame.array());
	}

	// the BASE host: direct form posts, uploads, and the stored files
	private void direct(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
		if (path.startsWith("files/")) {
			byte[] file;
			synchronized (store) {
				file = store.files.get(path.substring(6));
			}
			if (file == null)
				send(x, 404, "text/plain", new byte[0]);
			else
				send(x, 200, FileArea.type(path), file);
			return;
		}
		Request r = new Request(this, new JsonObject(), headers(x));
		String query = x.getRequestURI().getRawQuery();
		if (query != null)
			for (Map.Entry<String, String> e : form(query).entrySet())
				r.params.addProperty(e.getKey(), e.getValue());
		byte[] body = read(x.getRequestBody());
		String type = String.valueOf(r.header("Content-Type"));
		if (type.startsWith("multipart/form-data"))
			multipart(body, type, r);
		else if (type.startsWith("application/x-www-form-urlencoded"))
			for (Map.Entry<String, String> e : form(new String(body, StandardCharsets.UTF_8)).entrySet())
				r.params.addProperty(e.getKey(), e.getValue());
		else
			r.body = body;
		if (!endpoints.containsKey(path) && !shares.containsKey(path)) {
			send(x, 404, "text/plain", new byte[0]);
			return;
		}
		try {
			send(x, 200, "application/json; charset=utf-8", dispatch(path, r).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			if (!(e instanceof Request.Failure))
				e.printStackTrace();
			send(x, 400, "application/json; charset=utf-8",
					GSON.toJson(Request.status("0", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8));
		}
	}

	private interface Exchange {
		void handle(HttpExchange x) throws IOException;
	}

	private static void serve(HttpExchange x, Exchange handler) {
		try {
			handler.handle(x);
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(x, 500, "text/plain", new byte[0]);
			} catch (IOException e) {
			}
		} finally {
			x.close();
		}
	}

	/** always with a Content-Length (the app reads exactly that many bytes) */
	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = x.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static Map<String, String> headers(HttpExchange x) {
		Map<String, String> headers = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> e : x.getRequestHeaders().entrySet())
			headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
		return headers;
	}

	private static String header(HttpExchange x, String name) {
		return x.getRequestHeaders().getFirst(name);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** text parts become params, the part "file" the request's file */
	private static void multipart(byte[] body, String type, Request r) {
		byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim())
				.getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			int from = head + 4;
			int to = Math.max(from, next - 2);
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILE_NAME.matcher(headers);
			if (fileName.find()) {
				r.fileName = fileName.group(1);
				r.file = Arrays.copyOfRange(body, from, to);
			} else if (name.find()) {
				r.params.addProperty(name.group(1), new String(body, from, to - from, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer: for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++)
				if (data[i + j] != part[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** as CryptoUtil: AES/CBC/PKCS5Padding with the Base64 key, IV (16 bytes) + ciphertext */
	static byte[] encrypt(byte[] data, String key) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		return ByteBuffer.allocate(16 + encrypted.length).put(iv).put(encrypted).array();
	}

	static byte[] decrypt(byte[] data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
				new IvParameterSpec(data, 0, 16));
		return cipher.doFinal(data, 16, data.length - 16);
	}
}
