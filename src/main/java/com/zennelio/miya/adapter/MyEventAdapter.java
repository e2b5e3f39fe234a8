/*
 * Lists events grouped by day. Each row has a date header and a nested non-scrolling list of that
 * day's events, driven by its own MiyaEventAdapter. A row's DayViewHolder owns one events list and
 * one adapter. Each bind clears and refills that list from the day map's "dayList" entry, then
 * stretches the nested list to the full height of its children so the outer list does the
 * scrolling.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.MiyaEvent;
import com.zennelio.miya.myview.NoScrollListView;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @ClassName MyEventAdapter
 * @Description 按天分组的事件列表 Adapter
 */
public final class MyEventAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;
	/**
	 * Column count passed to every nested MiyaEventAdapter.
	 */
	private int columns;

	private ImageLoader imageLoader;

	/**
	 * 根据各个子项的高度重新设置 ListView 的高度。
	 * 
	 * @param listview
	 */
	public static void setListViewHeightBasedOnChildren(ListView listview) {
		// Measures each child unconstrained and sums the heights plus the dividers between them.
		// For example, 3 rows of 100 px with 2 px dividers give 304 px. With no adapter, the
		// height is left untouched.
		ListAdapter listAdapter = listview.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight + listview.getDividerHeight()
				* (listAdapter.getCount() - 1);
		listview.setLayoutParams(params);
	}

	public MyEventAdapter(Context context, List<Map<String, Object>> data,
			int columns) {
		super();
		this.columns = columns;
		this.context = context;
		this.data = data;
		imageLoader = ((ApplicationUtil) ApplicationUtil.getAppContext()).getImageLoader();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {

		Map<String, Object> dayMap = data.get(arg0);

		DayViewHolder dayViewHolder;

		if (arg1 == null) {
			arg1 = View.inflate(context, R.layout.item_my_miyaevent_list, null);
			dayViewHolder = new DayViewHolder();
			dayViewHolder.listView = (NoScrollListView) arg1
					.findViewById(R.id.listView);

			// Pauses image loading while the nested list is flung, but not during ordinary
			// scrolling.
			final com.nostra13.universalimageloader.core.listener.PauseOnScrollListener listener = new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(
					imageLoader, false, true);
			dayViewHolder.listView.setOnScrollListener(listener);
			dayViewHolder.dayText = (TextView) arg1.findViewById(R.id.tv_time);

			// The holder owns this list and refills it on each bind. The nested adapter keeps the
			// same reference, so notifying it is enough to show new events.
			dayViewHolder.events = new ArrayList<MiyaEvent>();
			dayViewHolder.adapter = new MiyaEventAdapter(context,
					dayViewHolder.events, columns);
			dayViewHolder.listView.setAdapter(dayViewHolder.adapter);
			arg1.setTag(dayViewHolder);
		} else {
			dayViewHolder = (DayViewHolder) arg1.getTag();
		}

		// The "day" value is parsed as yyyy-MM-dd and shown as MM月dd日. A leading zero in the month
		// is replaced by a space. If parsing fails, the trace is printed and the header keeps its
		// earlier text.
		String time = (String) dayMap.get("day");

		try {

			SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd");
			Date dateAndTime = inputFormatter.parse(time);
			SimpleDateFormat outputFormatter = new SimpleDateFormat("MM月dd日");
			time = outputFormatter.format(dateAndTime);
			if (time.substring(0, 1).equals("0")) {
				time = " " + time.substring(1, time.length());
			}

			dayViewHolder.dayText.setText(time);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Clearing first means a recycled row shows only this day's events. A missing dayList
		// leaves the list empty.
		dayViewHolder.events.clear();

		if (dayMap.get("dayList") != null) {
			dayViewHolder.events.addAll((List<MiyaEvent>) dayMap.get("dayList"));
		}

		dayViewHolder.adapter.notifyDataSetChanged();

		// Must run after the nested adapter is notified, because it measures views built from the
		// refilled list.
		setListViewHeightBasedOnChildren(dayViewHolder.listView);

		return arg1;
	}

	private final class DayViewHolder {
		TextView dayText;
		NoScrollListView listView;
		MiyaEventAdapter adapter;
		List<MiyaEvent> events;
	}

}
