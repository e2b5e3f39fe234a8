/*
 * HTTP callback that fetches one user's details by miya id for the chat screen. A parsed user with
 * a changed nickname or picture updates the stored friend and the title. A disabled user gets a
 * short toast saying the account is disabled, and chat input is hidden. Failures are ignored.
 */
package com.zennelio.miya.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennelio.miya.bean.Users;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

class UserDetailCallback extends HttpUtil.RequestCallback {
	final ChatDetailActivity activity;
	final String miyaId;

	UserDetailCallback(ChatDetailActivity activity, Context context,
			boolean flag, String miyaId) {
		super(context, flag);
		this.activity = activity;
		this.miyaId = miyaId;
	}

	protected void processFailed(boolean flag) {

	}

	protected boolean processResult(String result) throws Exception {
		Users user = JsonMapper.fromJsonString(result, Users.class);
		if (user != null) {
			// Only writes to the database and title when the nickname or picture changed; a
			// stored nickname or pic of null is compared safely.
			if (!TextUtils.equals(activity.friend.nickname, user.getNickname())
					|| !TextUtils.equals(activity.friend.pic, user.getPic())) {
				activity.friend.nickname = user.getNickname();
				activity.friend.pic = user.getPic();
				activity.friendsDBManager.update(activity.friend);
				activity.titleView.setText(activity.friend.nickname);
			}

			// Checked separately from the profile change, so a disabled user's input is hidden
			// even when nothing else changed.
			if (user.disabled) {
				Toast.makeText(activity.getApplicationContext(), "该用户已被禁用",
						Toast.LENGTH_SHORT).show();
				activity.setChatGone();
			}
		}
		// Returns true even when the reply maps to null and nothing was applied.
		return true;
	}

	protected void initParams(Map<String, Object> params) {
		params.put("miyaid", miyaId);
	}
}
