/*
 * Toggles a tag chip in TagDialog. The chip's Integer tag is its key into the dialog's tagMap, so
 * a tap either removes and deselects a chosen tag or adds and selects a new one.
 */
package com.zennelio.miya.myview;

import android.view.View;
import android.widget.TextView;

import com.zennelio.miya.bean.Tags;

final class TagClickListener implements View.OnClickListener {
	final TagDialog owner;
	
	TagClickListener(TagDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View arg0) {
		TextView v = (TextView) arg0;
		Integer key = (Integer) v.getTag();
		if (owner.tagMap.containsKey(key)) {
			owner.tagMap.remove(key);
			v.setSelected(false);

		} else {
			// The stored Tags takes the chip's current text and its id.
			Tags tag = new Tags();
			tag.tagName = v.getText().toString();
			tag.id = (Integer) v.getTag();
			owner.tagMap.put(key, tag);
			v.setSelected(true);
		}
	}
}
