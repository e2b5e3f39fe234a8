/*
 * Holds an id, a number and an array of prop id and value pairs.
 */
package com.zennelio.miya.bean;

public class storeitem {
	public int id;
	public prop[] props;
	public int number;
	
	public static class prop{
		public int id;
		public String value;
	}
}
