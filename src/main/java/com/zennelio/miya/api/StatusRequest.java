/*
 * Callback for StatusApi.fetchStatus: copies the caller's map, when non-null, into the request
 * parameters, maps the reply to a StatusBean and posts it as 10018, or 2100 on failure.
 */
package com.zennelio.miya.api;

import android.content.Context;

import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class StatusRequest extends HttpUtil.RequestCallback {
    final StatusApi api;
    final HashMap     params;

    StatusRequest(StatusApi api, Context context, HashMap params) {
        super(context, false);
        this.api = api;
        this.params = params;
    }

    @Override
    protected final boolean processResult(String str) throws Exception {
        StatusBean bean = JsonMapper.fromJsonString(str, StatusBean.class);
        api.postMessage(10018, bean);
        return true;
    }

    @Override
    protected final void processFailed(boolean timeOut) {
        api.postMessage(2100, null);
    }

    @Override
    protected final void initParams(Map<String, Object> params) {
        if (this.params != null) {
            // The raw HashMap's keySet is cast to Set<String>; a non-String key throws
            // ClassCastException when the loop reaches it, and the pairs copied before it stay in
            // params.
            for (String str : (Set<String>) this.params.keySet()) {
                params.put(str, this.params.get(str));
            }
        }
    }
}
