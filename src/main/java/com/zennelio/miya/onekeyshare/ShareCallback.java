/*
 * Receives share results as one value map per platform.
 */
package com.zennelio.miya.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/** 分享的回调 */
public interface ShareCallback {
	
	void doShare(HashMap<Platform, HashMap<String, Object>> res);
}
