/*
 * Serializable pair of lists, Goods entries and Kinds entries; either stays null until assigned.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 进群商品
 * 
 * 
 */
public class GoodsResult implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<Goods> commodities;

	public ArrayList<Kinds> kinds;

}
