/*
 * Lists tag names, one TextView per row, from the list given at construction. getCount and getItem
 * treat a null list as empty. getView reuses recycled rows through a ViewHolder kept in the view's
 * tag.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Tags;

import java.util.List;

/**
 * 标签适配器
 */
public final class TagsAdapter extends BaseAdapter {
    private List<Tags> tags = null;
    private LayoutInflater inflater = null;

    public TagsAdapter(final Context context, final List<Tags> tags) {
	this.tags = tags;
	this.inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
	return this.tags == null ? 0 : this.tags.size();
    }

    @Override
    public final Object getItem(final int position) {
	return this.tags == null ? null : this.tags.get(position);
    }

    @Override
    public final long getItemId(final int position) {
	return position;
    }

    @Override
    public final View getView(final int position, View convertView,
	    final ViewGroup parent) {
	ViewHolder holder = null;
	if (convertView == null) {
	    // Inflating against the parent with attachToRoot false applies the XML layout params
	    // without adding the row to the parent; the list adds the returned view itself.
	    convertView = this.inflater.inflate(R.layout.tags_item, parent,
		    false);
	    holder = new ViewHolder();
	    holder.tagName = (TextView) convertView.findViewById(R.id.tags_name);
	    convertView.setTag(holder);
	} else
	    holder = (ViewHolder) convertView.getTag();
	// A failure while reading the tag, such as an index past the end of the list, is printed, and
	// the row is returned with whatever text it already had.
	try {
	    Tags tag = this.tags.get(position);
	    holder.tagName.setText(tag.tagName);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return convertView;
    }

    final class ViewHolder {
	TextView tagName = null;
    }
}
