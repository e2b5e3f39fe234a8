/*
 * Groups an array of MiyaEvent entries under a single day string.
 */
package com.zennelio.miya.bean;

public class MiyaEvents {
	public String day;
	public MiyaEvent[] dataList;
}
