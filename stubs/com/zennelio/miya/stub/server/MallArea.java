// Part of the back-end stand-in for this app (not app code): the mall. Its goods (seed goods), the
// shopping cart (removing items the app posts directly to the BASE host), favourite goods, and the
// orders of the MALL host: paid in money through Ping++ (the payment stand-in CnpPay answers unpaid
// unless a test set it paid) plus coins, received, reviewed, after-sales service.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.nocard.CnpPay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MallArea {

	private static final int PAGE = 10;

	static void register(BackendServer s) {
		s.on("front/mall/delshoppingcart.htm", MallArea::deleteFromCart);
		s.on("front/mall/viewgroup.htm", r -> {
			JsonObject g = goods(r.store, r.need("miyaid").miyaid, r.s("id"));
			return g == null ? "" : g;
		});
		s.on("front/mall/addshoppingcart.htm", MallArea::addToCart);
		s.on("front/mall/listshoppingcart.htm", MallArea::listCart);
		s.on("front/mall/updateShoppingCart.htm", MallArea::updateCart);
		s.on("front/mall/getshoppingcartnum.htm", MallArea::cartCount);
		s.on("front/mall/addfavorite.htm", MallArea::addFavorite);
		s.on("front/mall/delfavoritecomm.htm", MallArea::deleteFavorite);
		s.on("front/mall/delfavorite.htm", MallArea::deleteFavorites);
		s.on("front/mall/listfavorite.htm", MallArea::listFavorites);
		s.on("mall", "front/orders/create", MallArea::createOrder);
		s.on("mall", "front/orders/list", MallArea::listOrders);
		s.on("mall", "front/orders/statuscount", MallArea::statusCount);
		s.on("mall", "front/orders/detail", MallArea::detail);
		s.on("mall", "front/orders/pay", MallArea::pay);
		s.on("mall", "front/orders/bill/result", MallArea::billResult);
		s.on("mall", "front/orders/confirm", MallArea::confirm);
		s.on("mall", "front/orders/delete", MallArea::deleteOrder);
		s.on("mall", "front/commodity/appraise/create2", MallArea::review);
		s.on("mall", "front/orders/apply/list", MallArea::applyList);
		s.on("mall", "front/orders/apply/create", MallArea::apply);
	}

	/** ids: "1,2" of the caller's cart items; ResponseStatus "1" when any was removed */
	private static Object deleteFromCart(Request r) throws Exception {
		Map<String, JsonObject> cart = r.store.carts.get(r.need("miyaid").miyaid);
		int removed = 0;
		for (String id : String.valueOf(r.s("ids")).split(","))
			if (cart != null && cart.remove(id.trim()) != null)
				removed++;
		return removed > 0 ? status("1", "删除成功") : status("0", "购物车里没有这些商品");
	}

	/** the mall goods of the seed with id, or null */
	private static JsonObject seedGoods(Store store, String id) {
		for (JsonElement e : store.seed.getAsJsonArray("goods"))
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return e.getAsJsonObject();
		return null;
	}

	private static int sold(Store store, String key) {
		Integer n = store.sold.get(key);
		return n == null ? 0 : n;
	}

	/** the goods as the detail shows it: stock left per colour, and whether the user keeps it as a favourite; or null */
	private static JsonObject goods(Store store, String miyaid, String goodsId) {
		JsonObject g = seedGoods(store, goodsId);
		if (g == null)
			return null;
		g = g.deepCopy();
		String id = g.get("id").getAsString();
		g.addProperty("inventory", g.get("inventory").getAsInt() - sold(store, "goods:" + id));
		g.addProperty("sales", sold(store, "goods:" + id));
		for (JsonElement e : g.getAsJsonArray("props")) {
			JsonObject p = e.getAsJsonObject();
			String[] values = p.get("values").getAsString().split(",");
			String[] stock = p.get("inventory").getAsString().split(",");
			StringBuilder left = new StringBuilder();
			for (int i = 0; i < values.length; i++)
				left.append(i == 0 ? "" : ",").append(Integer.parseInt(stock[i].trim())
						- sold(store, "goods:" + id + ":" + p.get("id").getAsString() + ":" + values[i]));
			p.addProperty("inventory", left.toString());
		}
		g.addProperty("addflag", favorites(store, miyaid).containsKey(id));
		return g;
	}

	/** one size and colour of the goods: {price, mibi, inventory, name (the size), value (the colour)}, or null when there is none */
	private static JsonObject variant(JsonObject goods, String propid, String value) {
		JsonObject v = Request.json("price", goods.get("price").getAsDouble(), "mibi", goods.get("mibi").getAsInt(),
				"inventory", goods.get("inventory").getAsInt(), "name", "", "value", "");
		if (goods.getAsJsonArray("props").size() == 0)
			return v;
		for (JsonElement e : goods.getAsJsonArray("props")) {
			JsonObject p = e.getAsJsonObject();
			String[] values = p.get("values").getAsString().split(",");
			for (int i = 0; i < values.length; i++)
				if (p.get("id").getAsString().equals(propid) && values[i].equals(value))
					return Request.json("price", Double.parseDouble(p.get("prices").getAsString().split(",")[i].trim()), "mibi",
							Integer.parseInt(p.get("mibis").getAsString().split(",")[i].trim()), "inventory",
							Integer.parseInt(p.get("inventory").getAsString().split(",")[i].trim()), "name",
							p.get("name").getAsString(), "value", value);
		}
		return null;
	}

	private static Map<String, JsonObject> cart(Store store, String miyaid) {
		if (!store.carts.containsKey(miyaid))
			store.carts.put(miyaid, new LinkedHashMap<String, JsonObject>());
		return store.carts.get(miyaid);
	}

	private static String groupName(Store store, String groupid) {
		JsonObject g = groupid == null ? null : store.groups.get(groupid);
		return g == null || !g.has("groupname") ? "" : g.get("groupname").getAsString();
	}

	/** the goods in the size and colour the user picked (commpropid, commpropval), with the number; added to the same line when it is in the cart */
	private static Object addToCart(Request r) throws Exception {
		String me = r.need("miyaid").miyaid;
		JsonObject goods = goods(r.store, me, r.s("commid"));
		if (goods == null || !"1".equals(goods.get("statusVal").getAsString()))
			return status("0", "该商品已下架");
		JsonObject v = variant(goods, r.s("commpropid"), r.s("commpropval"));
		int number = r.has("commnumber") ? Integer.parseInt(r.s("commnumber")) : 0;
		if (v == null || number <= 0)
			return status("0", "请选择商品属性和数量");
		Map<String, JsonObject> cart = cart(r.store, me);
		for (JsonObject line : cart.values())
			if (line.get("commid").getAsString().equals(r.s("commid")) && line.get("commpropid").getAsString().equals(String.valueOf(r.s("commpropid")))
					&& line.get("commpropval").getAsString().equals(String.valueOf(r.s("commpropval")))
					&& line.get("groupid").getAsString().equals(r.has("groupid") ? r.s("groupid") : "")) {
				if (line.get("commnumber").getAsInt() + number > v.get("inventory").getAsInt())
					return status("0", "库存不足");
				line.addProperty("commnumber", line.get("commnumber").getAsInt() + number);
				return status("1", "已加入购物车");
			}
		if (number > v.get("inventory").getAsInt())
			return status("0", "库存不足");
		String id = r.store.newId();
		String groupid = r.has("groupid") ? r.s("groupid") : "";
		cart.put(id, Request.json("id", id, "commid", r.s("commid"), "groupid", groupid, "groupname", groupName(r.store, groupid),
				"name", goods.get("name").getAsString(), "pic", goods.get("pic").getAsString(), "commnumber", number,
				"commpropid", String.valueOf(r.s("commpropid")), "commpropname", v.get("name").getAsString(), "commpropval",
				v.get("value").getAsString()));
		return status("1", "已加入购物车");
	}

	/** a cart line with the goods' current price, coins, stock and state */
	private static JsonObject line(Store store, String miyaid, JsonObject line) {
		JsonObject l = line.deepCopy();
		JsonObject goods = goods(store, miyaid, line.get("commid").getAsString());
		JsonObject v = goods == null ? null : variant(goods, line.get("commpropid").getAsString(), line.get("commpropval").getAsString());
		l.addProperty("statusVal", v == null ? "0" : goods.get("statusVal").getAsString());
		l.addProperty("price", v == null ? 0 : v.get("price").getAsDouble());
		l.addProperty("mibi", v == null ? 0 : v.get("mibi").getAsInt());
		l.addProperty("inventory", v == null ? 0 : v.get("inventory").getAsInt());
		return l;
	}

	/** number lines after lastId */
	private static Object listCart(Request r) throws Exception {
		JsonArray page = new JsonArray();
		boolean after = !r.has("lastId");
		int number = r.has("number") ? Integer.parseInt(r.s("number")) : PAGE;
		String me = r.need("miyaid").miyaid;
		for (JsonObject line : new ArrayList<JsonObject>(cart(r.store, me).values())) {
			if (after && page.size() < number)
				page.add(line(r.store, me, line));
			after |= line.get("id").getAsString().equals(r.s("lastId"));
		}
		return page;
	}

	private static Object updateCart(Request r) throws Exception {
		String me = r.need("miyaid").miyaid;
		JsonObject line = cart(r.store, me).get(String.valueOf(r.s("id")));
		int number = r.has("commnumber") ? Integer.parseInt(r.s("commnumber")) : 0;
		if (line == null)
			return status("0", "购物车里没有这件商品");
		JsonObject now = line(r.store, me, line);
		if (!"1".equals(now.get("statusVal").getAsString()))
			return status("0", "该商品已经下架");
		if (number < 1 || number > now.get("inventory").getAsInt())
			return status("0", "库存不足");
		line.addProperty("commnumber", number);
		return status("1", "修改成功");
	}

	/** {num}: the pieces in the cart, of the goods commid or of all */
	private static Object cartCount(Request r) throws Exception {
		int num = 0;
		for (JsonObject line : cart(r.store, r.need("miyaid").miyaid).values())
			if (!r.has("commid") || line.get("commid").getAsString().equals(r.s("commid")))
				num += line.get("commnumber").getAsInt();
		return Request.json("num", num);
	}

	private static Map<String, JsonObject> favorites(Store store, String miyaid) {
		if (!store.favorites.containsKey(miyaid))
			store.favorites.put(miyaid, new LinkedHashMap<String, JsonObject>());
		return store.favorites.get(miyaid);
	}

	/** keeps the goods (by commid) with the size, colour and number picked */
	private static Object addFavorite(Request r) throws Exception {
		Map<String, JsonObject> favorites = favorites(r.store, r.need("miyaid").miyaid);
		if (seedGoods(r.store, r.s("commid")) == null)
			return status("0", "商品不存在");
		if (favorites.containsKey(r.s("commid")))
			return status("0", "已经收藏过了");
		String groupid = r.has("groupid") ? r.s("groupid") : "";
		favorites.put(r.s("commid"), Request.json("id", Integer.parseInt(r.store.newId()), "commid", r.s("commid"), "groupid", groupid,
				"groupname", groupName(r.store, groupid), "commnumber", r.has("commnumber") ? Integer.parseInt(r.s("commnumber")) : 1,
				"commpropid", String.valueOf(r.s("commpropid")), "commpropname", String.valueOf(r.s("commpropname")), "commpropval",
				String.valueOf(r.s("commpropval"))));
		return status("1", "收藏成功");
	}

	private static Object deleteFavorite(Request r) throws Exception {
		return favorites(r.store, r.need("miyaid").miyaid).remove(r.s("commid")) != null ? status("1", "已取消收藏") : status("0", "没有收藏这件商品");
	}

	/** ids: "1,2" of the favourites */
	private static Object deleteFavorites(Request r) throws Exception {
		Map<String, JsonObject> favorites = favorites(r.store, r.need("miyaid").miyaid);
		int removed = 0;
		for (String id : String.valueOf(r.s("ids")).split(","))
			for (JsonObject f : new ArrayList<JsonObject>(favorites.values()))
				if (f.get("id").getAsString().equals(id.trim()) && favorites.remove(f.get("commid").getAsString()) != null)
					removed++;
		return removed > 0 ? status("1", "删除成功") : status("0", "没有这些收藏");
	}

	/** number favourites after lastId, with the goods' name, price, coins, stock and state */
	private static Object listFavorites(Request r) throws Exception {
		JsonArray page = new JsonArray();
		boolean after = !r.has("lastId");
		int number = r.has("number") ? Integer.parseInt(r.s("number")) : PAGE;
		String me = r.need("miyaid").miyaid;
		for (JsonObject f : new ArrayList<JsonObject>(favorites(r.store, me).values())) {
			if (after && page.size() < number) {
				JsonObject l = line(r.store, me, f);
				JsonObject goods = seedGoods(r.store, f.get("commid").getAsString());
				l.addProperty("name", goods.get("name").getAsString());
				l.addProperty("pic", goods.get("pic").getAsString());
				page.add(l);
			}
			after |= f.get("id").getAsString().equals(r.s("lastId"));
		}
		return page;
	}

	// orders (the MALL host: param holds the JSON of the call, replies are {status: 0 | 1 | 2, result})

	private static JsonObject param(Request r) {
		return r.has("param") ? JsonParser.parseString(r.s("param")).getAsJsonObject() : new JsonObject();
	}

	private static JsonObject reply(int status, Object... result) {
		return Request.json("status", status, "result", Request.json(result));
	}

	private static JsonObject refusal(String reason) {
		return reply(1, "reason", reason);
	}

	/** the user of param miyaid */
	private static String caller(Request r, JsonObject p) throws Exception {
		if (!p.has("miyaid") || !r.store.users.containsKey(p.get("miyaid").getAsString()))
			throw new Request.Failure("用户不存在");
		return p.get("miyaid").getAsString();
	}

	/** the caller's order of param orderid, or null */
	private static JsonObject order(Request r, JsonObject p) throws Exception {
		JsonObject o = p.has("orderid") ? r.store.orders.get(p.get("orderid").getAsString()) : null;
		return o != null && o.get("miyaid").getAsString().equals(caller(r, p)) ? o : null;
	}

	/** items [{id, count, groupid, propid, propvalue}] to the address addressid; shopcar: they leave the cart */
	private static Object createOrder(Request r) throws Exception {
		JsonObject p = param(r);
		String me = caller(r, p);
		JsonObject address = MiArea.address(r.store, me, p.has("addressid") ? p.get("addressid").getAsString() : null);
		if (address == null)
			return refusal("请选择收货地址");
		JsonArray commodities = new JsonArray();
		double total = 0;
		int coins = 0;
		for (JsonElement e : p.has("items") ? p.getAsJsonArray("items") : new JsonArray()) {
			JsonObject item = e.getAsJsonObject();
			JsonObject goods = goods(r.store, me, item.get("id").getAsString());
			String propid = item.has("propid") ? item.get("propid").getAsString() : "";
			String value = item.has("propvalue") && !item.get("propvalue").isJsonNull() ? item.get("propvalue").getAsString() : "";
			JsonObject v = goods == null ? null : variant(goods, propid, value);
			int count = item.has("count") ? item.get("count").getAsInt() : 0;
			if (v == null || !"1".equals(goods.get("statusVal").getAsString()))
				return refusal("商品已下架");
			if (count <= 0 || count > v.get("inventory").getAsInt())
				return refusal(goods.get("name").getAsString() + "库存不足");
			String groupid = item.has("groupid") && !item.get("groupid").isJsonNull() ? item.get("groupid").getAsString() : "";
			commodities.add(Request.json("id", item.get("id").getAsInt(), "itemid", commodities.size() + 1, "title",
					goods.get("name").getAsString(), "pic", goods.get("pic").getAsString(), "count", count,
					"price", v.get("price").getAsDouble(), "micount", v.get("mibi").getAsInt(), "groupid", groupid, "groupname",
					groupName(r.store, groupid), "propid", propid, "attrs", Collections.singletonList(Request.json("id", propid.isEmpty()
							? 0 : Integer.parseInt(propid), "name", v.get("name").getAsString(), "value", value)), "status", 0));
			total += v.get("price").getAsDouble() * count;
			coins += v.get("mibi").getAsInt() * count;
		}
		if (commodities.size() == 0)
			return refusal("请选择商品");
		if (MiArea.balance(r.store, me) < coins)
			return refusal("米粒不足");
		String id = r.store.newId();
		long time = System.currentTimeMillis();
		r.store.orders.put(id, Request.json("orderid", id, "status", "UNCONFIRM", "time", time, "miyaid", me,
				"groupname", commodities.get(0).getAsJsonObject().get("groupname").getAsString(), "commodities", commodities,
				"address", Request.json("id", address.get("id").getAsInt(), "receiver", address.get("name").getAsString(), "phone",
						address.get("phone").getAsString(), "address", address.get("city").getAsString() + " "
						+ address.get("address").getAsString()),
				"deliver", Request.json("id", 1, "name", "快递", "price", 0.0, "value", "包邮"), "comment", "", "totalprice",
				Math.round(total * 100) / 100.0, "totalmicount", coins));
		if (p.has("shopcar") && p.get("shopcar").getAsBoolean())
			for (JsonElement e : commodities)
				for (JsonObject line : new ArrayList<JsonObject>(cart(r.store, me).values()))
					if (line.get("commid").getAsString().equals(e.getAsJsonObject().get("id").getAsString())
							&& line.get("commpropid").getAsString().equals(e.getAsJsonObject().get("propid").getAsString()))
						cart(r.store, me).remove(line.get("id").getAsString());
		return reply(0, "orderid", id, "time", time);
	}

	/** the state the order list and the badges name: 待付款, 待收货, 待评价 */
	private static boolean inState(JsonObject order, String label) {
		String status = order.get("status").getAsString();
		return "待付款".equals(label) ? "UNCONFIRM".equals(status) : "待收货".equals(label) ? "PAYED".equals(status)
				|| "DISPATCH".equals(status) : "待评价".equals(label) ? "RECEIVED".equals(status) : true;
	}

	private static List<JsonObject> myOrders(Request r, JsonObject p) throws Exception {
		String me = caller(r, p);
		List<JsonObject> mine = new ArrayList<JsonObject>();
		for (JsonObject o : r.store.orders.values())
			if (o.get("miyaid").getAsString().equals(me))
				mine.add(0, o);
		return mine;
	}

	/** PAGE of the caller's orders in the state status (all when none), newest first, older than lasttime */
	private static Object listOrders(Request r) throws Exception {
		JsonObject p = param(r);
		JsonArray page = new JsonArray();
		for (JsonObject o : myOrders(r, p))
			if (page.size() < PAGE && (!p.has("status") || inState(o, p.get("status").getAsString()))
					&& (!p.has("lasttime") || o.get("time").getAsLong() < p.get("lasttime").getAsLong()))
				page.add(o);
		return reply(0, "orders", page);
	}

	private static Object statusCount(Request r) throws Exception {
		JsonArray counts = new JsonArray();
		List<JsonObject> mine = myOrders(r, param(r));
		for (String label : new String[] { "待付款", "待收货", "待评价" }) {
			int n = 0;
			for (JsonObject o : mine)
				if (inState(o, label))
					n++;
			counts.add(Request.json("status", label, "count", n));
		}
		int applied = 0;
		for (JsonObject o : mine)
			for (JsonElement c : o.getAsJsonArray("commodities"))
				if (c.getAsJsonObject().get("status").getAsInt() == 1)
					applied++;
		counts.add(Request.json("status", "返修退换", "count", applied));
		return reply(0, "statuscount", counts);
	}

	private static Object detail(Request r) throws Exception {
		JsonObject o = order(r, param(r));
		return o == null ? refusal("订单不存在") : Request.json("status", 0, "result", o);
	}

	/** the stock and the coins of a paid order are taken */
	private static void paid(Store store, JsonObject o) {
		for (JsonElement e : o.getAsJsonArray("commodities")) {
			JsonObject c = e.getAsJsonObject();
			JsonObject attr = c.getAsJsonArray("attrs").get(0).getAsJsonObject();
			store.sold.put("goods:" + c.get("id").getAsString(), sold(store, "goods:" + c.get("id").getAsString()) + c.get("count").getAsInt());
			String key = "goods:" + c.get("id").getAsString() + ":" + c.get("propid").getAsString() + ":" + attr.get("value").getAsString();
			store.sold.put(key, sold(store, key) + c.get("count").getAsInt());
		}
		MiArea.book(store, o.get("miyaid").getAsString(), -o.get("totalmicount").getAsInt(), "购买" + o.getAsJsonArray("commodities")
				.get(0).getAsJsonObject().get("title").getAsString());
		o.addProperty("status", "PAYED");
	}

	/** whether the charge of the order was paid (Ping++'s answer: the payment stand-in answers unpaid unless a test set it paid) */
	private static boolean chargePaid(JsonObject o) {
		return o.has("charge") && "success".equals(CnpPay.payResult());
	}

	/** 2: paid already (the charge of an earlier attempt was paid); else 0 with a new Ping++ charge for the channel */
	private static Object pay(Request r) throws Exception {
		JsonObject p = param(r);
		JsonObject o = order(r, p);
		if (o == null)
			return refusal("订单不存在");
		if ("UNCONFIRM".equals(o.get("status").getAsString()) && chargePaid(o))
			paid(r.store, o);
		if (!"UNCONFIRM".equals(o.get("status").getAsString()))
			return reply(2, "reason", "订单已支付", "orderid", o.get("orderid").getAsString());
		if (MiArea.balance(r.store, o.get("miyaid").getAsString()) < o.get("totalmicount").getAsInt())
			return refusal("米粒不足");
		org.json.JSONObject charge = CnpPay.pay(o.get("orderid").getAsString(), (int) Math.round(o.get("totalprice").getAsDouble() * 100), null);
		charge.put("channel", p.has("channel") ? p.get("channel").getAsString() : "");
		charge.put("app", p.has("appid") ? p.get("appid").getAsString() : "");
		o.addProperty("charge", charge.toString());
		return reply(0, "charge", charge.toString(), "orderid", o.get("orderid").getAsString());
	}

	/** after the payment screen: 0 when the charge was paid, else 1 */
	private static Object billResult(Request r) throws Exception {
		JsonObject o = order(r, param(r));
		if (o == null)
			return refusal("订单不存在");
		if ("UNCONFIRM".equals(o.get("status").getAsString()) && chargePaid(o))
			paid(r.store, o);
		return "UNCONFIRM".equals(o.get("status").getAsString()) ? refusal("订单未支付") : reply(0, "reason", "支付成功");
	}

	/** the seller ships a paid mall order */
	static boolean dispatch(Store store, String id) {
		JsonObject o = store.orders.get(id);
		if (o == null || !"PAYED".equals(o.get("status").getAsString()))
			return false;
		o.addProperty("status", "DISPATCH");
		return true;
	}

	private static Object confirm(Request r) throws Exception {
		JsonObject o = order(r, param(r));
		if (o == null || !inState(o, "待收货"))
			return refusal("该订单不能确认收货");
		o.addProperty("status", "RECEIVED");
		return reply(0, "reason", "已确认收货");
	}

	/** received and reviewed orders can go */
	private static Object deleteOrder(Request r) throws Exception {
		JsonObject o = order(r, param(r));
		if (o == null || !"RECEIVED COMMENTED".contains(o.get("status").getAsString()))
			return refusal("该订单不能删除");
		r.store.orders.remove(o.get("orderid").getAsString());
		return reply(0, "reason", "订单已删除");
	}

	/** comments [{groupid, comid, itemid, grade (1-5), content, pics?}] on a received order */
	private static Object review(Request r) throws Exception {
		JsonObject p = param(r);
		JsonObject o = order(r, p);
		if (o == null || !"RECEIVED".equals(o.get("status").getAsString()))
			return refusal("该订单不能评价");
		JsonArray comments = p.has("comments") ? p.getAsJsonArray("comments") : new JsonArray();
		for (JsonElement e : comments) {
			JsonObject c = e.getAsJsonObject();
			if (!c.has("content") || c.get("content").getAsString().trim().isEmpty() || c.get("content").getAsString().length() > 200)
				return refusal("请填写商品评价");
			if (c.get("grade").getAsInt() < 1 || c.get("grade").getAsInt() > 5)
				return refusal("请给商品评分");
		}
		if (comments.size() == 0)
			return refusal("请填写商品评价");
		o.add("comments", comments);
		o.addProperty("status", "COMMENTED");
		return reply(0, "reason", "评价成功");
	}

	/** the paid orders, newest first, older than lasttime: each goods with status 1 once after-sales service was asked for */
	private static Object applyList(Request r) throws Exception {
		JsonObject p = param(r);
		JsonArray page = new JsonArray();
		for (JsonObject o : myOrders(r, p))
			if (page.size() < PAGE && !"UNCONFIRM".equals(o.get("status").getAsString())
					&& (!p.has("lasttime") || o.get("time").getAsLong() < p.get("lasttime").getAsLong()))
				page.add(o);
		return reply(0, "orders", page);
	}

	/** asks for after-sales service on one goods (itemid) of a paid order */
	private static Object apply(Request r) throws Exception {
		JsonObject p = param(r);
		JsonObject o = order(r, p);
		String content = p.has("content") ? p.get("content").getAsString().trim() : "";
		if (o == null || "UNCONFIRM".equals(o.get("status").getAsString()))
			return refusal("该订单不能申请售后");
		if (content.isEmpty() || content.length() > 300)
			return refusal("请填写问题描述");
		for (JsonElement e : o.getAsJsonArray("commodities")) {
			JsonObject c = e.getAsJsonObject();
			if (p.has("itemid") && c.get("itemid").getAsInt() == p.get("itemid").getAsInt()) {
				if (c.get("status").getAsInt() == 1)
					return refusal("已经申请过了");
				c.addProperty("status", 1);
				c.addProperty("content", content);
				c.addProperty("applyurl", r.server.baseUrl() + "front/orders/apply/progress.htm?orderid=" + o.get("orderid").getAsString()
						+ "&itemid=" + c.get("itemid").getAsInt());
				return reply(0, "reason", "售后申请已提交");
			}
		}
		return refusal("订单里没有这件商品");
	}
}
