/*
 * Opens a red packet's record from a chat message tap without contacting the server. It builds a
 * RedInfo from the chat partner's miyaid and nickname. It then opens the receive record in a
 * one-to-one chat, or the packet detail in a group chat.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.DataMsgClick;
import com.zennelio.miya.bean.redpacketbean.RedInfo;

final class RedPacketClickListener implements android.view.View.OnClickListener {
	final DataMsgClick click;
	final ChatMessageAdapter host;

	RedPacketClickListener(ChatMessageAdapter chatmessageadapter,
			DataMsgClick paramDataMsgClick) {
		host = chatmessageadapter;
		click = paramDataMsgClick;
	}

	@Override
	public final void onClick(View paramView) {
		RedInfo localRedInfo = new RedInfo();
		localRedInfo.miyaid = host.activity.friend.miyaid;
		localRedInfo.nickname = host.activity.friend.nickname;
		localRedInfo.pic = host.activity.friend.nickname;

		if (host.activity.action.equals("msg")) {// 单聊
			host.openReceiveRed(click.redid, localRedInfo); // 查看红包领取记录

		} else {
			host.openRedPaper(click.redid, localRedInfo);
		}
	}
}
