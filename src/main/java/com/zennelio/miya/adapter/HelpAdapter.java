/*
 * List adapter for help question rows, each showing the question, creation time, the asker's
 * picture, nickname and a birth label. The birth label takes one of two styles, each with its own
 * icon and background, chosen from the text of the birth field. The label is cleared when birthday
 * is empty. Rows are recycled through a ViewHolder, and any exception while binding is printed
 * instead of thrown.
 */
package com.zennelio.miya.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Helps;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.List;

public final class HelpAdapter extends BaseAdapter {

	private Context context;
	private List<Helps> helps;;
	 private ImageLoader imageLoader ;
	private LayoutInflater inflater;

	public HelpAdapter(Context context, List<Helps> helps) {
		this.context = null;
		this.context = context;
		this.helps = helps;
		inflater = LayoutInflater.from(context);
		 // The image loader comes from the application singleton, not from the context passed in.
		 ApplicationUtil app = (ApplicationUtil) ApplicationUtil.getApplication();   
         imageLoader = app.getImageLoader();
	}

	@Override
	public final int getCount() {
		return helps != null ? helps.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// With a null list, this returns a boxed 0 instead of a Helps.
		return helps != null ? helps.get(position) : 0;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.help_recommend_item, parent,false);
			holder = new ViewHolder();
			holder.questionView = (TextView) convertView
					.findViewById(R.id.question_text);
			holder.createTimeView = (TextView) convertView
					.findViewById(R.id.create_time);
			holder.userPicView = (ImageView) convertView
					.findViewById(R.id.user_pic);
			holder.nickNameView = (TextView) convertView
					.findViewById(R.id.nick_name);
			holder.birthView = (TextView) convertView.findViewById(R.id.birth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			Helps help = helps.get(position);
			if (!TextUtils.isEmpty(help.question)) {
				holder.questionView.setText(help.question);
			}
			// Appending an empty string turns the creation time into text, even when it is a
			// number.
			holder.createTimeView.setText(help.createTime + "");

			if (!TextUtils.isEmpty(help.birthday)) {
				Resources resource = context.getResources();
				// The gestation style is used when birth is exactly 宝宝今天出生 or does not start with
				// 宝宝. Any other text starting with 宝宝 gets the baby style.
				if (help.birth.equals("宝宝今天出生")
						|| !(help.birth.startsWith("宝宝"))) {
					// 设置孕期的样式
					Drawable drawable = resource
							.getDrawable(R.drawable.gestaion_sign);
					// setCompoundDrawables needs the bounds set first, so the drawable is sized to
					// its minimum width and height.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					holder.birthView.setCompoundDrawables(drawable, null, null,
							null);
					holder.birthView.setBackgroundResource(R.drawable.baby_circlebg);
					// Both styles drop the first two characters, so 宝宝今天出生 becomes 今天出生. A birth
					// text shorter than two characters throws, and the catch below handles it.
					holder.birthView.setText(help.birth.substring(2,
							help.birth.length()));
				} else {
					// 设置宝宝的样式
					Drawable drawable = resource
							.getDrawable(R.drawable.baby_sign);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					holder.birthView.setCompoundDrawables(drawable, null, null,
							null);
					holder.birthView.setBackgroundResource(R.drawable.gestation_bg);
					holder.birthView.setText(help.birth.substring(2,
							help.birth.length()));
				}

			} else {
				// A recycled row has its text, icon and background cleared, so an earlier row's
				// label does not show.
				holder.birthView.setText("");
				holder.birthView.setCompoundDrawables(null, null, null, null);
				holder.birthView.setBackgroundResource(0);
			}
			 imageLoader.displayImage(help.userpic, holder.userPicView,
			 ImageLoaderUtils
			 .buildDisplayOptions(R.drawable.img_default));
			holder.nickNameView.setText(help.nickname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	final class ViewHolder {
		TextView questionView;
		TextView createTimeView;
		ImageView userPicView;
		TextView nickNameView;
		TextView birthView;
	}
}
