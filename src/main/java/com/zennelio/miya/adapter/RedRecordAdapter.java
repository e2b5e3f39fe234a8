/*
 * Lists red packet records, each row showing time, amount, a ping mark for type 1, and a name.
 * When the nickname is empty the name falls back to a label for the packet type. addData appends a
 * page and refreshes the list, and getRecords returns the list the adapter itself holds.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.redpacketbean.RedRecorBean;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.util.ArrayList;

/**
 * 红包记录list adapter
 */
public final class RedRecordAdapter extends BaseAdapter {
	/**
	 * Must be non-null: getCount and addData use it without a check.
	 */
	ArrayList<RedRecorBean.Result.Records> records = null;
	ApplicationUtil app;
	private Context context;

	public RedRecordAdapter(Context context,
			ArrayList<RedRecorBean.Result.Records> records) {
		this.context = context;
		// The application context must be an ApplicationUtil, or this cast throws
		// ClassCastException.
		this.app = (ApplicationUtil) context.getApplicationContext();
		this.records = records;
	}

	/**
	 * The new records are appended, then the list is told to redraw; a null argument makes addAll
	 * throw.
	 */
	public void addData(ArrayList<RedRecorBean.Result.Records> records) {
		this.records.addAll(records);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.records.size();
	}

	public ArrayList<RedRecorBean.Result.Records> getRecords() {
		return this.records;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RedRecordHolder holder;
		if (convertView == null) {

			holder = new RedRecordHolder();

			convertView = View.inflate(this.context, R.layout.redrecord_item,
					null);

			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.micountView = (TextView) convertView
					.findViewById(R.id.micount);
			holder.pingView = (ImageView) convertView.findViewById(R.id.iv_ping);
			convertView.setTag(holder);
		} else {

			holder = (RedRecordHolder) convertView.getTag();
		}

		RedRecorBean.Result.Records record = records.get(position);

		if (record != null) {
			holder.timeView.setText(record.tm);
			holder.micountView.setText(record.micount + "米");
			// Type 1 shows the mark; otherwise it is made INVISIBLE, which keeps its space so the
			// row layout does not shift.
			if(record.type==1){
				holder.pingView.setVisibility(View.VISIBLE);
			}else{
				holder.pingView.setVisibility(View.INVISIBLE);
			}
			// With an empty nickname the mark is hidden even for type 1, and the name reads
			// "拼手气红包" for type 1 or "普通红包" for any other type.
			if (TextUtils.isEmpty(record.nickname)) {
				holder.pingView.setVisibility(View.INVISIBLE);
				if (record.type == 1) {
					holder.nameView.setText("拼手气红包");
				} else {
					holder.nameView.setText("普通红包");
				}
			} else {
				holder.nameView.setText(record.nickname);
			}
		}

		return convertView;
	}

	final class RedRecordHolder {
		TextView nameView;// 红包名称
		TextView timeView;// 领取时间
		TextView micountView;// 领取数量
		ImageView pingView;// 借米标签
	}

}
