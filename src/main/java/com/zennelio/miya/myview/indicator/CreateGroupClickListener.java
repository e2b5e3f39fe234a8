/*
 * Handles taps on the create-group button. Taps within one second of the last accepted tap are
 * ignored. A user whose name contains "游客" (guest), or whose level in activity.chat is missing or
 * not positive, gets a toast instead. Anyone else starts CreateGroupValidate for the current
 * username.
 */
package com.zennelio.miya.myview.indicator;

import android.view.View;

import com.zennelio.miya.activity.group.CreateGroupValidate;
import com.zennelio.miya.activity.group.MyGroupAtivity;
import com.zennelio.miya.util.ToastUtil;

final class CreateGroupClickListener implements View.OnClickListener {
	final IndicatorFragmentActivity activity;

	CreateGroupClickListener(final IndicatorFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
	// currentTime lives on the activity, so the window holds across taps. For example, a tap at
	// 5000 ms is accepted and one at 5600 ms is dropped.
	if((System.currentTimeMillis()-activity.currentTime)>1000){
		activity.currentTime=System.currentTimeMillis();
		final String name = activity.config.getName();
		if(name.indexOf("游客")>=0){
			ToastUtil.show(activity, MyGroupAtivity.class.getName(), "游客不能建群~");
			return;
		}
		// chat stays null until GradeCallback has stored a level, so taps made before the first
		// reply are refused.
		if (activity.chat==null||activity.chat.intValue()<=0) {
			ToastUtil.show(activity, MyGroupAtivity.class.getName(), "您还不符合建群资格");
			return;
		}
		
		CreateGroupValidate create_group = new CreateGroupValidate(
				activity, activity.config.getUsername());
		create_group.validate(false, null, null, null,MyGroupAtivity.class.getName());
	}
		}

}
