// Part of the back-end stand-in for this app (not app code): groups. The seed groups and the ones
// users create, their members (the chat relay routes group messages by the same members), owner and
// tags; the lists by category, city, due month and tags, search, join and quit, members and kicks,
// transfer, dissolve, profile changes, creation. Replies carry the names the app's Grouphome and
// GroupUsers read.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;
import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class GroupArea {

	private static final int PAGE = 10;
	/** groups one user may own */
	private static final int MAX_OWNED = 3;
	private static final String ALL = "9";
	private static final String SAME_MONTH = "1";
	private static final String SAME_CITY = "2";

	static void register(BackendServer s) {
		for (JsonElement e : s.store.seed.getAsJsonArray("groups"))
			openSeedGroup(s.store, e.getAsJsonObject());
		s.on("front/group/types2.htm", r -> r.store.seed.getAsJsonArray("groupTypes"));
		s.on("front/recommend/grouplist2.htm", GroupArea::recommended);
		s.on("front/group/findbytype1.htm", GroupArea::byType);
		s.on("front/group/list.htm", GroupArea::search);
		s.on("front/recommend/groupinoculation.htm", GroupArea::byMonth);
		s.on("front/recommend/groupinoculationtype.htm", GroupArea::ofMonth);
		s.on("front/user/samecitygroups.htm", r -> page(r.store, sameCity(r.store, r.need("miyaid"), null), r.s("lastId"), r.me()));
		s.on("front/user/sameexpectedgroups.htm", r -> page(r.store, sameMonth(r.store, r.need("miyaid")), r.s("lastId"), r.me()));
		s.on("front/group/info.htm", GroupArea::info);
		s.on("front/group/baseinfo.htm", GroupArea::baseInfo);
		s.on("front/group/lastdiary.htm", r -> json("diary", text(group(r, "groupids"), "diary")));
		s.on("front/group/tags.htm", r -> tags(r.store, group(r, "groupid")));
		s.on("front/group/topictags.htm", r -> r.store.seed.getAsJsonArray("tags"));
		s.on("front/group/mygroups.htm", GroupArea::mine);
		s.on("front/group/add.htm", GroupArea::add);
		s.on("front/group/quit.htm", GroupArea::quit);
		s.on("front/group/users.htm", GroupArea::users);
		s.on("front/group/kick.htm", GroupArea::kick);
		s.on("front/group/assignment.htm", GroupArea::transfer);
		s.on("front/group/dissolve.htm", GroupArea::dissolve);
		s.on("front/group/update.htm", GroupArea::update);
		s.on("front/group/createvalidate.htm", r -> owned(r.store, r.need("miyaid")) >= MAX_OWNED
				? status("0", "您创建的社群已达上限") : status("1", ""));
		s.on("front/group/create.htm", GroupArea::create);
	}

	/** a seed group, owned by an account opened for its creater nickname (one per nickname) */
	private static void openSeedGroup(Store store, JsonObject seed) {
		User owner = null;
		for (User u : store.users.values())
			if (seed.get("creater").getAsString().equals(u.nickname))
				owner = u;
		if (owner == null) {
			owner = new User();
			owner.miyaid = store.newId();
			owner.nickname = seed.get("creater").getAsString();
			owner.registrationtime = String.valueOf(System.currentTimeMillis() / 1000);
			owner.area = seed.get("area").getAsString();
			store.users.put(owner.miyaid, owner);
		}
		JsonObject g = seed.deepCopy();
		g.remove("creater");
		g.remove("tags");
		g.addProperty("ctime", Store.now());
		List<JsonObject> tags = new ArrayList<JsonObject>();
		for (JsonElement id : seed.getAsJsonArray("tags"))
			tags.add(tag(store, id.getAsString()));
		open(store, g, owner, tags);
	}

	private static void open(Store store, JsonObject g, User owner, List<JsonObject> tags) {
		String id = g.get("groupids").getAsString();
		g.addProperty("gtypename", typeName(store, g.get("gtype").getAsString()));
		store.groups.put(id, g);
		store.groupOwners.put(id, owner.miyaid);
		Set<String> members = new LinkedHashSet<String>();
		members.add(owner.miyaid);
		store.groupMembers.put(id, members);
		store.groupTags.put(id, tags);
	}

	private static JsonObject tag(Store store, String id) {
		for (JsonElement e : store.seed.getAsJsonArray("tags"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return json("id", e.getAsJsonObject().get("id").getAsInt(), "tagName", e.getAsJsonObject().get("tagName").getAsString(),
						"stage", e.getAsJsonObject().get("stage").getAsString());
		return null;
	}

	private static String typeName(Store store, String gtype) {
		for (JsonElement e : store.seed.getAsJsonArray("groupTypes"))
			if (e.getAsJsonObject().get("gtypeid").getAsString().equals(gtype))
				return e.getAsJsonObject().get("gtypename").getAsString();
		return null;
	}

	private static JsonObject group(Request r, String key) throws Request.Failure {
		JsonObject g = r.has(key) ? r.store.groups.get(r.s(key)) : null;
		if (g == null)
			throw new Request.Failure("社群不存在");
		return g;
	}

	private static String id(JsonObject g) {
		return g.get("groupids").getAsString();
	}

	private static Set<String> members(Store store, JsonObject g) {
		return store.groupMembers.get(id(g));
	}

	private static boolean owns(Store store, JsonObject g, User u) {
		return u != null && u.miyaid.equals(store.groupOwners.get(id(g)));
	}

	private static String text(JsonObject g, String key) {
		return g.has(key) && !g.get(key).isJsonNull() ? g.get(key).getAsString() : "";
	}

	/** a list row (Grouphome); inGroup: 1 the user owns it, 2 a member, 0 not */
	private static JsonObject row(Store store, JsonObject g, User me) {
		int in = owns(store, g, me) ? 1 : me != null && members(store, g).contains(me.miyaid) ? 2 : 0;
		return json("groupids", id(g), "groupname", text(g, "groupname"), "pic", text(g, "pic"), "signature", text(g, "signature"),
				"members", String.valueOf(members(store, g).size()), "totalmembers", text(g, "totalmembers"),
				"area", text(g, "area"), "inGroup", in);
	}

	/** the profile (GroupUsers): creater is the owner's id, nickname the owner's name */
	private static JsonObject profile(Store store, JsonObject g) {
		JsonObject o = g.deepCopy();
		User owner = store.users.get(store.groupOwners.get(id(g)));
		o.addProperty("members", String.valueOf(members(store, g).size()));
		o.addProperty("creater", owner.miyaid);
		o.addProperty("nickname", owner.nickname);
		o.addProperty("status", 0);
		return o;
	}

	/** the group's profile, and for a chat's title its name under data, as front/user/baseinfo.htm gives a user's */
	private static Object baseInfo(Request r) throws Exception {
		JsonObject g = group(r, "groupids");
		JsonObject o = profile(r.store, g);
		o.addProperty("data", json("groupids", id(g), "name", text(g, "groupname"), "pic", text(g, "pic")).toString());
		// the chat's group panel: the owner's commerce tools, and what the commerce service allows
		o.addProperty("admin", r.store.groupOwners.get(id(g)));
		o.addProperty("commsflag", CommerceArea.commsflag(r.store, id(g)));
		return o;
	}

	/** all groups, newest first */
	private static List<JsonObject> all(Store store) {
		List<JsonObject> list = new ArrayList<JsonObject>(store.groups.values());
		Collections.reverse(list);
		return list;
	}

	/** the rows after the group lastId, at most a page */
	private static JsonArray page(Store store, List<JsonObject> list, String lastId, User me) {
		int from = 0;
		for (int i = 0; i < list.size(); i++)
			if (id(list.get(i)).equals(lastId))
				from = i + 1;
		JsonArray rows = new JsonArray();
		for (int i = from; i < list.size() && i < from + PAGE; i++)
			rows.add(row(store, list.get(i), me));
		return rows;
	}

	/** due date or birth month of the user (yyyy-MM), or null */
	private static String month(User u) {
		if (u == null || u.expected == null || !u.expected.matches("\\d+"))
			return null;
		return new SimpleDateFormat("yyyy-MM").format(new Date(Long.parseLong(u.expected) * 1000));
	}

	private static List<JsonObject> sameCity(Store store, User me, String city) {
		String area = city != null && city.length() > 0 ? city : me.area;
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : all(store))
			if (area != null && area.equals(text(g, "area")) && !members(store, g).contains(me.miyaid))
				list.add(g);
		return list;
	}

	private static List<JsonObject> sameMonth(Store store, User me) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : all(store))
			if (month(me) != null && month(me).equals(text(g, "expected")) && !members(store, g).contains(me.miyaid))
				list.add(g);
		return list;
	}

	/** for the group tab: groups of the user's tags, city (param city, else the user's) and due month that the user is not in */
	private static Object recommended(Request r) throws Exception {
		User me = r.need("miyaid");
		Set<String> mine = r.store.set(r.store.tags, me.miyaid);
		List<JsonObject> tagged = new ArrayList<JsonObject>();
		for (JsonObject g : all(r.store))
			for (JsonObject t : r.store.groupTags.get(id(g)))
				if (t.get("id").getAsInt() > 0 && mine.contains(t.get("id").getAsString()) && !members(r.store, g).contains(me.miyaid)
						&& !tagged.contains(g))
					tagged.add(g);
		return json("sametag", page(r.store, tagged, null, me), "samecity", page(r.store, sameCity(r.store, me, r.s("city")), null, me),
				"sameage", page(r.store, sameMonth(r.store, me), null, me));
	}

	/** what registration offers (UserArea): commendgroup bit 2 the groups of the user's city, bit 1 those of the due month, with their group type */
	static void offer(Store store, User u, JsonObject user) {
		JsonArray city = page(store, sameCity(store, u, null), null, u);
		JsonArray month = page(store, sameMonth(store, u), null, u);
		int bits = (city.size() > 0 ? 2 : 0) | (month.size() > 0 ? 1 : 0);
		if (bits == 0)
			return;
		user.addProperty("commendgroup", bits);
		if (city.size() > 0) {
			user.add("samecity", city);
			user.add("gtype2", json("id", Integer.parseInt(SAME_CITY), "name", typeName(store, SAME_CITY)));
		}
		if (month.size() > 0) {
			user.add("sameexpected", month);
			user.add("gtype1", json("id", Integer.parseInt(SAME_MONTH), "name", typeName(store, SAME_MONTH)));
		}
	}

	/** gtypeid "9" all groups, else the groups of that category: {list} */
	private static Object byType(Request r) throws Exception {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : all(r.store))
			if (ALL.equals(r.s("gtypeid")) || text(g, "gtype").equals(r.s("gtypeid")))
				list.add(g);
		return json("list", page(r.store, list, r.s("lastId"), r.me()));
	}

	/** keyword in the name or intro; orderBy 2 the most members first, 4 the groups of city */
	private static Object search(Request r) throws Exception {
		final Store store = r.store;
		String keyword = r.has("keyword") ? r.s("keyword") : "";
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : all(store))
			if ((text(g, "groupname").contains(keyword) || text(g, "signature").contains(keyword))
					&& (!"4".equals(r.s("orderBy")) || !r.has("city") || r.s("city").equals(text(g, "area"))))
				list.add(g);
		if ("2".equals(r.s("orderBy")))
			Collections.sort(list, (a, b) -> members(store, b).size() - members(store, a).size());
		return page(store, list, r.s("lastId"), r.me());
	}

	/** the month i months from now (back in time for born babies) */
	private static Calendar monthOf(int searchtype, int i) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, searchtype == 0 ? i : -i);
		return c;
	}

	private static List<JsonObject> ofMonth(Store store, Calendar month) {
		String key = new SimpleDateFormat("yyyy-MM").format(month.getTime());
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject g : all(store))
			if (key.equals(text(g, "expected")))
				list.add(g);
		return list;
	}

	/** same-month groups by month, from this month on: searchtype 0 due months ahead, 1 birth months back; at most 5 a month */
	private static Object byMonth(Request r) throws Exception {
		int type = "1".equals(r.s("searchtype")) ? 1 : 0;
		JsonArray months = new JsonArray();
		for (int i = 0; i < (type == 0 ? 11 : 12); i++) {
			Calendar c = monthOf(type, i);
			JsonArray groups = new JsonArray();
			for (JsonObject g : ofMonth(r.store, c))
				if (groups.size() < 5)
					groups.add(row(r.store, g, r.me()));
			months.add(json("name", c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + (type == 0 ? "月预产" : "月宝宝"),
					"groups", groups));
		}
		return months;
	}

	/** all groups of the month at position nummber of that list */
	private static Object ofMonth(Request r) throws Exception {
		int type = "1".equals(r.s("searchtype")) ? 1 : 0;
		int position = Integer.parseInt(r.has("nummber") ? r.s("nummber") : "0");
		return page(r.store, ofMonth(r.store, monthOf(type, position)), r.s("lastId"), r.me());
	}

	/** the group (groupids) for the user miyaid: profile, owner, members, isingroup */
	private static Object info(Request r) throws Exception {
		JsonObject g = group(r, "groupids");
		User me = r.need("miyaid");
		JsonArray users = new JsonArray();
		for (String id : members(r.store, g))
			users.add(UserArea.view(r.store, r.store.users.get(id), false));
		return json("group", profile(r.store, g), "cuser", UserArea.view(r.store, r.store.users.get(r.store.groupOwners.get(id(g))), false),
				"groupusers", users, "isingroup", String.valueOf(members(r.store, g).contains(me.miyaid)));
	}

	private static JsonArray tags(Store store, JsonObject g) {
		JsonArray list = new JsonArray();
		for (JsonObject t : store.groupTags.get(id(g)))
			list.add(json("id", t.get("id").getAsInt(), "tagName", t.get("tagName").getAsString()));
		return list;
	}

	private static int owned(Store store, User u) {
		int n = 0;
		for (String owner : store.groupOwners.values())
			if (owner.equals(u.miyaid))
				n++;
		return n;
	}

	/** the groups miyaid created (myc) and joined (myadd) */
	private static Object mine(Request r) throws Exception {
		User u = r.need("miyaid");
		JsonArray created = new JsonArray();
		JsonArray joined = new JsonArray();
		for (JsonObject g : r.store.groups.values())
			if (owns(r.store, g, u))
				created.add(profile(r.store, g));
			else if (members(r.store, g).contains(u.miyaid))
				joined.add(profile(r.store, g));
		return json("myc", created, "myadd", joined);
	}

	/** "1" joined; "0" a member already; "2" the group is full */
	private static Object add(Request r) throws Exception {
		User me = r.need("miyaid");
		JsonObject g = group(r, "groupid");
		Set<String> members = members(r.store, g);
		if (members.contains(me.miyaid))
			return status("0", "您已经是该社群的成员");
		if (members.size() >= Integer.parseInt(text(g, "totalmembers")))
			return status("2", "该社群人数已满，去看看别的社群吧");
		members.add(me.miyaid);
		return status("1", "加入成功");
	}

	/** "1" left; "-1" the owner, who may not; "0" not a member */
	private static Object quit(Request r) throws Exception {
		User me = r.need("miyaid");
		JsonObject g = group(r, "groupid");
		if (owns(r.store, g, me))
			return status("-1", "群主不可以退出自己创建的群");
		if (!members(r.store, g).remove(me.miyaid))
			return status("0", "您不在该社群中");
		return status("1", "已退出社群");
	}

	/** letter of a member's section: the nickname's first letter, "#" for others */
	private static String letter(User u) {
		char c = u.nickname == null || u.nickname.isEmpty() ? '#' : Character.toUpperCase(u.nickname.charAt(0));
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	/** admins (the owner) and the other members by letter */
	private static Object users(Request r) throws Exception {
		JsonObject g = group(r, "groupid");
		String owner = r.store.groupOwners.get(id(g));
		Map<String, JsonArray> byLetter = new TreeMap<String, JsonArray>();
		for (String id : members(r.store, g)) {
			User u = r.store.users.get(id);
			if (id.equals(owner))
				continue;
			if (!byLetter.containsKey(letter(u)))
				byLetter.put(letter(u), new JsonArray());
			byLetter.get(letter(u)).add(UserArea.view(r.store, u, false));
		}
		JsonObject members = new JsonObject();
		for (Map.Entry<String, JsonArray> e : byLetter.entrySet())
			members.add(e.getKey(), e.getValue());
		JsonArray admins = new JsonArray();
		admins.add(UserArea.view(r.store, r.store.users.get(owner), false));
		return json("admins", admins, "members", members);
	}

	/** the owner (miyaid) removes the members kickids ("a,b") */
	private static Object kick(Request r) throws Exception {
		User me = r.need("miyaid");
		JsonObject g = group(r, "groupid");
		if (!owns(r.store, g, me))
			return status("0", "只有群主可以踢人");
		String[] ids = String.valueOf(r.s("kickids")).split(",");
		for (String id : ids)
			if (id.equals(me.miyaid) || !members(r.store, g).contains(id))
				return status("0", "该用户不在社群中");
		for (String id : ids)
			members(r.store, g).remove(id);
		return status("1", "踢人成功");
	}

	/** whether the calling user (currentUserId with its session) owns the group */
	private static boolean ownerCalls(Request r, JsonObject g) {
		User u = r.has("currentUserId") ? r.store.users.get(r.s("currentUserId")) : null;
		return u != null && u.sessionToken != null && u.sessionToken.equals(r.s("sessiontoken")) && owns(r.store, g, u);
	}

	/** the owner (miyaid) hands the group to the member toid */
	private static Object transfer(Request r) throws Exception {
		User me = r.need("miyaid");
		JsonObject g = group(r, "groupid");
		if (!owns(r.store, g, me) || !ownerCalls(r, g))
			return status("0", "只有群主可以转让社群");
		User to = r.need("toid");
		if (to == me || !members(r.store, g).contains(to.miyaid))
			return status("0", "只能转让给社群成员");
		r.store.groupOwners.put(id(g), to.miyaid);
		return status("1", "已将社群转让给" + to.nickname);
	}

	/** the calling owner dissolves the group: {status:int, reason} */
	private static Object dissolve(Request r) throws Exception {
		JsonObject g = group(r, "groupid");
		if (!ownerCalls(r, g))
			return json("status", 0, "reason", "只有群主可以解散社群");
		r.store.groups.remove(id(g));
		r.store.groupMembers.remove(id(g));
		r.store.groupOwners.remove(id(g));
		r.store.groupTags.remove(id(g));
		return json("status", 1, "reason", "社群已解散");
	}

	private static String forbidden(Store store, String text) {
		for (String word : store.seed.get("keywords").getAsString().split(","))
			if (text != null && word.length() > 0 && text.contains(word))
				return word;
		return null;
	}

	/** the calling owner changes name, intro, place, cover or photos ("null" for none): "1" changed, "0" nothing changed */
	private static Object update(Request r) throws Exception {
		JsonObject g = group(r, "groupids");
		if (!ownerCalls(r, g))
			return status("2", "只有群主可以修改社群资料");
		if (r.has("groupname") && (r.s("groupname").length() < 2 || r.s("groupname").length() > 10))
			return status("2", "群名称为2-10个字符");
		String word = forbidden(r.store, r.s("groupname") + " " + r.s("signature"));
		if (word != null)
			return status("2", "社群资料不能包含“" + word + "”");
		boolean changed = false;
		for (String key : new String[] { "groupname", "signature", "area", "location", "lon", "lat", "pic", "photos" }) {
			if (!r.has(key))
				continue;
			String value = "null".equals(r.s(key)) ? "" : r.s(key);
			if (!value.equals(text(g, key))) {
				g.addProperty(key, value);
				changed = true;
			}
		}
		return changed ? status("1", "修改成功") : status("0", "未修改");
	}

	/**
	 * a new group of miyaid: type 0 same due month (the owner's), 1 a topic (two catalogue tags in
	 * saveTagid; its category from gtype or the first tag's stage), 2 same city (the owner's);
	 * tags: saveTagid catalogue ids, tagname the user's own
	 */
	private static Object create(Request r) throws Exception {
		User me = r.need("miyaid");
		if (owned(r.store, me) >= MAX_OWNED)
			return status("0", "您创建的社群已达上限");
		String name = String.valueOf(r.s("groupname")).trim();
		if (name.length() < 2 || name.length() > 10)
			return status("0", "请输入2-10个字符的群名称");
		if (forbidden(r.store, name) != null)
			return status("0", "对不起，群名称不能包含“" + forbidden(r.store, name) + "”");
		List<JsonObject> tags = new ArrayList<JsonObject>();
		if (r.has("saveTagid"))
			for (String id : r.s("saveTagid").split(",")) {
				JsonObject t = tag(r.store, id.trim());
				if (t == null)
					return status("0", "没有这个标签");
				tags.add(t);
			}
		if (r.has("tagname"))
			for (String custom : r.s("tagname").split(","))
				tags.add(json("id", -1, "tagName", custom));
		JsonObject g = json("groupids", r.store.newId(), "groupname", name, "pic", "", "signature", "", "totalmembers", "200",
				"area", me.area == null ? "" : me.area, "ctime", Store.now());
		String type = String.valueOf(r.s("type"));
		if ("0".equals(type)) {
			if (month(me) == null)
				return status("0", "请先在资料中设置预产期或宝宝生日");
			g.addProperty("gtype", SAME_MONTH);
			g.addProperty("expected", month(me));
		} else if ("2".equals(type)) {
			if (me.area == null)
				return status("0", "请先在资料中设置所在城市");
			g.addProperty("gtype", SAME_CITY);
		} else {
			if (tags.size() < 2)
				return status("0", "请选择两个标签");
			String gtype = r.has("gtype") ? r.s("gtype") : null;
			for (JsonElement e : r.store.seed.getAsJsonArray("groupTypes"))
				if (gtype == null && e.getAsJsonObject().has("stage")
						&& e.getAsJsonObject().get("stage").getAsString().equals(tags.get(0).get("stage").getAsString()))
					gtype = e.getAsJsonObject().get("gtypeid").getAsString();
			g.addProperty("gtype", gtype);
		}
		open(r.store, g, me, tags);
		return status("1", "社群创建成功");
	}
}
