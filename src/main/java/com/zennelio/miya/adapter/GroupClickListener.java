package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.group.MyGroupAtivity;

/**
 * Stores the tapped row in the adapter's groupPosition, then starts the group list screen for a
 * result with flag 1 and request code 3033 on the adapter's activity.
 */
final class GroupClickListener implements View.OnClickListener {
	final GoodsPropsAdapter adapter;
	final int position;

	GroupClickListener(final GoodsPropsAdapter adapter, final int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		adapter.groupPosition = position;
		Intent intent = new Intent(adapter.context, MyGroupAtivity.class);
		intent.putExtra("flag", 1);
		adapter.activity.startActivityForResult(intent, 3033);
	}
}
