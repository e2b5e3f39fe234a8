/*
 * Serializable delivery option: id, name, double price and value string.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

/**
 * 快递
 * 
 */
public class Deliver implements Serializable{
	public int id;
	public String name;
	public double price;
	public String value;
}
