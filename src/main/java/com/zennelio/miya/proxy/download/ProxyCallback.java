/*
 * Listener contract for the segmented download proxy. It reports progress while downloading,
 * waiting and connecting, plus status changes drawn from the Status enum, with an exception
 * attached when one occurred.
 */
package com.zennelio.miya.proxy.download;

/**
 * 代理器状态回调器
 * */
public interface ProxyCallback {

	/**
	 * 代理器运行状态
	 * */
	static enum Status {
		ACCEPT, CONNECTING, PROXY_STOPPED, NOLENGTH,
		CONNECT_TIMEOUT, SO_TIMEOUT, THREAD_STOPPED,
		THREAD_STARTED, EXCEPTION, DOWNLOAD_OVER;
	}

	/**
	 * 视频正在下载中
	 * */
	void download(int totalProcess, int total, int current, int downloadLen, int bytes);

	/**
	 * 等待对方返回集合大小
	 * */
	void waiting(int index, int size, int current, int downloadLen, int bytes);
	
	/**
	 * 尝试连接到对方返回
	 * */
	void connecting(int size, int current, int failCount);
	
	/**
	 * 代理服务器状态改变时的返回
	 * 且如果发生异常，则此处返回异常
	 * */
	void status(Status type, Exception exception);
}
