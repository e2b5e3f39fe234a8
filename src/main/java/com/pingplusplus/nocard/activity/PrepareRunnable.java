/*
 * Looks up the typed card on a worker thread and posts the result to the main-thread handler.
 */
package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.CnpPay;

/**
 * Asks for the bank, funding and name of the typed card number and hands the answer (null when
 * the card is unknown) to the screen's handler as message 112.
 */
final class PrepareRunnable implements Runnable {
    final AddCardActivity activity;
    private final String cardNumber;

    PrepareRunnable(AddCardActivity activity) {
        this.activity = activity;
        // The number is read and stripped of spaces when the runnable is built, so run never
        // touches the field.
        this.cardNumber = activity.cardNumberEdit.getText().toString().replace(" ", "");
    }

    @Override
    public final void run() {
        activity.handler.obtainMessage(112, CnpPay.queryCard(cardNumber)).sendToTarget();
    }
}
