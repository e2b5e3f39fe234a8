/*
 * Click handler for a goods row's see-commission link. It opens a CommentsDialog over the
 * adapter's activity, filled with that goods item's comms list.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.shoppingBean.Goods;

final class CommissionClickListener implements View.OnClickListener {
	final GoodsAdapter adapter;
	final Goods goods;
	CommissionClickListener(GoodsAdapter adapter, Goods goods) {
		this.adapter = adapter;
		this.goods = goods;
	}

	@Override
	public final void onClick(View view) {
		CommentsDialog dialog = new CommentsDialog(this, adapter.activity,
				goods.comms);
		dialog.showDialog();
	}
}
