package com.zennelio.miya.bean;

import java.io.Serializable;

public class DataStructure implements Serializable {
	/** 标题 */
	public String title;
	/** 内容 */
	public String content;
	/** 图片 */
	public String pic;
	/** 红包id */
	public String redid;
	/** 红包支持类型 1:微信,2:迷币,3:微信迷币 */
	public int micount;
	/** 跳转URL */
	public String url;
	/** 跳转类型 0:url,1:发送迷币,2:打开红包 */
	public int type;
	/** 1普通发送红包,2口令红包 */
	public int redtype = 1;
	private static final long serialVersionUID = 1L;
}
