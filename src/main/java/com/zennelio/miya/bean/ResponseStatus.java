/*
 * Holds a status string and a reason string, read through getters only.
 */
package com.zennelio.miya.bean;

/**
 * 通用应答：status "1"成功，"0"失败（看reason）。
 */
public class ResponseStatus {
	private String status;
	private String reason;

	public String getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}
}
