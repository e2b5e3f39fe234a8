// Part of the back-end stand-in for this app (not app code): groups. For now leaving a group, which
// the app posts directly to the BASE host; the chat relay routes group messages by the same members.
package com.zennelio.miya.stub.server;

import static com.zennelio.miya.stub.server.Request.status;

import java.util.Set;

final class GroupArea {

	static void register(BackendServer s) {
		s.on("front/group/quit.htm", GroupArea::quit);
	}

	/** "1" left; "-1" the group is gone; "0" not a member, or its owner */
	private static Object quit(Request r) throws Exception {
		User me = r.need("miyaid");
		Set<String> members = r.store.groupMembers.get(r.s("groupid"));
		if (members == null)
			return status("-1", "群组不存在");
		if (me.miyaid.equals(r.store.groupOwners.get(r.s("groupid"))))
			return status("0", "群主不能退出，请先转让或解散群组");
		if (!members.remove(me.miyaid))
			return status("0", "您不在该群组中");
		return status("1", "已退出群组");
	}
}
