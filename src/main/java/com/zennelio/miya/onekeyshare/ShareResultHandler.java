/*
 * Forwards the edit results of a share operation to the owning handler's theme share callback.
 */
package com.zennelio.miya.onekeyshare;

import cn.sharesdk.framework.Platform;

import com.mob.tools.a_2;

import java.util.HashMap;

/** 处理OnekeyShare的结果信息 */
final class ShareResultHandler extends a_2 {
	final ShareEventHandler parent;

	ShareResultHandler(ShareEventHandler handler) {
		super();
		parent = handler;
	}

	@Override
	public final void onResult(HashMap<String, Object> ret) {
		// A null map, or one without an "editRes" entry, is dropped silently; only that entry is
		// passed on.
		if (ret != null && ret.containsKey("editRes")) {
			HashMap<Platform, HashMap<String, Object>> res = (HashMap<Platform, HashMap<String, Object>>) ret.get("editRes");
			parent.themeShareCallback.doShare(res);
		}
	}
}
