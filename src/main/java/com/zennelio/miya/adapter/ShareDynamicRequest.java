/*
 * Fetches a post by id before sharing it. If the server reports the post as gone, the adapter
 * drops it and refreshes. Otherwise the parsed post's content, id and user picture go to
 * SendShare. Unlike the other requests, it passes currentUrl to the HttpUtil callback constructor.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.pojo.JsonMapper;

import java.util.Map;

import org.json.JSONObject;

final class ShareDynamicRequest extends HttpUtil.RequestCallback {
	final MamaQuanAdapter3 owner;
	final String id;
	final MamaQuanDetail detail;

	ShareDynamicRequest(MamaQuanAdapter3 owner, Context context, String currentUrl,
			MamaQuanDetail detail, String id) {
		super(context, currentUrl);
		this.owner = owner;
		this.detail = detail;
		this.id = id;
	}

	@Override
	protected boolean processResult(String responseInfo) throws Exception {
		if (!TextUtils.isEmpty(responseInfo)) {
			JSONObject obj = new JSONObject(responseInfo);
			// getString throws JSONException when diaryObj is absent, and a JSON null reads as the
			// string "null", which is what marks the post as deleted.
			if (obj.getString("diaryObj") != null
					&& "null".equals(obj.getString("diaryObj"))) {
				Toast.makeText(owner.context, "该动态已被删除", 0).show();
				owner.details.remove(detail);
				owner.notifyDataSetChanged();
			} else {
				// The whole response is mapped onto MamaQuanDetail, so the post fields are
				// expected at the top level of the JSON.
				MamaQuanDetail md = JsonMapper.fromJsonString(
						responseInfo, MamaQuanDetail.class);
				new SendShare(owner.activity, owner.activity.miyaid).sendshareMsg("", md.content,
						String.valueOf(md.id), md.userpic, 5, "");
			}
			// The detail menu closes on every non-empty response, deleted or shared; an empty
			// response leaves it open and does nothing else.
			if (owner.detailMenu != null) {
				owner.detailMenu.hidden();
			}
		}
		return true;
	}

	@Override
	protected void processFailed(boolean isNoNetError) {
		if (isNoNetError) {
			toastNoNet();
		}
	}

	@Override
	protected void initParams(Map<String, Object> params) {
		params.put("id", id);
	}
}
