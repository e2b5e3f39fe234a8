/*
 * Binds a list of service-application history records to list rows, each showing the submission
 * date, approval result, name, ID number, description and up to two ID photos. Rows are recycled
 * through a view holder kept in the view's tag. Tapping a row's header flips that record's flag
 * field and redraws the list. getView then reads the flag to collapse or expand the detail block
 * and to swap the arrow icon. The adapter keeps the caller's list by reference, so changes to it
 * appear on the next notifyDataSetChanged.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.ApplayServiceBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ApplyServiceAdapter extends BaseAdapter {
	/**
	 * Shared with the caller. getCount dereferences it without a null check, so the constructor
	 * must receive a non-null list.
	 */
	ArrayList<ApplayServiceBean.Hist> hists = null;

	private Context context;
	ImageLoader imageLoader;

	@Override
	public final int getCount() {
		return hists.size();
	}

	@Override
	public final Object getItem(int position) {
		// Items are not exposed through getItem; getView and the toggle listener read hists by
		// position directly.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ApplyServiceViewHolder holder = null;

		if (convertView == null) {
			holder = new ApplyServiceViewHolder();
			convertView = View.inflate(context, R.layout.applay_service_item,
					null);

			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.passText = (TextView) convertView.findViewById(R.id.pass);
			holder.descText = (TextView) convertView
					.findViewById(R.id.discripte);
			holder.idCardText = (TextView) convertView
					.findViewById(R.id.idcards);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.contentLayout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.actionIcon = (ImageView) convertView
					.findViewById(R.id.iv_action);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image_1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image_2);

			holder.relativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.relayout);

			convertView.setTag(holder);
		} else {
			holder = (ApplyServiceViewHolder) convertView.getTag();
		}

		// For a null record, the row's views stay as they were last bound.
		ApplayServiceBean.Hist hist = hists.get(position);
		if (hist == null) {
			return convertView;
		}

		try {
			// A true flag means collapsed: the detail layout is hidden and the up icon is shown. A
			// false flag shows the details with the down icon.
			if (hist.flag) {
				holder.contentLayout.setVisibility(View.GONE);
				holder.actionIcon
						.setBackgroundResource(R.drawable.icon_up);
			} else {
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.actionIcon
						.setBackgroundResource(R.drawable.icon_down);
			}

			// ctime is treated as milliseconds since the epoch, which is what Date expects.
			long ctime = hist.ctime;// 时间

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

			holder.timeText.setText(sdf.format(new Date(ctime)));

			// Only states 4, 5 and 6 set a result text; any other value leaves passText unchanged.
			if (hist.checkstateVal == 6) {
				holder.passText.setText("审批结果：拒绝");
			} else if (hist.checkstateVal == 4) {
				holder.passText.setText("审批结果：申请开通中");
			} else if (hist.checkstateVal == 5) {
				holder.passText.setText("审批结果：通过");
			}
			// An empty value and the literal string "null" both show only the label. The ID number
			// and description below follow the same rule.
			if (TextUtils.isEmpty(hist.realname)
					|| "null".equals(hist.realname)) {
				holder.nameText.setText("姓名：");
			} else {
				holder.nameText.setText("姓名：" + hist.realname);
			}
			if (TextUtils.isEmpty(hist.idcard) || "null".equals(hist.idcard)) {
				holder.idCardText.setText("证件号码：");
			} else {
				holder.idCardText.setText("证件号码：" + hist.idcard);
			}
			if (TextUtils.isEmpty(hist.caseDesc)
					|| "null".equals(hist.caseDesc)) {
				holder.descText.setText("审批描述：");
			} else {
				holder.descText.setText("审批描述：" + hist.caseDesc);
			}

			String picUrls = hist.idcardpic;
			if (TextUtils.isEmpty(picUrls) || "null".equals(picUrls)) {
				holder.image1.setVisibility(View.GONE);
				holder.image2.setVisibility(View.GONE);
			} else {
				holder.image1.setVisibility(View.VISIBLE);
				holder.image2.setVisibility(View.VISIBLE);
				// idcardpic holds comma-separated URLs, and the first two go to the two image
				// views. For example, "a.jpg,b.jpg" sends a.jpg to image1 and b.jpg to image2.
				String[] picArray = picUrls.split(",");
				imageLoader.displayImage(picArray[0], holder.image1);
				imageLoader.displayImage(picArray[1], holder.image2);
			}

			// A new listener is made on each bind with the current position, so a recycled row
			// toggles the record it now shows.
			holder.relativeLayout.setOnClickListener(new ItemToggleListener(
					position));
		} catch (Exception e) {
		}

		return convertView;
	}

	/**
	 * Flips the flag of the record at its captured position and calls notifyDataSetChanged.
	 * getView then runs again and applies the new collapsed or expanded state.
	 */
	final class ItemToggleListener implements View.OnClickListener {

		int position;

		public ItemToggleListener(int position) {
			this.position = position;
		}

		@Override
		public final void onClick(View v) {
			hists.get(position).flag = !hists.get(position).flag;
			notifyDataSetChanged();
		}
	}

	/**
	 * The image loader is only used to fetch the ID photos; the list is kept by reference.
	 */
	public ApplyServiceAdapter(ImageLoader imageLoader, Context context,
			ArrayList<ApplayServiceBean.Hist> lists) {
		this.context = context;
		this.hists = lists;
		this.imageLoader = imageLoader;
	}

	/**
	 * Caches each row's child views after the first inflation, so recycled rows skip findViewById.
	 */
	final class ApplyServiceViewHolder {
		TextView timeText;
		TextView passText;
		TextView descText;
		TextView idCardText;
		TextView nameText;
		LinearLayout contentLayout;
		ImageView actionIcon;
		ImageView image1;
		ImageView image2;
		RelativeLayout relativeLayout;
	}

}
