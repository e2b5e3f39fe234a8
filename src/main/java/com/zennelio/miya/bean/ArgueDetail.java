/*
 * Debate detail: subject, content, pictures, pro and op users, per-side counts, reads and
 * comments.
 */
package com.zennelio.miya.bean;

import java.util.Date;

public class ArgueDetail {
	public int id;
	public String nickname;
	public String subject;
	public String content;
	public String url;
	public Arguepic[] pics;
	public Date updateTime;
	public ArgueUser pro;
	public ArgueUser op;
	public int proComment;
	public int opComment;
	public int proPraise;
	public int opPraise;
	public int read;
	
	public ArgueComment[] comments;
}
