/*
 * Maps one row of the friendsinfo table through xUtils annotations. Fields marked @Transient are
 * kept only in memory and are not stored. Counts and times are stored as strings, so callers must
 * parse them.
 */
package com.zennelio.miya.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 好友，也是会话列表friendsinfo表的一行。action为"msg"单聊、"gmsg"群聊，其余为系统事件（如"daily"）。
 */
@Table(name = "friendsinfo")
public class Friends implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * pkId maps to the id column, which is the table's key.
	 */
	@Id(column = "id")
	public int pkId;
	public String miyaid;
	/** 这一行所属的登录用户 */
	public String usermiyaid;
	public String nickname;
	public String phone;
	public String pic;
	/** "yes"为置顶 */
	public String flag;
	public String msgtype;
	public String msgtext;
	/** 毫秒数 */
	public String msgtime;
	/** 未读条数 */
	public String count = "0";
	public String groupid;
	public String action;
	public String sendfalg;

	@Transient
	public Title titles;
	@Transient
	public boolean checkflag;
	@Transient
	public boolean friend;

	public String getGroupid() {
		return groupid;
	}
}
