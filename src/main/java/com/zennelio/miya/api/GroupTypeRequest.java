/*
 * Callback for GroupTypeApi.fetchGroupTypes: sends sort=1, maps the reply into a list of
 * GroupInfo, logs its size, and posts the list to the API as 10081, or 2100 on failure.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.util.Log;

import com.zennelio.miya.bean.GroupInfo;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.ArrayList;
import java.util.Map;

final class GroupTypeRequest extends HttpUtil.RequestCallback {
	     final GroupTypeApi api;
	     GroupTypeRequest(GroupTypeApi api, Context context, String string) {
			 super(context,string);
			 this.api =api;
		}
	    @Override
	    protected final boolean processResult(String str) throws Exception {
	    	// The cast expects listFromJson to return an ArrayList; any other List type would
	    	// throw ClassCastException here.
	    	ArrayList<GroupInfo> results = (ArrayList<GroupInfo>)JsonMapper.listFromJson(str, GroupInfo.class);
	        Log.i("findAllGroupClass===", results.size()+"");
	    	api.postMessage(10081, results);
	        return true;
	    }

	    @Override
	    protected final void processFailed(boolean timeOut) {
	        api.postMessage(2100, null);//更新界面
	    }
	    @Override
	    protected final void initParams(Map<String,Object> params) {
	        params.put("sort", 1);
	    }  
	}
