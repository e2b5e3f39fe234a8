/*
 * Holds one user's profile display fields, all strings except the nested Title.
 */
package com.zennelio.miya.bean;

public class RecommendUsers {
	public Title titles;
	public String pic;
	public String nickname;
	public String age;
	public String birth;
	public String logintm;
	public String miyaid;
	public String fans;
	public String friends;
	public String expected;
	public String signature;
}
