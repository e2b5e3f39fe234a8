/*
 * Click handler for the chat screen's group traffic entry. It opens the group-owner statistics
 * screen when the activity's admin flag is set, and the member statistics screen otherwise. The
 * group id is passed along.
 */
package com.zennelio.miya.activity;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.groupflow.GroupMenberDataCountActivity;
import com.zennelio.miya.activity.shopping.groupflow.GroupOwnnerCountActivity;

class GroupFlowClickListener implements View.OnClickListener {
	final GroupInfoCallback callback;

	GroupFlowClickListener(GroupInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// 群主则跳转到被查看人群流量数据,否则跳转到个人流量数据
		if (callback.activity.admin) {
			intent = new Intent(callback.activity.getApplicationContext(),
					GroupOwnnerCountActivity.class);
		} else {
			intent = new Intent(callback.activity.getApplicationContext(),
					GroupMenberDataCountActivity.class);
		}
		intent
				.putExtra("groupid", callback.activity.friend.groupid);
		// Uses CommonActivity's targetClassName key. A non-null value there makes
		// CommonActivity.back() finish without reopening the main tab.
		intent.putExtra("targetClassName",
				ChatDetailActivity.class.getName());
		callback.activity.startActivity(intent);
		callback.activity.overridePendingTransition(
				R.anim.push_right_in, R.anim.push_left_out);
	}
}
