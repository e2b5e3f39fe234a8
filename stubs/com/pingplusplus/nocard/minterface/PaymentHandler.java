// A plain stand-in for the Ping++ SDK (PaymentHandler), for this app.
package com.pingplusplus.nocard.minterface;

import android.content.Intent;

import org.json.JSONObject;

public interface PaymentHandler {

	void handlePaymentResult(Intent data);

	void handleCardOperation(int operationType, JSONObject data, CardOperationCallback callback);
}
