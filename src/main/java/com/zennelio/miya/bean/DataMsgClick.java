/*
 * Serializable payload of a clicked message: chat type, user, group, red-packet and content
 * strings.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class DataMsgClick implements Serializable {
	/** 0单聊 1群聊 */
	public int type;
	public String miyaid;
	public String payer;
	public String nickname;
	public String msgContent;
	public String tarGetId;
	public String groupid;
	public String redid;
	public String mySelfContent;
	private static final long serialVersionUID = 1L;

}
