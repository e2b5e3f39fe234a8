/*
 * Plain holder of an id, a number, a description and a long recordTime.
 */
package com.zennelio.miya.bean;

public class MiDetail {
		public int id;
		public int number;
		public String desc;
		public long recordTime;
}
