/*
 * Opens the city group list in same-region mode (type "1"), sending the adapter's longitude,
 * latitude and city. setLocation supplies those values, and they are null until it is called.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.group.CityLifeGroupListActivity;
import com.zennelio.miya.activity.homepage.HomeActivtiy1;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.TransitionAnim;

/**
 * 查看更多同地域群组
 */
final class MoreGroupClickListener implements View.OnClickListener {
	final RecommendGroupAdapter adapter;
	MoreGroupClickListener(final RecommendGroupAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context,
				CityLifeGroupListActivity.class);
		intent.putExtra("type", "1");// 同地域群组
		intent.putExtra("lon", adapter.longitude);
		intent.putExtra("lat", adapter.latitude);
		intent.putExtra("city", adapter.city);
		// The new-task flag is set even though an activity starts the screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("targetClassName",
				HomeActivtiy1.class.getName());
		// The slide pair is registered with TransitionAnim and also applied at once through
		// overridePendingTransition.
		TransitionAnim.setAnim(R.anim.push_right_in,
				R.anim.push_left_out);
		adapter.activity.startActivity(intent);

		adapter.activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
