/*
 * Plain holder of a done flag, key, value, description and max.
 */
package com.zennelio.miya.bean;

public class MiTask {
	public int done;
	public String key;
	public String value;
	public String desc;
	public int max;
}
