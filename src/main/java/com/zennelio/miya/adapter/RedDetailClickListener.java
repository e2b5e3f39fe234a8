package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.redpacketbean.OpenRed;
import com.zennelio.miya.myview.RedPacketView;

/**
 * Grabs the packet from the popup's open button using the packet data from the response.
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
		request.host.receiveRedPacket(request.redId,
				redView, red.result.red);
	}
}
