/*
 * Opens MyShopOrderDetaleActivity for an order; OrderListAdapter attaches this listener for
 * statuses other than awaiting payment, awaiting receipt and received. It passes the order id, the
 * user name as "miyaid" and MyAllOrderActivity's class name as "targetClassName".
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.MyAllOrderActivity;
import com.zennelio.miya.activity.shopping.shopping.MyShopOrderDetaleActivity;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;

/**
 * 查看订单单击事件处理类
 *
 */
class ViewOrderClickListener implements View.OnClickListener{
	final OrderListAdapter outer;
	final OrderDetailInfo order;
	ViewOrderClickListener(OrderListAdapter outer, OrderDetailInfo order) {
		this.outer = outer;
		this.order = order;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(outer.context, MyShopOrderDetaleActivity.class);
		intent.putExtra("orderid", order.orderid);
		intent.putExtra("miyaid", outer.userName);
		intent.putExtra("targetClassName", MyAllOrderActivity.class.getName());
		// Started through activity so the overridePendingTransition call right after it applies to
		// this transition.
		outer.activity.startActivity(intent);
		outer.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
