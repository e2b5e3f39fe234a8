// Part of the back-end stand-in for this app (not app code): what the profile pages and the home
// tab show of users. The relation between two users, their titles (seed titles: the level a count of
// fans reaches), their user level (seed levels: the level their mi coins reach), the mothers to meet
// (recently seen ones, those of the same city), the friends (who follow each other) by initial, who
// invited whom (the inviter earns the coins of the task yaoqing), and bringing users into a group.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;
import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class ProfileArea {

	private static final int PAGE = 10;

	static void register(BackendServer s) {
		s.on("front/user/dyn.htm", ProfileArea::relation);
		s.on("front/user/titles.htm", r -> titles(r.store, r.need("miyaid")));
		s.on("front/user/level/info.htm", ProfileArea::level);
		s.on("front/user/list.htm", r -> mothers(r, false));
		s.on("front/user/samecity.htm", r -> mothers(r, true));
		s.on("front/commbook/myfollower.htm", r -> RelationArea.byInitial(r, friends(r.store, r.need("miyaid"))));
		s.on("front/user/myInvites.htm", ProfileArea::invited);
		s.on("front/qrcode/invitevalidate.htm", ProfileArea::inviter);
		s.on("front/qrcode/invite.htm", ProfileArea::invite);
		s.on("front/commbook/inviteusers.htm", ProfileArea::intoGroup);
	}

	/** those who follow each other */
	private static Set<String> friends(Store store, User u) {
		Set<String> friends = RelationArea.fans(store, u);
		friends.retainAll(store.set(store.follows, u.miyaid));
		return friends;
	}

	/** the level of the title for the count: the number of thresholds reached */
	private static int level(JsonObject title, int count) {
		int level = 0;
		for (JsonElement e : title.getAsJsonArray("fans"))
			if (count >= e.getAsInt())
				level++;
		return level;
	}

	/** the user's titles, highest level first */
	static JsonArray titles(Store store, User u) {
		int fans = RelationArea.fans(store, u).size();
		List<JsonObject> titles = new ArrayList<JsonObject>();
		for (JsonElement e : store.seed.getAsJsonArray("titles")) {
			JsonObject t = e.getAsJsonObject();
			titles.add(json("type", t.get("type").getAsString(), "level", level(t, fans), "name", t.get("name").getAsString(),
					"tm", Integer.parseInt(u.registrationtime)));
		}
		titles.sort((a, b) -> b.get("level").getAsInt() - a.get("level").getAsInt());
		JsonArray list = new JsonArray();
		for (JsonObject t : titles)
			list.add(t);
		return list;
	}

	/** the user level the mi coins reach (seed levels), the coins of the next level and how many are missing */
	private static Object level(Request r) throws Exception {
		User u = r.need("miyaid");
		int gold = MiArea.balance(r.store, u.miyaid);
		JsonArray levels = r.store.seed.getAsJsonArray("levels");
		int level = 0;
		while (level < levels.size() && gold >= levels.get(level).getAsInt())
			level++;
		int next = levels.get(Math.min(level, levels.size() - 1)).getAsInt();
		return json("miyaid", u.miyaid, "level", level, "sumGold", gold, "nextGold", next, "nextGoldPoor", Math.max(0, next - gold));
	}

	/** how long ago: 刚刚, N分钟前, N小时前, N天前 */
	private static String ago(String time) throws Exception {
		long minutes = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 60000;
		return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes < 24 * 60 ? minutes / 60 + "小时前" : minutes / 60 / 24 + "天前";
	}

	/** miyaid's relation to miyaidr (blacklist, friends, follower or ""), when miyaidr was last seen and a group of theirs */
	private static Object relation(Request r) throws Exception {
		User me = r.need("miyaid");
		User other = r.need("miyaidr");
		String relative = "";
		if (r.store.set(r.store.blacklists, me.miyaid).contains(other.miyaid))
			relative = "blacklist";
		else if (r.store.set(r.store.follows, me.miyaid).contains(other.miyaid))
			relative = r.store.set(r.store.follows, other.miyaid).contains(me.miyaid) ? "friends" : "follower";
		String group = null;
		for (JsonElement e : r.store.seed.getAsJsonArray("groups")) {
			Set<String> members = r.store.groupMembers.get(e.getAsJsonObject().get("groupids").getAsString());
			if (group == null && members != null && members.contains(other.miyaid))
				group = e.getAsJsonObject().get("groupname").getAsString();
		}
		return json("relative", relative, "lastLogin", other.lastLogin == null ? null : ago(other.lastLogin), "groupname", group);
	}

	/** a user as the app's RecommendUsers reads it */
	private static JsonObject person(Store store, User u) {
		return json("miyaid", u.miyaid, "nickname", u.nickname, "pic", u.pic, "signature", u.signature, "expected",
				u.expected, "birth", DiaryArea.birth(u), "logintm", u.lastLogin, "fans", String.valueOf(RelationArea.fans(store, u).size()),
				"friends", String.valueOf(store.set(store.follows, u.miyaid).size()),
				"titles", json("chat", String.valueOf(titles(store, u).get(0).getAsJsonObject().get("level").getAsInt())));
	}

	/** the other users who have logged in (of the caller's city when sameCity), last seen first; a page after the one lastId names */
	private static Object mothers(Request r, boolean sameCity) throws Exception {
		User me = r.need("miyaid");
		List<User> found = new ArrayList<User>();
		for (User u : r.store.users.values())
			if (u != me && u.lastLogin != null && (!sameCity || me.area != null && me.area.equals(u.area)))
				found.add(u);
		found.sort((a, b) -> b.lastLogin.compareTo(a.lastLogin));
		int from = 0;
		for (int i = 0; i < found.size(); i++)
			if (found.get(i).miyaid.equals(r.s("lastId")))
				from = i + 1;
		JsonArray list = new JsonArray();
		for (User u : found.subList(from, Math.min(found.size(), from + PAGE)))
			list.add(person(r.store, u));
		return list;
	}

	/** the users the caller invited, with the days since they joined, the coins each earned the caller and their sum */
	private static Object invited(Request r) throws Exception {
		User me = r.need("miyaid");
		List<User> invitees = new ArrayList<User>();
		int total = 0;
		for (User u : r.store.users.values())
			if (me.miyaid.equals(u.fromid)) {
				invitees.add(u);
				total += u.inviteGold;
			}
		JsonArray list = new JsonArray();
		for (User u : invitees) {
			long joined = Long.parseLong(u.registrationtime);
			list.add(json("miyaid", u.miyaid, "nickname", u.nickname, "registrationtime", joined,
					"continuedays", String.valueOf((System.currentTimeMillis() / 1000 - joined) / (24 * 60 * 60) + 1),
					"gold", String.valueOf(u.inviteGold), "totalgold", String.valueOf(total)));
		}
		return list;
	}

	/** status 0 with the inviter when the caller has one, else 1 */
	private static Object inviter(Request r) throws Exception {
		User me = r.need("miyaid");
		User from = me.fromid == null ? null : r.store.users.get(me.fromid);
		if (from == null)
			return status("1", "还没有填写邀请人");
		JsonObject o = status("0", "");
		o.addProperty("inviteUser", UserArea.view(r.store, from, false).toString());
		return o;
	}

	/** names fromid as the caller's inviter: once, an existing other user who joined before the caller */
	private static Object invite(Request r) throws Exception {
		User me = r.need("miyaid");
		User from = r.store.users.get(r.s("fromid"));
		if (me.fromid != null && r.store.users.containsKey(me.fromid))
			return status("1", "您已经填写过邀请人");
		if (from == null || from == me)
			return status("1", "米呀号无效");
		// ids are given in the order users join
		if (Long.parseLong(from.miyaid) > Long.parseLong(me.miyaid))
			return status("1", "邀请人须比您先注册");
		me.fromid = from.miyaid;
		me.inviteGold = MiArea.earn(r.store, from.miyaid, "yaoqing");
		return status("0", "填写成功");
	}

	/** a member of groupid brings the users ("a,b") who are not in it yet into it */
	private static Object intoGroup(Request r) throws Exception {
		User me = r.need("miyaid");
		Set<String> members = r.store.groupMembers.get(r.s("groupid"));
		if (members == null)
			return status("0", "社群不存在");
		if (!members.contains(me.miyaid))
			return status("0", "您不在该社群中");
		int added = 0;
		for (String id : String.valueOf(r.s("users")).split(","))
			if (r.store.users.containsKey(id.trim()) && members.add(id.trim()))
				added++;
		return added > 0 ? status("1", "邀请成功") : status("0", "她们已经在社群里了");
	}
}
