/*
 * Holds one group entry. The private fields have getters only, while area, remark and inGroup are
 * public and can be set directly. The member counts are strings, which GroupListAdapter joins with
 * a slash.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * 群列表中的一个群
 */
public class Grouphome implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupids;
	private String groupname;
	private String pic;
	private String signature;
	private String members;
	private String totalmembers;
	public String area;
	/** 列表中"更多"一项只有remark */
	public String remark;
	/** 1 已在群中 */
	public int inGroup;

	public String getGroupids() {
		return groupids;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getPic() {
		return pic;
	}

	public String getSignature() {
		return signature;
	}

	public String getMembers() {
		return members;
	}

	public String getTotalmembers() {
		return totalmembers;
	}
}
