/*
 * Callback for KnowledgeApi.fetchJinJie: sends step and miyaid, maps the reply to a JinJieBean
 * stored in the API's jinjie field, and posts it as 10016111; failure posts 214329 rather than the
 * 2100 the other callbacks use.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.util.Log;

import com.zennelio.miya.bean.JinJieBean;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

final class JinJieRequest extends HttpUtil.RequestCallback {

	final KnowledgeApi api;
	final int step;
	final String miyaId,url;

	JinJieRequest(KnowledgeApi api, Context context, String txt, int step,String miyaid,String url) {
		super(context, txt);
		this.api = api;
		this.miyaId = miyaid;
		this.step =step;
		this.url = url;
	}

	@Override
	protected final boolean processResult(String str) throws Exception {
		if(str != null || !"".equals(str)){
			// api.jinjie is written before the post, so code holding the KnowledgeApi sees the
			// latest result once the message arrives.
			api.jinjie = (JinJieBean) JsonMapper.fromJsonString(str,
					JinJieBean.class);
			api.postMessage(10016111,
					api.jinjie);
		}
		return true;
	}

	@Override
	protected final void processFailed(boolean timeOut) {
		api.postMessage(214329, null);
	}

	@Override
	protected final void initParams(Map<String, Object> params) {
		params.put("step", step);
		params.put("miyaid", miyaId);
		Log.i("进阶答题----URL", url+params.toString());
	}

}
