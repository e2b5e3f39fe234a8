/*
 * Serializable id, title and pic triple, all strings.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class Commodity implements Serializable{	
	public String id;
	public String title;
	public String pic;
}
