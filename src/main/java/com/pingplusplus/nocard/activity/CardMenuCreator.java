/*
 * Builds each swipe menu from its row's view type. Type 0 gets only the delete item, and every
 * other type gets delete and set-default items.
 */
package com.pingplusplus.nocard.activity;

import com.pingplusplus.nocard.view.swipelistview.SwipeMenu;
import com.pingplusplus.nocard.view.swipelistview.SwipeMenuCreator;

/** The default card (view type 0, listed first) can only be unbound; the others can also become the default. */
final class CardMenuCreator implements SwipeMenuCreator {
    final ManagerCardActivity activity;

    CardMenuCreator(ManagerCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void create(SwipeMenu menu) {
        if (menu.getViewType() == 0) activity.addDeleteItem(menu);
        else activity.addDeleteAndDefaultItems(menu);
    }
}
