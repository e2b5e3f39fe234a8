/*
 * Keeps a topic's checked flag and its TopicAdapter's checkedMap in step with a checkbox: ticking
 * adds the id read from the button's tag, and unticking removes it.
 */
package com.zennelio.miya.adapter;

import android.widget.CompoundButton;

import com.zennelio.miya.bean.shoppingBean.Topic;

final class TopicCheckListener implements CompoundButton.OnCheckedChangeListener {
    final TopicAdapter adapter;
    final Topic topic;

    TopicCheckListener(final TopicAdapter adapter, final Topic topic) {
	this.adapter = adapter;
	this.topic = topic;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView,
	    final boolean isChecked) {
	// The tag is the topic id set by TopicAdapter; a missing tag throws NullPointerException and a
	// non-numeric one throws NumberFormatException.
	int id = Integer.parseInt(buttonView.getTag().toString());
	if (isChecked) {
	    // Key and value are both the id, so the map acts as a set, and a repeated tick just
	    // overwrites the same entry.
	    this.adapter.checkedMap.put(id, id);
	    this.topic.checked = true;
	} else{
	    this.adapter.checkedMap.remove(id);
	    this.topic.checked = false;
	}
    }
}
