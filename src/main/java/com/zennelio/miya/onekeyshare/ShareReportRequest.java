/*
 * Builds the form parameters for reporting one share to the server: the user's miyaid, a numeric
 * type for the platform, and the shared object's id and type. Both the server response and any
 * failure are ignored.
 */
package com.zennelio.miya.onekeyshare;

import android.content.Context;
import android.text.TextUtils;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

final class ShareReportRequest extends HttpUtil.RequestCallback {
	final String miyaId;
	final String platform;
	final String objectId;
	final int objectType;

	ShareReportRequest(Context context, String miyaId, String platform, String objectId, int objType) {
		super(context, false);
		this.miyaId = miyaId;
		this.platform = platform;
		this.objectId = objectId;
		this.objectType = objType;
	}

	@Override
	protected final void processFailed(boolean exception) {}

	@Override
	protected final boolean processResult(String body) throws Exception {
		return true;
	}

	@Override
	protected final void initParams(Map<String, Object> params) {
		params.put("miyaid", miyaId);
		
		// Platform names map to type codes 1 to 6. For example, "QZone" gives type 2, and any
		// other name, or null, adds no type entry at all.
		if (TextUtils.equals("SinaWeibo", platform)) {
			params.put("type", 1);
		} else if (TextUtils.equals("QZone", platform)) {
			params.put("type", 2);
		} else if (TextUtils.equals("Wechat", platform)) {
			params.put("type", 3);
		} else if (TextUtils.equals("WechatMoments", platform)) {
			params.put("type", 4);
		} else if (TextUtils.equals("QQ", platform)) {
			params.put("type", 5);
		}  else if (TextUtils.equals("ShortMessage", platform)) {
			params.put("type", 6);
		}
		
		params.put("objid", objectId);
		params.put("objtype", objectType);
	}
}
