/*
 * List adapter over String items that takes all its behavior from BaseListAdapter and only fixes
 * the element type to String.
 */
package com.zennelio.miya.myview;

import android.content.Context;

import com.zennelio.miya.adapter.BaseListAdapter;

/**
 * 字符串列表适配器
 *
 */
public final class StringListAdapter extends BaseListAdapter<String> {
	/**
	 * 构造函数
	 * @param context 上下文
	 */
	public StringListAdapter(Context context) {
		super(context);
	}

}
