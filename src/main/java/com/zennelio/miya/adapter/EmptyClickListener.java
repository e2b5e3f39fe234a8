/*
 * Click listener that does nothing; setting it replaces whatever listener a recycled left button
 * carried.
 */
package com.zennelio.miya.adapter;

import android.view.View;

/**
 * LeftButton点击事件处理类
 *
 */
class EmptyClickListener implements View.OnClickListener{

	final OrderListAdapter outer;
	EmptyClickListener(OrderListAdapter outer) {
		this.outer = outer;
	}
	@Override
	public void onClick(View v) {}
	
}
