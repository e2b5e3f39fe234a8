/*
 * Issues user-related requests, each through its own callback class, and sends every outcome to
 * the handler given at construction. Some callbacks update public state here first:
 * UserInfoRequest replaces user and RelationRequest sets relative. Each request has its own code
 * (10080 info, 10081 follow, 10082 unfollow, 10083 relation, 10084 blacklist) and all of them post
 * 2100 on failure, so one handler can tell them apart.
 */
package com.zennelio.miya.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zennelio.miya.bean.Users;
import com.zennelio.miya.upload.JsonHolder;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.HashMap;

/** 个人用户数据的获取 **/
public final class UserApi {
	/**
	 * Starts as an empty Users and is replaced by the parsed object each time UserInfoRequest
	 * succeeds.
	 */
	public Users user;
	private Context context;
	public Handler handler;
	public String relative;
	public JsonHolder localStore;

	public UserApi(Context context, Handler handler) {
		this.user = new Users();
		this.handler = handler;
		this.context = context;
		this.localStore = new JsonHolder();
	}

	/**
	 * 获取个人基本云端信息再次发起请求
	 */
	public final void rerequestData(HashMap<String, String> restParams) {
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/user/info.htm");
		String str1 = url.toString();
		// The second UserInfoRequest argument is miyaid plus "_", so "123" gives "123_";
		// restParams must be non-null, and a missing miyaid gives "null_".
		String str2 = (String) restParams.get("miyaid") + "_";
		HttpUtil.loadRemote(str1, new UserInfoRequest(this, context, str2, restParams), false);
	}

	/**
	 * 信息分发
	 * 
	 */
	public final void postMessage(int what, Object result) {
		Message msg = handler.obtainMessage(what, result);
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * 关注好友
	 */
	public final void focusUser(HashMap<String, Object> restParams) {
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/relation/follow.htm");
		String str = url.toString();
		HttpUtil.loadRemote(str, new FollowRequest(this, context, restParams, str), false);
	}

	/**
	 * 取消关注好友
	 */
	public final void delFocusUser(HashMap<String, Object> restParams) {
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/relation/delrelation.htm");
		String str = url.toString();
		HttpUtil.loadRemote(str, new UnfollowRequest(this, context, restParams, str), false);
	}

	/**
	 * 判断是否是黑名单上的用户
	 */
	public final void isInBlackName(HashMap<String, Object> restParams) {
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/user/dyn.htm");
		HttpUtil.loadRemote(url.toString(), new RelationRequest(this,
				context, restParams), false);
	}

	/**
	 * 添加到黑名单
	 */
	public final void addBlackUser(HashMap<String, Object> restParams) {
		StringBuilder url = new StringBuilder(ServerConfig.BASE_URL);
		url.append("front/relation/blacklist.htm");
		String str = url.toString();
		HttpUtil.loadRemote(str,new BlacklistRequest(this,context,restParams,str), false);
	}

}
