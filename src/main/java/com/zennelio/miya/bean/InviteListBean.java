/*
 * Serializable invited-user entry: ids, nickname, streak days, registration time and coin amounts.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * @desc 我的邀请用户对象
 *
 */
public class InviteListBean implements Serializable {

	public String miyaid;
	public String nickname;
	public String continuedays;
	public long registrationtime;
	/**  邀请人获得迷币 */
	public String gold;
	/** 邀请人累计迷币 */
	public String totalgold;
}
