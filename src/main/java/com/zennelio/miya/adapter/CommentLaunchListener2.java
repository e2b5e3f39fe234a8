/*
 * Launcher that CommentSubmitCallback attaches when the all-orders screen has a non-empty type and
 * the row has been removed. Like the other launchers, it opens ManyGoodsCommentActivity with the
 * order id, goods list, row position and MyAllOrderActivity as targetClassName.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.ManyGoodsCommentActivity;
import com.zennelio.miya.activity.shopping.shopping.MyAllOrderActivity;

final class CommentLaunchListener2 implements View.OnClickListener {
   final CommentSubmitCallback callback;

   CommentLaunchListener2(CommentSubmitCallback callback) {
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

      // Request code 2 lets the activity's onActivityResult tell this comment screen's result
      // apart from request code 1, which PayCallback uses for the payment screen.
      this.callback.adapter.activity.startActivityForResult(intent, 2);
      this.callback.adapter.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
   }
}
