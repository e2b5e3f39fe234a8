/*
 * Sends one heartbeat ping through the socket client each time it runs.
 */
package com.zennelio.miya.uitls.task;

import com.zennelio.miya.chat2.SocketClient;

/**
 * 心跳
 */
public final class ReportTask implements Runnable {
	final SocketClient client;

	public ReportTask(SocketClient client) {
		this.client = client;
	}

	@Override
	public final void run() {
		client.ping();
	}
}
