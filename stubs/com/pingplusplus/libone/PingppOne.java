// A plain stand-in for the Ping++ SDK (PingppOne), for this app: the card manager does not open, and it answers that nothing was paid.
package com.pingplusplus.libone;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.minterface.PaymentHandler;

public class PingppOne {
	public static String APP_ID;
	public static String PUBLISHABLE_KEY;

	public static void openCardManager(Activity activity, String customer, final PaymentHandler handler) {
		CnpPay.cardResult = handler;
		final Intent result = new Intent();
		result.putExtra("pay_result", CnpPay.payResult());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.handlePaymentResult(result);
			}
		});
	}
}
