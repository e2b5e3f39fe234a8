/*
 * Records which cart row's quantity field was last touched by writing the row position into
 * ShoppingCarAdapter.touchedPosition when the finger lifts.
 */
package com.zennelio.miya.adapter;

import android.view.MotionEvent;
import android.view.View;

final class ItemTouchListener implements View.OnTouchListener {
    final ShoppingCarAdapter adapter;
    final int position;

    ItemTouchListener(final ShoppingCarAdapter adapter, final int position) {
	this.adapter = adapter;
	this.position = position;
    }

    @Override
    public final boolean onTouch(final View arg0, MotionEvent event) {
	if (event.getAction() == MotionEvent.ACTION_UP) {
	    /** 记录下点击的商品位置 */
	    this.adapter.touchedPosition = this.position;
	    // Returning false leaves the event unconsumed, so the EditText still handles the touch
	    // itself.
	    return false;
	}
	return false;
    }
}
