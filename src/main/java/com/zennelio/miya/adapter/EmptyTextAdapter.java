/*
 * A list adapter that always reports zero rows, so a ListView using it shows nothing; if asked for
 * a view anyway, getView returns a blank TextView built from the stored context.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 当前为空的listview adapter
 */
public final class EmptyTextAdapter extends BaseAdapter {
	private Context context;

	public EmptyTextAdapter(Context context){
		this.context = context;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(context);
		return tv;
	}

}
