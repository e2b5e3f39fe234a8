/*
 * Opens the profile home screen of the user referenced by a chat message when that part of the
 * message is tapped.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.my.Discover_MyHome;
import com.zennelio.miya.bean.DataMsgClick;

final class MiyaHomeClickListener implements android.view.View.OnClickListener {
	final DataMsgClick click;
	final ChatMessageAdapter host;

	MiyaHomeClickListener(ChatMessageAdapter chatmessageadapter,
			DataMsgClick paramDataMsgClick) {
		this.host = chatmessageadapter;
		click = paramDataMsgClick;
	}

	@Override
	public final void onClick(View paramView) {
		try {
			// An empty miyaid does nothing. flag tells Discover_MyHome whether the page belongs to
			// the current user ("my") or someone else ("other"), and the chat detail class name is
			// passed along as targetClassName.
			if (!TextUtils.isEmpty(click.miyaid)) {
				Intent intent = new Intent(host.activity, Discover_MyHome.class);
				intent.putExtra("miyaId", click.miyaid);

				if (click.miyaid.equals(host.user.getMiyaid())) {
					intent.putExtra("flag", "my");
				} else {
					intent.putExtra("flag", "other");
				}
				intent.putExtra("targetClassName",
						ChatDetailActivity.class.getName());
				host.activity.startActivity(intent);
				host.activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		} catch (Exception e) {
			// Any exception, such as one from a null field, is printed and the tap is ignored.
			e.printStackTrace();
		}
	}
}
