/*
 * Opens the goods detail screen when a goods row is tapped, passing the goods id and url, the
 * adapter's group id and GroupDataMatchActivity's class name as the target. It then plays a slide
 * transition.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.groupdata.GroupDataMatchActivity;
import com.zennelio.miya.activity.shopping.shopping.ShoppingDetaileActivity;
import com.zennelio.miya.bean.shoppingBean.Goods;

final class GoodsClickListener implements View.OnClickListener {
	final GoodsAdapter adapter;
	final Goods goods;
	GoodsClickListener(GoodsAdapter adapter, Goods goods) {
		this.adapter = adapter;
		this.goods = goods;
	}

	@Override
	public final void onClick(View one) {
		Intent intent = new Intent(adapter.activity, ShoppingDetaileActivity.class);
		intent.putExtra("id", goods.id);
		intent.putExtra("url", goods.url);
		intent.putExtra("groupid", adapter.groupId);
		intent.putExtra("targetClassName",
				GroupDataMatchActivity.class.getName());
		adapter.activity.startActivity(intent);
		// overridePendingTransition applies to the startActivity call just made, so it has to come
		// after that call.
		adapter.activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
