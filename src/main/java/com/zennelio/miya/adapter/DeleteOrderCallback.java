/*
 * Callback for the delete request that OrderListAdapter2.deleteOrder starts. initParams sends the
 * adapter's user id and the order's id as separate fields. processResult parses a ResponseStatus
 * and, on status "1", removes the order from the adapter's list and redraws it.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.Order;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

final class DeleteOrderCallback extends HttpUtil.RequestCallback {
   final OrderListAdapter2 adapter;
   final Order order;
   final String url;

   DeleteOrderCallback(OrderListAdapter2 adapter, Context context, Order order, String url) {
      super(context, false);
      this.adapter = adapter;
      this.order = order;
      this.url = url;
   }

   @Override
   protected final boolean processResult(String json) throws Exception {
      ResponseStatus status = (ResponseStatus)JsonMapper.fromJsonString(json, ResponseStatus.class);
      if("1".equals(status.getStatus())) {
         Log.i("订单", json);
         // The order is removed by object, not by index, so the matching entry goes even if the
         // list has shifted since the dialog opened.
         this.adapter.orders.remove(this.order);
         this.adapter.notifyDataSetChanged();
      }

      // The server's reason is toasted whether or not the status was "1"; a network failure is
      // toasted only when showError is set.
      Toast.makeText(this.adapter.context, status.getReason(), 1).show();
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
      Log.i("删除订单", this.url + params.toString());
   }
}
