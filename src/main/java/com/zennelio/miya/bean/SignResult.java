/*
 * Holds a status string with total and gold integer counts.
 */
package com.zennelio.miya.bean;

public class SignResult {
	public String status;
	public int total;
	public int gold;
}
