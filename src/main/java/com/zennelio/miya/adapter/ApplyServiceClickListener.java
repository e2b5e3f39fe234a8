/*
 * Opens the after-sales application form for one goods item of an order when its button is tapped.
 * The goods, the order id, the formatted order time and the list screen's class name go along as
 * extras. The adapter's activity starts the form for a result with request code 1, then applies a
 * slide transition.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.orderapply.ApplyServiceAddActivity;
import com.zennelio.miya.activity.shopping.orderapply.OrdersApplyListActivity;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;

import java.text.SimpleDateFormat;

final class ApplyServiceClickListener implements View.OnClickListener {
	final OrderApplyAdapter adapter;
	final Goods goods;
	final OrderDetailInfo info;
	final SimpleDateFormat format;

	ApplyServiceClickListener(OrderApplyAdapter adapter, Goods goods,
			OrderDetailInfo info, SimpleDateFormat format) {
		this.adapter = adapter;
		this.goods = goods;
		this.info = info;
		this.format = format;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(adapter.activity, ApplyServiceAddActivity.class);
		intent.putExtra("goods", goods);
		intent.putExtra("orderid", info.orderid);
		// info.time is parsed with Long.valueOf as a millisecond value, so a non-numeric time
		// throws NumberFormatException here; format is the formatter the adapter built for the
		// row.
		intent.putExtra("time", ""+format.format(Long.valueOf(info.time)));
		intent.putExtra("targetClassName", OrdersApplyListActivity.class.getName());
		adapter.activity.startActivityForResult(intent, 1);
		adapter.activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_left_out);
	}
}
