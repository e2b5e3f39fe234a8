/*
 * Starts the add-card screen from the card manager with the customer's id and name, plus the first
 * listed card when there is one. The manager learns the outcome through startActivityForResult.
 */
package com.pingplusplus.nocard.activity;

import android.content.Intent;
import android.view.View;

import com.pingplusplus.nocard.bean.Card;

/**
 * Opens the add-card screen for this customer; the first card in the list is the default card
 * the new one must match. Request code 1010 is the one onActivityResult refreshes for.
 */
final class AddCardClickListener implements View.OnClickListener {
    final ManagerCardActivity activity;

    AddCardClickListener(ManagerCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, AddCardActivity.class);
        intent.putExtra("customerId", activity.customerId);
        intent.putExtra("customerName", activity.customerName);
        // An empty list sends no defaultCard extra, so the add-card screen gets no card to match.
        if (!activity.cardList.isEmpty()) intent.putExtra("defaultCard", (Card) activity.cardList.get(0));
        activity.startActivityForResult(intent, 1010);
    }
}
