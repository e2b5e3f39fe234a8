/*
 * Binds a list of Helps items into my_help_item rows through a holder, showing the question,
 * creation time, helpers and a new-reply count. Helper names are joined into one line that ends
 * with helpUsersStrEnd, and each name gets a clickable span that opens MamaQuanHomeActivity plus a
 * colour span. The whole binding runs inside a try block, so a failure is printed and the row is
 * returned as far as it was bound.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennelio.miya.activity.mama.LinkMovementClickMethod;
import com.zennelio.miya.activity.mama.MamaClickableSpan;
import com.zennelio.miya.activity.mama.MamaQuanHomeActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Helps;

import java.util.ArrayList;

/**
 * 求助列表adapter
 */
public final class HelpsAdapter extends BaseAdapter {
	private Activity activity=null;
	private ArrayList<Helps> helps;
	private LayoutInflater inflater;
	
	private final class HelpViewHolder{
		TextView question;
		TextView createTime;
		TextView helpUsers;
		TextView newCount;
		RelativeLayout helpLayout;
		RelativeLayout newMsgLayout;
	}
	
	// 构造函数
	public HelpsAdapter(Activity activity,ArrayList<Helps> helps) {
		this.activity=activity;
		this.helps = helps;
		this.inflater =  LayoutInflater.from(activity);
	}
	
	/**
	 * 获得content集合总大小
	 * 
	 * @return
	 */
	public int getCount() {
		// A null list counts as empty.
		return helps!=null?helps.size():0;
	}

	/**
	 * 获得content集合<index>位置的信息
	 * 
	 * @param index
	 *            第<index>位置的content
	 * @return
	 */
	public Object getItem(int index) {
		// With a null list this returns the boxed integer 0 rather than a Helps.
		return helps!=null?(Helps) helps.get(index):0;
	}

	/**
	 * 获得ListView未来调用的views的id，即此例中，该id为<index>
	 */
	public long getItemId(int index) {
		return index;
	}

	/**
	 * 重写获取view方法
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		HelpViewHolder holder=null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.my_help_item, parent, false);
			holder = new HelpViewHolder();
			holder.question = (TextView) convertView.findViewById(R.id.question_text);
			holder.createTime=(TextView) convertView.findViewById(R.id.create_time);
			holder.helpLayout=(RelativeLayout) convertView.findViewById(R.id.help_layout);
			holder.helpUsers=(TextView) convertView.findViewById(R.id.help_users);
			holder.newMsgLayout=(RelativeLayout) convertView.findViewById(R.id.new_msg_layout);
			holder.newCount=(TextView) convertView.findViewById(R.id.new_count);
			convertView.setTag(holder);
		}else{
			holder=(HelpViewHolder) convertView.getTag();
		}
		try {
			Helps item = helps.get(position);
			// An empty question leaves the TextView with whatever text it already has.
			if (!TextUtils.isEmpty(item.question)) {
				holder.question.setText(item.question);
			}
			// String concatenation turns any createTime value, null included, into text.
			holder.createTime.setText(item.createTime+"");
			if (item.helpusers != null
					&& item.helpusers.length > 0) {
				holder.helpLayout.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				StringBuilder sb2 = new StringBuilder();
				int len = item.helpusers.length;
				int l1 = len - 1;
				// Builds e.g. "A, B" from helpers A and B, with no separator after the last name,
				// then appends helpUsersStrEnd.
				for (int i = 0; i < len; i++) {
					sb.append(item.helpusers[i].getNickname());
					if (i != l1)
						sb.append(", ");
				}
				sb.append(item.helpUsersStrEnd);
				SpannableString span = new SpannableString(sb);
				int color=activity.getResources().getColor(R.color.light_gray4);
				// 每个帮助者的昵称可点击
				for (int i = 0; i < len; i++) {
					sb2.append(item.helpusers[i].getNickname());
					if (i != l1)
						sb2.append(", ");
					span.setSpan(
							new MamaClickableSpan(activity,
									item.helpusers[i].getMiyaid(),
									item.helpusers[i].getNickname(),
									item.miyaid, MamaQuanHomeActivity.class
											.getName(), color,1), 0,
							sb2.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					span.setSpan(new ForegroundColorSpan(Color
									.parseColor("#0184a0")), 0,
							sb2.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// The movement method is needed for the clickable spans to receive taps.
				holder.helpUsers
						.setMovementMethod(LinkMovementClickMethod.getInstance());
				holder.helpUsers.setText(span);
			}else{
				holder.helpLayout.setVisibility(View.GONE);
			}
			// The new-message area is shown only for a nonzero count.
			if(item.newReplyNum!=0){
				holder.newMsgLayout.setVisibility(View.VISIBLE);
				holder.newCount.setText(""+item.newReplyNum);
			}else{
				holder.newMsgLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	

}
