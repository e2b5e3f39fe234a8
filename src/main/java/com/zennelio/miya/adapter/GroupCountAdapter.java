/*
 * List adapter for group count rows. It uses the item_group_count layout like
 * CommodityCountAdapter, but shows the count and a commission amount and sends taps to
 * GroupCountClickListener. The list is kept as given and appended to by addData. The click
 * listener reads the list again at tap time, so the list must still hold the tapped position then.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Commodities;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class GroupCountAdapter extends BaseAdapter {

	Activity activity;
	String groupId;
	ApplicationUtil app;
	ImageLoader imageLoader;
	ArrayList<Commodities> commodities;
	public GroupCountAdapter(Activity activity, ArrayList<Commodities> commodities, String groupId) {
		this.activity = activity;
		this.commodities =  commodities;
		this.groupId = groupId;
		// The cast requires the app's Application to be ApplicationUtil.
		app = (ApplicationUtil)activity.getApplicationContext();
		imageLoader = app.getImageLoader();
	}
	public final void addData(ArrayList<Commodities> goodsGroups){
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
		return 0;
	}
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated on every call; convertView is not reused.
		View view = View.inflate(activity, R.layout.item_group_count, null);
		holder = new ViewHolder();
		holder.sendTimeView = (TextView) view.findViewById(R.id.send_time);
		holder.endTimeView = (TextView) view.findViewById(R.id.tv_end_time);
		holder.countView = (TextView) view.findViewById(R.id.person_count);
		holder.picView = (ImageView) view.findViewById(R.id.iv_shop_pic);
		holder.rootLayout = (LinearLayout)view.findViewById(R.id.layout);
		view.setTag(holder);

		Commodities group = commodities.get(position);
		if (group != null) {
			if (!TextUtils.isEmpty(group.pic)) {
				holder.picView.setVisibility(View.VISIBLE);
				imageLoader.displayImage(group.pic,
						holder.picView);
			} else {
				// INVISIBLE, not GONE, keeps the picture slot so rows stay aligned.
				holder.picView.setVisibility(View.INVISIBLE);
			}

			// 设置拼团的发表时间
			if (!TextUtils.isEmpty(group.deploytm)) {
				holder.sendTimeView.setVisibility(View.VISIBLE);
				holder.sendTimeView.setText(group.deploytm);
			} else {
				holder.sendTimeView.setVisibility(View.INVISIBLE);
			}
			try {
								holder.endTimeView.setText(group.count + "");
								// The #0.00 pattern prints at least one integer digit and exactly
								// two decimals, so 0.5 shows as 0.50 and 7 as 7.00. A failure here
								// is printed, and the texts stay as far as they were set.
								DecimalFormat format = new DecimalFormat("#0.00");
								holder.countView.setText(format.format(group.commission));
			} catch (Exception e) {
			 e.printStackTrace();
			}
		}
		// The listener captures the position rather than the entry, and it is attached even when
		// the entry is null.
		holder.rootLayout.setOnClickListener(new GroupCountClickListener(this, position));
		return view;
	}
	final class ViewHolder{
		ImageView picView;
		TextView sendTimeView;
		TextView endTimeView;
		TextView countView;
		LinearLayout rootLayout;
	}
}
