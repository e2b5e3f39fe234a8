/*
 * Sends user updates to two endpoints under BASE_URL: updateDataPic goes to
 * "front/user/portrait.htm" through ModifyUserTask and updateData goes to "front/user/update1.htm"
 * through FetchUserTask. Each task is given this API, the context, the caller's map and the URL.
 * postMessage delivers a what code and an object to the handler fixed at construction.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

/**
 * 个人用户数据修改
 * 
 */
public final class UserUpdateApi {
	public Handler handler;
	private Context context;

	public UserUpdateApi(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 头像
	 */
	public final void updateDataPic(HashMap<String, Object> restParams) {
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/user/portrait.htm");
		String str = url.toString();
		HttpUtil.loadRemote(str, new ModifyUserTask(this, context, restParams, str), false);
	}

	/**
	 * 更新个人信息
	 */
	public final void updateData(HashMap<String, Object> restParams) {
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/user/update1.htm");
		String str = url.toString();
		HttpUtil.loadRemote(str, new FetchUserTask(this, context, restParams, str), false);
	}

	/**
	 * 信息分发
	 * 
	 */
	public final void postMessage(int what, Object result) {
		// obtainMessage(what) binds the message to this handler before obj is set.
		Message msg = handler.obtainMessage(what);
		msg.obj = result;
		handler.sendMessage(msg);
	}
}
