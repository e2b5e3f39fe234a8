/*
 * Fetches a moment before sharing it. If the server reports the moment as deleted, it is removed
 * from the adapter's list. Otherwise the response is mapped to a MamaQuanDetail and sent as a
 * share message. The detail popup closes on any non-empty response.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zennelio.miya.activity.mama.SendShare;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Share
 */
final class ShareMomentTask extends HttpUtil.RequestCallback
{
	final String id;
	final MamaQuanDetail detail;
	final MamaQuanAdapter adapter;
	
	ShareMomentTask(final MamaQuanAdapter adapter, final Context context, final String url, final MamaQuanDetail detail, final String id)
	{
		super(context, url);
		this.adapter = adapter;
		this.detail = detail;
		this.id = id;
	}
	
	@Override
	protected final boolean processResult(final String result) throws Exception
	{
		// An empty response skips everything, including hiding the popup, but still returns true.
		if (!TextUtils.isEmpty(result))
		{
			final JSONObject jsonObj = new JSONObject(result);
			// getString throws JSONException when diaryObj is missing, and the text "null" marks a
			// deleted moment.
			if ((jsonObj.getString("diaryObj") != null) && "null".equals(jsonObj.getString("diaryObj")))
			{
				Toast.makeText(adapter.context, "该动态已被删除", Toast.LENGTH_SHORT).show();
				// 刷新列表
				adapter.details.remove(detail);
				adapter.notifyDataSetChanged();
			}
			else
			{
				// This local detail, parsed from the response, shadows the field. The share uses
				// the fresh server copy, while the field is used only for removal.
				final MamaQuanDetail detail = JsonMapper.fromJsonString(result, MamaQuanDetail.class);
				final SendShare sendshare = new SendShare(adapter.activity, adapter.activity.miyaid);
				// Sends the content, id and user picture of the fetched moment.
				sendshare.sendshareMsg("", detail.content, String.valueOf(detail.id), detail.userpic, 5, "");// 发送分享消息
			}
			
			if( adapter.detailPopup!=null )
				adapter.detailPopup.hidden();
		}
		
		return true;
	}
	
	@Override
	protected final void processFailed( boolean cancel)
	{
		if( cancel){
			toastNoNet();
		}
	}
	
	@Override
	protected final void initParams(final Map<String, Object> params)
	{
		params.put("id", id);
	}
}
