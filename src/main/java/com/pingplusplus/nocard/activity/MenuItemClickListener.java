/*
 * Turns a tapped swipe-menu item into a card operation for the app. The row's card id and the
 * customer id go into a JSON object, and the outcome returns through the activity's
 * operationCallback.
 */
package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.CnpPay;
import com.pingplusplus.nocard.bean.Card;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenu;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenuListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Menu item 0 unbinds the card (operation 1) and item 1 makes it the default (operation 2); the
 * app's handler then calls continueOperation.
 */
final class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    final ManagerCardActivity activity;

    MenuItemClickListener(ManagerCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The row is stored on the activity before the request, so it stays known while the
        // operation runs.
        activity.selectedIndex = position;
        Card card = (Card) activity.cardList.get(position);
        JSONObject data = new JSONObject();
        try {
            data.put("card_id", card.getId());
            data.put("customer_id", activity.customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // index + 1 maps menu item 0 to operation 1 and item 1 to operation 2. A JSON error still
        // sends the partly filled data.
        CnpPay.cardResult.handleCardOperation(index + 1, data, activity.operationCallback);
        return false;
    }
}
