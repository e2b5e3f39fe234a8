/*
 * Runnable that loads a page of stored messages for the open chat. The activity's index selects
 * the page. When action is "msg" it reads one-to-one messages by the friend's miya id; otherwise
 * it reads group messages by group id. A non-empty result is passed to updataFriends, and the list
 * is always posted to mhandler as message code 2122, even when empty.
 */
package com.zennelio.miya.activity;

import android.os.Message;

import com.zennelio.miya.uitls.ApplicationUtil;

import java.util.LinkedList;
import java.util.List;

class LoadMsgsTask implements Runnable {
	final ChatDetailActivity activity;

	LoadMsgsTask(ChatDetailActivity activity) {
		this.activity = activity;
	}

	public void run() {
		List msgs;
		if ("msg".equals(activity.action)) {
			msgs = activity.msgDBManager.getlLmsgList(activity.myid,
					activity.friend.miyaid, activity.index);
			// Seeds the shared send cache with a copy only when no entry exists for this id yet,
			// so later pages do not replace it.
			if (null == ApplicationUtil.getSendMsgCache().get(
					activity.friend.miyaid)) {
				LinkedList sendmsgs;
				sendmsgs = new LinkedList(msgs);
				ApplicationUtil.putSendMsgs(activity.friend.miyaid, sendmsgs);
			}
		} else {
			msgs = activity.msgDBManager.getlgmsgList(activity.myid,
					activity.friend.groupid, activity.index);
			if (null == ApplicationUtil.getSendMsgCache().get(
					activity.friend.groupid)) {
				LinkedList sendmsgs;
				sendmsgs = new LinkedList(msgs);
				ApplicationUtil.putSendMsgs(activity.friend.groupid, sendmsgs);
			}
		}

		if (msgs != null && msgs.size() > 0) {
			activity.updataFriends(msgs);
		}

		Message msg = new Message();
		msg.what = 2122;
		msg.obj = msgs;
		activity.mhandler.sendMessage(msg);
	}
}
