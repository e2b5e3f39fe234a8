/*
 * Shows Grouphome entries in tuijianqun_item rows: name, signature, a members/total count, a round
 * avatar and, when isNearby is set, the group's area. Each newly inflated row looks up its views
 * once and caches them in a ViewHolder stored as the view's tag. Recycled rows only have their
 * values reset.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 群列表
 */
public class GroupListAdapter extends BaseAdapter {

	/** 同城群：显示群所在地区 */
	public boolean isNearby;

	private Activity activity;
	private ArrayList<Grouphome> groups;
	private ImageLoader imageLoader;

	public GroupListAdapter(Activity activity, ArrayList<Grouphome> groups, int type) {
		this.activity = activity;
		this.groups = groups;
		// The cast fails unless the application object is an ApplicationUtil.
		this.imageLoader = ((ApplicationUtil) activity.getApplication()).getImageLoader();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.tuijianqun_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tuijianqunname_id);
			holder.signature = (TextView) convertView.findViewById(R.id.tuijian_usercontent_id);
			holder.memberCount = (TextView) convertView.findViewById(R.id.tuijian_usernum_id);
			holder.pic = (ImageView) convertView.findViewById(R.id.tuijian_user_pic);
			holder.city = (TextView) convertView.findViewById(R.id.group_city_text);
			// more_data is hidden once, when the row is inflated. Nothing here shows it again, so
			// recycled rows keep it hidden.
			convertView.findViewById(R.id.more_data).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Grouphome group = groups.get(position);
		holder.name.setText(group.getGroupname());
		holder.signature.setText(group.getSignature());
		// Joined as text, so members 12 and total 50 show as 12/50.
		holder.memberCount.setText(group.getMembers() + "/" + group.getTotalmembers());
		// Both branches set visibility, because a recycled row may still carry another group's
		// city state. The area shows only when isNearby is true and area is non-empty.
		if (isNearby && !TextUtils.isEmpty(group.area)) {
			holder.city.setVisibility(View.VISIBLE);
			holder.city.setText(group.area);
		} else {
			holder.city.setVisibility(View.GONE);
		}
		// A new options object is built for every row that is bound, with user_pic passed as the
		// drawable.
		imageLoader.displayImage(group.getPic(), holder.pic,
				ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, true));
		return convertView;
	}

	/**
	 * Holds the five views of one row, so findViewById runs only when the row is inflated.
	 */
	final class ViewHolder {
		ImageView pic;
		TextView name;
		TextView signature;
		TextView memberCount;
		TextView city;
	}
}
