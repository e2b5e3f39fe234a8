package com.zennelio.miya.bean;

/**
 * 签到
 * 
 */
public class SignDate {
	/** 累计签到 */
	public int total;
	/** 签到连续 */
	public Long[] days;
	/** 日志 */
	public SignDay[] con;
}
