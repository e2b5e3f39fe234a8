/*
 * Opens WebActivity for a tapped event, passing its image, title, desc as share title, url, id
 * with object type 1, and MiyaEventActivity as targetClassName.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.WebActivity;
import com.zennelio.miya.activity.my.MiyaEventActivity;
import com.zennelio.miya.bean.MiyaEvent;

final class MiyaEventClickListener implements View.OnClickListener {
	final MiyaEventAdapter adapter;
	final MiyaEvent event;

	MiyaEventClickListener(MiyaEventAdapter mainAdapter, MiyaEvent event) {
		this.adapter = mainAdapter;
		this.event = event;

	}

	public final void onClick(View v) {
		Intent intent = new Intent(adapter.context, WebActivity.class);
		intent.putExtra("image", event.pic);
		intent.putExtra("title", event.title);
		intent.putExtra("share_title", event.desc);
		intent.putExtra("url", event.url);
		// Concatenation with "" sends the id as a String extra.
		intent.putExtra("objid", event.id+"");
		intent.putExtra("objtype", 1);
		intent.putExtra("targetClassName", MiyaEventActivity.class.getName());
		adapter.context.startActivity(intent);
	}
}
