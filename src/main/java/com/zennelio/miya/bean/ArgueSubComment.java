/*
 * Debate reply, optionally addressed to toUser; its id is an Integer and may be null.
 */
package com.zennelio.miya.bean;

import java.util.Date;

public class ArgueSubComment {
	public Integer id;
	public String nickname;
	public String miyaid;
	public String content;
	public Date createTime;
	public ArgueUser toUser;
}
