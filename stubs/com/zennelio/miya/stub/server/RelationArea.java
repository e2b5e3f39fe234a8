// Part of the back-end stand-in for this app (not app code): following and blacklisting users,
// the phone-book match (which contacts use the app and whom the caller follows) and the invitation text.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;
import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;

final class RelationArea {

	static void register(BackendServer s) {
		s.on("front/relation/follow.htm", r -> relate(r, true, false));
		s.on("front/relation/delrelation.htm", r -> relate(r, false, false));
		s.on("front/relation/blacklist.htm", r -> relate(r, false, true));
		s.on("front/commbook/friends.htm", RelationArea::phoneBook);
		s.on("front/sms/yaoqing.htm", r -> json("msg",
				String.format(r.store.seed.get("invitation").getAsString(), r.server.baseUrl() + "front/download.html")));
	}

	private static Object relate(Request r, boolean follow, boolean blacklist) throws Exception {
		User me = r.need("miyaid");
		User other = r.need("miyaidr");
		if (me == other)
			return status("0", "不能关注自己");
		if (follow)
			r.store.set(r.store.follows, me.miyaid).add(other.miyaid);
		else
			r.store.set(r.store.follows, me.miyaid).remove(other.miyaid);
		if (blacklist)
			r.store.set(r.store.blacklists, me.miyaid).add(other.miyaid);
		return json("status", "1");
	}

	/** phones: "p1,p2" → [{phone, miyaid, friend}] for the numbers of other users */
	private static Object phoneBook(Request r) {
		User me = r.me();
		JsonArray found = new JsonArray();
		for (String phone : String.valueOf(r.s("phones")).split(",")) {
			User u = r.store.byPhone(phone.trim());
			if (u != null && u != me)
				found.add(json("phone", u.phone, "miyaid", u.miyaid,
						"friend", me != null && r.store.set(r.store.follows, me.miyaid).contains(u.miyaid)));
		}
		return found;
	}
}
