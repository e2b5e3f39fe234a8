/*
 * Starts a WeChat payment for the order whose pay button opened the payment dialog. It copies the
 * order id and total price into whichever MyAllOrderActivity reference the adapter holds, disables
 * the row's right button, and shows the shared loading dialog. It then posts to the pay endpoint
 * with a PayCallback built with the "wx" type.
 */
package com.zennelio.miya.adapter;

import android.text.TextUtils;
import android.view.View;

import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

/*********
 * 微信支付点击事件处理类
 *
 */
class WeixinPayClickListener implements View.OnClickListener{

	/**
	 * Gives access to the tapped order, its row holder and the owning adapter.
	 */
	final PayButtonClickListener parent;
	WeixinPayClickListener(PayButtonClickListener payButtonClickListener) {
		this.parent = payButtonClickListener;
	}
	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(parent.order.orderid)) {
			if (parent.outer.allOrderActivity != null) {
				// allOrderActivity takes precedence; orderListActivity receives the values only
				// when allOrderActivity is null, and an order without an id skips all of this.
				parent.outer.allOrderActivity.orderid = parent.order.orderid;
				parent.outer.allOrderActivity.totalprice = parent.order.totalprice;
			} else if (parent.outer.orderListActivity != null) {
				parent.outer.orderListActivity.orderid = parent.order.orderid;
				parent.outer.orderListActivity.totalprice = parent.order.totalprice;
			}
			// 禁用按钮，防止重复点击
			parent.holder.rightButton.setEnabled(false);
			// 发起支付请求,接收服务器返回的支付信息
			String payUrl = ServerConfig.MALL_URL + "front/orders/pay";
			// 显示进度框
			try {
				// Showing is skipped if the dialog is already visible; a failure to show is
				// printed, and the request below is still sent.
				if(parent.outer.loadingDialog != null && !parent.outer.loadingDialog.isShowing() ){
					parent.outer.loadingDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 请求服务器支付信息
			HttpUtil.loadRemote(payUrl, new PayCallback(parent.outer, parent.outer.activity, parent.holder.rightButton, parent.order.totalprice, parent.order.orderid,"wx"), true);
		}
	}
}
