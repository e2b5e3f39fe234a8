/*
 * Sends miyaid = addr and stores the reply's "addr" string in the static ServerConfig.extra. A
 * failure does nothing and leaves extra as it was, so UserAddressApi.uploadAddress sends the
 * request again on its next call while extra is still empty.
 */
package com.zennelio.miya.api;

import android.content.Context;

import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

final class UploadAddrRequest extends HttpUtil.RequestCallback {
	    private final String addr;

	    UploadAddrRequest(Context context, String url,String addr) {
	        super(context, url);
	        this.addr=addr;
	    }

	    @Override
	    protected final boolean processResult(String str) throws Exception {
	    	JSONObject obj = new JSONObject(str);
	    	ServerConfig.extra = obj.getString("addr");
	        return true;
	    }

	    @Override
	    protected final void processFailed(boolean timeOut) {}

	    @Override
	    protected final void initParams(Map<String, Object> params) {
	        params.put("miyaid", addr);      
	    }
	}
