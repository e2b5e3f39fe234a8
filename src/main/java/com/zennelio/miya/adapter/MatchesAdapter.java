/*
 * List adapter for matches that shows a picture and a title strip. The strip's text and background
 * colour depend on the entry's type: 1 is a daily topic with its title, and 2 is a daily
 * recommendation, shown as a hot item when topflag is 1. Pictures load through the application's
 * ImageLoader with a default placeholder, and rows are recycled through a ViewHolder.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Matches;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

public final class MatchesAdapter extends BaseAdapter {

	private Context context = null;
	ArrayList<Matches> matches = null;

	private ImageLoader imageLoader = null;
	public MatchesAdapter(ArrayList<Matches> matches, Context context) {
		this.context = context;
		ApplicationUtil app = (ApplicationUtil)ApplicationUtil.getApplication();
		imageLoader = app.getImageLoader();
		this.matches = matches;
	}

	@Override
	public final int getCount() {
		return matches.size();
	}

	@Override
	public final Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent and false gives the row the parent's layout params without
			// adding it to the parent.
			convertView = LayoutInflater.from(context.getApplicationContext())
					.inflate(R.layout.group_data_view, parent,false);
			holder = new ViewHolder();
			holder.picView = (ImageView) convertView.findViewById(R.id.pic);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.hotView   = (ImageView)convertView.findViewById(R.id.hot_shop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Matches match = matches.get(position);
		switch (match.type) {
		case 1:
			holder.titleView.setText("今日话题  " + match.title);
			// Only the topic row is marked selected; type 2 clears the flag, so a recycled topic
			// view does not keep it.
			holder.titleView.setSelected(true);
			holder.titleView.setBackgroundColor(context.getResources().getColor(R.color.light_gray34));
			break;
		case 2:
			holder.titleView.setText("今日推荐");
			holder.titleView.setSelected(false);
			holder.titleView.setBackgroundColor(context.getResources().getColor(R.color.light_gray33));
			// A topflag of 1 replaces the recommendation text and background; the hot image is
			// hidden in both branches.
			if(match.topflag==1){
				holder.titleView.setText("今日爆品");
				holder.titleView.setBackgroundColor(context.getResources().getColor(R.color.light_gray55));
				holder.hotView.setVisibility(View.GONE);
			}else{
				holder.titleView.setBackgroundColor(context.getResources().getColor(R.color.light_gray33));
				holder.hotView.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		// The picture is loaded for every type, including types the switch ignores.
		imageLoader.displayImage(match.pic, holder.picView,
				ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));
		return convertView;
	}

	final class ViewHolder {
		ImageView picView;
		TextView titleView;
		ImageView hotView;
	}
}
