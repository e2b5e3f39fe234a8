/*
 * Feeds the thumbnail strip of an order with several goods. Each cell shows one entry of
 * order.commodities through the adapter's ImageLoader with rounded options built per bind. The
 * count is given at construction (OrderListAdapter passes commodities.size()), so the list must
 * not shrink while this adapter is attached, or get throws.
 */
package com.zennelio.miya.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.bean.shoppingBean.OrderDetailInfo;
import com.zennelio.miya.uitls.ImageLoaderUtils;

/**
 * 商品缩略图列表的Adapter
 *
 */
final class GoodsImageAdapter extends BaseAdapter{
	final OrderListAdapter outer;
	final int count;
	final OrderDetailInfo order;
	GoodsImageAdapter(OrderListAdapter outer, int count, OrderDetailInfo order) {
		this.outer = outer;
		this.count = count;
		this.order = order;
	}
	@SuppressLint("ViewHolder")
	@Override
	public final View getView(final int position, View view, ViewGroup viewGroup) {	
		 OrderListAdapter.ImageHolder holder;
	     if (view == null) {
	     	// ImageHolder is an inner class of OrderListAdapter, so it needs the outer instance to
	     	// be created.
	     	holder = outer.new ImageHolder();
	     	view = View.inflate(outer.context, R.layout.goods_list_item, null);
	     	holder.image = (ImageView)view.findViewById(R.id.image_view);
	     	view.setTag(holder);
	     } else {
	     	holder = (OrderListAdapter.ImageHolder)view.getTag(); 
	     }
	     final Goods goods = order.commodities.get(position);
	     // The goods' picture URL goes to the loader as is; img_default is the drawable passed to
	     // the options.
	     outer.imageLoader.displayImage(goods.pic, holder.image, ImageLoaderUtils.buildRoundedOptions(R.drawable.img_default, false, false));
		return view;
	}
	@Override
	public final int getCount() {
		return count;
	}
	@Override
	public final Object getItem(int position) {
		return order.commodities.get(position);
	}
	@Override
	public final long getItemId(int position) {
		return position;
	}
}
