package com.zennelio.miya.bean;

/**
 * One calendar day of sign-in data.
 */
public class SDate {
	/** 日期 */
	public String date;
	/** 签到状态 true:已签到 */
	public boolean sign;
	/** 时间 */
	public String time;
}
