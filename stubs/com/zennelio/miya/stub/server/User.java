// Part of the back-end stand-in for this app (not app code): a stored user. The plain fields are
// written out under the names the app's Users bean reads; the transient ones stay on the server.
package com.zennelio.miya.stub.server;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

final class User {

	String miyaid;
	String nickname;
	/** the login token: a salted hash of the password, which the app keeps and sends back as encypasswd and as the chat password */
	String password;
	String phone;
	/** the avatar; "null" (the text) when there is none, as the app reads and sends it */
	String pic = "null";
	String photos;
	String area;
	String signature;
	String birthday;
	String expected;
	String registrationtime;
	String clienttype;
	/** "1" active */
	String status = "1";
	String sessionToken;
	/** "0" until the user picked tags */
	String tags = "0";
	String lastLogin;
	int useridentityId;

	transient String salt;
	transient String loginId;
	transient String loginType;
	transient String device;
	transient String channel;
	transient String fromid;
	transient String location;
	transient String lon;
	transient String lat;
	/** came in through the partner app (bbx) */
	transient boolean partner;
	transient final Map<String, String> config = new LinkedHashMap<String, String>();
	/** the coins the inviter earned when this user named them (task yaoqing) */
	transient int inviteGold;
	transient final Map<String, Integer> remind = new LinkedHashMap<String, Integer>();
	/** the identity check the user submitted (front/user/submitauth.htm) */
	transient JsonObject auth;

	/** a new account's settings, as the settings screen saves them: notifications on, no mama circle background */
	User() {
		config.put("msg_notify", "true");
		config.put("mama_bg", "null");
	}

	void setPassword(String plain) {
		salt = Store.random(8);
		password = hash(salt + ":" + plain);
	}

	boolean checkPassword(String plain) {
		return plain != null && salt != null && password.equals(hash(salt + ":" + plain));
	}

	static boolean weak(String plain) {
		return plain.length() < 6 || plain.replace(plain.substring(0, 1), "").length() == 0;
	}

	static String hash(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
