// Part of the back-end stand-in for this app (not app code): what the back end tells a user over
// the chat relay ({"#":"notify","type":…}): a raised count of what is new (remind), coins earned
// (gold), and announcements to the users of a stage (all), which front/user/notifiesone.htm serves.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;

import com.google.gson.JsonObject;

import java.util.Collections;

final class NoticeArea {

	static void register(BackendServer s) {
		s.on("front/user/notifiesone.htm", r -> r.has("id") && r.store.notices.containsKey(r.s("id")) ? r.store.notices.get(r.s("id")) : "");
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
