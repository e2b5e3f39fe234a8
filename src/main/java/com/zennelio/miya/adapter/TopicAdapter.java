/*
 * Shows topics as rows with an image, title, view count and time, plus a checkbox for picking
 * topics that can be hidden. TopicCheckListener writes each tick into both the Topic's checked
 * flag and checkedMap, keyed by topic id. Callers read that map with getCheckedMap and empty it
 * with clearChecked. A tap on the row layout goes through TopicClickListener to a web page. Each
 * bind creates new listeners tied to that row's Topic, so recycled views act on the topic they
 * currently show.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Topic;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.HashMap;
import java.util.List;

/** 话题 */
public final class TopicAdapter extends BaseAdapter {
    /** 话题 */
    private List<Topic> topics;
    /** 上下文 */
    Activity activity;
    /** 图片加载器 */
    private ImageLoader imageLoader;
    /** 是否隐藏 checkbox */
    private boolean hideCheckbox;
    /** 话题记录 */
    HashMap<Integer, Integer> checkedMap = new HashMap<Integer, Integer>();
    ListView listView;

    public TopicAdapter(final Activity activity, final List<Topic> topics,
	    final ListView listView, final boolean hideCheckbox) {
	this.listView = listView;
	this.activity = activity;
	this.topics = topics;
	this.hideCheckbox = hideCheckbox;
	this.imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
		.getImageLoader();
    }

    @Override
    public final int getCount() {
	return topics == null ? 0 : topics.size();
    }

    @Override
    public final Object getItem(final int position) {
	return topics.get(position);
    }

    @Override
    public final long getItemId(final int position) {
	return position;
    }

    @Override
    public final View getView(final int pos, View view, ViewGroup parent) {
	ViewHolder holder = null;
	if (view == null) {
	    view = View.inflate(activity, R.layout.topic_group_item, null);
	    holder = new ViewHolder();
	    holder.titleText = (TextView) view.findViewById(R.id.topic_name);
	    holder.topicImage = (ImageView) view.findViewById(R.id.topic_image);
	    holder.seeCountText = (TextView) view.findViewById(R.id.see_count);
	    holder.timeText = (TextView) view.findViewById(R.id.time);
	    holder.selectCheckBox = (CheckBox) view
		    .findViewById(R.id.select_checkbox);
	    holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
	    view.setTag(holder);
	} else
	    holder = (ViewHolder) view.getTag();
	try {
	    Topic topic = topics.get(pos);
	    imageLoader.displayImage(
		    topic.pic,
		    holder.topicImage,
		    ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,
			    false, true));

	    holder.titleText.setText(topic.title);
	    holder.seeCountText.setText(topic.dispread);
	    holder.timeText.setText(topic.disptime);
	    // The topic id is stored in the checkbox tag; TopicCheckListener parses it back to an int,
	    // so the id must print as a decimal integer.
	    holder.selectCheckBox.setTag(topic.id);

	    // hideCheckbox is fixed at construction, so either every row of this adapter hides the box
	    // or none does.
	    if (hideCheckbox)
		holder.selectCheckBox.setVisibility(View.GONE);

	    // The listener is attached before setChecked so that restoring a recycled box fires this
	    // topic's listener, not the one left from the previous row. When the state changes, that
	    // call also brings checkedMap back in step with topic.checked.
	    holder.selectCheckBox.setOnCheckedChangeListener(new TopicCheckListener(this, topic));
	    if(topic.checked)
		holder.selectCheckBox.setChecked(true);
	    else
		holder.selectCheckBox.setChecked(false);
	    
	    holder.layout.setOnClickListener(new TopicClickListener(this, topic));
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return view;
    }

    /** 获取选中记录 */
    public final HashMap<Integer, Integer> getCheckedMap() {
	return checkedMap;
    }

    /** 清空选中记录 */
    public final void clearChecked() {
	// Only the map is cleared; each Topic keeps its checked flag, so a later bind that changes a
	// box's state puts that id back.
	checkedMap.clear();
    }

    private final class ViewHolder {
	TextView titleText, seeCountText, timeText;
	ImageView topicImage;
	CheckBox selectCheckBox;
	RelativeLayout layout;
    }
}
