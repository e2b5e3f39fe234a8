/*
 * Serializable order record: id, status, goods list, address, delivery, package URLs, logistics
 * text, comment fields and totals.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsOrderInfo implements Serializable{
	public String orderid;
	public String status;
	public ArrayList<Goods> commodities;
	public Address address;
	/** 时间戳s */
	public long time;
	public Deliver deliver;
	/**
	 * Each package entry is an UrlString, a non-static inner class wrapping one url.
	 */
	public ArrayList<UrlString> packages;
	public String logistics;
	//控制获取快递信息时的 三种状态 0-3 0代表未获取
	public int enter;
	public String reason;
	public String comment;
	public double comprice;
	public int commicount;
	public int totalmicount;
	public double totalprice;
	
	public class UrlString implements Serializable {
		public String url;
	}

}
