/*
 * Runs one worker download, then decrements the shared running count and wakes one thread waiting
 * on the shared list.
 */
package com.zennelio.miya.proxy.download;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程执行完毕的通知器
 * */
final class ThreadDoneNotifier implements Runnable {
	final SegmentedProxy server;
	final AtomicInteger runningCount;
	final List<Thread> lock;

	ThreadDoneNotifier(SegmentedProxy server, AtomicInteger runningCount, List<Thread> lock) {
		this.server = server;
		this.runningCount = runningCount;
		this.lock = lock;
	}

	@Override
	public final void run() {
		SegmentedProxy.downloadInWorker(server);
		// The count is decremented before notify, so a woken waiter already sees the lower count.
		runningCount.decrementAndGet();
		synchronized(lock) {
			lock.notify();
		}
	}
}
