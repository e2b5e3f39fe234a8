/*
 * Shows the claim records of one red packet, one row per record, with avatar, nickname, time,
 * amount and a best-luck label. Rows are recycled through a holder kept as the view's tag. addType
 * decides whether every name carries the ping icon. It does not notify the list, so rows take the
 * new setting only when they are next drawn.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.redpacketbean.OneToOneReceiveBean;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 领取记录list adapter
 */
public final class ReceiveRecordAdapter extends BaseAdapter {
	ImageLoader imageLoader;
	/**
	 * Bounds are set once in the constructor because setCompoundDrawables draws a drawable with
	 * its existing bounds.
	 */
	Drawable ping;

	/** type 标识红包类型  1：拼手气 0：普通的 */
	int type;

	private Context context;

	ArrayList<OneToOneReceiveBean.Result.Records> records;

	public ReceiveRecordAdapter(
			Context context,
			ArrayList<OneToOneReceiveBean.Result.Records> records,
			ImageLoader imageLoader) {
		this.context = context;
		this.records = records;
		this.imageLoader = imageLoader;

		ping = context.getResources().getDrawable(R.drawable.icon_ping);
		ping.setBounds(0, 0, ping.getMinimumWidth(), ping.getMinimumHeight());
	}

	/**
	 * This only stores the type; rows already on screen keep their old icon until they are
	 * redrawn.
	 */
	public void addType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not asked for rows in that case.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records == null ? null : records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReceiveRecordHolder holder;
		if (convertView == null) {

			holder = new ReceiveRecordHolder();

			convertView = View.inflate(context, R.layout.receive_item, null);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.userpic);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.username);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.micountView = (TextView) convertView
					.findViewById(R.id.micount);

			holder.firstView = (TextView) convertView.findViewById(R.id.first);
			holder.pingView = (ImageView) convertView.findViewById(R.id.ping);
			convertView.setTag(holder);
		} else {
			holder = (ReceiveRecordHolder) convertView.getTag();

		}

		OneToOneReceiveBean.Result.Records record = records.get(position);

		// 设置昵称
		holder.nameView.setText(record.nickname);
		holder.timeView.setText(record.tm);
		// The amount gets the suffix "米"; for example 12 becomes "12米".
		holder.micountView.setText(record.micount + "米");
		imageLoader.displayImage(record.pic, holder.avatarView,ImageLoaderUtils.buildUserPicOptions(false, false));

		// Only best == 1 shows the label; otherwise it is set to GONE, which also clears it on a
		// recycled row.
		if (1 == record.best) {// 最佳手气显示出来
			holder.firstView.setVisibility(View.VISIBLE);
		} else {
			holder.firstView.setVisibility(View.GONE);
		}
		// Type 1 puts the ping icon after the name; any other type clears it so a recycled row
		// does not keep the icon.
		if (type == 1) {
			holder.nameView.setCompoundDrawables(null,null, ping, null);
		} else {
			// 给夹着标签设置为null
			holder.nameView.setCompoundDrawables(null, null, null, null);
		}

		return convertView;
	}

	final class ReceiveRecordHolder {
		TextView firstView;// 最佳手气
		ImageView avatarView;// 头像
		TextView nameView;// 名字
		TextView timeView;// 领取时间
		TextView micountView;// 领取数量
		ImageView pingView;// 借米标签
	}

}
