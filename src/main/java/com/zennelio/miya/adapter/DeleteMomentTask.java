/*
 * Deletes one moment on the server and removes it from the adapter's list when the server
 * confirms. initParams sends miyaid, the moment id and, if non-zero, the type. processResult
 * removes the detail and refreshes the list. processFailed shows a toast only on cancel.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.bean.ResponseStatus;
import com.zennelio.miya.uitls.pojo.JsonMapper;
import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

/**
 * Delete moment
 */
final class DeleteMomentTask extends HttpUtil.RequestCallback
{
	final String url;						// 地址
	final int type;
	final MamaQuanDetail detail;
	final MamaQuanAdapter adapter;
	
	DeleteMomentTask(final MamaQuanAdapter adapter, final Context context, final MamaQuanDetail detail, final int type, final String url)
	{
		super(context, false);
		this.adapter = adapter;
		this.detail = detail;
		this.type = type;
		this.url = url;
	}
	
	@Override
	protected final boolean processResult(final String result) throws Exception
	{
		final ResponseStatus status = JsonMapper.fromJsonString(result, ResponseStatus.class);
		// Only status "1" removes the moment; any other status leaves the list unchanged but still
		// shows the reason. Putting the literal first also avoids a NullPointerException when the
		// status is missing.
		if ("1".equals(status.getStatus()))
		{
			adapter.details.remove(detail);
			adapter.notifyDataSetChanged();
		}
		Toast.makeText(adapter.context, status.getReason(), Toast.LENGTH_SHORT).show();
		return true;
	}
	@Override
	protected final void processFailed(boolean cancel)
	{  
        
		if( cancel){
			toastNoNet();
		}
	}
	
	@Override
	protected final void initParams(final Map<String, Object> params)
	{
		params.put("miyaid", adapter.activity.miyaid);
		params.put("id", detail.id);
		// Type 0 means no reason, so no type key is sent.
		if (type != 0)
		{
			params.put("type", type);
		}
		Log.i("****删除动态****--》",url+params.toString());
	}
}
