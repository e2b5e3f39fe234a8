/*
 * Carries out JavaScript calls from the goods detail page through the ShoppingDetaileActivity it
 * is bound to. Property selection is passed back to that activity. Chat, user and group requests
 * start other activities, with extras naming the calling activity as the return target.
 */
package com.zennelio.miya.activity.shopping.shopping.web;

import android.content.Intent;

import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.group.OpenQun;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.activity.shopping.shopping.ShoppingDetaileActivity;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.uitls.TransitionAnim;

public class JsInterfaceBefore4_2 implements JsInterface{
	private ShoppingDetaileActivity activity;
	public JsInterfaceBefore4_2(ShoppingDetaileActivity activity){
		this.activity = activity;
	}

	@Override
	public void toSelCommProp(String commonId,String appUserId) {
		activity.jsShowPop(commonId, appUserId);
	}

	/**
	 * Opens a chat with the given user by passing a Friends record with count "0" and the "msg"
	 * action. The slide animation is set straight after startActivity.
	 */
	@Override
	public void chat(String miyaid) {
		activity.getUsers();

		Friends iofoBean = new Friends();
		iofoBean.miyaid = miyaid;
		iofoBean.count = "0";
		iofoBean.flag = "yes";
		iofoBean.action = "msg";

		Intent intent = new Intent(activity, ChatDetailActivity.class);
		intent.putExtra("targetClassName", ShoppingDetaileActivity.class.getName());
		intent.putExtra("friend", iofoBean);
		intent.putExtra("action", "msg");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void showUser(String miyaId) {
		Intent intent = new Intent(activity, Discover_MyHome.class);
		intent.putExtra("flag", "other");
		intent.putExtra("miyaId", miyaId);
		intent.putExtra("targetClassName", activity.getClass().getName());
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		activity.startActivity(intent);
	}

	@Override
	public void showGroup(String groupId) {
		Intent intent = new Intent(activity, OpenQun.class);
		intent.putExtra("flag", "qunzu");
		intent.putExtra("Groupsid", groupId);
		intent.putExtra("targetClassName", ShoppingDetaileActivity.class.getName());
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
		// This second put replaces the earlier targetClassName, so OpenQun receives the runtime
		// class of the activity.
		intent.putExtra("targetClassName", activity.getClass().getName());
		activity.startActivity(intent);
	}
}
