/*
 * Adapter that shows in-memory bitmaps and marks the one at selectIndex as selected; callers move
 * the mark with setSelectIndex.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennelio.miya.activity.mi.R;

import java.util.ArrayList;

public  final class  PhotoSelectAdapter extends BaseAdapter {
	private ArrayList<Bitmap> bitmaps = null;
	private Context context;
	/**
	 * Starts at 0, so the first photo is marked until another index is set; an index outside the
	 * list marks none.
	 */
	int selectIndex = 0;
	public PhotoSelectAdapter(ArrayList<Bitmap> bitmaps,Context context) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	@Override
	public final int getCount() {
		return bitmaps.size();
	}
	
	public final void setSelectIndex(int i){
		selectIndex = i;
		// Redrawing all rows clears the mark on the old index as it sets the mark on the new one.
		notifyDataSetChanged();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_horizontallistview, null);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.iv_select_photo);
			holder.selectMarkView = (ImageView)convertView.findViewById(R.id.iv_curent_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.photoView.setImageBitmap(bitmaps.get(position));
		// Both branches set the selected state, so a recycled row never keeps a stale mark.
		if (selectIndex == position) {
			holder.selectMarkView.setSelected(true);
		}else {
			holder.selectMarkView.setSelected(false);
		}

		return convertView;
	}

	final class ViewHolder {
		ImageView photoView;
		ImageView selectMarkView;
	}
}
