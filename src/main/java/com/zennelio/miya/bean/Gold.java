/*
 * Holds the existing and added coin amounts as strings, with plain accessors and no parsing or
 * checks.
 */
package com.zennelio.miya.bean;

/**
 * @desc 迷币
 */
public class Gold {
	/** 原有迷币*/
	private String lgold;
	/** 新增迷币*/
	private String addgold;
	
	public String getLgold() {
		return lgold;
	}
	
	public void setLgold(String lgold) {
		this.lgold = lgold;
	}
	
	public String getAddgold() {
		return addgold;
	}
	
	public void setAddgold(String addgold) {
		this.addgold = addgold;
	}
	
}
