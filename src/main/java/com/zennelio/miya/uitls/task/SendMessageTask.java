/*
 * Writes one chat message as JSON through the socket client. Only when that write fails does it
 * mark the message failed in the database and broadcast so that screens refresh the send state.
 */
package com.zennelio.miya.uitls.task;

import android.content.Intent;

import com.zennelio.miya.bean.SendMsg;
import com.zennelio.miya.chat2.SocketClient;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.dialog.MessageJson;
import com.zennelio.miya.uitls.dialog.MsgSyncManager;

/**
 * 发送聊天消息，写不出去时立即标为发送失败（sendflag 3）
 */
public final class SendMessageTask implements Runnable {
	final SocketClient client;
	final SendMsg msg;
	final MsgSyncManager manager;
	final ApplicationUtil app;

	public SendMessageTask(SocketClient client, SendMsg msg, MsgSyncManager manager, ApplicationUtil app) {
		this.client = client;
		this.msg = msg;
		this.manager = manager;
		this.app = app;
	}

	@Override
	public final void run() {
		// When the write succeeds, no state is changed here.
		if (!client.sendMessage(MessageJson.msgToJson(msg))) {
			manager.msgDBManager.updatemsg(String.valueOf(msg.id), "3", null, msg.action, msg.toid);
			// Sent after the database write, so receivers read the new flag.
			app.sendBroadcast(new Intent("updatesendflagok"));
		}
	}
}
