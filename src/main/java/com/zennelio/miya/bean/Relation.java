package com.zennelio.miya.bean;

/**
 * 用户关系
 * 
 */
public class Relation {
	/** 得到用户与其的关系 (null无关系 0:mymiyaid关注对方 1:互相关注)*/
	public String relative;
	/** 日志仅用户自身和互相关注才传,不传null */
	public String diary;
	/** 最后一次登录 */
	public String lastLogin;
	/** 分组名 */
	public String groupname;
}
