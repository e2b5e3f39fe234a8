/*
 * Shows one list of coupons in a ListView and lets the user claim a coupon by tapping it. Only the
 * three-argument constructor supplies data; the list and status are held in fields, so an instance
 * made by the no-argument constructor has no list. Each onCreateView inflates the layout, binds
 * the list, installs the tap handler and builds a new adapter. Tapping a coupon whose status is 0
 * sends a claim request; on success the coupon's status is set to 4 in the local list and the list
 * is redrawn.
 */
package com.zennelio.miya.activity.coupon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.CouponAdapter;
import com.zennelio.miya.bean.StatusBean;
import com.zennelio.miya.bean.shoppingBean.Coupon;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class CouponListFragment extends Fragment  {

	final String TAG = CouponListFragment.class.getName();

	private ListView coupon_listview;
	private View view;
	CouponAdapter couponAdapter = null;
	List<Coupon> couponList = null;
	/**
	 * Taken from the constructor and used for the toasts in receivecoupon; the adapter is given
	 * getActivity() instead.
	 */
	Context context;
	private int status;//0 优惠券   1 未使用  2 已过期  3已使用

	public CouponListFragment() {

	}

	@SuppressLint("ValidFragment")
	public CouponListFragment(Activity context, List<Coupon> couponList, int status) {
		this.context = context;
		this.couponList = couponList;
		this.status = status;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.coupon_list_layout, container, false);
		initView();
		initListener();
		disposed();
		return view;
	}

	private void initView() {
		coupon_listview = (ListView) view.findViewById(R.id.coupon_listview);
	}

	private void initListener() {

		coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used as a direct index into couponList, which holds as long as the
				// adapter shows its rows in list order with none added.
				Coupon coupon = couponList.get(position);
				// Only coupons with status 0 can be claimed; taps on other rows do nothing.
				if (coupon.status == 0) {
					/* 领取优惠券 */
					receivecoupon(coupon, position);
				}
			}
		});
	}

	/**
	 * 领取优惠券
	 */
	final void receivecoupon(Coupon coupon, int i) {
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/mall/coupon/receive.htm",
				new RequestCallback(getActivity(), false) {
					@Override
					protected boolean processResult(String result) throws Exception {
						try {
							StatusBean bean = new Gson().fromJson(result, StatusBean.class);
							// A status of "1" counts as success: the coupon is marked 4 in place
							// and the adapter is notified. Either way the server's reason is shown
							// as a toast.
							if ("1".equals(bean.getStatus())) {
								Toast.makeText(CouponListFragment.this.context, bean.getReason(), Toast.LENGTH_SHORT).show();
								couponList.get(i).status = 4;
								couponAdapter.notifyDataSetChanged();
							}else {
								Toast.makeText(CouponListFragment.this.context, bean.getReason(), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// A body that fails to parse is only printed; no toast is shown and
							// the coupon keeps its status.
							e.printStackTrace();
						}
						return false;
					}

					@Override
					protected void processFailed(boolean offline) {
						toastNoNet();
					}

					@Override
					protected void initParams(Map<String, Object> paramsMap) {
						paramsMap.put("miyaid", ((ApplicationUtil) getActivity().getApplication()).getConfig().getUsername());
						// Identifies the coupon being claimed; miyaid comes from the app config,
						// as in the other coupon requests.
						paramsMap.put("couponid", coupon.id);
					}

				}, false);
	}

	/**
	 * 处理接收到的数据
	 */
	private void disposed() {
		try {
			// Runs on every onCreateView, so a page whose view the pager destroyed gets a new
			// adapter over the same list and status.
			couponAdapter = new CouponAdapter(getActivity(), couponList, status);
			coupon_listview.setAdapter(couponAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
