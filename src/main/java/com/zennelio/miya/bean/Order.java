/*
 * Holds an order: id, status, mibi amount, Store items, address and creation time.
 */
package com.zennelio.miya.bean;

public class Order {
	  public String id;
	  public String desc;
	  public String status;
	  public int mibi;
	  public Store[] items;
	  public Address address;
	  public long createTime;
}
