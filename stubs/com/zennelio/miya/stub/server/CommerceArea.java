// Part of the back-end stand-in for this app (not app code): group commerce. A group owner applies
// for the commerce service (the platform's review approves it: BackendServer.approveCommerce), then
// publishes topics (seed matchTopics) and mall goods (seed goods, with their commission tiers) into
// the group; the group's paid mall orders of published goods earn the owner commission, which the
// statistics of the MALL host count.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.json;
import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

final class CommerceArea {

	private static final int PAGE = 10;
	/** at most this many items published at once */
	private static final int MAX_DEPLOY = 20;
	/** a published goods is promoted for a week */
	private static final long PROMOTION = 7 * 86400000L;
	/** group application states: under review, approved */
	static final String REVIEWING = "4", APPROVED = "5";

	static void register(BackendServer s) {
		s.on("mall", "front/match/topic/find", r -> find(r, false));
		s.on("mall", "front/match/commodity/findv2", r -> find(r, true));
		s.on("mall", "front/match/topic/deploy", r -> deploy(r, 0));
		s.on("mall", "front/match/commodity/deploy", r -> deploy(r, 1));
		s.on("mall", "front/match/group/list", CommerceArea::strip);
		s.on("mall", "front/stats/owner/list", r -> stats(r, true));
		s.on("mall", "front/stats/member/list", r -> stats(r, false));
		s.on("mall", "front/stats/owner/order/list", CommerceArea::orders);
		s.on("front/group/findauth.htm", CommerceArea::application);
		s.on("front/group/addgroupcomm.htm", CommerceArea::reapply);
	}

	private static JsonObject param(Request r) {
		return r.has("param") ? JsonParser.parseString(r.s("param")).getAsJsonObject() : new JsonObject();
	}

	private static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static JsonObject refusal(String reason) {
		return json("status", 1, "result", json("reason", reason));
	}

	/** 2 when the group may sell (its application approved), else 0 */
	static int commsflag(Store store, String groupid) {
		JsonObject a = store.groupApplications.get(groupid);
		return a != null && APPROVED.equals(text(a, "groupCheckstateVal")) ? 2 : 0;
	}

	/** the platform approves the group's application (or, with none, the group as it is) */
	static void approve(Store store, String groupid) {
		JsonObject a = store.groupApplications.get(groupid);
		if (a == null)
			store.groupApplications.put(groupid, a = json("casedesc", "", "ctime", System.currentTimeMillis()));
		a.addProperty("groupCheckstateVal", APPROVED);
	}

	/** the catalogue of topics or goods to publish, next/count, by kind (0 all) or by the words of query; goods with their kinds */
	private static Object find(Request r, boolean goods) throws Exception {
		JsonObject p = param(r);
		int next = p.has("next") ? p.get("next").getAsInt() : 0;
		int count = p.has("count") ? p.get("count").getAsInt() : PAGE;
		String query = text(p, "query");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : r.store.seed.getAsJsonArray(goods ? "goods" : "matchTopics")) {
			JsonObject c = e.getAsJsonObject();
			String title = c.get(goods ? "name" : "title").getAsString();
			if (goods && !"1".equals(c.get("statusVal").getAsString()))
				continue;
			if (p.has("kind") && p.get("kind").getAsInt() != 0 && c.get("kind").getAsInt() != p.get("kind").getAsInt())
				continue;
			if (goods && p.has("topflag") && !p.get("topflag").getAsString().equals(c.get("topflag").getAsString()))
				continue;
			if (query != null && !title.contains(query))
				continue;
			found.add(goods ? goods(c, text(p, "groupid")) : json("id", c.get("id").getAsInt(), "title", title, "url",
					r.server.baseUrl() + c.get("url").getAsString(), "pic", c.get("pic").getAsString(), "dispread",
					c.get("dispread").getAsString(), "disptime", new SimpleDateFormat("MM-dd").format(new Date(
							System.currentTimeMillis() - c.get("daysAgo").getAsLong() * 86400000L))));
		}
		JsonArray page = new JsonArray();
		for (int i = next; i < found.size() && i < next + count; i++)
			page.add(found.get(i));
		return json("status", 0, "result", goods ? json("commodities", page, "kinds", r.store.seed.get("matchKinds"))
				: json("topics", page));
	}

	/** the group chats' strip of matches: the catalogue's topics out today (type 1) and its goods on sale (type 2) */
	private static Object strip(Request r) throws Exception {
		JsonArray matches = new JsonArray();
		for (JsonElement e : r.store.seed.getAsJsonArray("matchTopics")) {
			JsonObject t = e.getAsJsonObject();
			if (t.get("daysAgo").getAsInt() == 0)
				matches.add(json("id", t.get("id").getAsInt(), "type", 1, "topflag", 0, "title", t.get("title").getAsString(),
						"url", r.server.baseUrl() + t.get("url").getAsString(), "pic", t.get("pic").getAsString()));
		}
		for (JsonElement e : r.store.seed.getAsJsonArray("goods")) {
			JsonObject c = e.getAsJsonObject();
			if ("1".equals(c.get("statusVal").getAsString()))
				matches.add(json("id", c.get("id").getAsInt(), "type", 2, "topflag", c.get("topflag").getAsInt(), "title",
						c.get("name").getAsString(), "url", c.get("id").getAsString(), "pic", c.get("pic").getAsString()));
		}
		return json("status", 0, "result", json("matches", matches));
	}

	/** a mall goods as the catalogue lists it: price (the group's too), coins, the commission of a piece and its tiers */
	private static JsonObject goods(JsonObject c, String groupid) {
		return json("id", c.get("id").getAsInt(), "title", c.get("name").getAsString(), "pic", c.get("pic").getAsString(), "price",
				c.get("price").getAsDouble(), "oprice", c.get("price").getAsDouble(), "gprice", c.get("price").getAsDouble(),
				"micount", c.get("mibi").getAsInt(), "topflag",
				c.get("topflag").getAsInt(), "groupid", groupid, "commission", Math.round(c.get("price").getAsDouble()
						* c.getAsJsonArray("comms").get(0).getAsJsonObject().get("commission").getAsDouble() * 100) / 100.0,
				"comms", c.get("comms"));
	}

	/** the owner of an approved group publishes ids (topics: type 0, goods: 1) into it */
	private static Object deploy(Request r, int type) throws Exception {
		JsonObject p = param(r);
		String groupid = text(p, "groupid");
		String me = text(p, "miyaid");
		if (me == null || !r.store.users.containsKey(me))
			return refusal("用户不存在");
		if (groupid == null || !me.equals(r.store.groupOwners.get(groupid)))
			return refusal("只有群主才能发布");
		if (commsflag(r.store, groupid) != 2)
			return refusal("该群还没有开通经营服务");
		JsonArray ids = p.has("ids") ? p.getAsJsonArray("ids") : new JsonArray();
		if (ids.size() == 0 || ids.size() > MAX_DEPLOY)
			return refusal("请选择1到" + MAX_DEPLOY + "条");
		List<JsonObject> chosen = new ArrayList<JsonObject>();
		for (JsonElement id : ids) {
			JsonObject c = null;
			for (JsonElement e : r.store.seed.getAsJsonArray(type == 0 ? "matchTopics" : "goods"))
				if (e.getAsJsonObject().get("id").getAsInt() == id.getAsInt())
					c = e.getAsJsonObject();
			if (c == null)
				return refusal(type == 0 ? "话题不存在" : "商品不存在");
			chosen.add(c);
		}
		List<JsonObject> published = published(r.store, groupid);
		long now = System.currentTimeMillis();
		for (JsonObject c : chosen) {
			for (JsonObject old : new ArrayList<JsonObject>(published))
				if (old.get("type").getAsInt() == type && old.get("id").getAsInt() == c.get("id").getAsInt())
					published.remove(old);
			published.add(0, json("id", c.get("id").getAsInt(), "type", type, "title", c.get(type == 0 ? "title" : "name").getAsString(),
					"url", type == 0 ? r.server.baseUrl() + c.get("url").getAsString() : c.get("id").getAsInt() + "," + groupid,
					"pic", c.get("pic").getAsString(), "topflag", type == 0 ? 0 : c.get("topflag").getAsInt(), "deploytime", now));
		}
		return json("status", 0, "result", json("reason", "发布成功"));
	}

	static List<JsonObject> published(Store store, String groupid) {
		if (!store.deployments.containsKey(groupid))
			store.deployments.put(groupid, new ArrayList<JsonObject>());
		return store.deployments.get(groupid);
	}

	/** the pieces of a goods bought through the group in paid orders between the times: [order, commodity] pairs */
	private static List<JsonObject[]> sales(Store store, String groupid, int goodsId, long from, long to) {
		List<JsonObject[]> sales = new ArrayList<JsonObject[]>();
		for (JsonObject o : store.orders.values()) {
			long time = o.get("time").getAsLong();
			if ("UNCONFIRM".equals(o.get("status").getAsString()) || time < from || time >= to)
				continue;
			for (JsonElement e : o.getAsJsonArray("commodities")) {
				JsonObject c = e.getAsJsonObject();
				if (groupid.equals(text(c, "groupid")) && c.get("id").getAsInt() == goodsId)
					sales.add(new JsonObject[] { o, c });
			}
		}
		return sales;
	}

	/** the owner's commission on a sold piece: the rate of the tier the pieces sold so far reach */
	private static double commission(Store store, JsonObject commodity, int soldBefore) {
		double rate = 0;
		for (JsonElement e : store.seed.getAsJsonArray("goods"))
			if (e.getAsJsonObject().get("id").getAsInt() == commodity.get("id").getAsInt())
				for (JsonElement t : e.getAsJsonObject().getAsJsonArray("comms"))
					if (soldBefore + 1 >= t.getAsJsonObject().get("from").getAsInt())
						rate = t.getAsJsonObject().get("commission").getAsDouble();
		return commodity.get("price").getAsDouble() * rate;
	}

	private static long startOfDay(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DATE, -daysAgo);
		return c.getTimeInMillis();
	}

	/** {pieces, commission} of a goods in the group between the times */
	private static double[] totals(Store store, String groupid, int goodsId, long from, long to) {
		List<JsonObject[]> all = sales(store, groupid, goodsId, 0, Long.MAX_VALUE);
		double[] totals = new double[2];
		int sold = 0;
		for (JsonObject[] s : all)
			for (int i = 0; i < s[1].get("count").getAsInt(); i++, sold++) {
				long time = s[0].get("time").getAsLong();
				if (time >= from && time < to) {
					totals[0]++;
					totals[1] += commission(store, s[1], sold);
				}
			}
		return totals;
	}

	private static double money(double value) {
		return Math.round(value * 100) / 100.0;
	}

	/** the published goods of the group (page pageno) with their sales, and the summary; the owner's with the commission */
	private static Object stats(Request r, boolean owner) throws Exception {
		JsonObject p = param(r);
		String groupid = text(p, "groupid");
		String me = text(p, "miyaid");
		Set<String> members = groupid == null ? null : r.store.groupMembers.get(groupid);
		if (members == null || me == null || !members.contains(me) && !me.equals(r.store.groupOwners.get(groupid)))
			return refusal("您不在该群组中");
		if (owner && !me.equals(r.store.groupOwners.get(groupid)))
			return refusal("只有群主才能查看");
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		long yesterday = startOfDay(1), today = startOfDay(0);
		JsonArray commodities = new JsonArray();
		int pageno = p.has("pageno") ? Math.max(0, p.get("pageno").getAsInt()) : 0;
		int topics = 0, yestTopics = 0, index = 0;
		double histCount = 0, histComm = 0, yestCount = 0, yestComm = 0;
		for (JsonObject d : published(r.store, groupid)) {
			long deployed = d.get("deploytime").getAsLong();
			if (d.get("type").getAsInt() == 0) {
				topics++;
				if (deployed >= yesterday && deployed < today)
					yestTopics++;
				continue;
			}
			double[] hist = totals(r.store, groupid, d.get("id").getAsInt(), 0, Long.MAX_VALUE);
			double[] yest = totals(r.store, groupid, d.get("id").getAsInt(), yesterday, today);
			histCount += hist[0];
			histComm += hist[1];
			yestCount += yest[0];
			yestComm += yest[1];
			if (index++ / PAGE != pageno)
				continue;
			JsonObject c = json("comid", d.get("id").getAsString(), "pic", d.get("pic").getAsString(), "count", (int) hist[0],
					"deploytime", deployed, "deploytm", format.format(new Date(deployed)), "endtime", deployed + PROMOTION,
					"endtm", format.format(new Date(deployed + PROMOTION)));
			if (owner)
				c.addProperty("commission", money(hist[1]));
			commodities.add(c);
		}
		JsonObject summary = json("histtopic", topics, "histcount", (int) histCount, "groupactive", members.size());
		if (owner) {
			summary.addProperty("yesttopic", yestTopics);
			summary.addProperty("yestcount", (int) yestCount);
			summary.addProperty("yestcomm", money(yestComm));
			summary.addProperty("histcomm", money(histComm));
		}
		return json("status", 0, "result", json("commodities", commodities, "summary", summary));
	}

	/** the orders of a published goods (comid) in the group between begintime and endtime, page pageno, for the owner */
	private static Object orders(Request r) throws Exception {
		JsonObject p = param(r);
		String groupid = text(p, "groupid");
		if (groupid == null || !String.valueOf(text(p, "miyaid")).equals(r.store.groupOwners.get(groupid)))
			return refusal("只有群主才能查看");
		int goodsId = p.has("comid") ? p.get("comid").getAsInt() : 0;
		JsonObject goods = null;
		for (JsonElement e : r.store.seed.getAsJsonArray("goods"))
			if (e.getAsJsonObject().get("id").getAsInt() == goodsId)
				goods = e.getAsJsonObject();
		if (goods == null)
			return refusal("商品不存在");
		long from = p.has("begintime") ? p.get("begintime").getAsLong() : 0;
		long to = p.has("endtime") ? p.get("endtime").getAsLong() : Long.MAX_VALUE;
		int pageno = p.has("pageno") ? Math.max(0, p.get("pageno").getAsInt()) : 0;
		JsonArray orders = new JsonArray();
		int sold = 0, index = 0;
		for (JsonObject[] s : sales(r.store, groupid, goodsId, 0, Long.MAX_VALUE)) {
			double commission = 0;
			for (int i = 0; i < s[1].get("count").getAsInt(); i++)
				commission += commission(r.store, s[1], sold++);
			long time = s[0].get("time").getAsLong();
			if (time < from || time >= to || index++ / PAGE != pageno)
				continue;
			User buyer = r.store.users.get(s[0].get("miyaid").getAsString());
			orders.add(json("miyaid", buyer.miyaid, "nickname", buyer.nickname, "time", time, "tm",
					new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)), "count", s[1].get("count").getAsInt(),
					"commission", money(commission), "apply", s[1].get("status").getAsString()));
		}
		return json("status", 0, "result", json("commodity", json("id", goods.get("id").getAsString(), "title",
				goods.get("name").getAsString(), "pic", goods.get("pic").getAsString()), "orders", orders));
	}

	/** what the owner filed for the group: the identity check (front/user/submitauth.htm) and the group's state */
	private static Object application(Request r) throws Exception {
		User me = r.need("miyaid");
		JsonObject a = me.auth == null ? new JsonObject() : me.auth.deepCopy();
		JsonObject group = r.has("groupid") ? r.store.groupApplications.get(r.s("groupid")) : null;
		if (group != null)
			a.addProperty("groupCheckstateVal", text(group, "groupCheckstateVal"));
		return a;
	}

	/** a group whose application was turned down applies again with a new description */
	private static Object reapply(Request r) throws Exception {
		User me = r.need("miyaid");
		if (!r.has("groupid") || !me.miyaid.equals(r.store.groupOwners.get(r.s("groupid"))))
			return status("0", "只有群主才能申请");
		if (!r.has("desc"))
			return status("0", "请填写申请描述");
		if (commsflag(r.store, r.s("groupid")) == 2)
			return status("0", "该群已开通经营服务");
		r.store.groupApplications.put(r.s("groupid"), json("casedesc", r.s("desc"), "groupCheckstateVal", REVIEWING, "ctime",
				System.currentTimeMillis()));
		return status("1", "申请已提交，请等待审核");
	}
}
