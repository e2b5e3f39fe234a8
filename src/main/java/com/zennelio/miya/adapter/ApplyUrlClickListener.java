/*
 * Opens the goods item's progress-query page in WebContentActivity when tapped, with a fixed
 * title, the order-apply list class name as the return target and a slide transition.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.WebContentActivity;
import com.zennelio.miya.activity.shopping.orderapply.OrdersApplyListActivity;
import com.zennelio.miya.bean.shoppingBean.Goods;

final class ApplyUrlClickListener implements View.OnClickListener {
	final OrderApplyAdapter adapter;
	final Goods goods;

	ApplyUrlClickListener(OrderApplyAdapter adapter, Goods goods) {
		this.adapter = adapter;
		this.goods = goods;
	}

	@Override
	public void onClick(View v) {
		// A null or empty applyurl makes the tap do nothing at all, so the button stays visible
		// but silent.
		if (!TextUtils.isEmpty(goods.applyurl)) {
			Intent intent = new Intent(adapter.activity,
					WebContentActivity.class);
			intent.putExtra("targetClassName",
					OrdersApplyListActivity.class.getName());
			intent.putExtra("url", goods.applyurl);
			intent.putExtra("title", "进度查询");
			adapter.activity.startActivity(intent);
			adapter.activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}
}
