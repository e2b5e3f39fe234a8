/*
 * Handles a tap on a friend row's follow button: it sends an unfollow request through the
 * adapter's UserApi when the row's entry is already a friend, and a follow request otherwise.
 */
package com.zennelio.miya.adapter;

import android.view.View;

import com.zennelio.miya.bean.Friends;

import java.util.HashMap;

final class FollowClickListener implements View.OnClickListener {
	final FriendsAdapter2 adapter;
	final int position;
	final HashMap params;

	FollowClickListener(FriendsAdapter2 adapter, int position, HashMap params) {
		this.adapter = adapter;
		this.position = position;
		this.params = params;
	}

	@Override
	public final void onClick(View v) {
		
		if(((Friends) adapter.friends.get(position)).friend){
			adapter.userApi.delFocusUser(params);
		}else{
			adapter.userApi.focusUser(params);
		}
		// The request is sent before the position is stored, and the row's friend flag is not
		// changed here.
		adapter.clickedPosition=position;
		
		
	}
}
