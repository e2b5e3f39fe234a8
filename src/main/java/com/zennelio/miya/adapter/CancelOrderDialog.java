/*
 * Warning shown when leaving the payment dialog: confirming closes the adapter's PayTypeDialog,
 * while cancelling closes only this warning so payment can continue.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.zennelio.miya.uitls.BaseDialog;

/**
 * 取消订单Dialog
 *
 */
final class CancelOrderDialog extends BaseDialog{
	final OrderListAdapter outer;
	CancelOrderDialog(OrderListAdapter orderAdapter, Context context) {
		super(context);
		this.outer = orderAdapter;
		
	}
	@Override
	public void setconfirm() {
		if (outer.payDialog != null) {
			outer.payDialog.dismissDialog();
		}
	}
	@Override
	public void setcancle() {
		this.dismissDialog();
	}
	@Override
	public void setdismiss() {
		
	}
}
