// Part of the back-end stand-in for this app (not app code): the mall. For now removing items from
// the shopping cart, which the app posts directly to the BASE host.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.status;

import com.google.gson.JsonObject;

import java.util.Map;

final class MallArea {

	static void register(BackendServer s) {
		s.on("front/mall/delshoppingcart.htm", MallArea::deleteFromCart);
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
}
