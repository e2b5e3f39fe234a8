/*
 * Callback for UserApi.rerequestData: copies the caller's map into the request parameters, maps
 * the reply to a Users object stored as UserApi.user, and sends it to the handler as 10080;
 * failure posts 2100 through postMessage.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.os.Message;

import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class UserInfoRequest extends HttpUtil.RequestCallback {
	 final UserApi api;
	    final HashMap params;

	UserInfoRequest(UserApi api, Context context, String str, HashMap params) {
	        super(context, str);
	        this.api =api;
	        this.params = params;
	    }

	  @Override
	    protected final boolean processResult(String str) throws Exception {
	    	// api.user is replaced before the message is sent, so the handler receives the same
	    	// object the field holds.
	    	api.user = JsonMapper.fromJsonString(str, Users.class);  
	        Message msg;
	        msg = api.handler.obtainMessage();
	        msg.what = 10080;
	    	msg.obj = api.user;
	    	api.handler.sendMessage(msg);
	        return true;
	    }

	    @Override
	    protected final void processFailed(boolean timeOut) {
	    	
	        api.postMessage(2100, null);//更新界面
	    }
	    @Override
	    protected final void initParams(Map<String,Object> params) {
	    	if (this.params != null) {
	            for (String str : (Set<String>) this.params.keySet()) {
	                params.put(str, this.params.get(str));
	            }
	        }
	    }  
	}
