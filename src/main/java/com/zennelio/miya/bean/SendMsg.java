/*
 * One chat message as fields, plus a static helper that turns a type code and its text into the
 * short string shown in notifications. The helper takes the type as a String, so a caller holding
 * the int type field must convert it first.
 */
package com.zennelio.miya.bean;

import android.text.TextUtils;

import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.io.Serializable;

/**
 * 一条聊天消息。action为"msg"单聊、"gmsg"群聊；type 1文字 2语音 3图片 4举报 9分享 10通知。
 */
public class SendMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 本地库中的行号 */
	public Integer id;
	/** 服务器消息id */
	public String msgid;
	public String action;
	public String fromid;
	public String toid;
	public String text;
	public int type;
	public String userid;
	/** 会话对方：单聊为对方miyaid，群聊为群id */
	public String sid;
	public String gid;
	public long time;
	public String lv;
	/** 1发送中 2已发送 3发送失败 */
	public String sendflag;
	public String nickName;
	public String userPic;
	/** 挂起待发的时间 */
	public long sendTime;

	public String getFromid() {
		return fromid;
	}

	public String getAction() {
		return action;
	}

	/**
	 * 通知和新消息提示里显示的内容，未知类型为null
	 */
	public static String getShowContent(String type, String text) {
		// Type codes are compared as strings with equals, so a null type matches nothing and
		// returns null.
		if ("1".equals(type)) {
			return text;
		} else if ("2".equals(type)) {
			return "[语音]";
		} else if ("3".equals(type)) {
			return "[图片]";
		} else if ("4".equals(type)) {
			return "[用户举报消息]";
		} else if ("9".equals(type)) {
			// If JsonMapper returns null for the text, no content can be shown, so null is
			// returned.
			DataStructure data = JsonMapper.fromJsonString(text, DataStructure.class);
			if (data == null) {
				return null;
			}
			// A share whose type is 21 gets the red-packet label before its content. Otherwise the
			// title is used, unless it is empty: title empty and content abc gives abc.
			if (data.type == 21) {
				return "[米娅红包]" + data.content;
			}
			return TextUtils.isEmpty(data.title) ? data.content : data.title;
		} else if ("10".equals(type)) {
			DataMsgClick click = JsonMapper.fromJsonString(text, DataMsgClick.class);
			return click == null ? null : click.msgContent;
		}
		return null;
	}
}
