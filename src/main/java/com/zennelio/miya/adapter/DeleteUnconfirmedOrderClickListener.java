/*
 * Click handler for the cancel button of an unconfirmed order; it routes through showConfirmDialog
 * with action 1, so confirming deletes the order through DeleteOrderCallback.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.Order;

final class DeleteUnconfirmedOrderClickListener implements View.OnClickListener {
   final OrderListAdapter2 adapter;
   final Order order;

   DeleteUnconfirmedOrderClickListener(OrderListAdapter2 adapter, Order order) {
      this.adapter = adapter;
      this.order = order;
   }

   @Override
   public final void onClick(View view) {
      OrderListAdapter2.showConfirmDialog(this.adapter, 1, "删除订单", this.order);
   }
}
