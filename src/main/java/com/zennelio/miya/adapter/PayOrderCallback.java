/*
 * Callback for the pay and confirm-receipt requests that OrderListAdapter2.updateOrder starts.
 * action carries the dialog's code, 2 or 3, so processResult knows which status to write. On a "1"
 * response, the order object held in the adapter's list gets its new status and the list is
 * redrawn, so bindView picks the buttons for PAYED or RECEIVED.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.Order;
import com.zennelio.miya.bean.OrderForm;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

final class PayOrderCallback extends HttpUtil.RequestCallback {
   final OrderListAdapter2 adapter;
   final int action;
   final Order order;
   final String url;

   PayOrderCallback(OrderListAdapter2 adapter, Context context, int action, Order order, String url) {
      super(context, false);
      this.adapter = adapter;
      this.action = action;
      this.order = order;
      this.url = url;
   }

   @Override
   protected final boolean processResult(String json) throws Exception {
      OrderForm form = (OrderForm)JsonMapper.fromJsonString(json, OrderForm.class);
      if("1".equals(form.status)) {
         // Only the local order object changes. For example, action 3 on a DISPATCH order yields
         // RECEIVED, whose row then shows the delete button instead of confirm-receipt.
         if(this.action == 2) {
            this.order.status = "PAYED";
         } else if(this.action == 3) {
            this.order.status = "RECEIVED";
         }

         this.adapter.notifyDataSetChanged();
      }

      Toast.makeText(this.adapter.context, form.reason, 1).show();
      return true;
   }

   @Override
   protected final void processFailed(boolean showError) {
      if(showError) {
         toastNoNet();
      }

   }

   @Override
   protected final void initParams(Map<String, Object> params) {
      params.put("miyaid", this.adapter.userId);
      params.put("orderId", this.order.id);
      Log.i("支付订单", this.url + params.toString());
   }
}
