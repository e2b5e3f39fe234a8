/*
 * Top-level debate comment with author, counts, side flag, nested replies and praising users.
 */
package com.zennelio.miya.bean;

import java.util.Date;

public class ArgueComment {
	public int id;
	public String nickname;
	public String miyaid;
	public String content;
	public Date createTime;
	public String pic;
	public int praise;
	public int comment;
	public boolean proposition;
	public int gold;
	public int score;
	
	public ArgueSubComment[] comments;
	public ArgueUser[] parises;
}
