/*
 * Opens GroupCountDetaileActivity for a tapped group count row. The entry is looked up by its
 * stored position in the adapter's list at click time.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.groupflow.GroupCountDetaileActivity;
import com.zennelio.miya.bean.shoppingBean.Commodities;

final class GroupCountClickListener implements View.OnClickListener {
	final GroupCountAdapter adapter;
	final int position;
	GroupCountClickListener(GroupCountAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		Commodities goods = adapter.commodities.get(position);
		Intent intent = new Intent(adapter.activity, GroupCountDetaileActivity.class);
		// The extras carry the group id, the entry's endtime, deploytime and comid, and the detail
		// class's own name as targetClassName, each under these exact keys.
		intent.putExtra("targetClassName",
				GroupCountDetaileActivity.class.getName());
		intent.putExtra("groupid", adapter.groupId);
		intent.putExtra("endtime", goods.endtime);
		intent.putExtra("begintime", goods.deploytime);
		intent.putExtra("commid", goods.comid);
		adapter.activity.startActivity(intent);
		adapter.activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}

}
