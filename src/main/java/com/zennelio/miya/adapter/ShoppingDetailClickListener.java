/*
 * Opens the product detail screen for the item referenced by a chat message, passing the item id,
 * the chat's group id and the chat detail class name, with a slide-in animation.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zennelio.miya.activity.ChatDetailActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.ShoppingDetaileActivity;
import com.zennelio.miya.bean.DataMsgClick;

final class ShoppingDetailClickListener implements
		android.view.View.OnClickListener {

	final DataMsgClick click;
	final ChatMessageAdapter host;

	ShoppingDetailClickListener(ChatMessageAdapter msgAdapter,
			DataMsgClick click) {
		this.host = msgAdapter;
		this.click = click;
	}

	@Override
	public final void onClick(View arg0) {
		// An empty tarGetId does nothing. A non-numeric one makes parseInt throw
		// NumberFormatException, which is not caught here.
		if (!TextUtils.isEmpty(click.tarGetId)) {
			Intent solditem = new Intent(host.activity,
					ShoppingDetaileActivity.class);
			solditem.putExtra("id", Integer.parseInt(click.tarGetId));
			solditem.putExtra("groupid", host.activity.friend.groupid);
			solditem.putExtra("targetClassName",
					ChatDetailActivity.class.getName());
			host.activity.startActivity(solditem);
			host.activity.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}
}
