/*
 * Serializable entry with comid, pic, count and commission, plus endtime as a long and endtm,
 * deploytm and deploytime as strings.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class Commodities implements Serializable{	
	public String comid;
	public String pic;
	/** 本月入围 */
	public int count;
	public long endtime;
	public String endtm;
	public String deploytm;
	public String deploytime;
	/** 奖励 */
	public double commission;
}
