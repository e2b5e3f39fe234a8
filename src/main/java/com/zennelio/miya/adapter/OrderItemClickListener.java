/*
 * Opens MyShopOrderDetaleActivity for the whole order when any thumbnail is tapped; the tapped
 * position is not used. It passes the order id, the user name as "miyaid" and MyAllOrderActivity's
 * class name as "targetClassName".
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.MyAllOrderActivity;
import com.zennelio.miya.activity.shopping.shopping.MyShopOrderDetaleActivity;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;

/**
 * 有多件商品时，单击商品缩略图跳入订单详情页面
 *
 */
class OrderItemClickListener implements AdapterView.OnItemClickListener{
	final OrderListAdapter outer;
	final OrderDetailInfo order;
	OrderItemClickListener(OrderListAdapter outer, OrderDetailInfo order) {
		this.outer = outer;
		this.order = order;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {

		// Started from outer.context with no FLAG_ACTIVITY_NEW_TASK, so that context must be an
		// Activity; the transition is then applied through activity.
		Intent intent = new Intent(outer.context, MyShopOrderDetaleActivity.class);
		intent.putExtra("orderid", order.orderid);
		intent.putExtra("miyaid", outer.userName);
		intent.putExtra("targetClassName", MyAllOrderActivity.class.getName());
		// 跳转到订单详情页面
		outer.context.startActivity(intent);
		// 添加切换动画
		outer.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}
}
