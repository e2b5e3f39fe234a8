/*
 * Serializable help question: asker details, question, reply count, flags, helpers and nickname
 * strings.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * @desc 热点实体
 */
public class Helps implements Serializable{
	private static final long serialVersionUID = 1L;
	/**提问时间*/
	public String createTime;
	/**问题id*/
	public int id;
	/**1是公开 0 私密*/
	public String publicFlag;
	public String nickname,pic,type,birthday,miyaid,question,userpic,birth;
	public int newReplyNum,flag,diaryid;
	public Users[] helpusers;
	/**回答人昵称集合*/
	public String helpUsersStr;
	public String helpUsersStrEnd;
}
