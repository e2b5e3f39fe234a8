/*
 * Serializable wrapper of an int status and one GoodsOrderInfo.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

/**
 * 订单详情
 */
public class GoodsOrder implements Serializable{
	public int status;
	public GoodsOrderInfo result;
}
