/*
 * Holds an int status and a Users object, read through getters only.
 */
package com.zennelio.miya.bean;

/**
 * 第三方登录查找结果：status 1找到用户，0设备被禁用。
 */
public class Results {
	private int status;
	private Users user;

	public int getStatus() {
		return status;
	}

	public Users getUser() {
		return user;
	}
}
