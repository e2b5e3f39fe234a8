/*
 * Serializable set of counters: yestcount, yestcomm, yesttopic, histtopic, groupactive, histcount
 * and histcomm; the comm fields are doubles.
 */
package com.zennelio.miya.bean.shoppingBean;

import java.io.Serializable;

public class Summary implements Serializable {
	public int yestcount;
	public double yestcomm;
	public int yesttopic;
	public int histtopic;
	public int groupactive;
	public int histcount;
	public double histcomm;
}
