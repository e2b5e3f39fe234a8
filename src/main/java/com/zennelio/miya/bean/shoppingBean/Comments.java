/*
 * Holds one review's group, item, grade, text, picture list and comid.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.util.ArrayList;

public class Comments {
	public String groupid;
	public int itemid;
	public int grade = 5;//1-5
	public String content;
	public ArrayList<String> picsList;
	public int comid;
}
