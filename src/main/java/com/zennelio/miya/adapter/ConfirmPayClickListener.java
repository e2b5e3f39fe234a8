/*
 * Click handler for an unconfirmed order's pay button; it opens the adapter's confirmation dialog
 * for paying that order.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.Order;
import com.zennelio.miya.bean.Store;

final class ConfirmPayClickListener implements View.OnClickListener {
   final OrderListAdapter2 adapter;
   final Store store;
   final Order order;

   ConfirmPayClickListener(OrderListAdapter2 adapter, Store store, Order order) {
      this.adapter = adapter;
      this.store = store;
      this.order = order;
   }

   @Override
   public final void onClick(View view) {
      // The prompt includes the store's mibi amount; for example, mibi 30 gives 确认支付30米. Action 2
      // makes the confirm button post to the pay endpoint.
      OrderListAdapter2.showConfirmDialog(this.adapter, 2, "确认支付" + this.store.mibi + "米", this.order);
   }
}
