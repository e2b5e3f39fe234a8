/*
 * Serializable user summary: nickname, miyaid, picture and fan count.
 */
package com.zennelio.miya.bean;

import java.io.Serializable;

public class ArgueUser implements Serializable{
	private static final long serialVersionUID = 1L;
	public String nickname;
	public String miyaid;
	public String pic;
	public int fans;
}
