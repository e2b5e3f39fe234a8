/*
 * Runs the bind step from the new card's JSON. A token is created from the card data and passed to
 * the app's result callback, which later resumes the screen.
 */
package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.CnpPay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a token for the new card and hands it on as an add operation (0); the app then calls
 * continueOperation. Without a token the bind fails at once.
 */
final class BindRunnable implements Runnable {
    final AddCardActivity activity;

    BindRunnable(AddCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        JSONObject token = null;
        try {
            token = CnpPay.createToken(new JSONObject(activity.newCard.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A bad card JSON also leaves token null, so that case, a failed token and a missing
        // callback all end in a failed add.
        if (token == null || CnpPay.resultCallBack == null) {
            activity.continueOperation(null, false, "add");
            return;
        }
        CnpPay.resultCallBack.getBindToken(0, token, activity);
    }
}
