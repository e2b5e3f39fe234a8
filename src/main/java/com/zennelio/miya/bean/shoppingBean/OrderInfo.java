/*
 * Holds an orderid, a long time and a reason string.
 */
package com.zennelio.miya.bean.shoppingBean;

/**
 * 创建订单
 * 
 */
public class OrderInfo {
	public String orderid;
	public long time;
	public String reason;
}
