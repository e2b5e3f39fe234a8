/*
 * Declares a send operation that reports success, plus changePwd taking a cancel flag.
 */
package com.zennelio.miya.api;

import com.zennelio.miya.bean.SendMsg;

public interface ChatService {

	/**
	 * 发送消息
	 * 
	 * @return 是否发送成功
	 */
	public boolean send(SendMsg msg);

	public void changePwd(boolean isCancel);

}
