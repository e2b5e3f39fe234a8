/*
 * Serializable entry with a boolean flag, an int id and a name.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class Kinds implements Serializable{
	public boolean flag;
	public int id;
	public String name;
}
