/*
 * Holds one serializable record in public fields: counts, text, media strings, author details,
 * praise and comment arrays, a nested group, a reference user and a title.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class MamaQuanDetail implements Serializable{
	private static final long serialVersionUID = 1L;

	public MamaQuanComment[] comments;
	public int commentNumber;
	public long createTime;
	public String nickname;
	public String photos;
	public String viedos;
	//图片摘要
	public String content;
	//标题
	public String title;
	public int id;
	public String shareUrl;
	public String url;
	public GroupUsers createGroup;
	public boolean praised;
	public boolean range;
	public int refNumber;
	public int praiseNumber;
	/**
	 * Integer rather than int, so a missing value stays null instead of defaulting to 0.
	 */
	public Integer refId;
	public String userpic;
	public String publishTime;
	public ArgueUser[] praises;
	public String birth;
	public String miyaid;
	public String groupId;
	public int flag;
	public Title titles;
	public String praiseNumberUnit;
	public String commentNumberUnit;
	public String readNumberUnit;
	public int buynum;
	public ArgueUser ref;
}
