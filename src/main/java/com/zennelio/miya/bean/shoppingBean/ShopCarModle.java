/*
 * Serializable cart line: group, item and picture details, prices, chosen count, chosen property,
 * stock, a selection flag and a status string.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class ShopCarModle implements Serializable {
	public String groupid;
	public String groupname;
	public String id;
	public String pic;
	public String name;
	public String sales;
	public String prefPrice;
	/**
	 * price is a double, while prefPrice and commission stay strings.
	 */
	public double price;
	public int mibi;
	public String commission;
	/** 选择的件数 */
	public int commnumber;
	public String commpropval;
	public String commpropname;
	public String commpropid;
	/** 库存数量 */
	public int inventory;
	public String commid;

	public boolean isSelect;

	public String statusVal;
}
