/*
 * Callback for a per-order request made from OrderListAdapter. initParams sends the user name and
 * order id as one JSON string. processResult closes the adapter's loading dialog and parses a
 * SubmitResult; on status 0 it turns the row's primary button into a comment button and hides the
 * secondary one. The adapter's pageType and its all-orders activity decide which comment launcher
 * is attached, and whether a broadcast is sent or the row is removed. processFailed only shows the
 * no-network toast and closes the dialog.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;
import com.zennelio.miya.bean.shoppingBean.SubmitResult;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

final class CommentSubmitCallback extends HttpUtil.RequestCallback {
   final OrderListAdapter adapter;
   final TextView primaryButton;
   final TextView secondaryButton;
   final OrderDetailInfo orderInfo;
   final int position;

   CommentSubmitCallback(OrderListAdapter adapter, Context context, TextView primaryButton, TextView secondaryButton, OrderDetailInfo orderInfo, int position) {
      super(context, false);
      this.adapter = adapter;
      this.primaryButton = primaryButton;
      this.secondaryButton = secondaryButton;
      this.orderInfo = orderInfo;
      this.position = position;
   }

   @Override
   protected final void processFailed(boolean showError) {
      toastNoNet();

      // Any exception from checking or cancelling the loading dialog is printed and ignored, so
      // the failure path still finishes.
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
         SubmitResult result = new Gson().fromJson(json, SubmitResult.class);
         // Gson returns null for an empty body, so empty input ends here with no toast.
         if(result == null) {
            return false;
         }

         // Status 0 is the success case; any other status skips the button changes and only toasts
         // the server's reason.
         if(result.status == 0) {
            // pageType 1 broadcasts ReceiveorderSUCCESS before switching the button. Other page
            // types act only when allOrderActivity is set; with none set, only the toast follows.
            if(this.adapter.pageType == 1) {
               this.adapter.activity.sendBroadcast(new Intent("ReceiveorderSUCCESS"));
               this.primaryButton.setVisibility(View.VISIBLE);
               this.primaryButton.setText("晒单评价");
               this.secondaryButton.setVisibility(View.GONE);
               this.primaryButton.setOnClickListener(new CommentLaunchListener(this));
            } else if(this.adapter.allOrderActivity != null) {
               if(!TextUtils.isEmpty(this.adapter.allOrderActivity.type)) {
                  // The row is removed by index, using the position captured when this callback
                  // was built.
                  this.adapter.orders.remove(this.position);
                  this.adapter.notifyDataSetChanged();
                  this.primaryButton.setVisibility(View.VISIBLE);
                  this.primaryButton.setText("晒单评价");
                  this.secondaryButton.setVisibility(View.GONE);
                  this.primaryButton.setOnClickListener(new CommentLaunchListener2(this));
               } else {
                  this.adapter.activity.sendBroadcast(new Intent("ReceiveorderSUCCESS"));
                  this.primaryButton.setVisibility(View.VISIBLE);
                  this.primaryButton.setText("晒单评价");
                  this.secondaryButton.setVisibility(View.GONE);
                  this.primaryButton.setOnClickListener(new CommentLaunchListener3(this));
               }
            }

            // A toast duration of 1 is Toast.LENGTH_LONG.
            Toast.makeText(this.adapter.context, result.result.reason, 1).show();
            return false;
         }

         Toast.makeText(this.adapter.context, result.result.reason, 1).show();
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Every path through processResult returns false, the success path included.
      return false;
   }

   @Override
   protected final void initParams(Map<String, Object> params) {
      try {
         // Both values travel in a single form field named param that holds the JSON text, with
         // keys miyaid and orderid.
         JSONObject object = new JSONObject();
         object.put("miyaid", this.adapter.userName);
         object.put("orderid", this.orderInfo.orderid);
         params.put("param", object.toString());
         params.toString();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
