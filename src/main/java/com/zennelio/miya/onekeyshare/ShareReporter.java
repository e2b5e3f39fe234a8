/*
 * Sends one share report to the share1.htm endpoint, with ShareReportRequest supplying every
 * parameter.
 */
package com.zennelio.miya.onekeyshare;

import android.content.Context;

import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;

/**报告分享结果给服务端*/
public final class ShareReporter {
	/**
	 * 报告分享给Miya
	 * @param miyaId miyaId
	 * @param platform 分享的平台名称
	 * @param objectId 分享主题的ID
	 * @param objType 分享的主题类型
	 */
	public static void reportShare(Context context, String miyaId, String platform,
			String objectId, int objType) {
		// The request object carries all the report fields, so this call only chooses the URL.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/user/share1.htm", 
				new ShareReportRequest(context, miyaId, platform, objectId, objType), false);
	}
}
