/*
 * Deletes a whole post through HttpUtil. On status "1" it removes the detail from the owner's
 * list, refreshes the list, and broadcasts the action "deletestateok" with the deleted detail as
 * the "state" extra. The server's reason is then toasted.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

final class DeleteDynamicRequest extends HttpUtil.RequestCallback {
	final MamaQuanAdapter3 owner;
	final MamaQuanDetail detail;
	/**
	 * Sent as the "type" parameter when nonzero; 0 leaves it out of the request.
	 */
	final int position;
	final String logPrefix;

	DeleteDynamicRequest(MamaQuanAdapter3 owner, Context context,
			MamaQuanDetail detail, int position, String logPrefix) {
		super(context, false);
		this.owner = owner;
		this.detail = detail;
		this.position = position;
		this.logPrefix = logPrefix;
	}

	@Override
	protected boolean processResult(String responseInfo) throws Exception {
		ResponseStatus s = JsonMapper.fromJsonString(responseInfo,
				ResponseStatus.class);
		// "1".equals tolerates a null status; any other status leaves the list unchanged and only
		// shows the reason.
		if ("1".equals(s.getStatus())) {
			owner.details.remove(detail);
			owner.notifyDataSetChanged();
			Intent intent = new Intent("deletestateok");
			intent.putExtra("state", detail);
			owner.context.sendBroadcast(intent);
		}
		Toast.makeText(owner.context, s.getReason(), 0).show();
		
		return true;
	}

	/**
	 * Failures produce no toast and change nothing.
	 */
	@Override
	protected void processFailed(boolean isNoNetError) {
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		params.put("miyaid", owner.activity.getMyApplication().getConfig()
				.getUsername());
		params.put("id", detail.id);
		if (position != 0) {
			params.put("type", position);
		}
		Log.i("****删除动态****--》", logPrefix + params.toString());
	}
}
