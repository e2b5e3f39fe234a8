/*
 * Builds mall orders for one user by calling the mall host through AppDriver. The calls follow the
 * order form's own steps: read the goods' props, create the order, pay and read its status. Every
 * call carries the user's miyaid, so tests of the mall screens can start with orders the server
 * already holds.
 */
package com.zennelio.miya.activity.shopping;

import static org.junit.Assert.assertEquals;

import com.pingplusplus.nocard.CnpPay;
import com.zennelio.miya.AppDriver;
import com.zennelio.miya.uitls.ServerConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/** Mall orders of a user made as the app makes them (calls of the MALL host through the app's gateway), for the tests of the mall's screens. */
public class MallOrders {

	/**
	 * Added to every call's param, so each order belongs to this user.
	 */
	private final String miyaid;

	public MallOrders(String miyaid) {
		this.miyaid = miyaid;
	}

	/** a call of the MALL host (param: the JSON of the call, with the user); the reply */
	public JSONObject call(String path, JSONObject param) throws Exception {
		// JSONObject.put returns the same object, so the caller's param gains miyaid too.
		return new JSONObject(AppDriver.load(ServerConfig.MALL_URL + path, "param", param.put("miyaid", miyaid).toString()));
	}

	/** an order of one piece of the goods in its first size and colour, bought through the group, to the address, as the order form makes it; its id */
	public String order(int goods, String groupid, String address) throws Exception {
		// The first prop of the goods; its values are comma-separated, and the first is taken.
		JSONObject size = new JSONObject(AppDriver.load(ServerConfig.BASE_URL + "front/mall/viewgroup.htm", "miyaid", miyaid, "id",
				String.valueOf(goods))).getJSONArray("props").getJSONObject(0);
		JSONObject item = new JSONObject().put("id", goods).put("count", 1).put("groupid", groupid).put("propid", size.getInt("id"))
				.put("propvalue", size.getString("values").split(",")[0]);
		return call("front/orders/create", new JSONObject().put("addressid", address).put("items", new JSONArray().put(item)))
				.getJSONObject("result").getString("orderid");
	}

	/** the order paid: a charge made, which Ping++ (the payment stand-in, set paid for this call) then reports paid */
	public void pay(String orderid) throws Exception {
		// The first call makes the charge. The paid flag is set only for the second call, which
		// must return status 2.
		call("front/orders/pay", new JSONObject().put("orderid", orderid).put("channel", "wx"));
		CnpPay.setPaid(true);
		try {
			assertEquals(2, call("front/orders/pay", new JSONObject().put("orderid", orderid).put("channel", "wx")).getInt("status"));
		} finally {
			// Reset even when the assertion fails, so later calls see unpaid.
			CnpPay.setPaid(false);
		}
	}

	public String status(String orderid) throws Exception {
		return call("front/orders/detail", new JSONObject().put("orderid", orderid)).getJSONObject("result").getString("status");
	}
}
