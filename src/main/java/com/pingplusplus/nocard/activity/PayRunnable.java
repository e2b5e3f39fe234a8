/*
 * Runs the payment step off the main thread and reports only through the screen's handler, so
 * every UI change happens in CardHandler.
 */
package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.CnpPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays the order with the new card; without an amount the card is only bound (message 113).
 * The result goes to the screen's handler: 110 paid, 111 not.
 */
final class PayRunnable implements Runnable {
    final AddCardActivity activity;

    PayRunnable(AddCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.amount == 0) {
            activity.handler.sendEmptyMessage(113);
            return;
        }
        // Starts as false, so a JSON error, which also skips the app's payResult callback, ends as
        // message 111.
        boolean paid = false;
        try {
            JSONObject charge = CnpPay.pay(activity.orderNo, activity.amount,
                    new JSONObject(activity.newCard.toString()));
            paid = charge.optBoolean("paid");
            if (CnpPay.resultCallBack != null) CnpPay.resultCallBack.payResult(charge, paid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.handler.sendEmptyMessage(paid ? 110 : 111);
    }
}
