/*
 * Pairs an int status with the OrderInfo result.
 */
package com.zennelio.miya.bean.shoppingBean;

public class CreateOrder {
	public int status;
	public OrderInfo result;
}
