package com.zennelio.miya.bean;

/**
 * A sign-in day with its state code.
 */
public class SignDay {
	/** 1 签到 2 未签到 */
	public int value;
	/** 上月 / 本月 */
	public int day;
}
