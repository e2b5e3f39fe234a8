/*
 * One shared cached pool: it creates threads as needed and reuses idle ones, so tasks do not wait
 * behind each other.
 */
package com.zennelio.miya.uitls.httputil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background threads for http requests and local loads.
 */
public final class ThreadPool {
	private static final Executor executor = Executors.newCachedThreadPool();

	public static Executor getExecutor() {
		return executor;
	}
}
