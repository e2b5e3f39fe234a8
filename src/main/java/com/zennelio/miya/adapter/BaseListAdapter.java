/*
 * Adapts a List<T> for a list view. Each item is shown as String.valueOf text in the name field of
 * spiner_item_layout. setData replaces the whole list and asks the view to redraw.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择列表的适配器，每行显示一项的文字
 */
public class BaseListAdapter<T> extends BaseAdapter {

	/**
	 * 选中第 position 项
	 */
	public interface ItemClickListener {
		void onItemClick(int position);
	}

	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 until setData is first called.
	 */
	private List<T> items = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 更换数据，selected 为当前选中项
	 */
	public void setData(List<T> items, int selected) {
		// Keeps the caller's list object rather than a copy, so later changes to it appear after
		// the next redraw.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are only positions, so an item's id changes when setData reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. A layout is inflated only when no old view is offered, and the text
		// is always reset below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spiner_item_layout, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// String.valueOf turns a null item into the text null instead of throwing.
		name.setText(String.valueOf(items.get(position)));
		return convertView;
	}
}
