/*
 * Serializable entry: count, groupid, id, propid and propvalue.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class PropInfos implements Serializable {
	public int count;
	public String groupid;
	public int id;
	public int propid;
	public String propvalue;
}
