/*
 * Grid adapter for group types that shows each GroupInfo's type name and logo. Logos load through
 * the bitmap loader that the ApplicationUtil application returns from getFileManager.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.GroupInfo;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.BitmapLoader;

import java.util.ArrayList;

public final class GroupTypeAdapter extends BaseAdapter {

	private ArrayList<GroupInfo> groupInfos = null;
	private Activity activity;
	long lastId = 0l;
	private BitmapLoader app;
	public GroupTypeAdapter(ArrayList<GroupInfo> groupInfos, Activity activity) {
		this.groupInfos = groupInfos;
		this.activity = activity;
		// The loader is fetched once here; getView then calls display on a fresh
		// getChatBitmapUtils(activity) for every bound cell.
		app = ((ApplicationUtil)activity.getApplication()).getFileManager();
	}
	@Override
	public final int getCount() {
		// A null list shows no cells.
		return groupInfos == null?0:groupInfos.size();
	}
	@Override
	public final Object getItem(int location) {
		// Returns the position itself, boxed as an Integer, not the GroupInfo.
		return location;
	}
	@Override
	public final long getItemId(int position) {
		return position;
	}
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Cells are inflated once and then recycled through the ViewHolder tag. The name and logo
		// are both set on every bind, so no old value stays.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.grouptype_gridview_item, null);
			viewHolder.nameView = (TextView)convertView.findViewById(R.id.type_name);
			viewHolder.picView  = (ImageView)convertView.findViewById(R.id.typelogo);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.nameView.setText(groupInfos.get(position).getGtypename());
		app.getChatBitmapUtils(activity).display(viewHolder.picView, groupInfos.get(position).pic);
		return convertView;
	}

	final class ViewHolder{
		TextView nameView;
		ImageView picView;
	}

}
