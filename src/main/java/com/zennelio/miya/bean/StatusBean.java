/*
 * Holds a status and a reason, read through getters, plus the public user and users fields.
 */
package com.zennelio.miya.bean;

/**
 * 通用应答：status "1"成功，"0"失败（看reason）；部分接口另带user或users。
 */
public class StatusBean {
	private String status;
	private String reason;
	public Users user;
	/** 求助发给的用户miyaid */
	public String[] users;

	public String getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}
}
