/*
 * uploadAddress sends addr to BASE_URL + "front/user/uploadaddr.htm" only while ServerConfig.extra
 * is null or empty; UploadAddrRequest fills it on success. Calls made before the first reply
 * arrives each send.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.text.TextUtils;

import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

/**
 * 用户地址
 * 
 * 
 */
public final class UserAddressApi {

	public static void uploadAddress(Context context,String addr){
		if (TextUtils.isEmpty(ServerConfig.extra)) {
	        StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
	        url.append("front/user/uploadaddr.htm");    
	        String strUrl = url.toString();   
	        HttpUtil.loadRemote(strUrl, new UploadAddrRequest(context, strUrl,addr), false);
		}
	}
}
