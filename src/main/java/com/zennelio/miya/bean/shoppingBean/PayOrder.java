/*
 * Pairs an int status with one PayOrderResult.
 */
package com.zennelio.miya.bean.shoppingBean;

/**
 * 支付订单返回
 * 
 */
public class PayOrder {
	public int status;
	public PayOrderResult result;
}
