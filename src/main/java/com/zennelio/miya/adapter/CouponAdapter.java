/*
 * Fills coupon_item rows from a list of Coupon objects, showing the discount, the minimum spend,
 * the validity range and a status label. The label depends on the page the adapter was built for.
 * Only page 0 also looks at each coupon's own status.
 */
package com.zennelio.miya.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.Coupon;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 优惠券列表
 */
public class CouponAdapter extends BaseAdapter {

	/**
	 * Shows up to two decimals and drops trailing zeros: 10.0 shows as 10, 10.50 as 10.5, and
	 * 9.999 rounds to 10.
	 */
	private static final DecimalFormat format = new DecimalFormat("#0.##");

	private Activity activity;
	private List<Coupon> coupons;
	/** 0 优惠券 1 未使用 2 已过期 3 已使用 */
	private int page;

	public CouponAdapter(Activity activity, List<Coupon> coupons, int page) {
		this.activity = activity;
		this.coupons = coupons;
		this.page = page;
	}

	/**
	 * 我的优惠券（未使用）
	 */
	public CouponAdapter(Activity activity, List<Coupon> coupons) {
		// Defaults to page 1, which the switch in getView labels as unused.
		this(activity, coupons, 1);
	}

	@Override
	public int getCount() {
		return coupons.size();
	}

	@Override
	public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.coupon_item, null);
		}
		// The validity line is the start and end strings joined, so a null field prints as null.
		Coupon coupon = coupons.get(position);
		((TextView) convertView.findViewById(R.id.coupon_remission)).setText("¥"
				+ format.format(coupon.remission));
		((TextView) convertView.findViewById(R.id.coupon_lowest)).setText("满"
				+ format.format(coupon.lowest) + "元可用");
		((TextView) convertView.findViewById(R.id.coupon_time)).setText(coupon.usestarttime
				+ " 至 " + coupon.useendtime);
		// On page 0, coupon.status 0 gets the claim-now label and any other value gets the
		// already-claimed label. Pages 2 and 3 get fixed expired and used labels. Page 1 and any
		// unknown page get the unused label.
		String state;
		switch (page) {
		case 0:
			state = coupon.status == 0 ? "立即领取" : "已领取";
			break;
		case 2:
			state = "已过期";
			break;
		case 3:
			state = "已使用";
			break;
		default:
			state = "未使用";
			break;
		}
		((TextView) convertView.findViewById(R.id.coupon_state)).setText(state);
		return convertView;
	}
}
