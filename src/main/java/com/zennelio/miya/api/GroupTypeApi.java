/*
 * Requests the group type list from BASE_URL + "front/group/types.htm" through a GroupTypeRequest,
 * which reports back through postMessage to the handler given at construction. postMessage wraps
 * any what code and object in a pooled Message from Message.obtain().
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

public final class GroupTypeApi {
	public Context context;
	public Handler handler;

	public GroupTypeApi(Handler handler,Context context) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 群讨论类型数据请求
	 */
	public final void fetchGroupTypes(){
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/group/types.htm");
		HttpUtil.loadRemote(url.toString(), 
		new GroupTypeRequest(this,context,"grouptype"), false);
	}
    /**	
     * 消息分发
     * 
     */	
	public final void postMessage(int what, Object result){
	    Message msg = Message.obtain();
	    msg.obj = result;
	    msg.what= what;	    
	    handler.sendMessage(msg);
	}

}
