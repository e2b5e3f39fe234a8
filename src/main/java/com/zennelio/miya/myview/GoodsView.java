/*
 * Holds a view inflated from goods_view with no parent, for the caller to add to a layout through
 * getView.
 */
package com.zennelio.miya.myview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.zennelio.miya.activity.mi.R;

/**
 * 售后列表中的一个商品条目
 * 
 */
public class GoodsView {

	private View view;

	public GoodsView(Activity activity) {
		view = LayoutInflater.from(activity).inflate(R.layout.goods_view, null);
	}

	public View getView() {
		return view;
	}
}
