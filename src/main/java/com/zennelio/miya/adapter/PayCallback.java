/*
 * Callback for a payment request made from OrderListAdapter. initParams packs the user name, order
 * id, channel, package name and "android" into one JSON field. processResult closes the loading
 * dialog and acts on the PayOrder status: 0 hands the returned charge to the payment activity, 1
 * re-enables the pay button and shows the reason, and 2 opens OrderPaySuccessActivity and finishes
 * the current screen. A network failure also re-enables the button.
 */
package com.zennelio.miya.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.OrderPaySuccessActivity;
import com.zennelio.miya.bean.shoppingBean.PayOrder;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

final class PayCallback extends HttpUtil.RequestCallback {
   final OrderListAdapter adapter;
   final TextView payButton;
   /**
    * totalPrice is forwarded to OrderPaySuccessActivity only on status 2; orderId is sent in the
    * request and forwarded there too.
    */
   final double totalPrice;
   final String orderId;
   final String channel;

   PayCallback(OrderListAdapter adapter, Context context, TextView payButton, double totalPrice, String orderId, String channel) {
      super(context, false);
      this.adapter = adapter;
      this.payButton = payButton;
      this.totalPrice = totalPrice;
      this.orderId = orderId;
      this.channel = channel;
   }

   @Override
   protected final void processFailed(boolean showError) {
      // Re-enabling the button here lets the user retry after a network failure.
      this.payButton.setEnabled(true);
      toastNoNet();

      try {
         if(this.adapter.loadingDialog.isShowing()) {
            this.adapter.loadingDialog.cancel();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   @Override
   protected final boolean processResult(String json) throws Exception {
      try {
         if(this.adapter.loadingDialog.isShowing()) {
            this.adapter.loadingDialog.cancel();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         PayOrder order = new Gson().fromJson(json, PayOrder.class);
         if(order == null) {
            return false;
         }

         // A status other than 0, 1 or 2 falls through to return false without a toast or
         // re-enabling the button.
         switch(order.status) {
         case 0:
            // hand the charge over to the payment screen
            Intent payIntent = new Intent();
            String packageName = this.adapter.activity.getPackageName();
            // The component name is built from the package name at runtime; for example, package
            // a.b gives a.b.wxapi.WXPayEntryActivity, which must exist in the app.
            payIntent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
            payIntent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", order.result.charge);
            // Request code 1 lets the activity tell the payment result apart from the comment
            // screen's request code 2.
            this.adapter.activity.startActivityForResult(payIntent, 1);
            return false;
         case 1:
            this.payButton.setEnabled(true);
            Toast.makeText(this.adapter.context, order.result.reason, 1).show();
            return false;
         case 2:
            Toast.makeText(this.adapter.context, order.result.reason, 1).show();
            Intent successIntent = new Intent(this.adapter.activity, OrderPaySuccessActivity.class);
            successIntent.putExtra("totalprice", this.totalPrice);
            successIntent.putExtra("orderid", this.orderId);
            this.adapter.activity.startActivity(successIntent);
            // finish() runs after startActivity, so the success screen takes the place of this
            // screen.
            this.adapter.activity.finish();
            this.adapter.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return false;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return false;
   }

   @Override
   protected final void initParams(Map<String, Object> params) {
      try {
         JSONObject object = new JSONObject();
         object.put("miyaid", this.adapter.userName);
         object.put("orderid", this.orderId);
         object.put("channel", this.channel);
         // appid is the app's package name, the same value used to build the payment component.
         object.put("appid", this.adapter.activity.getPackageName());
         object.put("apptype", "android");
         params.put("param", object.toString());
         params.toString();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
