/*
 * Runnable that deletes the open chat's stored messages. When the activity's action is "gmsg", it
 * deletes group messages by the friend's group id; otherwise it deletes one-to-one messages by the
 * friend's miya id.
 */
package com.zennelio.miya.activity;

import android.text.TextUtils;

class DeleteMsgsTask implements Runnable {
	final ChatDetailActivity activity;

	DeleteMsgsTask(ChatDetailActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (TextUtils.equals("gmsg", activity.action)) {
			activity.msgDBManager.deleteMoreGroupMsg(activity.friend.groupid);
		} else {
			activity.msgDBManager.deleteMoreUserMsg(activity.friend.miyaid);
		}
	}
}
