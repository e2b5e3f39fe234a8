/*
 * Click handler for a dispatched order's button: it opens the confirmation dialog with action 3,
 * whose confirm posts to the received endpoint and marks the order RECEIVED.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.Order;

final class ReceiveGoodsClickListener implements View.OnClickListener {
   final OrderListAdapter2 adapter;
   final Order order;

   ReceiveGoodsClickListener(OrderListAdapter2 adapter, Order order) {
      this.adapter = adapter;
      this.order = order;
   }

   @Override
   public final void onClick(View view) {
      OrderListAdapter2.showConfirmDialog(this.adapter, 3, "确认收货", this.order);
   }
}
