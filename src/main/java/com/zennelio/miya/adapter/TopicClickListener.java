/*
 * Opens WebActivity for a topic. It passes the topic's image, title, URL and id as extras, along
 * with a fixed page title and GroupDataMatchActivity's class name as targetClassName, then applies
 * a slide transition. Any exception while building or starting the intent is printed, and the tap
 * then does nothing more.
 */
package com.zennelio.miya.adapter;

import android.content.Intent;
import android.view.View;

import com.zennelio.miya.activity.WebActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.groupdata.GroupDataMatchActivity;
import com.zennelio.miya.bean.shoppingBean.Topic;

final class TopicClickListener implements View.OnClickListener {
    final TopicAdapter adapter;
    final Topic topic;

    TopicClickListener(final TopicAdapter adapter, final Topic topic) {
	this.adapter = adapter;
	this.topic = topic;
    }

    @Override
    public final void onClick(final View v) {
	try {
	    Intent intent = new Intent(this.adapter.activity, WebActivity.class);
	    intent.putExtra("image", this.topic.pic);
	    intent.putExtra("title", "米呀日刊");
	    intent.putExtra("share_title", this.topic.title);
	    intent.putExtra("url", this.topic.url);
	    intent.putExtra("targetClassName",
		    GroupDataMatchActivity.class.getName());
	    // The id travels as a String under "objid", while "type" and "objtype" are ints, so the
	    // receiving screen must read each with the matching getter.
	    intent.putExtra("objid", String.valueOf(this.topic.id));
	    intent.putExtra("type", 1);
	    intent.putExtra("objtype", 1);
	    this.adapter.activity.startActivity(intent);
	    this.adapter.activity.overridePendingTransition(R.anim.push_right_in,
		    R.anim.push_left_out);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
}
