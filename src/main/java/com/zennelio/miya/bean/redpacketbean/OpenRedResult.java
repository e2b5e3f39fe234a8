/*
 * Holds a status, a reason, a micount and the RedInfo details.
 */
package com.zennelio.miya.bean.redpacketbean;

public class OpenRedResult {
	public int status;
	public String reason;
	public int micount;
	public RedInfo red;
}
