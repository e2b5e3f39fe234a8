/*
 * Holds content text plus the miyaid, nickname and pic of one user.
 */
package com.zennelio.miya.bean.redpacketbean;

public class RedInfo {
	public String content;
	public String miyaid;
	public String nickname;
	public String pic;
}
