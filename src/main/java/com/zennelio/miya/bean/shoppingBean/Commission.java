/*
 * Holds from and to integers with a double commission value.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class Commission implements Serializable{
	public int from;
	public int to;
	public double commission;
}
