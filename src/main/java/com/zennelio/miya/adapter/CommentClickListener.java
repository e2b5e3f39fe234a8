/*
 * Opens ManyGoodsCommentActivity for a received order, passing the order id, its goods list and
 * the row position. It starts the activity for a result with request code 2, so the reply arrives
 * in the activity's onActivityResult.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.ManyGoodsCommentActivity;
import com.zennelio.miya.activity.shopping.shopping.MyAllOrderActivity;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;

/**
 *  晒单评价点击事件处理类
 *
 */
class CommentClickListener implements View.OnClickListener{
	final OrderListAdapter outer;
	final OrderDetailInfo order;
	final int position;
	CommentClickListener(OrderListAdapter outer, OrderDetailInfo order, int position) {
		this.outer = outer;
		this.order = order;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		// 跳转到商品评价页面
		Intent intent = new Intent(outer.context, ManyGoodsCommentActivity.class);
		intent.putExtra("orderid", order.orderid);
		// Sent as an Intent extra, so commodities must be a list type the Intent can serialize.
		intent.putExtra("goodsList", order.commodities);
		intent.putExtra("position", position);
		
		// Both branches pass MyAllOrderActivity's class name as the target.
		if (outer.allOrderActivity != null) {
			intent.putExtra("targetClassName", MyAllOrderActivity.class.getName());
		} else {
			intent.putExtra("targetClassName", MyAllOrderActivity.class.getName());
		}
		// Started from activity rather than context, because startActivityForResult and
		// overridePendingTransition are Activity methods; the animation call must come right after
		// the start to apply to this transition.
		outer.activity.startActivityForResult(intent, 2);
		// 启动Activity切换动画
		outer.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
