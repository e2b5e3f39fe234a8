/*
 * Holds one selectable user. Most fields have getters and setters; signature and week are
 * read-only, and titles is a public field. checkflag and friend hold selection and relation state
 * alongside the server fields.
 */
package com.zennelio.miya.bean;

/**
 * 可选择（邀请、关注）的用户
 */
public class SelectUsers {
	private String miyaid;
	private String nickname;
	private String pic;
	private String signature;
	/** 孕周 */
	private int week;
	private boolean friend;
	private boolean checkflag;
	public Title titles;

	public String getMiyaid() {
		return miyaid;
	}
	public void setMiyaid(String miyaid) {
		this.miyaid = miyaid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getSignature() {
		return signature;
	}
	public int getWeek() {
		return week;
	}
	public boolean isFriend() {
		return friend;
	}
	public void setFriend(boolean friend) {
		this.friend = friend;
	}
	public boolean isCheckflag() {
		return checkflag;
	}
	public void setCheckflag(boolean checkflag) {
		this.checkflag = checkflag;
	}
}
