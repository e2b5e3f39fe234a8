/*
 * Runnable that serves one accepted client socket through the proxy. It reports start and stop
 * status, and it removes its own thread from the proxy's thread list before reporting the stop.
 */
package com.zennelio.miya.proxy.download;

import java.net.Socket;

/**
 * 处理客户端连接到服务端的工人线程
 * 便于监控该线程状态
 * */
final class ClientHandler implements Runnable {
	final SegmentedProxy proxy;
	final Socket socket;

	ClientHandler(SegmentedProxy proxy, Socket socket) {
		this.proxy = proxy;
		this.socket = socket;
	}

	@Override
	public final void run() {
		proxy.callback.status(ProxyCallback.Status.THREAD_STARTED, null);
		SegmentedProxy.serveClient(proxy, socket);
		proxy.threads.remove(Thread.currentThread());
		proxy.callback.status(ProxyCallback.Status.THREAD_STOPPED, null);
	}
}
