/*
 * Click handler that CommentSubmitCallback puts on the row's primary button after a successful
 * response. It opens ManyGoodsCommentActivity for the order, passing the order id, its commodities
 * and the row position, plus MyAllOrderActivity's class name as targetClassName.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.ManyGoodsCommentActivity;
import com.zennelio.miya.activity.shopping.shopping.MyAllOrderActivity;

final class CommentLaunchListener implements View.OnClickListener {
   final CommentSubmitCallback callback;

   CommentLaunchListener(CommentSubmitCallback callback) {
      this.callback = callback;
   }

   @Override
   public final void onClick(View view) {
      Intent intent = new Intent(this.callback.adapter.context, ManyGoodsCommentActivity.class);
      intent.putExtra("orderid", this.callback.orderInfo.orderid);
      intent.putExtra("goodsList", this.callback.orderInfo.commodities);
      intent.putExtra("position", this.callback.position);
      if(this.callback.adapter.allOrderActivity != null) {
         intent.putExtra("targetClassName", MyAllOrderActivity.class.getName());
      } else {
         intent.putExtra("targetClassName", MyAllOrderActivity.class.getName());
      }

      // The screen is started for a result with request code 2 on the adapter's activity, so that
      // activity's onActivityResult receives the outcome. The slide transition is applied right
      // after the start.
      this.callback.adapter.activity.startActivityForResult(intent, 2);
      this.callback.adapter.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
   }
}
