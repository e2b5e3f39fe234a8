// Part of the back-end stand-in for this app (not app code): red packets of the RED host, paid in mi
// coins. A packet to one user or to a group (normal: count × micount, lucky: micount split at random,
// at least 1 each); sending takes the coins from the sender's ledger and posts the packet card into
// the chat (relay, type 9), each claim books its share to the claimer. A packet not claimed in full
// within a day expires and the rest goes back to the sender. Calls carry the JSON of param; replies
// are {status: 0 | 1, time, result} as the app's SubmitResult, OpenRed, OneToOneReceiveBean and
// RedRecorBean read them.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class RedArea {

	private static final int PAGE = 10;
	private static final int MAX = 10000;
	private static final long DAY = 24 * 3600 * 1000L;

	/** a red packet; shares are the amounts not claimed yet, in the order they go */
	private static final class Red {
		String id;
		String giver;
		/** the user (one-to-one) or the group */
		String receiver;
		boolean group;
		String content;
		/** 0 normal, 1 lucky */
		int type;
		int count;
		/** as sent: each packet's amount (normal), the whole (lucky) */
		int micount;
		long createtime;
		long finishtime;
		boolean refunded;
		final List<Integer> shares = new ArrayList<Integer>();
		/** {miyaid, micount, time}, in the order of the claims */
		final List<JsonObject> records = new ArrayList<JsonObject>();
	}

	/** this run's packets by id */
	private final Map<String, Red> reds = new LinkedHashMap<String, Red>();
	private final BackendServer server;

	private RedArea(BackendServer server) {
		this.server = server;
	}

	static void register(BackendServer s) {
		RedArea a = new RedArea(s);
		s.on("red", "front/one/giver/give", a::giveOne);
		s.on("red", "front/many/giver/give", a::giveMany);
		s.on("red", "front/receiver/open", a::open);
		s.on("red", "front/one/receiver/receive", a::receive);
		s.on("red", "front/many/receiver/receive", a::receive);
		s.on("red", "front/one/giver/detail", a::giverDetail);
		s.on("red", "front/many/record/list", a::recordList);
		s.on("red", "front/receiver/list", a::received);
		s.on("red", "front/giver/list", a::given);
	}

	private static JsonObject param(Request r) {
		return r.has("param") ? JsonParser.parseString(r.s("param")).getAsJsonObject() : new JsonObject();
	}

	private static String text(JsonObject p, String key) {
		return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : null;
	}

	/** the number of param key, or -1 */
	private static int number(JsonObject p, String key) {
		String v = text(p, key);
		return v != null && v.trim().matches("\\d{1,6}") ? Integer.parseInt(v.trim()) : -1;
	}

	private static JsonObject reply(int status, Object... result) {
		return json("status", status, "time", System.currentTimeMillis(), "result", json(result));
	}

	private static JsonObject refusal(String reason) {
		return reply(1, "reason", reason);
	}

	private static String tm(long time) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}

	/** a coin ledger entry of the chat (the ledger's chat tab lists these) */
	private static void book(Store store, String miyaid, int number, String desc) {
		MiArea.book(store, miyaid, number, desc);
		List<JsonObject> ledger = store.golds.get(miyaid);
		ledger.get(ledger.size() - 1).addProperty("chat", true);
	}

	private Object giveOne(Request r) {
		JsonObject p = param(r);
		User me = r.store.users.get(text(p, "miyaid"));
		User to = r.store.users.get(text(p, "receiver"));
		if (me == null || to == null || me == to)
			return refusal("用户不存在");
		int micount = number(p, "micount");
		if (micount <= 0 || micount > MAX)
			return refusal("红包金额为1到" + MAX + "米");
		Red red = create(r.store, me, to.miyaid, false, p, 0, 1, micount, micount);
		if (red == null)
			return refusal("米粒不足");
		red.shares.add(micount);
		server.relay.deliver("msg", me.miyaid, to.miyaid, new JsonPrimitive(9),
				json("type", 21, "redid", red.id, "content", red.content).toString());
		return reply(0, "redid", red.id);
	}

	private Object giveMany(Request r) {
		JsonObject p = param(r);
		User me = r.store.users.get(text(p, "miyaid"));
		Set<String> members = r.store.groupMembers.get(text(p, "receiver"));
		if (me == null)
			return refusal("用户不存在");
		if (members == null || !members.contains(me.miyaid))
			return refusal("您不在这个群里");
		int count = number(p, "count");
		int micount = number(p, "micount");
		int type = "1".equals(text(p, "type")) ? 1 : 0;
		if (count <= 0 || micount <= 0)
			return refusal("请填写红包个数和金额");
		if (count > members.size())
			return refusal("红包个数不能大于群人数");
		long total = type == 1 ? micount : (long) micount * count;
		if (total < count)
			return refusal("红包不够分");
		if (total > MAX)
			return refusal("最多只能发" + MAX + "米");
		Red red = create(r.store, me, text(p, "receiver"), true, p, type, count, micount, (int) total);
		if (red == null)
			return refusal("米粒不足");
		for (int i = 0; i < count; i++)
			red.shares.add(type == 1 ? 1 : micount);
		for (long left = total - count; type == 1 && left > 0; left--) {
			int i = Store.randomInt(count);
			red.shares.set(i, red.shares.get(i) + 1);
		}
		server.relay.deliver("gmsg", me.miyaid, red.receiver, new JsonPrimitive(9),
				json("type", 21, "redid", red.id, "content", red.content, "redtype", type).toString());
		return reply(0, "redid", red.id);
	}

	/** the packet, its total taken from the giver's coins; null when they are short of it */
	private Red create(Store store, User me, String receiver, boolean group, JsonObject p, int type, int count,
			int micount, int total) {
		if (MiArea.balance(store, me.miyaid) < total)
			return null;
		Red red = new Red();
		red.id = store.newId();
		red.giver = me.miyaid;
		red.receiver = receiver;
		red.group = group;
		red.content = text(p, "content") == null ? "" : text(p, "content");
		red.type = type;
		red.count = count;
		red.micount = micount;
		red.createtime = System.currentTimeMillis();
		reds.put(red.id, red);
		book(store, me.miyaid, -total, group ? "发群红包" : "发红包");
		return red;
	}

	/** the caller's claim of the packet, or null */
	private static JsonObject claim(Red red, String miyaid) {
		for (JsonObject c : red.records)
			if (c.get("miyaid").getAsString().equals(miyaid))
				return c;
		return null;
	}

	/** an expired packet gives the rest back to its giver, once */
	private void expire(Store store, Red red) {
		if (red.shares.isEmpty() || red.refunded || System.currentTimeMillis() - red.createtime < DAY)
			return;
		int rest = 0;
		for (int share : red.shares)
			rest += share;
		red.refunded = true;
		book(store, red.giver, rest, "红包退回");
	}

	/** 0 can be claimed, 1 all claimed, 2 expired, 3 claimed by the caller already */
	private int state(Red red, String miyaid) {
		if (claim(red, miyaid) != null)
			return 3;
		if (red.shares.isEmpty())
			return 1;
		return red.refunded ? 2 : 0;
	}

	private static final String[] REASONS = { "", "手慢了，红包派完了", "该红包已超过24小时，已退回发红包的人", "你已领过这个红包" };

	private static JsonObject sender(Store store, Red red) {
		User giver = store.users.get(red.giver);
		return json("content", red.content, "miyaid", red.giver, "nickname", giver.nickname, "pic", giver.pic);
	}

	/** the packet of param redid and the caller of param miyaid, or a refusal */
	private Object lookup(Request r, JsonObject p, Object[] found) {
		Red red = reds.get(text(p, "redid"));
		User me = r.store.users.get(text(p, "miyaid"));
		if (me == null)
			return refusal("用户不存在");
		if (red == null)
			return refusal("红包不存在");
		expire(r.store, red);
		found[0] = red;
		found[1] = me;
		return null;
	}

	private Object open(Request r) {
		JsonObject p = param(r);
		Object[] found = new Object[2];
		Object refused = lookup(r, p, found);
		if (refused != null)
			return refused;
		Red red = (Red) found[0];
		String me = ((User) found[1]).miyaid;
		int state = state(red, me);
		JsonObject mine = claim(red, me);
		return reply(0, "status", state, "reason", REASONS[state], "micount", mine == null ? 0 : mine.get("micount").getAsInt(),
				"red", sender(r.store, red));
	}

	private Object receive(Request r) {
		JsonObject p = param(r);
		Object[] found = new Object[2];
		Object refused = lookup(r, p, found);
		if (refused != null)
			return refused;
		Red red = (Red) found[0];
		User me = (User) found[1];
		if (red.group ? !r.store.groupMembers.containsKey(red.receiver)
				|| !r.store.groupMembers.get(red.receiver).contains(me.miyaid) : !red.receiver.equals(me.miyaid))
			return refusal("这个红包不是发给你的");
		int state = state(red, me.miyaid);
		if (state != 0)
			return reply(0, "status", state, "reason", REASONS[state], "red", sender(r.store, red));
		int share = red.shares.remove(0);
		long now = System.currentTimeMillis();
		red.records.add(json("miyaid", me.miyaid, "micount", share, "time", now));
		if (red.shares.isEmpty())
			red.finishtime = now;
		book(r.store, me.miyaid, share, "领取" + r.store.users.get(red.giver).nickname + "的红包");
		return reply(0, "status", 0, "reason", "", "micount", share, "red", sender(r.store, red));
	}

	/** the claim with the most of a lucky packet claimed in full */
	private static JsonObject best(Red red) {
		JsonObject best = null;
		if (red.type == 1 && red.shares.isEmpty())
			for (JsonObject c : red.records)
				if (best == null || c.get("micount").getAsInt() > best.get("micount").getAsInt())
					best = c;
		return best;
	}

	/** the packet as its detail shows it (mymicount: the claim of miyaid) and a page of its claims, newest first, before lasttime */
	private Object detail(Store store, Red red, String miyaid, JsonObject p) {
		User giver = store.users.get(red.giver);
		JsonObject mine = claim(red, miyaid);
		JsonObject best = best(red);
		JsonArray records = new JsonArray();
		for (int i = red.records.size() - 1; i >= 0 && records.size() < PAGE; i--) {
			JsonObject c = red.records.get(i);
			long time = c.get("time").getAsLong();
			if (p.has("lasttime") && time >= p.get("lasttime").getAsLong())
				continue;
			User u = store.users.get(c.get("miyaid").getAsString());
			records.add(json("best", c == best ? 1 : 0, "micount", c.get("micount").getAsInt(), "miyaid", u.miyaid,
					"nickname", u.nickname, "pic", u.pic, "time", time, "tm", tm(time)));
		}
		return reply(0, "red", json("content", red.content, "count", red.count, "micount", red.micount, "mymicount",
				mine == null ? 0 : mine.get("micount").getAsInt(), "nickname", giver.nickname, "pic", giver.pic, "time",
				red.finishtime == 0 ? 0 : (int) ((red.finishtime - red.createtime) / 1000), "type", red.type), "records", records);
	}

	/** a one-to-one packet of its giver (param miyaid) */
	private Object giverDetail(Request r) {
		JsonObject p = param(r);
		Object[] found = new Object[2];
		Object refused = lookup(r, p, found);
		if (refused != null)
			return refused;
		Red red = (Red) found[0];
		if (!red.giver.equals(((User) found[1]).miyaid))
			return refusal("红包不存在");
		return detail(r.store, red, red.receiver, p);
	}

	private Object recordList(Request r) {
		JsonObject p = param(r);
		Object[] found = new Object[2];
		Object refused = lookup(r, p, found);
		if (refused != null)
			return refused;
		return detail(r.store, (Red) found[0], ((User) found[1]).miyaid, p);
	}

	/** the caller's claims, newest first, PAGE before lasttime, with the totals of all */
	private Object received(Request r) {
		JsonObject p = param(r);
		User me = r.store.users.get(text(p, "miyaid"));
		if (me == null)
			return refusal("用户不存在");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		int total = 0;
		int bests = 0;
		for (Red red : reds.values()) {
			expire(r.store, red);
			JsonObject c = claim(red, me.miyaid);
			if (c == null)
				continue;
			total += c.get("micount").getAsInt();
			if (c == best(red))
				bests++;
			User giver = r.store.users.get(red.giver);
			long time = c.get("time").getAsLong();
			mine.add(json("createtime", red.createtime, "micount", c.get("micount").getAsInt(), "miyaid", giver.miyaid,
					"nickname", giver.nickname, "pic", giver.pic, "redid", red.id, "time", time, "tm", tm(time), "type", red.type));
		}
		mine.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
		return reply(0, "summary", json("count", mine.size(), "micount", total, "best", bests), "records",
				page(mine, "time", p));
	}

	/** the caller's packets, newest first, PAGE before lasttime, with the totals of all */
	private Object given(Request r) {
		JsonObject p = param(r);
		User me = r.store.users.get(text(p, "miyaid"));
		if (me == null)
			return refusal("用户不存在");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		int total = 0;
		for (Red red : reds.values()) {
			if (!red.giver.equals(me.miyaid))
				continue;
			int sum = red.type == 1 ? red.micount : red.micount * red.count;
			total += sum;
			mine.add(0, json("createtime", red.createtime, "micount", sum, "miyaid", me.miyaid, "redid", red.id, "time",
					red.createtime, "tm", tm(red.createtime), "type", red.type));
		}
		return reply(0, "summary", json("count", mine.size(), "micount", total, "best", 0), "records",
				page(mine, "createtime", p));
	}

	private static JsonArray page(List<JsonObject> list, String key, JsonObject p) {
		JsonArray page = new JsonArray();
		for (JsonObject o : list)
			if (page.size() < PAGE && (!p.has("lasttime") || o.get(key).getAsLong() < p.get("lasttime").getAsLong()))
				page.add(o);
		return page;
	}
}
