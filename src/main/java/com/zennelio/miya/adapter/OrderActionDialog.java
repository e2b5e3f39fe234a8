/*
 * Confirmation dialog opened by OrderListAdapter2.showConfirmDialog. setconfirm maps the action
 * code to a request: 1 calls deleteOrder, and 2 and 3 call updateOrder with the pay or received
 * path. The cancel button dismisses the dialog.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.zennelio.miya.bean.Order;
import com.zennelio.miya.uitls.BaseDialog;

final class OrderActionDialog extends BaseDialog {
   final OrderListAdapter2 adapter;
   // 1 deletes the order, 2 pays it, 3 confirms receipt
   final int action;
   final Order order;

   OrderActionDialog(OrderListAdapter2 adapter, Context context, int action, Order order) {
      super(context);
      this.adapter = adapter;
      this.action = action;
      this.order = order;
   }

   @Override
   public final void setconfirm() {
      // An action code other than 1, 2 or 3 sends no request.
      if(this.action == 1) {
         OrderListAdapter2.deleteOrder(this.adapter, this.order, "front/mall/delorder.htm");
      } else if(this.action == 2) {
         OrderListAdapter2.updateOrder(this.adapter, this.action, this.order, "front/mall/order/pay.htm");
      } else if(this.action == 3) {
         OrderListAdapter2.updateOrder(this.adapter, this.action, this.order, "front/mall/order/received.htm");
      }

   }

   @Override
   public final void setcancle() {
      this.dismissDialog();
   }

   @Override
   public final void setdismiss() {
   }
}
