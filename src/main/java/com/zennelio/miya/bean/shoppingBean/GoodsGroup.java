/*
 * Serializable wrapper of an int status and one GoodsResult.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

/**
 * 进群商品
 */
public class GoodsGroup implements Serializable{

	private static final long serialVersionUID = 1L;
	public int status;
	public GoodsResult result;
}
