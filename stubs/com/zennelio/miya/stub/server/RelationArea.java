// Part of the back-end stand-in for this app (not app code): following and blacklisting users,
// the phone-book match (which contacts use the app and whom the caller follows) and the invitation text;
// finding users (by account, same due week, same city; for a group's invitation those not in it), the
// followed and the fans by initial, and the share cards sent to friends.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;
import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiPredicate;

final class RelationArea {

	private static final int PAGE = 10;
	private static final long DAY = 86400000L;
	/** the last page of a user list the app may ask for (its pages are paths, samedate/<n>.htm) */
	private static final int PAGES = 100;

	static void register(BackendServer s) {
		s.on("front/relation/follow.htm", r -> relate(r, true, false));
		s.on("front/relation/delrelation.htm", r -> relate(r, false, false));
		s.on("front/relation/blacklist.htm", r -> relate(r, false, true));
		s.on("front/commbook/friends.htm", RelationArea::phoneBook);
		s.on("front/sms/yaoqing.htm", r -> json("msg",
				String.format(r.store.seed.get("invitation").getAsString(), r.server.baseUrl() + "front/download.html")));
		s.on("front/commbook/adduser.htm", RelationArea::find);
		for (int n = 1; n <= PAGES; n++) {
			int page = n;
			s.on("front/commbook/samedate/" + n + ".htm", r -> users(r, page, RelationArea::sameWeek));
			s.on("front/commbook/samecity/" + n + ".htm", r -> users(r, page, RelationArea::sameCity));
			s.on("front/commbook/invitesamedate/" + n + ".htm", r -> invitees(r, page, RelationArea::sameWeek));
			s.on("front/group/samecity/" + n + ".htm", r -> invitees(r, page, RelationArea::sameCity));
		}
		s.on("front/commbook/myfriends.htm", r -> byInitial(r, r.store.set(r.store.follows, r.need("miyaid").miyaid)));
		s.on("front/commbook/fans.htm", r -> byInitial(r, fans(r.store, r.need("miyaid"))));
		s.on("front/imagetext/newjosnstr.htm", RelationArea::card);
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
		else if (!follow)
			r.store.set(r.store.blacklists, me.miyaid).remove(other.miyaid);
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

	/** account: a Miya id or phone, or a part of a nickname → [SelectUsers] */
	private static Object find(Request r) throws Exception {
		User me = r.need("miyaid");
		String account = r.has("account") ? r.s("account").trim() : "";
		JsonArray found = new JsonArray();
		for (User u : r.store.users.values())
			if (u != me && account.length() > 0 && (account.equals(u.miyaid) || account.equals(u.phone)
					|| u.nickname != null && u.nickname.contains(account)))
				found.add(selectUser(r.store, me, u));
		return found;
	}

	/** page n (from 1) of the other users that match the caller */
	private static Object users(Request r, int n, BiPredicate<User, User> match) throws Exception {
		User me = r.need("miyaid");
		List<User> list = new ArrayList<User>();
		for (User u : r.store.users.values())
			if (u != me && match.test(me, u))
				list.add(u);
		JsonArray a = new JsonArray();
		for (User u : list.subList(Math.min((n - 1) * PAGE, list.size()), Math.min(n * PAGE, list.size())))
			a.add(selectUser(r.store, me, u));
		return a;
	}

	/** page n of the users that match the caller and are not in the group (groupid) yet */
	private static Object invitees(Request r, int n, BiPredicate<User, User> match) throws Exception {
		Set<String> members = r.store.groupMembers.get(r.s("groupid"));
		if (members == null)
			throw new Request.Failure("社群不存在");
		return users(r, n, (me, u) -> match.test(me, u) && !members.contains(u.miyaid));
	}

	/** due dates in the same week */
	private static boolean sameWeek(User me, User u) {
		Long mine = days(me.expected);
		Long theirs = days(u.expected);
		return mine != null && theirs != null && Math.floorDiv(mine, 7) == Math.floorDiv(theirs, 7);
	}

	private static boolean sameCity(User me, User u) {
		return me.area != null && me.area.equals(u.area);
	}

	/** days from today to a due date in epoch seconds, or null */
	private static Long days(String expected) {
		if (expected == null || !expected.matches("\\d+"))
			return null;
		return Math.floorDiv(Long.parseLong(expected) * 1000 - System.currentTimeMillis(), DAY) + 1;
	}

	/** a user as the app's SelectUsers reads it: week of pregnancy (above 40 born, -1 unknown), whether the viewer follows her */
	private static JsonObject selectUser(Store store, User viewer, User u) {
		Long days = days(u.expected);
		return json("miyaid", u.miyaid, "nickname", u.nickname, "pic", u.pic, "signature", u.signature,
				"week", days == null ? -1 : (280 - days) / 7, "friend", store.set(store.follows, viewer.miyaid).contains(u.miyaid));
	}

	static Set<String> fans(Store store, User me) {
		Set<String> fans = new LinkedHashSet<String>();
		for (Map.Entry<String, Set<String>> e : store.follows.entrySet())
			if (e.getValue().contains(me.miyaid))
				fans.add(e.getKey());
		return fans;
	}

	/** {initial: [Friends]}: A-Z by the nickname's first letter, # for the others */
	static Object byInitial(Request r, Set<String> ids) {
		Map<String, JsonArray> map = new TreeMap<String, JsonArray>();
		for (String id : ids) {
			User u = r.store.users.get(id);
			if (u == null)
				continue;
			char c = u.nickname == null || u.nickname.isEmpty() ? '#' : Character.toUpperCase(u.nickname.charAt(0));
			String key = c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
			if (!map.containsKey(key))
				map.put(key, new JsonArray());
			// friend: they follow each other
			map.get(key).add(json("miyaid", u.miyaid, "nickname", u.nickname, "pic", u.pic, "friend",
					r.store.set(r.store.follows, u.miyaid).contains(r.s("miyaid")) && r.store.set(r.store.follows, r.s("miyaid")).contains(u.miyaid)));
		}
		return map;
	}

	/** the card of a share (url, content, pic, title, type) as the chat message carries it; empty when its help question is gone */
	private static Object card(Request r) throws Exception {
		r.need("miyaid");
		if ("20".equals(r.s("type")) && (!r.has("url") || !r.s("url").matches("\\d+")
				|| !r.store.help.questions.containsKey(Integer.valueOf(r.s("url")))))
			return "";
		return json("title", r.s("title"), "content", r.s("content"), "pic", r.s("pic"), "url", r.s("url"),
				"type", r.has("type") ? Integer.valueOf(r.s("type")) : 0);
	}
}
