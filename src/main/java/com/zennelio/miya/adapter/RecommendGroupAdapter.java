/*
 * Lists recommended groups; each row shows a picture, name, city, member count and signature, plus
 * extra blocks chosen by position. Position 2 shows a nearby-groups link. Position 2 + moreIndex,
 * only when hasMore is set, shows a same-region link. Position 3 shows a nearby header, and the
 * row at previousSize an empty-area block, once a page has been appended onto existing rows.
 * addGroups records the old row count that drives those last two blocks, and setLocation stores
 * the coordinates and city that the link listeners send.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 推荐群组的ListView Adapter
 */
public final class RecommendGroupAdapter extends BaseAdapter {

	private ImageLoader imageLoader;
	Activity activity;
	Context context;
	private ArrayList<Grouphome> groups = new ArrayList<Grouphome>();
	/**
	 * The row count before the last addGroups call. For example, 10 rows followed by addGroups
	 * with 5 more sets it to 10, so row 10 shows the empty-area block.
	 */
	private int previousSize = 0;// 上次加载的群组个数
	public boolean hasMore = false;// 是否有夹着附近群组模块
	/**
	 * An offset added to 2 to find the row that shows the same-region link.
	 */
	public int moreIndex = 0;// 夹着附近群组模块的位置，该插入位置为群列表
	public boolean hasExcepted = false;// 是否有空着附近群组模块
	/**
	 * Set to 0 in the constructor and not changed in this class, so rows show the long divider.
	 */
	private int mode;

	/** 返回的经纬度 */
	Double longitude, latitude;
	String city;

	public void setLocation(Double longitude,Double latitude,String city) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.city = city;
	}

	/**
	 * 添加推荐群组
	 * 
	 * @param groups
	 */
	public ArrayList<Grouphome> addGroups(ArrayList<Grouphome> groups) {
		// This is recorded even when the new list is null or empty, so such a call still moves the
		// marker to the current end.
		previousSize = this.groups.size();
		if (groups != null && groups.size() > 0) {
			this.groups.addAll(groups);
		}
		// The constructor keeps the caller's list itself, so this appends into that list and
		// returns the same object.
		return this.groups;
	}

	public RecommendGroupAdapter(Activity activity,
			ArrayList<Grouphome> groups) {
		this.context = activity.getApplicationContext();
		this.activity = activity;
		this.groups = groups;
		this.mode = 0;
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem has no such check.
		return this.groups == null ? 0 : this.groups.size();
	}

	@Override
	public Object getItem(int position) {
		return this.groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecommendGroupHolder holder;
		if (convertView == null) {
			holder = new RecommendGroupHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.recommend_group_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tuijianqunname_id);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tuijian_usercontent_id);
			holder.memberView = (TextView) convertView
					.findViewById(R.id.tuijian_usernum_id);
			holder.userPicView = (ImageView) convertView
					.findViewById(R.id.tuijian_user_pic);

			// 群所在城市
			holder.cityView = (TextView) convertView
					.findViewById(R.id.group_city_text);

			holder.shortLine = convertView.findViewById(R.id.short_line);
			holder.longLine = convertView.findViewById(R.id.long_line);
			holder.nearLayout = (LinearLayout) convertView
					.findViewById(R.id.near_group_layout);
			holder.moreLayout = (LinearLayout) convertView
					.findViewById(R.id.more_layout);
			holder.moreLayout1 = (LinearLayout) convertView
					.findViewById(R.id.more_layout1);
			holder.exceptedLayout = (LinearLayout) convertView
					.findViewById(R.id.excepted_group_layout);
			convertView.setTag(holder);
		} else {
			holder = (RecommendGroupHolder) convertView.getTag();
		}

		// Reset to the default avatar first, so a recycled row does not show the previous group's
		// picture while the new one loads.
		holder.userPicView.setImageResource(R.drawable.user_pic);

		Grouphome group = groups.get(position);
		holder.nameView.setText(group.getGroupname());

        //设置群所在城市，否则空着
		if (!TextUtils.isEmpty(group.area)) {
			holder.cityView.setVisibility(View.VISIBLE);
			// An area of 5 or more characters is cut to its first 4 plus "..."; for example
			// "ABCDEF" becomes "ABCD...", while "ABCD" is shown whole.
			if (group.area.length() >= 5) {
				holder.cityView.setText(group.area.substring(0, 4) + "...");
			} else {
				holder.cityView.setText(group.area);
			}

		} else {
			holder.cityView.setVisibility(View.GONE);
		}

		// Shown as members over capacity, for example "35/200".
		holder.memberView.setText(group.getMembers() + "/"
				+ group.getTotalmembers());
		holder.contentView.setText(group.getSignature());
		
		imageLoader.displayImage(group.getPic(), holder.userPicView,ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, true));

		if (mode == 0) {
			holder.longLine.setVisibility(View.VISIBLE);
			holder.shortLine.setVisibility(View.GONE);
		} else if (1 == mode) {
			holder.shortLine.setVisibility(View.VISIBLE);
			holder.longLine.setVisibility(View.GONE);
		}
		// The position is fixed, so only the third row shows the nearby link, whatever the data.
		if (2 == position) {
			holder.moreLayout.setVisibility(View.VISIBLE);
			holder.moreLayout.setOnClickListener(new NearbyGroupClickListener(this));
		} else {
			holder.moreLayout.setVisibility(View.GONE);
		}
		// For example, moreIndex 5 puts the same-region link on row 7.
		if (hasMore && position == 2 + moreIndex) {
			holder.moreLayout1.setVisibility(View.VISIBLE);
			holder.moreLayout1.setOnClickListener(new MoreGroupClickListener(this));
		} else {
			holder.moreLayout1.setVisibility(View.GONE);
		}
		// Each block has a GONE branch so a recycled view drops blocks that belonged to its old
		// position.
		if (previousSize != 0 && 3 == position) {
			holder.nearLayout.setVisibility(View.VISIBLE);
		} else {
			holder.nearLayout.setVisibility(View.GONE);
		}
		// This marks the first row of the most recently appended page.
		if (previousSize != 0 && previousSize == position) {
			holder.exceptedLayout.setVisibility(View.VISIBLE);
		} else {
			holder.exceptedLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	final class RecommendGroupHolder {
		TextView nameView;// 推荐群组名称
		TextView contentView;// 推荐群组介绍信息
		TextView memberView;// 推荐群组人群
		ImageView userPicView;// 推荐群组头图
		View shortLine;
		View longLine;
		LinearLayout nearLayout;// 附近群组
		LinearLayout exceptedLayout;// 这个地方就空着哦

		// 更多
		LinearLayout moreLayout;
		LinearLayout moreLayout1;

		// 群所在城市
		TextView cityView;

	}
}
