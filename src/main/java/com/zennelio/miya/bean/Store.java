/*
 * Describes one item: stock, number, sales, picture, mibi price, name, and an array of Prop id,
 * name and value triples.
 */
package com.zennelio.miya.bean;

public class Store {
	  public int id;
	  public int inventory;	 
	  public int number;
	  public int sales;
	  public String pic;
	  public int mibi;
	  public String name;
	  public Prop[] props;
	  
	  public static class Prop{
			public int id;
			public String name;
			public String value;	
		}
}
