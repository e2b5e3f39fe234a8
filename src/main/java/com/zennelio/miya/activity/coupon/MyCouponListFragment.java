/*
 * Shows a list of coupons handed in at construction and lets the user pick one to send back to the
 * hosting activity. onCreateView inflates the layout, finds the list, wires the item-click
 * listener and then binds a CouponAdapter over the same list, so the list view must exist before
 * either of the last two steps. Tapping a coupon with status 5 puts its id and remission into a
 * result intent with code 3 and closes the activity; taps on other coupons do nothing.
 */
package com.zennelio.miya.activity.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.CouponAdapter;
import com.zennelio.miya.bean.shoppingBean.Coupon;

import java.util.List;

/**
 * 已有的优惠券列表
 * 
 */
public class MyCouponListFragment extends Fragment {

	final String TAG = MyCouponListFragment.class.getName();
	private View view;
	private ListView coupon_listview;


	private CouponAdapter couponAdapter = null;
	

	/**
	 * Shared by the adapter and the click listener: click positions index straight into this list,
	 * so they line up only while the adapter shows this same list in the same order.
	 */
	List<Coupon> couponList = null;
	private Context context;



	/**
	 * Leaves context and couponList null, so the adapter is built over a null list.
	 */
	public MyCouponListFragment() {
		super();
	}

	/**
	 * The lint check is suppressed because this constructor takes the data as arguments instead of
	 * through a Bundle.
	 */
	@SuppressLint("ValidFragment")
	public MyCouponListFragment(Activity context,List<Coupon> couponList) {
		super();
		this.context = context;
		this.couponList = couponList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.coupon_list_layout, container, false);
		initView();
		initListener();
		disposed();
		return  view;
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		coupon_listview = (ListView) view.findViewById(R.id.coupon_listview);

	}

	/**
	 * 设置监听器
	 */
	private void initListener() {
		coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Coupon coupon = couponList.get(position);
				// Only status 5 coupons are returned; any other status leaves the screen open.
				if(coupon.status == 5){
					Intent intent = new Intent();
					intent.putExtra("id", coupon.id);
					intent.putExtra("remission", coupon.remission);
					// The result carries code 3 with the extras "id" and "remission".
					getActivity().setResult(3, intent);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
				
			}
		});

	}

	/**
	 * 展示数据
	 */

	private void disposed() {
		// Any exception from building or setting the adapter is only logged, so the inflated view
		// is still returned, just without an adapter.
		try {
			couponAdapter = new CouponAdapter(getActivity(),couponList);
			coupon_listview.setAdapter(couponAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
