/*
 * List adapter for picking users: each row shows a nickname, an optional signature, a rounded
 * avatar, a checkbox and an optional title badge. Selection lives in each SelectUsers checkflag
 * and in the selectedIds list. The constructor and clearSelection reset the flags, and getView
 * only mirrors them on the checkbox. The current user is read from the user database once, at
 * construction.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.SelectUsers;
import com.zennelio.miya.bean.Users;
import com.zennelio.miya.sqlite.dbmanger.UserDBManager;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.util.BadgeHelper;

import java.util.ArrayList;

/** 用户选择列表适配器 
 * 
 * 
 */
public final class SelectUserAdapter extends BaseAdapter {

	/* 选择的位置 */	
	public int selectedPosition = -1;
	
	/**
	 * The caller's list is used directly, so changes to its entries show up the next time getView
	 * runs.
	 */
	ArrayList<SelectUsers> users;
	public Context context;
	ListView listView;
	Users currentUser;
	private ImageLoader imageLoader = null;
	/**
	 * Public so callers can read and change the chosen ids; clearSelection empties it.
	 */
	public ArrayList<String> selectedIds = new ArrayList<String>();
	/**
	 * 构造方法，对成员进行初始化
	 * @param activity 上下文
	 * @param users 列表数据
	 * @param listView 列表
	 */
	public SelectUserAdapter(Activity activity,
			ArrayList<SelectUsers> users, ListView listView) 
	{
		// The activity's Application must be an ApplicationUtil, both for this cast and for the
		// database lookup.
		ApplicationUtil app = (ApplicationUtil)activity.getApplication();
		
		this.context = activity;
		this.users = users;
		this.listView = listView;
		
		UserDBManager db = app.getDbManager(UserDBManager.class, app.getUserDbName());
		// Read once, so later changes in the database are not seen by this adapter.
		currentUser = db.getUser();
		// Every entry starts unchecked, and the caller's list is changed in place.
		for(int i=0;i<users.size();i++){
			users.get(i).setCheckflag(false);
		}
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
	}

	@Override
	public final int getCount() {
		return users.size();
	}

	@Override
	public final Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/** 复用视图ViewHolder内部类 ，findviewbyid只在调用一次*/
	static final class UserViewHolder
	{
		//昵称
		TextView nickText;
		
		//头像
		ImageView headImage;
		
		//简介
		TextView signatureText;

		//复选框
		CheckBox checkBox;
		
		//年龄
		RelativeLayout ageLayout;
		
		//头衔
		TextView titleBadge;
	}
	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
	
		UserViewHolder holder = null;
		// Rows are reused through the holder alone, since every row uses the same
		// addgroupuser_item layout.
		if(convertView == null){
			holder = new UserViewHolder();
			convertView = View.inflate(context, R.layout.addgroupuser_item, null);
			holder.nickText = (TextView)convertView.findViewById(R.id.tv_lama_id);
			holder.headImage = (ImageView)convertView.findViewById(R.id.image_head_id);
			holder.signatureText = (TextView)convertView.findViewById(R.id.ex_rensu_id);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.item_checkox);
			holder.ageLayout = (RelativeLayout)convertView.findViewById(R.id.rel_age_id);
			holder.titleBadge = (TextView) convertView.findViewById(R.id.touxian);
			convertView.setTag(holder);
			convertView.setTag(holder);
		}else{
			holder = (UserViewHolder)convertView.getTag();
		}
		
		holder.nickText.setText(users.get(position).getNickname());
		String signature=users.get(position).getSignature();
		// The signature is hidden when it is empty or the literal text "null". For example, "null"
		// hides it and "hi" shows it.
		if("null".equals(signature)||"".equals(signature)){
			holder.signatureText.setVisibility(View.GONE);
		}else{
			holder.signatureText.setVisibility(View.VISIBLE);
			holder.signatureText.setText(users.get(position).getSignature());
		}
		imageLoader.displayImage(users.get(position).getPic(), holder.headImage,ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic, false, true));
		// Both branches set the checkbox, so a recycled row never keeps the previous user's
		// checked state.
		if (!users.get(position).isCheckflag())
		{
				holder.checkBox.setChecked(false);
		}else{
				holder.checkBox.setChecked(true);
		}
		// Hiding the badge when titles is null stops a reused row from showing another user's
		// badge.
		if (users.get(position).titles != null)
        {
            holder.titleBadge.setVisibility(View.VISIBLE);
            BadgeHelper.showBadge(holder.titleBadge,
                    users.get(position).titles.chat);
        }
        else
        {
            holder.titleBadge.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	/**
	 * 清除选择器
	 */
	public final void clearSelection(){
		
		// Only the data is reset. This method does not call notifyDataSetChanged, so visible
		// checkboxes update only after the adapter is refreshed.
		for(int i = 0;i < users.size(); i++){
			users.get(i).setCheckflag(false);
		}
		
		selectedIds.clear();
	}
}
