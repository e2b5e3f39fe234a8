// Part of the back-end stand-in for this app (not app code): mi coins and the mi store. A user's
// balance is the sum of the coin ledger; coins are earned by the tasks of the seed (daily sign-in,
// and tasks done in other areas: BackendServer.earn) and spent on exchange orders of the mi store
// (seed comms), which are paid in coins. Also the shipping addresses of the mi store and the mall,
// and the region list the address form picks its city from (seed areas).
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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MiArea {

	private static final int PAGE = 10;

	static void register(BackendServer s) {
		s.on("front/user/gold.htm", r -> json("gold", balance(r.store, r.need("miyaid").miyaid)));
		s.on("front/user/golds.htm", r -> ledger(r, false));
		s.on("front/user/getgoldinfo.htm", r -> ledger(r, true));
		s.on("front/user/getgold.htm", MiArea::tasks);
		s.on("front/user/sign.htm", MiArea::sign);
		s.on("front/user/signdate.htm", MiArea::signDates);
		s.on("front/res.htm", r -> r.has("key") && r.store.seed.getAsJsonObject("res").has(r.s("key"))
				? r.store.seed.getAsJsonObject("res").get(r.s("key")) : "");
		s.on("front/area/list.htm", r -> r.store.seed.get("areas"));
		s.on("front/mall/comms.htm", MiArea::comms);
		s.on("front/mall/view.htm", r -> comm(r.store, r.s("id")));
		s.on("front/mall/address.htm", MiArea::addresses);
		s.on("front/mall/defaddress.htm", r -> address(r, r.s("addressid")) == null ? "" : address(r, r.s("addressid")));
		s.on("front/mall/saveaddress.htm", MiArea::saveAddress);
		s.on("front/mall/deladdress.htm", MiArea::deleteAddress);
		s.on("front/mall/address2def.htm", MiArea::defaultAddress);
		s.on("front/mall/order.htm", MiArea::order);
		s.on("front/mall/order/pay.htm", MiArea::pay);
		s.on("front/mall/order/cancel.htm", r -> move(r, "UNCONFIRM", "CANCEL", "订单已取消"));
		s.on("front/mall/order/received.htm", r -> move(r, "DISPATCH", "RECEIVED", "已确认收货"));
		s.on("front/mall/delorder.htm", MiArea::deleteOrder);
		s.on("front/mall/myorders.htm", MiArea::myOrders);
	}

	// coins

	static int balance(Store store, String miyaid) {
		int sum = 0;
		for (JsonObject e : entries(store, miyaid))
			sum += e.get("number").getAsInt();
		return sum;
	}

	private static List<JsonObject> entries(Store store, String miyaid) {
		List<JsonObject> list = store.golds.get(miyaid);
		if (list == null)
			store.golds.put(miyaid, list = new ArrayList<JsonObject>());
		return list;
	}

	/** a ledger entry: coins earned (> 0) or spent (< 0) */
	static void book(Store store, String miyaid, int number, String desc) {
		entries(store, miyaid).add(json("id", Integer.parseInt(store.newId()), "number", number, "desc", desc,
				"recordTime", System.currentTimeMillis()));
	}

	/** newest first, PAGE at a time before lastId; chat: the entries of red packets in chat (kind "chat") */
	private static Object ledger(Request r, boolean chat) throws Exception {
		List<JsonObject> list = new ArrayList<JsonObject>(entries(r.store, r.need("miyaid").miyaid));
		Collections.reverse(list);
		JsonArray page = new JsonArray();
		for (JsonObject e : list) {
			if (chat != e.has("chat") || r.has("lastId") && e.get("id").getAsInt() >= Integer.parseInt(r.s("lastId")))
				continue;
			if (page.size() == PAGE)
				break;
			page.add(chat ? json("id", e.get("id").getAsString(), "desc", e.get("desc").getAsString(), "number",
					e.get("number").getAsString(), "recordTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
							new Date(e.get("recordTime").getAsLong()))) : e);
		}
		return page;
	}

	/** the task of the seed with that key, or null */
	private static JsonObject task(Store store, String key) {
		for (JsonElement t : store.seed.getAsJsonArray("tasks"))
			if (t.getAsJsonObject().get("key").getAsString().equals(key))
				return t.getAsJsonObject();
		return null;
	}

	/** how often the user did the task (today, for a daily one) */
	private static int done(Store store, String miyaid, JsonObject task) {
		Map<String, List<Long>> mine = store.tasks.get(miyaid);
		List<Long> times = mine == null ? null : mine.get(task.get("key").getAsString());
		if (times == null)
			return 0;
		int n = 0;
		for (long t : times)
			if (!task.get("daily").getAsBoolean() || day(t).equals(day(System.currentTimeMillis())))
				n++;
		return n;
	}

	/** the user did the task: its coins while under its maximum; the coins given */
	static int earn(Store store, String miyaid, String key) {
		JsonObject task = task(store, key);
		if (task == null || done(store, miyaid, task) >= task.get("max").getAsInt())
			return 0;
		Map<String, List<Long>> mine = store.tasks.get(miyaid);
		if (mine == null)
			store.tasks.put(miyaid, mine = new LinkedHashMap<String, List<Long>>());
		if (!mine.containsKey(key))
			mine.put(key, new ArrayList<Long>());
		mine.get(key).add(System.currentTimeMillis());
		int value = task.get("value").getAsInt();
		book(store, miyaid, value, task.get("desc").getAsString());
		return value;
	}

	private static Object tasks(Request r) throws Exception {
		User me = r.need("miyaid");
		JsonArray list = new JsonArray();
		for (JsonElement e : r.store.seed.getAsJsonArray("tasks")) {
			JsonObject t = e.getAsJsonObject();
			list.add(json("key", t.get("key").getAsString(), "desc", t.get("desc").getAsString(), "value",
					t.get("value").getAsString(), "done", done(r.store, me.miyaid, t), "max", t.get("max").getAsInt()));
		}
		return list;
	}

	private static String day(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	private static List<Long> signs(Store store, String miyaid) {
		List<Long> list = store.signs.get(miyaid);
		if (list == null)
			store.signs.put(miyaid, list = new ArrayList<Long>());
		return list;
	}

	/** days signed in a row, up to today (or up to yesterday while today is not signed yet) */
	private static int streak(List<Long> signs) {
		List<String> days = new ArrayList<String>();
		for (long t : signs)
			days.add(day(t));
		Calendar c = Calendar.getInstance();
		if (!days.contains(day(c.getTimeInMillis())))
			c.add(Calendar.DATE, -1);
		int n = 0;
		for (; days.contains(day(c.getTimeInMillis())); c.add(Calendar.DATE, -1))
			n++;
		return n;
	}

	/** "1" signed (with the coins of the sign-in task), "2" signed already today */
	private static Object sign(Request r) throws Exception {
		User me = r.need("miyaid");
		List<Long> signs = signs(r.store, me.miyaid);
		if (!signs.isEmpty() && day(signs.get(signs.size() - 1)).equals(day(System.currentTimeMillis())))
			return json("status", "2", "reason", "今天已经签到过了", "total", streak(signs), "gold", 0);
		signs.add(System.currentTimeMillis());
		int gold = earn(r.store, me.miyaid, "user.sign");
		return json("status", "1", "reason", "签到成功", "total", streak(signs), "gold", gold);
	}

	private static Object signDates(Request r) throws Exception {
		List<Long> signs = signs(r.store, r.need("miyaid").miyaid);
		return json("total", streak(signs), "days", signs);
	}

	// the mi store

	/** the goods of the seed with its stock left (-1: unlimited), or "" */
	private static Object comm(Store store, String id) {
		for (JsonElement e : store.seed.getAsJsonArray("comms")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			if (c.get("id").getAsString().equals(id)) {
				if (c.get("inventory").getAsInt() >= 0)
					c.addProperty("inventory", c.get("inventory").getAsInt() - sold(store, id));
				c.addProperty("sales", sold(store, id));
				return c;
			}
		}
		return "";
	}

	private static int sold(Store store, String id) {
		Integer n = store.sold.get("comm:" + id);
		return n == null ? 0 : n;
	}

	/** PAGE goods after lastId */
	private static Object comms(Request r) {
		JsonArray page = new JsonArray();
		for (JsonElement e : r.store.seed.getAsJsonArray("comms")) {
			String id = e.getAsJsonObject().get("id").getAsString();
			if (page.size() < PAGE && (!r.has("lastId") || Integer.parseInt(id) > Integer.parseInt(r.s("lastId"))))
				page.add((JsonObject) comm(r.store, id));
		}
		return page;
	}

	private static Map<String, JsonObject> addressBook(Store store, String miyaid) {
		Map<String, JsonObject> book = store.addresses.get(miyaid);
		if (book == null)
			store.addresses.put(miyaid, book = new LinkedHashMap<String, JsonObject>());
		return book;
	}

	/** the caller's address of that id, or null */
	static JsonObject address(Request r, String id) throws Exception {
		return address(r.store, r.need("miyaid").miyaid, id);
	}

	static JsonObject address(Store store, String miyaid, String id) {
		return id == null ? null : addressBook(store, miyaid).get(id);
	}

	/** the default address first */
	private static Object addresses(Request r) throws Exception {
		JsonArray list = new JsonArray();
		for (JsonObject a : addressBook(r.store, r.need("miyaid").miyaid).values())
			if (a.get("flag").getAsInt() == 1)
				list.add(a);
		for (JsonObject a : addressBook(r.store, r.need("miyaid").miyaid).values())
			if (a.get("flag").getAsInt() != 1)
				list.add(a);
		return list;
	}

	/** a new address (the first one is the default), or the caller's address of param id changed */
	private static Object saveAddress(Request r) throws Exception {
		Map<String, JsonObject> book = addressBook(r.store, r.need("miyaid").miyaid);
		for (String key : new String[] { "name", "phone", "city", "address" })
			if (!r.has(key))
				return status("0", "请填写完整的收货信息");
		if (r.has("id") && !book.containsKey(r.s("id")))
			return status("0", "地址不存在");
		String id = r.has("id") ? r.s("id") : r.store.newId();
		int flag = "1".equals(r.s("flag")) || book.isEmpty() ? 1 : 0;
		if (flag == 1)
			for (JsonObject a : book.values())
				a.addProperty("flag", 0);
		book.put(id, json("id", Integer.parseInt(id), "name", r.s("name"), "phone", r.s("phone"), "postcode",
				r.has("postcode") ? r.s("postcode") : "", "identify", r.has("identify") ? r.s("identify") : "",
				"city", r.s("city"), "address", r.s("address"), "flag", flag, "receiver", r.s("name")));
		return status("1", "保存成功");
	}

	/** by id alone (the app sends no user) */
	private static Object deleteAddress(Request r) {
		for (Map<String, JsonObject> book : r.store.addresses.values())
			if (r.has("id") && book.remove(r.s("id")) != null)
				return status("1", "删除成功");
		return status("0", "地址不存在");
	}

	private static Object defaultAddress(Request r) throws Exception {
		JsonObject chosen = address(r, r.s("addressid"));
		if (chosen == null)
			return status("0", "地址不存在");
		for (JsonObject a : addressBook(r.store, r.need("miyaid").miyaid).values())
			a.addProperty("flag", a == chosen ? 1 : 0);
		return status("1", "已设为默认地址");
	}

	/** items: [{id, number, props: [{id, value}]}]; a prop's value is the index of the option, the phone number or the group */
	private static Object order(Request r) throws Exception {
		User me = r.need("miyaid");
		JsonArray items = new JsonArray();
		int total = 0;
		boolean physical = false;
		for (JsonElement e : JsonParser.parseString(String.valueOf(r.s("items"))).getAsJsonArray()) {
			JsonObject item = e.getAsJsonObject();
			Object found = comm(r.store, item.get("id").getAsString());
			int number = item.get("number").getAsInt();
			if (!(found instanceof JsonObject) || number <= 0)
				return status("0", "商品不存在");
			JsonObject c = (JsonObject) found;
			if (c.get("inventory").getAsInt() >= 0 && c.get("inventory").getAsInt() < number)
				return status("0", "库存不足");
			int price = c.get("mibi").getAsInt();
			JsonArray props = new JsonArray();
			for (JsonElement p : c.getAsJsonArray("props")) {
				JsonObject prop = p.getAsJsonObject();
				String value = null;
				for (JsonElement v : item.getAsJsonArray("props"))
					if (v.getAsJsonObject().get("id").getAsInt() == prop.get("id").getAsInt() && v.getAsJsonObject().has("value"))
						value = v.getAsJsonObject().get("value").getAsString();
				String type = prop.get("type").getAsString();
				if ("OPTIONS".equals(type)) {
					String[] values = prop.get("values").getAsString().split(",");
					int index = value == null || !value.matches("\\d+") ? -1 : Integer.parseInt(value);
					if (index < 0 || index >= values.length)
						return status("0", "请选择" + prop.get("name").getAsString());
					if (prop.has("mibis"))
						price += Integer.parseInt(prop.get("mibis").getAsString().split(",")[index].trim());
					value = values[index];
					physical = true;
				} else if ("PHONE".equals(type) && (value == null || !value.matches("1\\d{10}"))) {
					return status("0", "请输入正确的手机号");
				} else if ("GROUP".equals(type) && (value == null || !r.store.groupMembers.containsKey(value))) {
					return status("0", "请选择群组");
				}
				props.add(json("id", prop.get("id").getAsInt(), "name", prop.get("name").getAsString(), "value", value));
			}
			if (c.getAsJsonArray("props").size() == 0)
				physical = true;
			total += price * number;
			items.add(json("id", c.get("id").getAsInt(), "name", c.get("name").getAsString(), "pic", c.get("pic").getAsString(),
					"mibi", price, "number", number, "props", props));
		}
		if (items.size() == 0)
			return status("0", "请选择商品");
		JsonObject address = address(r, r.s("address"));
		if (physical && address == null)
			return status("0", "请选择收货地址");
		String id = r.store.newId();
		JsonObject order = json("id", id, "status", "UNCONFIRM", "mibi", total, "items", items, "address", address,
				"createTime", System.currentTimeMillis(), "miyaid", me.miyaid);
		r.store.exchanges.put(id, order);
		return json("status", "1", "reason", "下单成功", "order", order);
	}

	/** the caller's exchange order of param orderId, or null */
	private static JsonObject exchange(Request r) throws Exception {
		JsonObject o = r.store.exchanges.get(String.valueOf(r.s("orderId")));
		return o != null && o.get("miyaid").getAsString().equals(r.need("miyaid").miyaid) ? o : null;
	}

	/** pays an unconfirmed order in coins: the stock goes down and the coins are booked */
	private static Object pay(Request r) throws Exception {
		JsonObject o = exchange(r);
		if (o == null || !"UNCONFIRM".equals(o.get("status").getAsString()))
			return status("0", "订单不存在或已处理");
		int mibi = o.get("mibi").getAsInt();
		if (balance(r.store, o.get("miyaid").getAsString()) < mibi)
			return status("0", "米粒不足");
		for (JsonElement e : o.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			JsonObject c = (JsonObject) comm(r.store, item.get("id").getAsString());
			if (c.get("inventory").getAsInt() >= 0 && c.get("inventory").getAsInt() < item.get("number").getAsInt())
				return status("0", "库存不足");
		}
		for (JsonElement e : o.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			r.store.sold.put("comm:" + item.get("id").getAsString(), sold(r.store, item.get("id").getAsString())
					+ item.get("number").getAsInt());
		}
		book(r.store, o.get("miyaid").getAsString(), -mibi, "兑换" + o.getAsJsonArray("items").get(0).getAsJsonObject()
				.get("name").getAsString());
		o.addProperty("status", "PAYED");
		return json("status", "1", "reason", "兑换成功", "order", o);
	}

	private static Object move(Request r, String from, String to, String reason) throws Exception {
		JsonObject o = exchange(r);
		if (o == null || !from.equals(o.get("status").getAsString()))
			return status("0", "订单状态已改变");
		o.addProperty("status", to);
		return json("status", "1", "reason", reason, "order", o);
	}

	/** the seller ships a paid exchange order */
	static boolean dispatch(Store store, String id) {
		JsonObject o = store.exchanges.get(id);
		if (o == null || !"PAYED".equals(o.get("status").getAsString()))
			return false;
		o.addProperty("status", "DISPATCH");
		return true;
	}

	/** cancelled, received and unconfirmed orders can go */
	private static Object deleteOrder(Request r) throws Exception {
		JsonObject o = exchange(r);
		if (o == null || !"CANCEL RECEIVED UNCONFIRM".contains(o.get("status").getAsString()))
			return status("0", "该订单不能删除");
		r.store.exchanges.remove(o.get("id").getAsString());
		return status("1", "订单已删除");
	}

	/** newest first, PAGE at a time before lastId */
	private static Object myOrders(Request r) throws Exception {
		User me = r.need("miyaid");
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : r.store.exchanges.values())
			if (o.get("miyaid").getAsString().equals(me.miyaid)
					&& (!r.has("lastId") || Long.parseLong(o.get("id").getAsString()) < Long.parseLong(r.s("lastId"))))
				mine.add(0, o);
		JsonArray page = new JsonArray();
		for (JsonObject o : mine.subList(0, Math.min(PAGE, mine.size())))
			page.add(o);
		return page;
	}
}
