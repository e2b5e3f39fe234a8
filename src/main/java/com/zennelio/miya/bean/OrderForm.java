/*
 * Wraps a reason string and a status string around one Order.
 */
package com.zennelio.miya.bean;

/**
 * 创建订单响应
 * 
 */
public class OrderForm {
	public String reason;
	public String status;
	public Order order;
}
