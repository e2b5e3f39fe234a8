/*
 * Shows one group_order_item row per order: nickname, time, item count, commission and whether it
 * was applied for. addData appends another batch to the same list and redraws.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.GroupOrderresult;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 团购成员的订单
 */
public class GroupOrderAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<GroupOrderresult.Orders> orders;

	public GroupOrderAdapter(Activity activity, ArrayList<GroupOrderresult.Orders> orders) {
		this.activity = activity;
		this.orders = orders;
	}

	/**
	 * 加载更多
	 */
	public void addData(ArrayList<GroupOrderresult.Orders> more) {
		// Adds to the list given to the constructor, so existing rows keep their positions and the
		// new orders follow them.
		orders.addAll(more);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.group_order_item, null);
		}
		// Every field is written on each bind, so recycled rows never show stale text. The
		// commission uses #0.00, which always gives two decimals: 5 shows as 5.00 and 0.5 as 0.50.
		// Only an apply value equal to the string 0 shows not applied; null or any other value
		// shows applied.
		GroupOrderresult.Orders order = orders.get(position);
		((TextView) convertView.findViewById(R.id.order_nickname)).setText(order.nickname);
		((TextView) convertView.findViewById(R.id.order_time)).setText(order.tm);
		((TextView) convertView.findViewById(R.id.order_count)).setText(order.count + "件");
		((TextView) convertView.findViewById(R.id.order_commission)).setText("佣金￥"
				+ new DecimalFormat("#0.00").format(order.commission));
		((TextView) convertView.findViewById(R.id.order_apply)).setText("0".equals(order.apply)
				? "未申请" : "已申请");
		return convertView;
	}
}
