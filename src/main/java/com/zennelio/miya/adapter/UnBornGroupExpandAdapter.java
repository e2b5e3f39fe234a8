/*
 * Backs an expandable list of group categories. groups holds one ExpectGroup per header, and
 * childItems holds that header's Grouphome entries at the same index. Group lookups return null
 * and counts return 0 when groups is null, and child lookups behave the same when childItems is
 * null. Headers show the ExpectGroup name, and child rows show a group's name, city, member count,
 * signature and picture. A child at index 5 is drawn as a "more" row instead of a group entry.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ExpectGroup;
import com.zennelio.miya.bean.Grouphome;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

public final class UnBornGroupExpandAdapter extends BaseExpandableListAdapter
{

	/**
	 * Parallel to groups: childItems.get(i) lists the children of groups.get(i).
	 */
	private ArrayList<ArrayList<Grouphome>> childItems = null;
	private ArrayList<ExpectGroup> groups = null;
	private Activity activity = null;
	private ImageLoader imageLoader;

	public UnBornGroupExpandAdapter(Activity activity,
			ArrayList<ExpectGroup> groups, ArrayList<ArrayList<Grouphome>> temp)
	{
		this.groups = groups;
		this.childItems = temp;
		this.activity = activity;
		// Takes the loader from the static application accessor rather than from the activity.
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
	}

	public Object getChild(int groupPosition, int childPosition)
	{
		if (childItems == null)
			return null;

		return childItems.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		return childPosition;
	}

	public int getChildrenCount(int groupPosition)
	{
		if (childItems == null)
			return 0;

		ArrayList<Grouphome> temp = new ArrayList<Grouphome>();
		// childItems must have an entry for every group position the list asks about, or get
		// throws IndexOutOfBoundsException.
		temp = childItems.get(groupPosition);

		return temp.size();
	}

	public Object getGroup(int groupPosition)
	{
		if (groups == null)
			return null;

		return groups.get(groupPosition);
	}

	public int getGroupCount()
	{
		if (groups == null)
			return 0;

		return groups.size();
	}

	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View view, ViewGroup parent)
	{
		GroupViewHolder holder;
		if (view == null)
		{
			holder = new GroupViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			view = inflater.inflate(R.layout.group_root_item, null);
			holder.title = (TextView) view.findViewById(R.id.group_item);
			view.setTag(holder);
		} else
		{
			holder = (GroupViewHolder) view.getTag();
		}
		ExpectGroup entity = groups.get(groupPosition);
		holder.title.setText(entity.name);
		return view;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent)
	{
		ChildViewHolder holder;
		if (view == null)
		{
			holder = new ChildViewHolder();
			LayoutInflater inflater = LayoutInflater.from(activity);
			view = inflater.inflate(R.layout.tuijianqun_item, null);
			holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
			holder.divider = view.findViewById(R.id.long_line);
			holder.name = (TextView) view.findViewById(R.id.tuijianqunname_id);
			holder.signature = (TextView) view
					.findViewById(R.id.tuijian_usercontent_id);
			holder.memberCount = (TextView) view
					.findViewById(R.id.tuijian_usernum_id);
			holder.pic = (ImageView) view.findViewById(R.id.tuijian_user_pic);
			holder.city = (TextView) view.findViewById(R.id.group_city_text);
			holder.moreData = (TextView) view.findViewById(R.id.more_data);
			view.setTag(holder);
		} else
		{
			holder = (ChildViewHolder) view.getTag();
		}

		// count is the size of the whole group, which the list view already uses to bound
		// childPosition.
		int count = childItems.get(groupPosition).size();

		// Index 5 exists only when a group has at least six children. With exactly six, rows 0 to
		// 4 show groups and row 5 shows the "more" row in place of the sixth entry.
		if (count >= 5 && childPosition == 5)
		{
			holder.moreData.setVisibility(View.VISIBLE);
			holder.layout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		} else if (count > 0)
		{
			// Every branch sets all three visibilities, so a row recycled from a "more" row shows
			// its content again.
			holder.moreData.setVisibility(View.GONE);
			holder.layout.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);

			Grouphome entity = childItems.get(groupPosition).get(childPosition);
			holder.name.setText(entity.getGroupname());
			// A null or empty area hides the city view instead of showing blank text.
			if (!TextUtils.isEmpty(entity.area))
			{
				holder.city.setVisibility(View.VISIBLE);
				holder.city.setText(entity.area);
			} else
				holder.city.setVisibility(View.GONE);

			// Shown as members over capacity, for example 12/50.
			holder.memberCount.setText(entity.getMembers() + "/"
					+ entity.getTotalmembers());
			holder.signature.setText(entity.getSignature());

			imageLoader.displayImage(entity.getPic(), holder.pic,
					ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,
							false, false));
		}
		return view;
	}

	/**
	 * Caches the header's title view; it is kept as the header view's tag.
	 */
	final class GroupViewHolder
	{
		TextView title;
	}

	final class ChildViewHolder
	{
		View divider;
		RelativeLayout layout;
		ImageView pic;
		TextView name;
		TextView signature;
		TextView memberCount;
		TextView city;
		TextView moreData;
	}

	public boolean hasStableIds()
	{
		return true;
	}

	/**
	 * Every child, including the "more" row, reports itself selectable, so the list treats taps on
	 * any child row as child clicks.
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}
}
