/*
 * Serializable item record with group, display, count, pricing and commission fields, plus lists
 * of Commission tiers and PropInfoAttrs.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;
import java.util.ArrayList;

public class Goods implements Serializable {

	private static final long serialVersionUID = 1L;
	public int id;
	public int topflag;
	public String groupid;
	public String groupname;
	public String url;
	public int status;
	public String title;
	public String pic;
	/** 限购5件 */
	public int count;
	/** 跟创建订单的 itemid 进行区分 */
	public int itemid;
	/** 购物车的件数  */
	public int micount;
	// 原价 可没有
	public double oprice;
	// 现价
	public double price;
	/** 中奖佣金 */
	public double commission;
	/** 抽成 */
	public double gprice;
	public String applyurl;
	/**
	 * List of Commission entries, each a from and to pair with its own commission value.
	 */
	public ArrayList<Commission> comms;
	public ArrayList<PropInfoAttrs> attrs;
	/** 单选或多选 */
	public boolean checked;
	/** 是否评论 */
	public boolean commentflag;
}
