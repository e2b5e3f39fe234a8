/*
 * Serializable id, name and value triple, the element type of Goods.attrs.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class PropInfoAttrs implements Serializable {
	public int id;
	public String name;
	public String value;
}
