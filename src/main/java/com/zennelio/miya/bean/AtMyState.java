/*
 * Mention entry with author, content, time and praise flag, plus optional comments and a diary.
 */
package com.zennelio.miya.bean;

public class AtMyState {
	public String nickname;
	public String miyaid;
	public String pic;
	public String content;
	public long createTime;
	public int id;
	public boolean praise;
	
	//这两个字段分别是否是对话进来的
	public MamaQuanComment[] comments;
	public String userpic1;
	
	//这个字段是将普通动态以对话的方式展示
	public MamaQuanDetail diary;
}
