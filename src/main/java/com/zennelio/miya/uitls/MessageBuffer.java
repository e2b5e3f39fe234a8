/*
 * Queues chat requests made before the real service exists and replays them on flushTo: the
 * password change first, then the messages in the order they arrived.
 */
package com.zennelio.miya.uitls;

import com.zennelio.miya.api.ChatService;
import com.zennelio.miya.bean.SendMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the chat service until it is bound: keeps what is asked of it, and
 * AppServiceConnection hands it on to the service once connected.
 */
final class MessageBuffer implements ChatService {
	private final List<SendMsg> messages = new ArrayList<SendMsg>();
	private Boolean changePwd;

	@Override
	public synchronized boolean send(SendMsg msg) {
		messages.add(msg);
		// Always reports false, because the message is only queued here and not sent.
		return false;
	}

	@Override
	public synchronized void changePwd(boolean isCancel) {
		// Only the last request is kept; an earlier one is overwritten.
		changePwd = Boolean.valueOf(isCancel);
	}

	/**
	 * Synchronized with send and changePwd, so nothing can be queued halfway through a flush. The
	 * service's send results are ignored.
	 */
	final synchronized void flushTo(ChatService service) {
		if (changePwd != null) {
			service.changePwd(changePwd.booleanValue());
			changePwd = null;
		}
		for (SendMsg msg : messages) {
			service.send(msg);
		}
		messages.clear();
	}
}
