/*
 * Sends a collect request for one item and reports the server's answer. initParams adds the user's
 * miyaid and the item id. processResult only shows the reason text from the parsed ResponseStatus.
 * processFailed shows the no-network toast and closes the adapter's popups.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

/**
 * Collect
 */
final class CollectTask extends HttpUtil.RequestCallback
{
	final Integer id;

	final String url;
	final MamaQuanAdapter adapter;
	
	CollectTask(final MamaQuanAdapter adapter, final Context context, final Integer id, final String url)
	{
		super(context, false);
		this.adapter = adapter;
		this.id = id;
		this.url = url;
	}
	
	@Override
	protected final boolean processResult(final String result) throws Exception
	{
		ResponseStatus status = JsonMapper.fromJsonString(result, ResponseStatus.class);
		// Nothing in the adapter's list changes here; the response is only reported, and every
		// parsed response returns true.
		Toast.makeText(adapter.context, status.getReason(), Toast.LENGTH_SHORT).show();
		return true;
	}
	@Override
	protected final void processFailed(boolean cancel)
	{
		// This toast shows whatever the cancel flag is, unlike the delete, like and share tasks,
		// which show it only on cancel.
		toastNoNet();
		adapter.actionPopup.hidden();
		if( adapter.commentPopup!=null )
			adapter.commentPopup.hidden();
	}
	@Override
	protected final void initParams(final Map<String, Object> params)
	{
		params.put("miyaid", adapter.activity.miyaid);
		params.put("id", id);
		Log.i("----->收藏", url+params.toString());
	}
}
