/*
 * Lists the goods of one order. Each row shows the title, the image, the count, a price combining
 * cash and 米, the attribute text and the group name. The constructor keeps the order number, the
 * remark and the shop activity. getView binds each row through a cached view holder.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.shopping.shopping.MyShopOrderDetaleActivity;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.PropInfoAttrs;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

public final class SubmitOrderGoodsAdapter extends BaseAdapter {
	private Activity activity = null;
	private ArrayList<Goods> goodsList = null;
	private ImageLoader imageLoader = null;
	private String orderNo;
	public String remark;
	MyShopOrderDetaleActivity shopActivity = null;

	/**
	 * Takes the shop activity and a plain activity separately; only _activity is used here, for
	 * inflating rows.
	 */
	public SubmitOrderGoodsAdapter(MyShopOrderDetaleActivity _shopActivity,
			Activity _activity, ArrayList<Goods> _goodsList, String orderNo,
			String remark) {
		this.activity = _activity;
		this.goodsList = _goodsList;
		this.orderNo = orderNo;
		this.remark = remark;
		this.shopActivity = _shopActivity;
		// Requires the Application object to be an ApplicationUtil; otherwise the cast throws
		// ClassCastException.
		imageLoader = ((ApplicationUtil) ApplicationUtil.getApplication())
				.getImageLoader();
	}

	@Override
	public int getCount() {
		// A null goods list shows as an empty list rather than failing.
		return goodsList == null ? 0 : goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList == null ? null : goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		SubmitGoodsViewHolder viewHolder = null;

		// A new row inflates the layout once and caches its lookups in the holder stored as the
		// tag; recycled rows reuse them.
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.item_submit_order_list, null);
			viewHolder = new SubmitGoodsViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.shopping_name);
			viewHolder.picView = (ImageView) convertView
					.findViewById(R.id.iv_shop_pic);
			viewHolder.propertyView = (TextView) convertView
					.findViewById(R.id.goods_property);
			viewHolder.numView = (TextView) convertView
					.findViewById(R.id.buy_num);
			viewHolder.priceView = (TextView) convertView
					.findViewById(R.id.tv_pay_money);
			viewHolder.groupView = (TextView) convertView
					.findViewById(R.id.group_name);
			viewHolder.commentView = (TextView) convertView
					.findViewById(R.id.comment_goods);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SubmitGoodsViewHolder) convertView.getTag();
		}

		// Any exception, e.g. from a null goods entry, is printed and the row is returned as it
		// stood, which for a recycled row can still show an earlier item's text.
		try {
			Goods goods = goodsList.get(position);

			viewHolder.nameView.setText(goods.title);

			imageLoader.displayImage(goods.pic, viewHolder.picView,
					ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));

			// Count gets a leading "x", e.g. 2 shows as "x2".
			viewHolder.numView.setText("x" + goods.count);

			StringBuffer priceBuffer = new StringBuffer();
			// Price reads cash first, then 米, e.g. price 9.9 and micount 200 give "￥9.9+200米".
			priceBuffer.append("￥").append(goods.price).append("+")
					.append(goods.micount).append("米");
			viewHolder.priceView.setText(priceBuffer.toString());

			if (goods.attrs != null && goods.attrs.size() > 0) {
				int i = 0;
				int count = goods.attrs.size();
				while (i < count) {
					// Each attribute renders as its value, a space, then its name, with empty
					// parts skipped; e.g. value "red" and name "colour" give "red colour", and an
					// empty value gives just "colour".
					PropInfoAttrs attr = goods.attrs.get(i);
					StringBuffer str = new StringBuffer();
					if (!TextUtils.isEmpty(attr.value)
							&& !"".equals(attr.value)) {
						str.append(attr.value).append(" ");
					}
					if (!TextUtils.isEmpty(attr.name) && !"".equals(attr.name)) {
						str.append(attr.name);
					}
					viewHolder.propertyView.setText(str.toString());
					i++;
				}
			}
			viewHolder.groupView.setText(goods.groupname);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	final class SubmitGoodsViewHolder {
		TextView nameView;
		ImageView picView;
		TextView propertyView;
		TextView numView;
		TextView priceView;
		TextView commentView;
		TextView groupView;
	}
}
