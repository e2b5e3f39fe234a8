/*
 * Handles taps on the popup's all-recipients link. It first closes the popup if it is showing. In
 * a one-to-one chat it then opens ReceiveOneDetaileActivity for the packet; otherwise it opens the
 * packet detail through the adapter. The adapter, activity and packet id are reached through the
 * OpenRedPacketRequest that created the listener.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.redpacket.ReceiveOneDetaileActivity;
import com.zennelio.miya.bean.redpacketbean.OpenRed;
import com.zennelio.miya.myview.RedPacketView;
import com.zennelio.miya.uitls.TransitionAnim;

final class ReceiveRedClickListener implements
		android.view.View.OnClickListener {
	final RedPacketView redView;
	final OpenRed red;
	final OpenRedPacketRequest request;

	ReceiveRedClickListener(OpenRedPacketRequest openredpacketrequest,
			RedPacketView redpacketview, OpenRed openred) {
		request = openredpacketrequest;
		redView = redpacketview;
		red = openred;
	}

	@Override
	public final void onClick(View paramView) {
		if(redView!=null){
			if(redView.dialog.isShowing()){
				redView.dialog.dismiss();
			}
		}
		if(request.host.activity.action.equals("msg"))
		{
			Intent re = new Intent(request.host.activity,ReceiveOneDetaileActivity.class);
			// Extras: myself true, the current user object, status 1 and the packet id.
			// TransitionAnim is given the same slide pair that overridePendingTransition applies
			// right after.
			re.putExtra("myself", true);
			re.putExtra("users",request.host.user);
			re.putExtra("status", 1);
			re.putExtra("redid",request.redId);
			
			re.putExtra("targetClassName", ChatDetailActivity.class.getName());
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			request.host.activity.startActivity(re);
			request.host.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			
		}
		else{
			request.host.openRedPaper(request.redId, red.result.red); // 群聊进到领取详情
		}
	}
}
