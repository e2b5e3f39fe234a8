/*
 * HTTP callback that loads a group's details into the chat screen. initParams sends the group id,
 * flag "into" and the current user's id. processResult maps the reply to GroupUsers and saves any
 * name or picture change. It then hides chat input when status is 1, reads the member count, and
 * shows or hides the traffic, match, data and apply controls. Those controls depend on commsflag
 * and on whether the current user is the group admin. Failures are ignored.
 */
package com.zennelio.miya.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zennelio.miya.bean.GroupUsers;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

import org.json.JSONObject;

class GroupInfoCallback extends HttpUtil.RequestCallback {
	final ChatDetailActivity activity;
	final String groupid;

	GroupInfoCallback(ChatDetailActivity activity,
			Context context, boolean flag,
			String groupId) {
		super(context, flag);
		this.activity = activity;
		groupid = groupId;
	}

	protected void processFailed(boolean flag) {

	}

	protected boolean processResult(String result) throws Exception {
		try {
			JSONObject json = new JSONObject(result);
			activity.groupUsers = ((GroupUsers) JsonMapper
					.fromJsonObject(json, GroupUsers.class));
			// The friend record and title are rewritten only when the group name or picture
			// differs from the stored one.
			if (activity.groupUsers != null) {
				if ((!TextUtils.equals(activity.friend.nickname, activity.groupUsers
						.getGroupname()))
						|| (!TextUtils.equals(activity.friend.pic, activity.groupUsers
								.getPic()))) {
					activity.friend.nickname = activity.groupUsers
							.getGroupname();
					activity.friend.pic = activity.groupUsers
							.getPic();
					activity.friendsDBManager
							.update(activity.friend);
					activity.titleView
							.setText(activity.friend.nickname);
				}
				if (1 == activity.groupUsers.status) {
					activity.setChatGone();
				}
				// A non-numeric member count throws here; the catch below swallows it, and the
				// visibility steps after this point are skipped.
				if (!TextUtils.isEmpty(activity.groupUsers
						.getMembers())) {
					activity.members = Integer
							.parseInt(activity.groupUsers
									.getMembers());
				}

				// Only commsflag 2 loads match data and shows the traffic entry; any other value
				// hides it.
				if (2 == activity.groupUsers.commsflag) {
					activity.getGroupMatchData();
					activity.isShow = true;
					activity.group_flow.setVisibility(View.VISIBLE);
				} else {
					activity.group_flow.setVisibility(View.GONE);
				}

				// Treats the user as a non-admin when the group admin id is empty or differs from
				// the current user's id. With commsflag 2 they see both match buttons; otherwise
				// those buttons and the data area are hidden and admin is cleared.
				if (TextUtils.isEmpty(activity.groupUsers.admin)
						|| !activity.groupUsers.admin.equals(activity.users
								.getMiyaid())
								) {

					if (2 == activity.groupUsers.commsflag) {
						activity.send_toppic_match
								.setVisibility(View.VISIBLE);
						activity.send_shop_match
								.setVisibility(View.VISIBLE);
					} else {
						activity.admin = false;
						activity.send_toppic_match.setVisibility(View.GONE);
						activity.data_layout.setVisibility(View.GONE);
						activity.send_shop_match
								.setVisibility(View.GONE);
					}

				} else {
					// For the admin, commsflag 2 shows the match buttons and the data area, sets
					// admin and hides the apply area. Any other commsflag shows the apply area
					// instead.
					if (2 == activity.groupUsers.commsflag) {
						activity.send_toppic_match
								.setVisibility(View.VISIBLE);
						activity.send_shop_match
								.setVisibility(View.VISIBLE);
						activity.data_layout.setVisibility(View.VISIBLE);
						activity.admin = true;
						activity.apply_layouts.setVisibility(View.GONE);
					} else {
						activity.apply_layouts.setVisibility(View.VISIBLE);

					}
				}
				// The listener reads activity.admin at click time, so it follows the value set
				// above.
				activity.group_flow.setOnClickListener(new GroupFlowClickListener(this));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns false whatever the outcome.
		return false;
	}

	protected void initParams(Map<String, Object> params) {
		params.put("groupids", groupid);
		params.put("flag", "into");
		params.put("miyaid", activity.users.getMiyaid());
	}
}
