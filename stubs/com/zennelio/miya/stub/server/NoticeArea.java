// Part of the back-end stand-in for this app (not app code): what the back end tells a user over
// the chat relay ({"#":"notify","type":…}): a raised count of what is new (remind), coins earned
// (gold), and announcements to the users of a stage (all), which front/user/notifiesone.htm serves.
// front/user/notify.htm: the events a device has not been told of yet (the day's daily issues, the
// titles the user holds).
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Set;

final class NoticeArea {

	static void register(BackendServer s) {
		s.on("front/user/notifiesone.htm", r -> r.has("id") && r.store.notices.containsKey(r.s("id")) ? r.store.notices.get(r.s("id")) : "");
		s.on("front/user/notify.htm", NoticeArea::events);
	}

	/** the events this device of the user was not told of yet: today's daily issues (type daily) and the user's titles (type title) */
	private static Object events(Request r) throws Exception {
		User u = r.need("miyaid");
		Set<String> told = r.store.set(r.store.told, u.miyaid + "/" + (r.has("deviceId") ? r.s("deviceId") : ""));
		long now = System.currentTimeMillis();
		JsonArray events = new JsonArray();
		for (JsonElement e : r.store.seed.getAsJsonArray("dailies")) {
			JsonObject d = e.getAsJsonObject();
			if (d.get("daysAgo").getAsInt() == 0 && told.add("daily " + d.get("id").getAsString()))
				events.add(json("id", d.get("id").getAsInt(), "type", "daily", "title", d.get("title").getAsString(), "desc",
						d.get("desc").getAsString(), "url", r.server.baseUrl() + d.get("url").getAsString(), "time", now));
		}
		for (JsonElement e : ProfileArea.titles(r.store, u)) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("level").getAsInt() > 0 && told.add("title " + t.get("type").getAsString() + " " + t.get("level").getAsInt()))
				events.add(json("type", "title", "title", "称号升级", "desc", "你获得了" + t.get("name").getAsString()
						+ t.get("level").getAsInt() + "级", "time", now + 1));
		}
		return events;
	}

	/** raises the user's count of key (diary, sign, treasure…) and tells the user */
	static void remind(BackendServer s, String miyaid, String key) {
		User u = s.store.users.get(miyaid);
		Integer count = u.remind.get(key);
		u.remind.put(key, count == null ? 1 : count + 1);
		s.relay.notify(Collections.singleton(miyaid), json("#", "notify", "type", "remind"));
	}

	static void gold(BackendServer s, String miyaid) {
		s.relay.notify(Collections.singleton(miyaid), json("#", "notify", "type", "gold"));
	}

	/** keeps the announcement and tells every user online; userType: 1 preparing, 2 pregnant, 3 born, all */
	static String announce(BackendServer s, String title, String desc, String url, String userType) {
		String id = String.valueOf(s.store.notices.size() + 1);
		s.store.notices.put(id, json("id", Integer.parseInt(id), "title", title, "desc", desc, "url", url, "time", Store.now()));
		s.relay.notify(s.store.users.keySet(), json("#", "notify", "type", "all", "notifyId", id, "userType", userType));
		return id;
	}
}
