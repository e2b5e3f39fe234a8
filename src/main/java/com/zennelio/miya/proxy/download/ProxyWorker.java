/*
 * Runnable that runs the proxy's download on its own thread. It reports the start, then removes
 * itself from the proxy's thread list before reporting the stop.
 */
package com.zennelio.miya.proxy.download;

/**
 * 便于监控该线程的执行状态
 * */
final class ProxyWorker implements Runnable {
	final SegmentedProxy proxy;

	ProxyWorker(SegmentedProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public final void run() {
		proxy.callback.status(ProxyCallback.Status.THREAD_STARTED, null);
		SegmentedProxy.runDownload(proxy);
		proxy.threads.remove(Thread.currentThread());
		proxy.callback.status(ProxyCallback.Status.THREAD_STOPPED, null);
	}
}
