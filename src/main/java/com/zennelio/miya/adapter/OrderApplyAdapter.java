/*
 * Lists orders for the after-sales screen. Each row shows the order id, the formatted time and one
 * nested GoodsView per goods item. Each goods item gets a left progress button and a right
 * new-application button, styled by goods.status. Their clicks go to ApplyUrlClickListener and
 * ApplyServiceClickListener, which read this adapter's package-private activity field.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;
import com.zennelio.miya.myview.GoodsView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class OrderApplyAdapter extends BaseAdapter {
	/**
	 * Package-private so the click listeners can start activities and apply transitions through
	 * it.
	 */
	Activity activity;
	/**
	 * Held by reference and may be null, in which case getCount returns 0 and getItem returns
	 * null.
	 */
	private ArrayList<OrderDetailInfo> orders = null;
	private ImageLoader imageLoader = null;

	public OrderApplyAdapter(Activity activity,
			ArrayList<OrderDetailInfo> orders) {
		this.orders = orders;
		this.activity = activity;
		// Requires the Application object to be an ApplicationUtil; otherwise this cast throws
		// ClassCastException.
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders == null ? null : orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OrderApplyViewHolder viewHolder = null;

		// A new row inflates the layout once and caches its views in the holder stored as the tag;
		// a recycled row reads the holder back.
		if (convertView == null) {
			viewHolder = new OrderApplyViewHolder();
			convertView = View.inflate(activity, R.layout.order_apply_list_item,
					null);
			viewHolder.orderIdView = (TextView) convertView
					.findViewById(R.id.order_id);
			viewHolder.orderTimeView = (TextView) convertView
					.findViewById(R.id.order_time);
			viewHolder.goodsLayout = (LinearLayout) convertView
					.findViewById(R.id.goods_layout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OrderApplyViewHolder) convertView.getTag();
		}

		// Any exception while binding, such as a non-numeric time or a null list, is printed and
		// the row is returned partly bound.
		try {

			OrderDetailInfo info = orders.get(position);
			viewHolder.orderIdView.setText(info.orderid);
			// A new formatter per row; the same instance is handed to each
			// ApplyServiceClickListener, which formats the time again on click.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			viewHolder.orderTimeView
					.setText(""+sdf.format(Long.valueOf(info.time)));

			ArrayList<Goods> goodes = info.commodities;
			// A recycled row still holds the previous order's goods views, so they are cleared
			// before this order's goods are added.
			viewHolder.goodsLayout.removeAllViews();
			
			if (goodes != null && goodes.size() > 0) {
				int goodesSize = goodes.size();
				for (int i = 0; i < goodesSize; i++) {
					GoodsView goodsView = new GoodsView(activity);
					final Goods goods = goodes.get(i);
					View goodsItemView = goodsView.getView();
					ImageView imageView = (ImageView) goodsItemView
							.findViewById(R.id.iv_shop_pic);
					TextView namexx = (TextView) goodsItemView
							.findViewById(R.id.shopping_name);
					TextView comment_num = (TextView) goodsItemView
							.findViewById(R.id.buy_num);
					TextView micount = (TextView) goodsItemView
							.findViewById(R.id.total_mi);
					TextView tv_pay_money = (TextView) goodsItemView
							.findViewById(R.id.tv_pay_money);
					TextView left = (TextView) goodsItemView
							.findViewById(R.id.left_btn);// 查看进度
					// Tags join the goods id with "@" for the left button and "A" for the right
					// one, e.g. id 12 gives "12@" and "12A".
					left.setTag(goods.id + "@");
					TextView right = (TextView) goodsItemView
							.findViewById(R.id.right_btn);// 申请新的售后服务
					right.setTag(goods.id + "A");
					// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
					viewHolder.goodsLayout.addView(goodsItemView, -1, -2);

					namexx.setText(goods.title);
					// Count gets a leading "x" and 米 follows the mi amount, e.g. count 2 shows
					// "x2".
					comment_num.setText("x" + goods.count);
					micount.setText(goods.micount+"米");
					tv_pay_money.setText("￥" + goods.price);

					imageLoader.displayImage(
							goods.pic,
							imageView,
							ImageLoaderUtils.buildRoundedOptions(
									R.drawable.img_default, false, false));
					// Status 0 hides the progress button and enables a new application; status 1
					// shows progress and disables the right button with gray styling; any other
					// status keeps the GoodsView layout's defaults.
					switch (goods.status) {
					case 0:
						left.setVisibility(View.GONE);
						right.setEnabled(true);
						right.setTextColor(activity.getResources().getColor(
								R.color.title_color));
						right.setBackgroundResource(R.drawable.public_button_bg_selector);
						break;
					case 1:
						left.setVisibility(View.VISIBLE);
						right.setEnabled(false);
						right.setBackgroundResource(R.drawable.gray_bg_button);
						right.setTextColor(activity.getResources().getColor(
								R.color.light_gray24));
						break;
					}
					// Listeners are attached whatever the status; a disabled right button does not
					// deliver clicks, and the left listener ignores taps when applyurl is empty.
					left.setOnClickListener(new ApplyUrlClickListener(this,
							goods));
					right.setOnClickListener(new ApplyServiceClickListener(
							this, goods, info, sdf));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	final class OrderApplyViewHolder {
		TextView orderIdView;
		TextView orderTimeView;
		LinearLayout goodsLayout;
	}

}
