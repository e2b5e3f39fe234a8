/*
 * Holds one group category: an id, a name and a picture. The id and name also have getters.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * 群分类
 */
public class GroupInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String gtypeid;
	public String gtypename;
	public String pic;

	public String getGtypeid() {
		return gtypeid;
	}

	public String getGtypename() {
		return gtypename;
	}
}
