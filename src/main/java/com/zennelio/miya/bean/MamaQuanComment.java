package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * 妈妈圈评论对象
 */
public class MamaQuanComment implements Serializable {
	private static final long serialVersionUID = 1L;

	/**    miyaid*/
	public String miyaid;
	/**    内容*/
	public String content;
	public int id;
	/** 图片地址 */
	public String pic;
	/**    昵称*/
	public String nickname;
	/** tonickname 评论*/
	public String toNickname;
	/**    时间*/
	public long createTime;
	/** 是否已读 */
	public boolean isread=true;
	public String toId;
	/** 评论详情时间*/
	public String publishTime;
	/** 是否网上添加*/
	public boolean upComments;
}
