// Part of the back-end stand-in for this app (not app code): the data of one run, kept in memory,
// plus the seed file of catalogue content (stubs/backend/seed.json).
package com.zennelio.miya.stub.server;

import com.google.gson.JsonObject;

import java.security.KeyPair;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

	private static final SecureRandom RANDOM = new SecureRandom();

	final JsonObject seed;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	/** seskey → enckey, one pair per key exchange */
	final Map<String, String> sessions = new HashMap<String, String>();
	/** phone → {code, time sent} */
	final Map<String, String[]> codes = new HashMap<String, String[]>();
	/** phone → time its code was confirmed (front/user/findcode.htm) */
	final Map<String, Long> verified = new HashMap<String, Long>();
	/** miyaid → the users they follow */
	final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
	/** groupid → member miyaids; the chat relay routes group messages by it */
	final Map<String, Set<String>> groupMembers = new HashMap<String, Set<String>>();
	final Map<String, String> groupOwners = new HashMap<String, String>();
	/** groupid → the group's profile under the names the app's GroupUsers reads (seed groups, then created ones) */
	final Map<String, JsonObject> groups = new LinkedHashMap<String, JsonObject>();
	/** groupid → its tags {id, tagName} */
	final Map<String, List<JsonObject>> groupTags = new HashMap<String, List<JsonObject>>();
	/** miyaid → the catalogue tag ids the user picked */
	final Map<String, Set<String>> tags = new HashMap<String, Set<String>>();
	/** id → name of the tags users wrote themselves (TagArea) */
	final Map<String, String> customTags = new HashMap<String, String>();
	/** miyaid/deviceId → the events front/user/notify.htm already told that device of */
	final Map<String, Set<String>> told = new HashMap<String, Set<String>>();
	/** announcements by id (front/user/notifiesone.htm) */
	final Map<String, JsonObject> notices = new LinkedHashMap<String, JsonObject>();
	/** the banners of the chat tab (front/user/notifies.htm, type ad) */
	final List<JsonObject> banners = new ArrayList<JsonObject>();
	/** miyaid → cart item id → item */
	final Map<String, Map<String, JsonObject>> carts = new HashMap<String, Map<String, JsonObject>>();
	/** miyaid → the user's coin ledger, oldest first ({id, number, desc, recordTime}; the balance is its sum) */
	final Map<String, List<JsonObject>> golds = new HashMap<String, List<JsonObject>>();
	/** miyaid → the times of the user's daily sign-ins */
	final Map<String, List<Long>> signs = new HashMap<String, List<Long>>();
	/** miyaid → task key → the times the user did the task */
	final Map<String, Map<String, List<Long>>> tasks = new HashMap<String, Map<String, List<Long>>>();
	/** miyaid → shipping address id → address */
	final Map<String, Map<String, JsonObject>> addresses = new HashMap<String, Map<String, JsonObject>>();
	/** "comm:id" (mi store) or "goods:id" (mall) → how many the orders took from the seed's stock */
	final Map<String, Integer> sold = new HashMap<String, Integer>();
	/** exchange orders of the mi store by id */
	final Map<String, JsonObject> exchanges = new LinkedHashMap<String, JsonObject>();
	/** mall orders by id */
	final Map<String, JsonObject> orders = new LinkedHashMap<String, JsonObject>();
	/** miyaid → favourite mall goods id → favourite */
	final Map<String, Map<String, JsonObject>> favorites = new HashMap<String, Map<String, JsonObject>>();
	/** groupid → the group's application for the commerce service ({casedesc, groupCheckstateVal, ctime}) */
	final Map<String, JsonObject> groupApplications = new HashMap<String, JsonObject>();
	/** groupid → the topics (type 0) and goods (type 1) its owner published into it, newest first */
	final Map<String, List<JsonObject>> deployments = new HashMap<String, List<JsonObject>>();
	final Set<String> bannedDevices = new HashSet<String>();
	/** reports, suggestions, shares and crash reports the app sent */
	final List<JsonObject> feedback = new ArrayList<JsonObject>();
	/** help questions and their answers (HelpArea) */
	final HelpArea.Data help = new HelpArea.Data();
	/** stored uploads: name → bytes */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** chunked uploads in progress, by the client's upload id */
	final Map<String, FileArea.Upload> uploads = new HashMap<String, FileArea.Upload>();
	/** the mama circle: statuses, comments, praises, collections (DiaryArea) */
	final DiaryArea.Data diary = new DiaryArea.Data();
	/** the key sign-on tickets with the partner app are signed with */
	final String partnerKey = random(16);
	/** the RSA key pair whose public half front/bbx/encryption.htm hands out */
	KeyPair rsa;
	private int nextId = 100001;
	/** numbers the stored uploads */
	int fileCount;

	Store(JsonObject seed) {
		this.seed = seed;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	User byPhone(String phone) {
		for (User u : users.values())
			if (phone != null && phone.equals(u.phone))
				return u;
		return null;
	}

	Set<String> set(Map<String, Set<String>> map, String key) {
		Set<String> set = map.get(key);
		if (set == null)
			map.put(key, set = new HashSet<String>());
		return set;
	}

	static String random(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static int randomInt(int bound) {
		return RANDOM.nextInt(bound);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
