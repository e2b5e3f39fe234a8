/*
 * Click handler for a cancelled order's button: it opens OrderListAdapter2's confirmation dialog
 * with action 1, so confirming sends the delete request for that order.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.Order;

final class CancelOrderClickListener implements View.OnClickListener {
   final OrderListAdapter2 adapter;
   final Order order;

   CancelOrderClickListener(OrderListAdapter2 adapter, Order order) {
      this.adapter = adapter;
      this.order = order;
   }

   @Override
   public final void onClick(View view) {
      OrderListAdapter2.showConfirmDialog(this.adapter, 1, "删除订单", this.order);
   }
}
