/*
 * Fetches status data through a StatusRequest, which posts back through postMessage to the handler
 * given at construction: 10018 with a StatusBean, or 2100 on failure. address is passed as the
 * full URL with nothing added to it.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.HashMap;

public final class StatusApi {
    public Context context;
    Handler handler;

    public StatusApi(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * 请求状态数据
     */
    public final void fetchStatus(String address, HashMap<String, String> restParams) {
        HttpUtil.loadRemote(address, new StatusRequest(this, context, restParams), false);
    }

    public final void postMessage(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }
}
