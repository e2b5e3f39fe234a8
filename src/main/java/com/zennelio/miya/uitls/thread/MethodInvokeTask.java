/*
 * Calls a reflected handler on the manager, with the command's JSON as its only argument.
 */
package com.zennelio.miya.uitls.thread;

import com.zennelio.miya.uitls.dialog.MsgSyncManager;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Runs one handler of MsgSyncManager on a received chat command.
 */
public final class MethodInvokeTask implements Runnable {
	final MsgSyncManager manager;
	final Method handler;
	final JSONObject data;

	public MethodInvokeTask(MsgSyncManager manager, Method handler, JSONObject data) {
		this.manager = manager;
		this.handler = handler;
		this.data = data;
	}

	@Override
	public final void run() {
		try {
			// The handler must take exactly one JSONObject. Any failure, including one thrown by
			// the handler itself, is printed and dropped, so it never escapes run.
			handler.invoke(manager, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
