/*
 * Confirmation dialog for receipt. On confirm it shows the adapter's loading dialog and posts to
 * the confirm endpoint with a CommentSubmitCallback given the row's two buttons, the order and its
 * position. Cancel only closes the dialog.
 */
package com.zennelio.miya.adapter;

import android.content.Context;

import com.zennelio.miya.uitls.BaseDialog;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

/**
 *  确认收货对话框
 *
 */
final class ConfirmReceiptDialog extends BaseDialog{
	final ConfirmReceiptClickListener parent;
	ConfirmReceiptDialog(ConfirmReceiptClickListener confirmReceiptClickListener, Context context) {
		super(context);
		this.parent = confirmReceiptClickListener;
	}

	@Override
	public void setconfirm() {
		// 点击确定按钮，向服务器发送确认收货请求
		try {
			// Showing is skipped if the dialog is already visible; a failure to show is printed,
			// and the request is still sent.
			if (parent.outer.loadingDialog != null && !parent.outer.loadingDialog.isShowing()) {
				parent.outer.loadingDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String urlString = ServerConfig.MALL_URL + "front/orders/confirm";
		HttpUtil.loadRemote(urlString, new CommentSubmitCallback(parent.outer, parent.outer.activity,
			 parent.holder.rightButton, parent.holder.leftButton, parent.order, parent.position), true);
	
	}

	@Override
	public void setcancle() {
		dismissDialog();
	}

	@Override
	public void setdismiss() {

	}
}
