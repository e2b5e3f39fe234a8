// Part of the back-end stand-in for this app (not app code): the endpoints of users, login,
// registration and account, and the ones the app's start reaches (version, settings, reminders,
// chat and upload addresses, the partner app's sign-on). Replies carry the names the app's parsers read.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;
import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class UserArea {

	private static final long CODE_LIFE = 10 * 60 * 1000L;

	static void register(BackendServer s) {
		s.on("front/version.htm", UserArea::version);
		s.on("front/user/login.htm", UserArea::login);
		s.on("front/user/guestlogin.htm", UserArea::guestLogin);
		s.on("front/user/find1.htm", UserArea::find);
		s.on("front/user/regcode.htm", r -> sendCode(r, false));
		s.on("front/user/regcode1.htm", r -> sendCode(r, true));
		s.on("front/user/regcodeupdate.htm", r -> sendCode(r, true));
		s.on("front/user/findcode.htm", UserArea::checkCode);
		s.on("front/user/save1.htm", UserArea::save);
		s.on("front/user/regphone.htm", UserArea::bindPhone);
		s.on("front/user/updatepwd.htm", UserArea::resetPassword);
		s.on("front/user/upunphone.htm", UserArea::changePhone);
		s.on("front/user/upunpwd.htm", UserArea::setPassword);
		s.on("front/user/update1.htm", UserArea::update);
		s.on("front/user/portrait.htm", UserArea::portrait);
		s.on("front/user/info.htm", UserArea::info);
		s.on("front/user/baseinfo.htm", UserArea::baseInfo);
		s.on("front/user/loginout.htm", UserArea::logout);
		s.on("front/user/up/reflashlgtm.htm", UserArea::lastLogin);
		s.on("front/user/socket.htm", r -> json("h", r.server.host, "p", String.valueOf(r.server.chatPort)));
		s.on("front/user/uploadaddr.htm", r -> json("addr", r.server.baseUrl()));
		s.on("front/user/config.htm", r -> r.need("miyaid").config);
		s.on("front/user/config/save.htm", UserArea::saveConfig);
		s.on("front/user/remind.htm", UserArea::remind);
		s.on("front/user/remindread.htm", UserArea::remindRead);
		s.on("front/user/operationtip.htm", UserArea::operationTip);
		s.on("front/user/keywords.htm", r -> json("keywords", r.store.seed.get("keywords").getAsString()));
		s.on("front/user/submitauth.htm", UserArea::submitAuth);
		s.on("front/user/findauth.htm", r -> r.need("miyaid").auth == null ? "" : r.need("miyaid").auth);
		s.on("front/user/report.htm", r -> feedback(r, "report", "举报成功"));
		s.on("front/suggestion/save.htm", r -> feedback(r, "suggestion", "感谢您的反馈"));
		s.on("front/user/share1.htm", r -> feedback(r, "share", "分享成功"));
		s.on("front/exp.jsp", r -> feedback(r, "crash", "已记录"));
		s.on("front/bbx/exists.htm", r -> json("flag", partnerMember(r.store.byPhone(r.s("phone")))));
		s.on("front/bbx/validate.htm", UserArea::partnerSignOn);
		s.on("front/bbx/encryption.htm", UserArea::partnerTicket);
		for (JsonElement e : s.store.seed.getAsJsonArray("partnerMembers"))
			openPartnerAccount(s.store, e.getAsString());
	}

	/** an account of a partner app member (seed partnerMembers), opened as its sign-on opens one: MiYa nickname, password 000000 */
	private static void openPartnerAccount(Store store, String phone) {
		User u = new User();
		u.miyaid = store.newId();
		u.registrationtime = String.valueOf(System.currentTimeMillis() / 1000);
		u.phone = phone;
		u.nickname = "MiYa" + u.miyaid;
		u.setPassword("000000");
		u.partner = true;
		store.users.put(u.miyaid, u);
	}

	/** a user as the app's Users bean reads it; the login token, session and phone only for its owner */
	static JsonObject view(Store store, User u, boolean owner) {
		JsonObject o = BackendServer.GSON.toJsonTree(u).getAsJsonObject();
		if (!owner) {
			o.remove("password");
			o.remove("sessionToken");
			o.remove("phone");
		}
		int fans = 0;
		for (Map.Entry<String, Set<String>> e : store.follows.entrySet())
			if (e.getValue().contains(u.miyaid))
				fans++;
		o.addProperty("fans", String.valueOf(fans));
		o.addProperty("friends", String.valueOf(store.set(store.follows, u.miyaid).size()));
		if (DiaryArea.birth(u) != null)
			o.addProperty("birth", DiaryArea.birth(u));
		return o;
	}

	private static User newUser(Request r) {
		User u = new User();
		u.miyaid = r.store.newId();
		u.registrationtime = String.valueOf(System.currentTimeMillis() / 1000);
		u.clienttype = "android";
		u.channel = r.s("channel");
		u.device = r.s("device");
		u.fromid = r.s("fromid");
		r.store.users.put(u.miyaid, u);
		return u;
	}

	private static JsonObject loggedIn(Request r, User u) {
		u.sessionToken = Store.random(16);
		u.device = r.has("device") ? r.s("device") : u.device;
		u.lastLogin = Store.now();
		return view(r.store, u, true);
	}

	private static JsonObject release(Store store, String type) {
		for (JsonElement e : store.seed.getAsJsonArray("releases"))
			if (e.getAsJsonObject().get("type").getAsString().equals(type))
				return e.getAsJsonObject();
		return null;
	}

	/** compares dotted version numbers: "1.10" > "1.9" */
	private static int compare(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].length() > 0 ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].length() > 0 ? Integer.parseInt(y[i]) : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	/** the app's version (a param of every gateway call) is below the lowest one still served */
	private static boolean outdated(Request r) {
		JsonObject release = release(r.store, "2");
		return release != null && r.has("appversion") && compare(r.s("appversion"), release.get("minVersion").getAsString()) < 0;
	}

	private static Object version(Request r) throws Exception {
		JsonObject release = release(r.store, r.s("type"));
		boolean isNew = release == null || !r.has("version") || compare(r.s("version"), release.get("version").getAsString()) >= 0;
		if (isNew)
			return json("isNew", true);
		return json("isNew", false, "change", release.get("change").getAsString(), "url", r.server.baseUrl() + release.get("url").getAsString());
	}

	private static Object login(Request r) throws Exception {
		if (outdated(r))
			return status("2", "您的版本太旧了，请升级后再登录");
		Store store = r.store;
		User u = r.has("username") ? store.users.get(r.s("username")) : null;
		if (u == null && r.has("phone"))
			u = store.byPhone(r.s("phone")) != null ? store.byPhone(r.s("phone")) : store.users.get(r.s("phone"));
		boolean ok = u != null && (r.has("encypasswd") ? r.s("encypasswd").equals(u.password) : u.checkPassword(r.s("password")));
		if (!ok)
			return status("0", "用户名或密码错误");
		if (!"1".equals(u.status) || store.bannedDevices.contains(r.s("device")))
			return status("0", "账号已被封");
		return loggedIn(r, u);
	}

	private static Object guestLogin(Request r) throws Exception {
		if (outdated(r))
			return status("2", "您的版本太旧了，请升级后再登录");
		if (r.store.bannedDevices.contains(r.s("device")))
			return status("0", "账户设备已被禁用");
		User u = newUser(r);
		u.nickname = "游客" + u.miyaid;
		u.password = User.hash(Store.random(16));
		return loggedIn(r, u);
	}

	/** a user bound to a third-party login: status 1 with the user, 0 for a banned device, 2 when none */
	private static Object find(Request r) throws Exception {
		if (r.store.bannedDevices.contains(r.s("device")))
			return json("status", 0);
		for (User u : r.store.users.values())
			if (u.loginId != null && u.loginId.equals(r.s("loginId")) && String.valueOf(u.loginType).equals(r.s("loginType")))
				return json("status", 1, "user", view(r.store, u, true));
		return json("status", 2);
	}

	/** makes an SMS code for the phone (printed, as a stand-in for the SMS service) */
	private static Object sendCode(Request r, boolean registered) throws Exception {
		String phone = r.s("phone");
		if (phone == null || !phone.matches("0?1\\d{10}"))
			return status("0", "手机号不正确");
		User u = r.store.byPhone(phone);
		if (registered && u == null)
			return status("0", "该手机号未注册");
		if (!registered && u != null)
			return status("0", "该手机号已经注册过");
		String code = String.format("%06d", Store.randomInt(1000000));
		r.store.codes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		System.out.println("[sms stand-in] code for " + phone + ": " + code);
		return status("1", "验证码已发送");
	}

	private static boolean codeOk(Store store, String phone, String code) {
		String[] sent = store.codes.get(phone);
		return sent != null && sent[0].equals(code) && System.currentTimeMillis() - Long.parseLong(sent[1]) < CODE_LIFE;
	}

	private static Object checkCode(Request r) throws Exception {
		if (!codeOk(r.store, r.s("phone"), r.s("code")))
			return status("0", "验证码错误");
		r.store.codes.remove(r.s("phone"));
		r.store.verified.put(r.s("phone"), System.currentTimeMillis());
		return status("1", "验证成功");
	}

	private static String forbidden(Store store, String... texts) {
		for (String word : store.seed.get("keywords").getAsString().split(","))
			for (String text : texts)
				if (text != null && word.length() > 0 && text.contains(word))
					return word;
		return null;
	}

	/** registration with a confirmed phone, or the profile of a user who has none yet (miyaid) */
	private static Object save(Request r) throws Exception {
		if (outdated(r))
			return status("2", "您的版本太旧了，请升级后再注册");
		Store store = r.store;
		String phone = r.s("phone");
		String password = r.s("password");
		boolean fresh = phone != null && store.byPhone(phone) == null;
		User u = fresh ? null : r.me();
		if (fresh) {
			Long confirmed = store.verified.get(phone);
			if (confirmed == null || System.currentTimeMillis() - confirmed > 3 * CODE_LIFE)
				return status("0", "请先验证手机号");
			if (password == null)
				return json("status", 0);
		} else if (u == null || phone != null && !phone.equals(u.phone)) {
			return json("status", 0);
		}
		if (password != null && User.weak(password))
			return json("status", 2);
		String word = forbidden(store, r.s("nickname"));
		if (word != null)
			return status("0", "昵称不能包含“" + word + "”");
		if (fresh) {
			u = newUser(r);
			u.phone = phone;
			store.verified.remove(phone);
		}
		if (password != null)
			u.setPassword(password);
		if (r.has("nickname"))
			u.nickname = r.s("nickname");
		if (r.has("expected"))
			u.expected = seconds(r.s("expected"));
		if (r.has("area"))
			u.area = r.s("area");
		if (r.has("loginId")) {
			u.loginId = r.s("loginId");
			u.loginType = r.s("loginType");
		}
		u.useridentityId = 1;
		JsonObject user = loggedIn(r, u);
		GroupArea.offer(store, u, user);
		return json("status", 1, "user", user);
	}


	/** a due date as the app sends it (yyyy-MM-dd) in the epoch seconds the app reads back */
	private static String seconds(String date) throws Exception {
		return date.matches("\\d+") ? date : String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime() / 1000);
	}

	/** binds a confirmed phone: to a third-party login (loginid; a new account when the phone has none), else to the caller */
	private static Object bindPhone(Request r) throws Exception {
		Store store = r.store;
		String phone = r.s("phone");
		if (!codeOk(store, phone, r.s("code")))
			return status("0", "验证码错误");
		String password = r.s("passwd");
		if (password == null || User.weak(password))
			return status("0", "密码太简单啦");
		User owner = store.byPhone(phone);
		store.codes.remove(phone);
		if (r.has("loginid")) {
			User u = owner;
			if (u == null) {
				u = newUser(r);
				u.phone = phone;
				u.nickname = "MiYa" + u.miyaid;
				u.setPassword(password);
			}
			u.loginId = r.s("loginid");
			u.loginType = r.s("logintype");
			return status("1", "绑定成功，请登录");
		}
		User u = r.need("miyaid");
		if (owner != null && owner != u)
			return status("0", "该手机号已被其他账号绑定");
		u.phone = phone;
		u.setPassword(password);
		JsonObject reply = status("1", "绑定成功");
		reply.add("user", view(store, u, true));
		return reply;
	}

	private static Object resetPassword(Request r) throws Exception {
		String phone = r.s("phone");
		if (!codeOk(r.store, phone, r.s("code")))
			return status("0", "验证码错误");
		User u = r.store.byPhone(phone);
		if (u == null)
			return status("0", "该手机号未注册");
		if (User.weak(String.valueOf(r.s("password"))))
			return status("2", "密码太简单啦");
		u.setPassword(r.s("password"));
		r.store.codes.remove(phone);
		return status("1", "重新设置密码成功");
	}

	/** binds or changes the caller's phone; the password confirms it, or becomes the password of a user without one */
	private static Object changePhone(Request r) throws Exception {
		User u = r.need("miyaid");
		String phone = r.s("phone");
		if (!codeOk(r.store, phone, r.s("regcode")))
			return status("0", "验证码错误");
		User owner = r.store.byPhone(phone);
		if (owner != null && owner != u)
			return status("0", "该手机号已被其他账号绑定");
		String password = String.valueOf(r.s("pwd"));
		if (u.salt != null && !u.checkPassword(password))
			return status("0", "密码错误");
		if (u.salt == null) {
			if (User.weak(password))
				return status("0", "密码太简单啦");
			u.setPassword(password);
		}
		u.phone = phone;
		r.store.codes.remove(phone);
		return status("1", "手机号绑定成功");
	}

	/** sets the first password of a user who has none (a guest) */
	private static Object setPassword(Request r) throws Exception {
		User u = r.need("miyaid");
		if (u.salt != null)
			return status("0", "已设置过密码，请通过找回密码修改");
		if (User.weak(String.valueOf(r.s("newpwd"))))
			return status("2", "密码太简单啦");
		u.setPassword(r.s("newpwd"));
		return status("1", "密码设置成功");
	}

	private static Object update(Request r) throws Exception {
		User u = r.need("miyaid");
		if (forbidden(r.store, r.s("nickname"), r.s("signature")) != null)
			return json("status", 0);
		if (r.has("password")) {
			if (User.weak(r.s("password")))
				return json("status", 2);
			u.setPassword(r.s("password"));
		}
		if (r.has("nickname"))
			u.nickname = r.s("nickname");
		if (r.has("birthday"))
			u.birthday = r.s("birthday");
		if (r.has("expected"))
			u.expected = seconds(r.s("expected"));
		if (r.has("signature"))
			u.signature = r.s("signature");
		if (r.has("area"))
			u.area = r.s("area");
		if (r.has("location"))
			u.location = r.s("location");
		if (r.has("lon")) {
			u.lon = r.s("lon");
			u.lat = r.s("lat");
		}
		if (r.has("photos"))
			u.photos = r.s("photos");
		if (r.has("pic"))
			u.pic = r.s("pic");
		return json("status", 1, "user", view(r.store, u, true));
	}

	private static Object portrait(Request r) throws Exception {
		User u = r.need("miyaid");
		if (!r.has("url"))
			return status("0", "没有头像");
		u.pic = r.s("url");
		if (r.has("photos"))
			u.photos = r.s("photos");
		return status("1", "头像修改成功");
	}

	private static boolean owner(Request r, User u) {
		return u.miyaid.equals(r.s("currentUserId")) && u.sessionToken != null && u.sessionToken.equals(r.s("sessiontoken"));
	}

	private static Object info(Request r) throws Exception {
		User u = r.need("miyaid");
		return view(r.store, u, owner(r, u));
	}

	/** the user's fields, plus {status:0, data:"{miyaid, nickName, userPic}"} for the chat screen */
	private static Object baseInfo(Request r) throws Exception {
		User u = r.need("miyaid");
		JsonObject o = view(r.store, u, false);
		o.addProperty("status", 0);
		o.addProperty("data", json("miyaid", u.miyaid, "nickName", u.nickname, "userPic", u.pic).toString());
		return o;
	}

	private static Object logout(Request r) throws Exception {
		User u = r.need("miyaid");
		if (owner(r, u))
			u.sessionToken = null;
		return status("1", "已退出");
	}

	private static Object lastLogin(Request r) throws Exception {
		r.need("miyaid").lastLogin = Store.now();
		return status("1", "");
	}

	private static Object saveConfig(Request r) throws Exception {
		User u = r.need("miyaid");
		if (!r.has("name"))
			return status("0", "缺少设置名");
		u.config.put(r.s("name"), String.valueOf(r.s("value")));
		return status("1", "已保存");
	}

	/** counts of what is new for the user; other areas raise them */
	private static Object remind(Request r) throws Exception {
		User u = r.need("miyaid");
		JsonObject o = new JsonObject();
		for (String key : new String[] { "diary", "sign", "chat", "treasure" })
			o.addProperty(key, u.remind.containsKey(key) ? u.remind.get(key) : 0);
		return o;
	}

	private static Object remindRead(Request r) throws Exception {
		User u = r.need("miyaid");
		u.remind.put(String.valueOf(r.s("type")), 0);
		return status("1", "");
	}

	/** the tip of that type from the seed, or nothing */
	private static Object operationTip(Request r) throws Exception {
		JsonObject tips = r.store.seed.getAsJsonObject("tips");
		return r.has("type") && tips.has(r.s("type")) ? tips.get(r.s("type")) : "";
	}

	private static Object submitAuth(Request r) throws Exception {
		User u = r.need("miyaid");
		if (!r.has("realname") || !r.has("idcard") || !r.has("idcardpic"))
			return status("0", "请填写姓名、身份证号并上传证件照");
		if (u.auth != null && u.auth.get("checkstateVal").getAsInt() == 1)
			return status("0", "您的认证正在审核中");
		JsonArray hist = u.auth == null ? new JsonArray() : u.auth.getAsJsonArray("hist");
		if (u.auth != null) {
			JsonObject last = u.auth.deepCopy();
			last.remove("hist");
			hist.add(last);
		}
		u.auth = json("realname", r.s("realname"), "idcard", r.s("idcard"), "idcardpic", r.s("idcardpic"), "phone", u.phone,
				"checkstateVal", 1, "ctime", System.currentTimeMillis(), "hist", hist);
		// filed by a group's owner for the group's commerce service (casedesc): the group's application is under review too
		if (r.has("groupid") && u.miyaid.equals(r.store.groupOwners.get(r.s("groupid"))))
			r.store.groupApplications.put(r.s("groupid"), json("casedesc", r.s("casedesc"), "groupCheckstateVal",
					CommerceArea.REVIEWING, "ctime", System.currentTimeMillis()));
		return status("1", "提交成功，请等待审核");
	}

	private static Object feedback(Request r, String kind, String reason) throws Exception {
		JsonObject entry = r.params.deepCopy();
		entry.addProperty("kind", kind);
		entry.addProperty("time", Store.now());
		r.store.feedback.add(entry);
		return status("1", reason);
	}

	private static boolean partnerMember(User u) {
		return u != null && u.partner;
	}

	/** signs a sign-on ticket for the partner app: HMAC-SHA256 of u|m|s|t|lt */
	private static String sign(Store store, String... fields) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(store.partnerKey.getBytes("UTF-8"), "HmacSHA256"));
		return String.format("%064x", new BigInteger(1, mac.doFinal(String.join("|", fields).getBytes("UTF-8"))));
	}

	/**
	 * the partner app's sign-on: a valid unexpired ticket names a phone; its user (made on first use, password 000000)
	 * is returned; a failed check an empty reply, StartBBActivity's sign of one.
	 */
	private static Object partnerSignOn(Request r) throws Exception {
		String[] f = { r.s("u"), r.s("m"), r.s("s"), r.s("t"), r.s("lt") };
		for (String field : f)
			if (field == null)
				return "";
		if (!sign(r.store, f).equals(r.s("p")) || Long.parseLong(f[4]) < System.currentTimeMillis())
			return "";
		User u = r.store.byPhone(f[1]);
		if (u == null) {
			u = newUser(r);
			u.phone = f[1];
			u.nickname = "MiYa" + u.miyaid;
			u.setPassword("000000");
			u.partner = true;
		}
		return json("miyaid", u.miyaid, "pwd", u.password);
	}

	/** a ticket for the caller to sign on at the partner app (with s), and the RSA public key parameters */
	private static Object partnerTicket(Request r) throws Exception {
		Store store = r.store;
		JsonObject o = new JsonObject();
		User u = r.me();
		if (u != null && r.has("s")) {
			long t = System.currentTimeMillis();
			String phone = u.phone == null ? "" : u.phone;
			o = json("u", u.miyaid, "m", phone, "s", r.s("s"), "t", t, "lt", t + CODE_LIFE,
					"p", sign(store, u.miyaid, phone, r.s("s"), String.valueOf(t), String.valueOf(t + CODE_LIFE)));
		}
		if (store.rsa == null) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			store.rsa = generator.generateKeyPair();
		}
		RSAPublicKey pub = (RSAPublicKey) store.rsa.getPublic();
		o.addProperty("modulus", pub.getModulus().toString(16));
		o.addProperty("pubexponent", pub.getPublicExponent().toString(16));
		return o;
	}
}
