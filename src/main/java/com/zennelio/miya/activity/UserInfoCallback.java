/*
 * HTTP callback that fetches a chat participant's profile by miya id. It stores the picture and
 * nickname as a ChatUserInfo of type 0, both in the activity's in-memory map and in the chat user
 * info database. Parse errors are printed and ignored.
 */
package com.zennelio.miya.activity;

import android.content.Context;

import com.zennelio.miya.bean.ChatUserInfo;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

class UserInfoCallback extends HttpUtil.RequestCallback {
	final ChatDetailActivity activity;
	final String miyaid;

	UserInfoCallback(ChatDetailActivity activity, Context context,
			boolean flag, String miyaid) {
		super(context, flag);
		this.activity = activity;
		this.miyaid = miyaid;
	}

	protected void processFailed(boolean flag) {

	}

	protected boolean processResult(String result) throws Exception {
		try {
			Users users = JsonMapper.fromJsonString(result, Users.class);
			if (users != null) {
				ChatUserInfo userInfo = new ChatUserInfo();
				userInfo.miyaid = miyaid;
				userInfo.userPic = users.getPic();
				userInfo.nickName = users.getNickname();
				userInfo.type = 0;
				// The map is keyed by miya id, so a later reply replaces the earlier entry for the
				// same user.
				activity.mChatUserInfoMap.put(miyaid, userInfo);
				// The 0 passed here matches the type set on userInfo above.
				activity.chatUserInfoDb.updateChatUserInfo(userInfo, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	protected void initParams(Map<String, Object> params) {
		params.put("miyaid", miyaid);
	}
}
