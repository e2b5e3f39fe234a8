/*
 * Backed by one worker thread, so a task that blocks holds up every task queued after it.
 */
package com.zennelio.miya.uitls.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the chat work (sending, heartbeat reports, the handlers of received commands) one task at a
 * time, in the order it was handed in.
 */
public final class TaskExecutor {
	private static final Executor executor = Executors.newSingleThreadExecutor();

	public static Executor getExecutor() {
		return executor;
	}
}
