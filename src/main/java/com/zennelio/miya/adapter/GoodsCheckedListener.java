/*
 * Keeps a goods row's checkbox state in step with both the goods item's checked flag and the
 * adapter's map of ticked ids.
 */
package com.zennelio.miya.adapter;

import android.widget.CompoundButton;

import com.zennelio.miya.bean.shoppingBean.Goods;

final class GoodsCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final GoodsAdapter adapter;
	final Goods goods;
	GoodsCheckedListener(GoodsAdapter adapter, Goods goods) {
		this.adapter = adapter;
		this.goods = goods;
	}

	@Override
	public final void onCheckedChanged(CompoundButton one, boolean b) {
		// The tag must be a number in text form, which GoodsAdapter sets to the goods id. Ticking
		// puts id→id and unticking removes it, so repeated events are harmless.
		Integer goodsId = Integer.parseInt(one.getTag().toString());
		if (b) {
			adapter.checkedPositions.put(goodsId, goodsId);
			goods.checked = true;
		} else {
			goods.checked = false;
			adapter.checkedPositions.remove(goodsId);
		}
	}

}
