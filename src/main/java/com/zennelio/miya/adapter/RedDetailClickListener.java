package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.redpacketbean.OpenRed;
import com.zennelio.miya.myview.RedPacketView;

/**
 * Opens a packet's detail from the popup's main button using the packet data from the response.
 */
final class RedDetailClickListener implements
		android.view.View.OnClickListener {

	final RedPacketView redView;

	final OpenRed red;
	final OpenRedPacketRequest request;

	RedDetailClickListener(OpenRedPacketRequest openredpacketrequest,
			RedPacketView redpacketview, OpenRed openred) {
		request = openredpacketrequest;
		redView = redpacketview;
		red = openred;
	}

	@Override
	public final void onClick(View v) {
		ChatMessageAdapter.openRedDetail(request.host, request.redId,
				redView, red.result.red);
	}
}
