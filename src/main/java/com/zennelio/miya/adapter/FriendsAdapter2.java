/*
 * Feeds a ListView whose Friends list mixes alphabet header rows with person rows; a header is
 * recognised by a one-character nickname with a null miyaid. Header rows are inflated anew on
 * every call and reported as disabled, while person rows reuse a LinearLayout convertView through
 * its holder tag. The constructor clears every entry's checkflag, and clearChecked clears them
 * again along with checkedIds. When interactive is set, each follow button gets a
 * FollowClickListener that reads this adapter's friends and userApi and writes clickedPosition.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.api.UserApi;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;
import com.zennelio.miya.util.BadgeHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 好友列表adapter，displayMode为1时显示关注按钮，为2时显示选择框
 */
public final class FriendsAdapter2 extends BaseAdapter {
	/**
	 * Shared with the caller and with FollowClickListener, which reads the friend flag at its
	 * captured position; the constructor writes into these entries.
	 */
	ArrayList<Friends> friends;
	private Context context;
	/**
	 * Hold only the most recently inflated header row; each header bind overwrites them.
	 */
	TextView indexView;
	View indexLayout;
	UserApi userApi;
	/**
	 * Sent as the "miyaid" follow parameter; it is read once from the application config at
	 * construction.
	 */
	String currentUsername;
	private ImageLoader imageLoader;
	ListView listView;
	/**
	 * Written by FollowClickListener with the index of the row whose button was last tapped;
	 * nothing in this class reads it.
	 */
	public int clickedPosition;
	
	private int displayMode;
	
	/**
	 * Emptied by clearChecked; this class never adds to it.
	 */
	public ArrayList<String> checkedIds = new ArrayList<String>();
	private boolean interactive;
	
	private final class FriendViewHolder{
		TextView name;
		TextView badge;//勋章
		TextView followButton;//关注、取消关注
		ImageView avatar;//头像
		CheckBox checkBox;//选择  仅提问者选择好友时用到
	}

	public FriendsAdapter2(int displayMode,Activity activity,ArrayList<Friends> friends, ListView listView,UserApi userApi, boolean interactive) {
		this.context = activity;
		this.friends = friends;
		this.interactive = interactive;
		this.userApi = userApi;
		this.currentUsername = ((ApplicationUtil) activity.getApplication()).getConfig().getUsername();

		this.listView = listView;
		this.displayMode = displayMode;
		// Resets the selection state on the caller's own objects, so a list passed in with ticks
		// starts unchecked.
		int size = this.friends.size();
		for (int i = 0; i < size; i++) {
			this.friends.get(i).checkflag = false;
		}
		
		imageLoader= ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
	}



	/**
	 * 获得content集合总大小
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		return friends.size();
	}

	/**
	 * 获得content集合<index>位置的信息
	 * 
	 * @param index
	 *            第<index>位置的content
	 * @return
	 */
	@Override
	public Object getItem(int index) {
		return this.friends.get(index);
	}

	/**
	 * 获得ListView未来调用的views的id，即此例中，该id为<index>
	 */
	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * 索引字母所在的行不可点击
	 */
	@Override
	public boolean isEnabled(int position) {
		
		// Same header test as getView: a one-character nickname with no miyaid marks a letter row
		// that cannot be tapped.
		if ((friends.get(position).nickname.length()
				) == 1
				&& (friends.get(position).miyaid == (null))) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	/**
	 * 重写获取view方法
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String itemTag = friends.get(position).nickname;
		final String miyaid=friends.get(position).miyaid;
		
		FriendViewHolder holder=null;
		// Header rows skip holder reuse, so a header never consumes a recycled person row.
		if ((itemTag.length()) == 1&&miyaid == (null)) {
			indexLayout = LayoutInflater.from(context).inflate(R.layout.index,null);
			indexView = (TextView) indexLayout.findViewById(R.id.indexTv);
			indexView.setText(friends.get(position).nickname);
			convertView = indexLayout;
		}else{
				// Only a LinearLayout is taken as a recycled person row and its tag read as the
				// holder; anything else gets a fresh connect_item inflation.
				if (convertView != null && convertView instanceof LinearLayout) {
					holder = (FriendViewHolder) convertView.getTag();
				}else{
					holder = new FriendViewHolder();
					convertView = View.inflate(context, R.layout.connect_item, null);
					holder.name= (TextView) convertView.findViewById(R.id.itemTv);
					holder.badge= (TextView) convertView.findViewById(R.id.xunzhang);
					holder.followButton = (TextView)convertView.findViewById(R.id.tv_guanzhu);
					holder.avatar = (ImageView) convertView.findViewById(R.id.userpic);
					holder.checkBox = (CheckBox)convertView.findViewById(R.id.item_checkox);
					convertView.setTag(holder);
				}
				holder.name.setText(friends.get(position).nickname);
				
				imageLoader.displayImage(friends.get(position).pic,holder.avatar,ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,false,true));
				// Both controls are hidden first, so a recycled view shows neither unless
				// displayMode is 1 or 2; any other mode leaves both hidden.
				holder.followButton.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.GONE);
				
				if(displayMode==1){
					holder.checkBox.setVisibility(View.GONE);
					holder.followButton.setVisibility(View.VISIBLE);
				}else if(displayMode==2){
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.followButton.setVisibility(View.GONE);
				}
				
				if(friends.get(position).friend){
					holder.followButton.setText("已互粉");
					holder.followButton.setTextColor(Color.RED);
				}else{
					holder.followButton.setText("+关注");
					holder.followButton.setTextColor(Color.rgb(0x82, 0xce, 0x16));
				}
				
				// In non-interactive mode a non-friend reads 已关注 instead of +关注, and no click
				// listener is attached here.
				if(!interactive){
					if(friends.get(position).friend){
						holder.followButton.setText("已互粉");
						holder.followButton.setTextColor(Color.RED);
					}else{
						holder.followButton.setText("已关注");
						holder.followButton.setTextColor(Color.rgb(0x82, 0xce, 0x16));
					}
				}else{
					TextView followButton = holder.followButton;
					// For example, current user "u1" viewing row user "u2" gives {miyaid=u1,
					// miyaidr=u2}; the map and the position are captured per bind.
					HashMap map = new HashMap();
					map.put("miyaid", currentUsername);
					map.put("miyaidr", friends.get(position).miyaid);
					followButton.setOnClickListener(new FollowClickListener(this, position, map));
				}
				
				// The badge shows the chat title only when the entry has titles; otherwise it is
				// hidden.
				if(friends.get(position).titles!=null){
					holder.badge.setVisibility(View.VISIBLE);
					BadgeHelper.showBadge(holder.badge, friends.get(position).titles.chat);
				}else{
					holder.badge.setVisibility(View.GONE);
				}
				
				// Checkbox state follows checkflag on every bind, so recycled rows don't keep
				// another entry's tick.
				if(!friends.get(position).checkflag){
					holder.checkBox.setChecked(false);
				}else{
					holder.checkBox.setChecked(true);
				}
				
				
		}
			
		return convertView;
	}



	/**
	 * Clears both the per-entry flags and the id list.
	 */
	public void clearChecked(){
		for(int i=0;i<friends.size();i++){
			friends.get(i).checkflag = false;
		}
		checkedIds.clear();
	}
}
