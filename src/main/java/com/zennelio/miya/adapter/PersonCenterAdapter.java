/*
 * Fixed menu for the personal-center screen: nine entries, each pairing the icon in iconIds with
 * the title at the same index in titles.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

public final class PersonCenterAdapter extends BaseAdapter {

	private Context context;

	public PersonCenterAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Must keep the same length and order as titles; getCount uses titles.length, so a shorter
	 * iconIds throws ArrayIndexOutOfBoundsException in getView.
	 */
	int[] iconIds = { R.drawable.my_red_packet, 
			R.drawable.icon_person_sociality,
			R.drawable.icon_person_dynamic_lg,
			R.drawable.icon_shoping_car, R.drawable.icon_perosn_myorder,
			R.drawable.mi_strore_1,
			R.drawable.icon_perosn_connect, R.drawable.icon_custom_service,
			R.drawable.icon_person_setting };
	String[] titles = { "我的红包", 
			"我的社交圈", "拉新人", 
			"我的购物车", "我的订单", "我的米商城",
			 "我的收藏", "联系客服", "我的设置" };

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		// No data object is returned; only the position identifies an entry.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonCenterViewHolder viewHolder = null;
		// A new row inflates the layout once and keeps its views in a holder stored as the tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			viewHolder = new PersonCenterViewHolder();
			convertView = View.inflate(context, R.layout.item_person_center,
					null);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_person_item);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_person_center_item);
			viewHolder.container =  (LinearLayout) convertView
					.findViewById(R.id.lin);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PersonCenterViewHolder) convertView.getTag();
		}

		// Set as the background, so the icon drawable is stretched to the view's bounds.
		viewHolder.iconView.setBackgroundResource(iconIds[position]);
		viewHolder.titleView.setText(titles[position]);

		return convertView;
	}

	final class PersonCenterViewHolder {
		ImageView iconView;
		TextView titleView;
		LinearLayout container;
	}

}
