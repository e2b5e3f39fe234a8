/*
 * Opens the city group list in nearby mode (type "0"), sending the adapter's longitude and
 * latitude. Unlike the same-region listener it sends no city, and the coordinates are null until
 * setLocation is called.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.group.CityLifeGroupListActivity;
import com.zennelio.miya.activity.homepage.HomeActivtiy1;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.uitls.TransitionAnim;

/**
 * 查看更多附近群组
 */
final class NearbyGroupClickListener implements View.OnClickListener {
	final RecommendGroupAdapter adapter;
	NearbyGroupClickListener(final RecommendGroupAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.context,
				CityLifeGroupListActivity.class);
		intent.putExtra("type", "0");
		intent.putExtra("lon", adapter.longitude);
		intent.putExtra("lat", adapter.latitude);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("targetClassName",
				HomeActivtiy1.class.getName());
		TransitionAnim.setAnim(R.anim.push_right_in,
				R.anim.push_left_out);
		adapter.activity.startActivity(intent);

		// The slide animation is applied right after the start, matching the pair given to
		// TransitionAnim.
		adapter.activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);

	}
}
