/*
 * Wraps an OpenRedResult with an outer status and a long time.
 */
package com.zennelio.miya.bean.redpacketbean;

public class OpenRed {
	public OpenRedResult result;
	public int status;
	public long time;
}
