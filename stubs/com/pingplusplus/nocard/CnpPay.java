// A plain stand-in for the Ping++ SDK (CnpPay), for this app: there is no Ping++ server, so no card is known or bound and every payment answers unpaid (only a test may call setPaid).
package com.pingplusplus.nocard;

import com.pingplusplus.nocard.minterface.PaymentHandler;
import com.pingplusplus.nocard.minterface.ResultCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CnpPay {
	public static ResultCallBack resultCallBack;
	public static PaymentHandler cardResult;

	private static boolean paid;

	/** For tests only: makes every later payment answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static String payResult() {
		return paid ? "success" : "cancel";
	}

	/** The bank, funding and display name of a card number; null, since no card is known. */
	public static JSONObject queryCard(String cardNumber) {
		return null;
	}

	/** A token for binding the card; null, since no card is bound. */
	public static JSONObject createToken(JSONObject card) {
		return null;
	}

	public static JSONObject pay(String orderNo, int amount, JSONObject card) {
		JSONObject charge = new JSONObject();
		try {
			charge.put("order_no", orderNo);
			charge.put("amount", amount);
			charge.put("paid", paid);
		} catch (JSONException e) {
		}
		return charge;
	}
}
