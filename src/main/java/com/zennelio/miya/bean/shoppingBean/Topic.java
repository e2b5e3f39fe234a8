/*
 * Serializable entry with an id, a url, display date and read strings, a title, a pic and a
 * checked flag.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class Topic implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String url; 
	/**日期*/
	public String disptime;
	/**已读，未读 1 */
	public String dispread;
	public String title;
	public String pic;
	public boolean checked;
}
