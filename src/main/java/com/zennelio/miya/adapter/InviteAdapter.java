/*
 * List adapter for invite records. For each invitee it shows the nickname, the registration date
 * as yyyy-MM-dd, continuedays, and the gold earned out of total gold. Rows are recycled through a
 * ViewHolder, and null entries are skipped when binding.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.InviteListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class InviteAdapter extends BaseAdapter {

	ArrayList<InviteListBean> invites;
	Context context;
	public InviteAdapter(Context context, ArrayList<InviteListBean> invites) {
		this.context = context;
		this.invites = invites;
	}
	
	@Override
	public final int getCount() {
		// The list must be non-null, because its size is read directly.
		return invites.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_invite, null);
			holder.nameView = (TextView)convertView.findViewById(R.id.name);
			holder.timeView = (TextView)convertView.findViewById(R.id.time);
			holder.countView = (TextView)convertView.findViewById(R.id.count);
			holder.stateView = (TextView)convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		InviteListBean bean = invites.get(position);
		if (bean != null) {
			holder.nameView.setText(bean.nickname);
			long registrationTime = bean.registrationtime;
			// registrationtime is in seconds, so it is multiplied by 1000 to get the milliseconds
			// Date expects. For example, 86400 gives one day past the epoch, and the day shown
			// follows the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(registrationTime * 1000);
			String createTime = sdf.format(date);
			holder.timeView.setText(createTime);
			holder.stateView.setText(bean.continuedays);
			// For a gold of 5 and a totalgold of 20, the text is 5/20.
			holder.countView.setText(bean.gold + "/" + bean.totalgold);
		}
		return convertView;
	}
	final class ViewHolder{
		TextView nameView;
		TextView timeView ;
		TextView countView;
		TextView stateView;
	}
}
