package com.zennelio.miya.bean;

/**
 * 理想集团
 */
public class ExpectGroup {
	/**
	 * One category with the groups that belong to it.
	 */
	public String name; //类型名称
	public Grouphome[] groups; //社群集合
}
