/*
 * List adapter that shows one row per Commodities entry, with its picture, publish time, end time
 * and count; pictures load through the application's shared ImageLoader. The adapter keeps the
 * list passed in and appends to it in addData, so the caller and the adapter share the same
 * entries.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Commodities;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.util.ArrayList;

/**
 * 拼团统计
 */
public final class CommodityCountAdapter extends BaseAdapter {

	Context context;
	ApplicationUtil app;
	ImageLoader imageLoader;
	ArrayList<Commodities> commodities;

	public CommodityCountAdapter(Context context,
			ArrayList<Commodities> commodities) {
		this.context = context;
		this.commodities = commodities;
		// The application context is cast to ApplicationUtil, so the app must run with that
		// Application class or this constructor throws ClassCastException.
		app = (ApplicationUtil) context.getApplicationContext();
		imageLoader = app.getImageLoader();
	}

	/**
	 * Appends to the shared list and refreshes the view; the list must be non-null, since getCount
	 * also reads its size.
	 */
	public final void addData(ArrayList<Commodities> goodsGroups) {
		commodities.addAll(goodsGroups);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return commodities.size();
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
		// Each call inflates a fresh row and ignores convertView, so no row state carries over
		// from a previous position.
		ViewHolder holder = new ViewHolder();
		View view = View.inflate(context, R.layout.item_group_count, null);
		holder.sendTimeView = (TextView) view.findViewById(R.id.send_time);
		holder.endTimeView = (TextView) view.findViewById(R.id.tv_end_time);
		holder.countView = (TextView) view.findViewById(R.id.person_count);
		holder.picView = (ImageView) view.findViewById(R.id.iv_shop_pic);
		view.setTag(holder);

		Commodities group = commodities.get(position);
		if (group != null) {
			if (!TextUtils.isEmpty(group.pic)) {
				holder.picView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(group.pic, holder.picView);
			} else {
				// INVISIBLE keeps the picture's space in the layout, so rows without a picture
				// line up with rows that have one.
				holder.picView.setVisibility(View.INVISIBLE);
			}
			// 设置拼团的发表时间
			if (!TextUtils.isEmpty(group.deploytm)) {
				holder.sendTimeView.setVisibility(View.VISIBLE);
				holder.sendTimeView.setText(group.deploytm);
			} else {
				holder.sendTimeView.setVisibility(View.INVISIBLE);
			}
			// 设置拼团的结束时间
			if (!TextUtils.isEmpty(group.endtm)) {
				holder.endTimeView.setVisibility(View.VISIBLE);
				holder.endTimeView.setText(group.endtm);
			} else {
				holder.endTimeView.setVisibility(View.INVISIBLE);
			}
			// Appending an empty string turns the count into text, so setText does not take a
			// number as a resource id.
			holder.countView.setText(group.count + "");
		}
		return view;
	}

	final class ViewHolder {
		ImageView picView;
		TextView sendTimeView;
		TextView endTimeView;
		TextView countView;
	}

}
