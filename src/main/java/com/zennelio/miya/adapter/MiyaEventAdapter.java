/*
 * Binds MiyaEvent items into miyaevent_item rows that hold both a large banner layout and a normal
 * row layout, toggling which one is visible. Because both layouts live in every inflated view, any
 * recycled view can serve either kind of row. Each bind sets a MiyaEventClickListener on the whole
 * row.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.List;

public final class MiyaEventAdapter extends BaseAdapter {

	/**
	 * Package-visible so MiyaEventClickListener can start its activity from it.
	 */
	Context context;
	private List<MiyaEvent> events;
	private ImageLoader imageLoader;
	
	/**
	 * 0 makes the first item a banner; other values show every item as a normal row.
	 */
	private int viewStyle;
	private final class MiyaEventViewHolder{
		TextView eventName;
		ImageView eventImage;
		
		TextView title;
		ImageView bigImage;
		RelativeLayout bigLayout;
		RelativeLayout normalLayout;
		View bigLine;
		View line;
	}
	

	public MiyaEventAdapter(Context context, List<MiyaEvent> events,int viewStyle) {
		this.viewStyle=viewStyle;
		this.context = context;
		this.events = events;
		imageLoader= ((ApplicationUtil) ApplicationUtil.getApplication()).getImageLoader();
	}
	
	public int getCount(){return events==null?0:events.size();}
	
	/**
	 * Unlike getCount, this has no null check on events.
	 */
	public Object getItem(int item){return getEvent(item);}
	
	private MiyaEvent getEvent(int id){return this.events.get(id);}
	
	public long getItemId(int id){return id;}

	public View getView(int arg0, View arg1, ViewGroup arg2) {
		MiyaEventViewHolder holder;
		if (arg1 == null) {
			arg1 = View.inflate(context, R.layout.miyaevent_item, null);
			holder = new MiyaEventViewHolder();
			holder.eventName = (TextView) arg1.findViewById(R.id.event_name);
			holder.eventImage = (ImageView) arg1.findViewById(R.id.event_image);
			
			holder.title = (TextView) arg1.findViewById(R.id.title);
			holder.bigImage = (ImageView) arg1.findViewById(R.id.event_image_big);
			
			holder.bigLayout=(RelativeLayout) arg1.findViewById(R.id.big_layout);
			holder.normalLayout=(RelativeLayout) arg1.findViewById(R.id.normal_layout);
			holder.bigLine = arg1.findViewById(R.id.line);
			holder.line = arg1.findViewById(R.id.line_1);
			arg1.setTag(holder);
		}else{
			holder = (MiyaEventViewHolder) arg1.getTag();
		}
		
		MiyaEvent event = getEvent(arg0);
		// the first item is shown as a large banner when viewStyle is 0
		if((arg0==0)&&viewStyle==0){
			holder.bigLayout.setVisibility(View.VISIBLE);
			holder.bigLine.setVisibility(View.VISIBLE);
			holder.normalLayout.setVisibility(View.GONE);
			// Alpha 100 out of 255 makes the title background about 39% opaque.
			holder.title.getBackground().setAlpha(100);
			// The banner uses pic1, while normal rows use pic.
			imageLoader.displayImage(event.pic1, holder.bigImage,ImageLoaderUtils.buildDisplayOptions(R.drawable.user_pic));
			holder.title.setText(event.desc);
		}else{
			holder.bigLayout.setVisibility(View.GONE);
			holder.bigLine.setVisibility(View.GONE);
			holder.normalLayout.setVisibility(View.VISIBLE);
			
			imageLoader.displayImage(event.pic, holder.eventImage,ImageLoaderUtils.buildDisplayOptions(R.drawable.user_pic));
			holder.eventName.setText(event.desc);
			
			// The divider is hidden only under the last row; with 5 events, that is position 4.
			if(arg0==getCount()-1){
				holder.line.setVisibility(View.GONE);
			}else{
				holder.line.setVisibility(View.VISIBLE);
			}
		}
		
		// A new listener is made on every bind, so the row opens the event currently bound to it.
		arg1.setOnClickListener(new MiyaEventClickListener(this,event));
		return arg1;
	}

	
}
