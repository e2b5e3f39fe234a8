/*
 * One debate picture: its URL and caption text.
 */
package com.zennelio.miya.bean;

public class Arguepic {
	public String url;// 图片地址
	public String text;// 图片下文字说明
}
