/*
 * Runs when a row's right button is tapped on an order awaiting receipt. It asks the user to
 * confirm through a ConfirmReceiptDialog, which keeps this listener to reach the order, the row's
 * buttons and the position when it posts the request.
 */
package com.zennelio.miya.adapter;

import android.text.TextUtils;
import android.view.View;

import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;
import com.zennelio.miya.uitls.BaseDialog;

/**点击确认收货按钮事件处理类*/
class ConfirmReceiptClickListener implements View.OnClickListener{
	final OrderListAdapter outer;
	final OrderDetailInfo order;
	final OrderListAdapter.ViewHolder holder;
	final int position;
	ConfirmReceiptClickListener(OrderListAdapter outer, OrderDetailInfo order, OrderListAdapter.ViewHolder holder, int position) {
		this.outer = outer;
		this.order = order;
		this.holder = holder;
		this.position = position;
	}
	@Override
	public void onClick(View v) {
		// The dialog opens only when the order has an id and the button still reads "确认收货"; once
		// the label has changed, taps do nothing here.
		if (!TextUtils.isEmpty(order.orderid)
				&& (holder.rightButton.getText().equals("确认收货"))) {
			BaseDialog dialog = new ConfirmReceiptDialog(this, outer.activity);
			dialog.settv_confirm("确定");
			dialog.settv_cancle("取消");
			dialog.setTitle("消息提示");
			dialog.setContent("您确认要收货吗？");
			dialog.showDialog();
		}
		
	}
}
