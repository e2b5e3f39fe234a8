/*
 * Callback for GroupUpdateApi.getData: copies the caller's map into the request parameters and
 * logs them with the URL, maps the reply to a StatusBean and sends it to the API's handler as
 * 2025, or 2100 on failure. It uses the handler directly, because GroupUpdateApi has no
 * postMessage.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.HashMap;
import java.util.Map;

final class GroupUpdateRequest extends HttpUtil.RequestCallback {
	final GroupUpdateApi api;
	final HashMap params;
	final String url;
	GroupUpdateRequest(GroupUpdateApi api, Context context,HashMap params,String url) {
		super(context,false);
		this.api =api;
		this.params = params;
		this.url = url;
	}
    @Override
    protected final boolean processResult(String str) throws Exception {
    	StatusBean bean = (StatusBean)JsonMapper.fromJsonString(str, StatusBean.class);
    	Message msg = api.handler.obtainMessage();
        msg.what = 2025;
        msg.obj = bean;
        api.handler.sendMessage(msg);//更新界面
        return true;
    }

    @Override
    protected final void processFailed(boolean timeOut) {
        api.handler.sendEmptyMessage(2100);//更新界面
    }
    @Override
    protected final void initParams(Map<String,Object> params) {
    	// this.params must be non-null; putAll throws NullPointerException otherwise.
    	params.putAll(this.params);
        Log.i("**更新群信息***", url+params.toString());
    }  
}
