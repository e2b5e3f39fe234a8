/*
 * Sends a praise request for one moment. The response is handed to the adapter, and a failed
 * request removes the praised mark for the row.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.widget.TextView;

import com.zennelio.miya.uitls.httputil.HttpUtil;

import java.util.Map;

/**
 * Praise
 */
final class LikeTask extends HttpUtil.RequestCallback
{
	final int position;
	final String id;
	final TextView view;
	final MamaQuanAdapter adapter;
	
	LikeTask(final MamaQuanAdapter adapter, final Context context, final int position, final TextView view, final String id)
	{
		super(context, false);
		this.adapter = adapter;
		this.position = position;
		this.view = view;
		this.id = id;
	}
	
	@Override
	protected final boolean processResult(final String result) throws Exception
	{
		// handleDeleteResult receives the raw response together with the row position.
		adapter.handleDeleteResult(result, position);
		return true;
	}
	
	@Override
	protected final void processFailed(final boolean cancel)
	{
		// remove position praised logo after request praise has got error
		int posi = Integer.parseInt(view.getTag().toString());
		if( adapter.praisedPositions.get(posi) != null ){
			// Removes the praised entry for this position, so the row no longer counts as praised.
			adapter.praisedPositions.remove(Integer.valueOf(posi));
		}
		
		// The no-network toast appears only on cancel.
		if( cancel){
			toastNoNet();
		}

	}
	
	@Override
	protected final void initParams(final Map<String, Object> params)
	{
		params.put("miyaid", adapter.activity.miyaid);
		params.put("id", id);
	}
}
