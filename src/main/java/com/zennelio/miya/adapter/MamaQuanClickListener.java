package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mama.MumDetailsActivity;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MamaQuanDetail;
import com.zennelio.miya.uitls.TransitionAnim;

/**
 * Opens the detail screen for one list entry, passing the entry, its position, the type "search"
 * and the home screen's class name, and plays a slide transition. A click is ignored if it comes
 * within one second of the last accepted one.
 */
final class MamaQuanClickListener implements View.OnClickListener {
	final MamaQuanAdapter4 adapter;
	final MamaQuanDetail detail;
	final int position;

	MamaQuanClickListener(final MamaQuanAdapter4 adapter,
			final MamaQuanDetail detail, final int position) {
		this.adapter = adapter;
		this.detail = detail;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// 防止一秒内重复点击
		if ((System.currentTimeMillis() - adapter.lastClickTime) > 1000L) {
			// lastClickTime lives on the adapter, so an accepted click on any row blocks clicks on
			// every row of that adapter for one second.
			adapter.lastClickTime = System.currentTimeMillis();
			Intent intent = new Intent(adapter.activity,MumDetailsActivity.class);
			intent.putExtra("targetClassName",MamaQuanHomeActivity.class.getName());
			intent.putExtra("mamaQuanDetail", detail);
			intent.putExtra("position", position);
			intent.putExtra("type", "search");
			// The same animation pair goes to TransitionAnim and to overridePendingTransition.
			TransitionAnim.setAnim(R.anim.push_right_in,R.anim.push_left_out);
			adapter.activity.startActivity(intent);
			adapter.activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}
}
