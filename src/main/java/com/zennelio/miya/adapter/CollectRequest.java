/*
 * Sends a collect request for one item id as an HttpUtil callback owned by MamaQuanAdapter3.
 * initParams supplies the current user's name and the id. A response or a failure both close the
 * owner's list menu and, when present, its comment menu.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

final class CollectRequest extends HttpUtil.RequestCallback {
	final MamaQuanAdapter3 owner;
	final Integer id;
	final String logPrefix;

	CollectRequest(MamaQuanAdapter3 owner, Context context, Integer id, String logPrefix) {
		super(context, false);
		this.owner = owner;
		this.id = id;
		this.logPrefix = logPrefix;
	}

	@Override
	protected boolean processResult(String responseInfo) throws Exception {
		ResponseStatus s = JsonMapper.fromJsonString(responseInfo,
				ResponseStatus.class);
		// The server's reason is shown whatever the status, so a refused request still toasts and
		// closes the menus; duration 0 is Toast.LENGTH_SHORT.
		Toast.makeText(owner.context, s.getReason(), 0).show();
		owner.listMenu.hidden();
		if (owner.commentMenu != null) {
			owner.commentMenu.hidden();
		}
		return true;
	}

	@Override
	protected void processFailed(boolean isNoNetError) {
		// toastNoNet runs on every failure here, while the sibling requests call it only when
		// isNoNetError is true.
		toastNoNet();
		owner.listMenu.hidden();
		if (owner.commentMenu != null) {
			owner.commentMenu.hidden();
		}
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		params.put("miyaid", owner.activity.getMyApplication().getConfig()
				.getUsername());
		params.put("id", id);
		Log.i("----->收藏", logPrefix + params.toString());
	}
}
