package com.zennelio.miya.bean.shoppingBean;

/**
 * 创建支付订单返回
 * 
 */
public class PayOrderResult {
	public String reason;
	/**
	 * Charge payload for the payment.
	 */
	public String charge;
	/**
	 * orderid 对应 order id
	 */
	public String orderid;
}
