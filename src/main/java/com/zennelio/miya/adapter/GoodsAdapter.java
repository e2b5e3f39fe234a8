/*
 * List adapter for group goods rows. Each row shows the title, struck-through original and group
 * prices, the price plus a 米 amount, the commission and a picture, and gets three per-row
 * listeners. GoodsCheckedListener records ticked goods ids in checkedPositions and in each goods'
 * checked flag. GoodsClickListener opens the goods detail screen, and CommissionClickListener
 * opens the commission dialog. The hideSelect flag, fixed at construction, hides the checkbox and
 * the see-commission link on every row.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Goods;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.HashMap;
import java.util.List;

public final class GoodsAdapter extends BaseAdapter {

	/**
	 * 选中商品
	 */
	HashMap<Integer,Integer> checkedPositions = new HashMap<Integer,Integer>();
	/**
	 * Group id that GoodsClickListener passes on to the detail screen.
	 */
	String groupId;
	Activity activity;
	private List<Goods> goodsList;
	private boolean hideSelect;
	private ImageLoader imageLoader;

	public GoodsAdapter(Activity activity, List<Goods> goodsList,
			String groupId, boolean hideSelect) {
		this.groupId = groupId;
		this.activity = activity;
		this.goodsList = goodsList;
		this.hideSelect = hideSelect;
		ApplicationUtil app = (ApplicationUtil) ApplicationUtil
				.getApplication();
		imageLoader = app.getImageLoader();
	}

	@Override
	public final int getCount() {
		// A null list counts as zero rows.
		return goodsList == null ? 0 : goodsList.size();
	}

	private Goods getGoods(int location) {
		return goodsList.get(location);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once for each inflated row and cached in the ViewHolder tag;
		// recycled rows reuse them.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.group_goods_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.goods_name);
			viewHolder.picView = (ImageView) convertView
					.findViewById(R.id.goods_img);
			viewHolder.originalPriceView = (TextView) convertView
					.findViewById(R.id.original_price);
			viewHolder.groupPriceView = (TextView)convertView.findViewById(R.id.group_price);
			// 佣金
			viewHolder.commissionView = (TextView) convertView
					.findViewById(R.id.commission);
			viewHolder.priceView = (TextView) convertView
					.findViewById(R.id.price);
			viewHolder.seeCommissionView = (TextView) convertView
					.findViewById(R.id.see_commission);
			viewHolder.rootLayout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.select_checkbox);
			viewHolder.hotFlagView = (ImageView)convertView.findViewById(R.id.is_hot_flag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			final Goods goods = getGoods(position);
			viewHolder.nameView.setText(goods.title);
			
			// The original and group prices become text by appending an empty string; for example,
			// an oprice of 59 shows as 59 with a line through it.
			viewHolder.originalPriceView.setText(goods.oprice + "");
			viewHolder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.groupPriceView.setText(goods.gprice + "");
			viewHolder.groupPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// For a price of 9.9 and a micount of 100, the text reads ￥9.9 + 100米.
			viewHolder.priceView.setText("￥" + goods.price + " + " + goods.micount + "米");
			viewHolder.commissionView.setText("佣金:￥" + goods.commission);
			imageLoader.displayImage(goods.pic, viewHolder.picView,
					ImageLoaderUtils.buildRoundedOptions(R.drawable.user_pic,
							false, true));

			// The goods id is stored on the checkbox because GoodsCheckedListener reads the id
			// back from this tag, not from its goods field.
			viewHolder.checkBox.setTag(goods.id);
			// The new listener is attached before setChecked. Any change event fired on a recycled
			// checkbox then updates this row's goods and map entry, not the goods the view showed
			// before.
			viewHolder.checkBox.setOnCheckedChangeListener(new GoodsCheckedListener(this, goods));
			if (goods.checked) {
				viewHolder.checkBox.setChecked(true);
			}else {
				viewHolder.checkBox.setChecked(false);
			}
			viewHolder.rootLayout.setOnClickListener(new GoodsClickListener(this, goods));
			if (hideSelect) {
				viewHolder.checkBox.setVisibility(View.GONE);
				viewHolder.seeCommissionView.setVisibility(View.GONE);
			}else {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.seeCommissionView.setVisibility(View.VISIBLE);
			}
			// Only a topflag of exactly 1 shows the hot badge; any other value hides it.
			if (1==goods.topflag) {
				//是热爆商品
				viewHolder.hotFlagView.setVisibility(View.VISIBLE);
			}else{
				//不是热爆
				viewHolder.hotFlagView.setVisibility(View.GONE);			}
			// 查看佣金点击事件
			viewHolder.seeCommissionView.setOnClickListener(new CommissionClickListener(this, goods));
		} catch (Exception e) {
			// An exception while binding is printed, and the row is returned with whatever was set
			// before the failure.
			e.printStackTrace();
		}
		return convertView;
	}

	@Override
	public final Object getItem(int position) {
		return getGoods(position);
	}

	/**
	 * Returns the live map, keyed and valued by goods id, so later checkbox taps and any changes
	 * by the caller show up in it.
	 */
	public final HashMap<Integer, Integer> getCheckedPositions() {
		return checkedPositions;
	}
	/**
	 * Empties the map of ticked ids only; it leaves every Goods checked flag as it was.
	 */
	public final void clearChecked() {
		checkedPositions.clear();
	}
	private final class ViewHolder {
		TextView nameView;
		ImageView picView;
		TextView originalPriceView;
		TextView groupPriceView;
		TextView commissionView;
		TextView priceView;
		TextView seeCommissionView;
		LinearLayout rootLayout;
		CheckBox checkBox;
		ImageView hotFlagView;
	}
}
