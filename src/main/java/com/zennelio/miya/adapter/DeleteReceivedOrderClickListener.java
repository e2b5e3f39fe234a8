/*
 * Click handler attached to a received order's delete button; it opens the adapter's confirmation
 * dialog with action 1, so confirming sends the delete request.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.Order;

final class DeleteReceivedOrderClickListener implements View.OnClickListener {
   final OrderListAdapter2 adapter;
   final Order order;

   DeleteReceivedOrderClickListener(OrderListAdapter2 adapter, Order order) {
      this.adapter = adapter;
      this.order = order;
   }

   @Override
   public final void onClick(View view) {
      OrderListAdapter2.showConfirmDialog(this.adapter, 1, "删除订单", this.order);
   }
}
