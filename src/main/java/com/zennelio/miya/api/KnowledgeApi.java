/*
 * Fetches JinJie data from BASE_URL + "front/knowledge/jinjie2.htm" through JinJieRequest, which
 * stores the parsed JinJieBean in the public jinjie field and posts it through postMessage.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zennelio.miya.bean.JinJieBean;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

public final class KnowledgeApi {
	public Handler handler;
	Context context;
	public JinJieBean jinjie;

	public KnowledgeApi(Handler handler,
			Context c) {
		this.handler = handler;
		this.context = c;
	}

	/**
	 * 进阶答题获取云端数据
	 */
	public final void fetchJinJie(int jinjieId,String miyaid, String id) {
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/knowledge/jinjie2.htm");
		String urls = url.toString();
		// The second argument joins miyaid, id and jinjieId with dashes, so "m1", "7" and 3 give
		// "m1-7-3"; id is used nowhere else, and jinjieId is also sent as the step parameter.
		HttpUtil.loadRemote(urls, new JinJieRequest(this, context, miyaid + "-" + id + "-"
				+ jinjieId, jinjieId, miyaid, urls), false);
	}

	/**
	 * 消息分发
	 * 
	 */
	public final void postMessage(int what, Object result) {
		Message msg = handler.obtainMessage(what);
		msg.obj = result;
		// Any exception from sendMessage is swallowed, so a failed delivery produces no error.
		try {
			handler.sendMessage(msg);
		} catch (Exception e) {
		}
	}
}
