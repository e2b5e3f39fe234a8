/*
 * Opens the payment-type dialog, creating it once per adapter. On every tap it rebinds the
 * dialog's WeChat, Alipay and cancel targets to listeners carrying this order and row. Because the
 * dialog is shared, it pays for whichever row was tapped last.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;
import com.zennelio.miya.myview.PayTypeDialog;

/**
 * 支付按钮的单击事件处理类
 *
 */
class PayButtonClickListener implements View.OnClickListener{
	final OrderListAdapter outer;
	final OrderDetailInfo order;
	final OrderListAdapter.ViewHolder holder;
	PayButtonClickListener(OrderListAdapter orderAdapter, OrderDetailInfo order, OrderListAdapter.ViewHolder holder) {
		this.outer = orderAdapter;
		this.order = order;
		this.holder = holder;
	}
	@Override
	public void onClick(View v) {
		// The dialog is kept on the adapter, so later taps on any row reuse this instance rather
		// than building a new one.
		if (outer.payDialog == null) {
			// 支付方式选择dialog
			outer.payDialog = new PayTypeDialog(outer.context, outer.activity);
		}
		if (outer.payDialog != null) {
			// 弹出支付方式对话框
			outer.payDialog.show();
			// 微信支付
			outer.payDialog.weixinPayLayout.setOnClickListener(new WeixinPayClickListener(this));
			// 支付宝
			outer.payDialog.alipayLayout.setOnClickListener(new AlipayClickListener(this));
			// 取消支付对话框
			outer.payDialog.cancelButton.setOnClickListener(new CancelWarningClickListener(this));
		}
	}
}
