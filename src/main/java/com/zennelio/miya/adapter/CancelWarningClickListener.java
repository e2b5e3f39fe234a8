/*
 * Builds and shows a new CancelOrderDialog over the adapter's activity on each tap of the payment
 * dialog's cancel button, with labels for leaving and for continuing payment.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.uitls.BaseDialog;

/**
 * 点击支付dialog里的取消按钮，弹出一个警告框
 *
 */
class CancelWarningClickListener implements View.OnClickListener{
	final PayButtonClickListener parent;
	CancelWarningClickListener(PayButtonClickListener payButtonClickListener) {
		this.parent = payButtonClickListener;
	}
	@Override
	public void onClick(View v) {
		// 弹出警告框
		BaseDialog dialog = new CancelOrderDialog(parent.outer, parent.outer.activity);
		dialog.settv_confirm("确认离开");
		dialog.settv_cancle("继续支付");
		dialog.setTitle("消息提示");
		dialog.setContent("下单后30分钟订单被取消，请尽快完成支付");
		dialog.showDialog();
	
	}
}
