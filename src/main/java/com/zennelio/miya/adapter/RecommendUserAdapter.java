/*
 * Lists recommended users with avatar, nickname, signature, fan count, a title badge and the
 * baby's birth date. Rows are recycled through a holder kept in each view's tag. Missing data
 * falls back to fixed text: a signature equal to the string "null" becomes a no-signature note,
 * and a null birth becomes a not-set note.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.RecommendUsers;
import com.zennelio.miya.util.BadgeHelper;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 推荐用户的ListView Adapter
 */
public final class RecommendUserAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<RecommendUsers> users;
	private ImageLoader imageLoader;
	
	public RecommendUserAdapter(Activity activity,
			ArrayList<RecommendUsers> users) {
		this.activity = activity;
		this.users = users;
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
	}

	@Override
	public int getCount() {
		return this.users == null ? 0 : this.users.size();
	}

	@Override
	public Object getItem(int position) {
		return this.users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * This holder is a field, not a local, so every getView call overwrites it; only the value set
	 * in the current call is meaningful.
	 */
	RecommendUserHolder holder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new RecommendUserHolder();
			// The layout is inflated with the application context rather than the activity.
			convertView = LayoutInflater.from(activity.getApplicationContext()).inflate(
					R.layout.tuijianuser_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tuijianqunname_id);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tuijian_usercontent_id);
			holder.fansView = (TextView) convertView
					.findViewById(R.id.userfansnum);
			holder.titleIconView = (TextView) convertView
					.findViewById(R.id.touxian);
			holder.birthView = (TextView) convertView
					.findViewById(R.id.useryunzhou);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.tuijian_user_pic);
			convertView.setTag(holder);
		} else {
			holder = (RecommendUserHolder) convertView.getTag();
		}

		RecommendUsers user = users.get(position);
		holder.nameView.setText(user.nickname);
		// This compares against the text "null"; a null reference is not caught here and goes
		// straight to setText.
		if(!"null".equals(user.signature)){
			holder.contentView.setText(user.signature);
		}else{
			holder.contentView.setText("暂无签名");
		}
		
		imageLoader.displayImage(user.pic, holder.avatarView, ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, false));
		// The fan count is shown after the label "粉丝：".
		holder.fansView.setText("粉丝：" + user.fans);
		// When a titles object is present, the badge is drawn from its chat field; otherwise the
		// badge view is hidden.
		if(user.titles != null){
			holder.titleIconView.setVisibility(View.VISIBLE);
			BadgeHelper.showBadge(holder.titleIconView, user.titles.chat);
		}else{
			holder.titleIconView.setVisibility(View.GONE);
		}
		// The birth text is shown as given; only a null value falls back to the placeholder.
		if(user.birth != null){
			holder.birthView.setText(user.birth);
		}else{
			holder.birthView.setText("未设置宝宝出生日期");
		}
		
		return convertView;
	}

	final class RecommendUserHolder {
		TextView nameView;// 名称
		TextView contentView;// 介绍信息
		TextView fansView;//粉丝信息
		TextView titleIconView;// 头衔信息
		TextView birthView;//宝宝的预产期，随后生日
		ImageView avatarView;
	}
}
