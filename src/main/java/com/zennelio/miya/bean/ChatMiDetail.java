/*
 * Public string record: id, desc, number and recordTime.
 */
package com.zennelio.miya.bean;

public class ChatMiDetail {
	public String id;
	public String desc;
	public String number;
	public String recordTime;
}
