/*
 * Opens the details screen of one post with a click listener. It passes the post, its list
 * position, the type "person" and the home screen as the return target. Repeated taps are
 * debounced through the owner's shared clickTime.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mama.MumDetailsActivity;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.TransitionAnim;

final class MamaDetailClickListener implements View.OnClickListener {
	final MamaQuanAdapter3 owner;
	final int position;
	final MamaQuanDetail detail;

	MamaDetailClickListener(MamaQuanAdapter3 owner, MamaQuanDetail detail,
			int position) {
		this.owner = owner;
		this.detail = detail;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// ignore repeated taps within one second
		if ((System.currentTimeMillis() - owner.clickTime) > 1000L) {
			// clickTime lives on the adapter, so the one-second window is shared by every row's
			// listener; e.g. taps at t, t+800 ms and t+1200 ms open two screens, since 800 is not
			// above 1000 but 1200 is.
			owner.clickTime = System.currentTimeMillis();
			Intent intent = new Intent(owner.activity,
					MumDetailsActivity.class);
			intent.putExtra("targetClassName",
					MamaQuanHomeActivity.class.getName());
			intent.putExtra("mamaQuanDetail", detail);
			intent.putExtra("position", position);
			intent.putExtra("type", "person");
			TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
			owner.activity.startActivity(intent);
			owner.activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}

}
