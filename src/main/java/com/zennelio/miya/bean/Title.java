package com.zennelio.miya.bean;

import java.io.Serializable;

/**
 * Title text used by chat.
 */
public class Title implements Serializable{
	/** 聊天调的 title接口  称号  level-称号-图片规则 */
	public String chat;
}
