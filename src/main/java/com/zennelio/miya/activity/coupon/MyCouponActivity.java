/*
 * Shows the user's coupons split into two pages, usable and unusable, for an order total passed in
 * the Intent. onCreate binds the views, wires the two tabs and page swipes, then posts the user's
 * name and the total. disposed parses the response, labels each tab with its count and fills the
 * pager with two MyCouponListFragment pages. Tab clicks and swipes both end in setusable or
 * setun_usable, which move the pager and the shared underline together.
 */
package com.zennelio.miya.activity.coupon;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.CouponList;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class MyCouponActivity extends CommonActivity implements View.OnClickListener{

	final String TAG = MyCouponActivity.class.getName();

	private TextView create_group;
	private ImageView image_back;
	private TextView back_textview_id;
	TextView usable;
	private TextView un_usable;
	private ViewPager vp;
	private MyCouponListFragment couponListFragment;

	Drawable drawable;
	List<Fragment> fs;
	boolean isFirst = true; 
	/**
	 * Order total read from the Intent in initData; 0 when the caller passes no totalPrice extra.
	 */
	double totalPrice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon_layout);
		initView();
		initListener();
		initData();
	}
	/**
	 * 初始化界面控件
	 */
	private void initView() {
		usable = (TextView) findViewById(R.id.usable);
		un_usable = (TextView) findViewById(R.id.un_usable);
		vp = (ViewPager) findViewById(R.id.vp);
		// With only two pages, a limit of two keeps both pages alive at all times.
		vp.setOffscreenPageLimit(2);/** 缓存当前页两侧各两个页面  */

		image_back = (ImageView) findViewById(R.id.image_back);
		back_textview_id = (TextView) findViewById(R.id.back_textview_id);
		create_group = (TextView) findViewById(R.id.create_group);

		back_textview_id.setText("优惠券");
		create_group.setText("使用说明");

		drawable = this.getResources().getDrawable( R.drawable.icon_botton );
		// usable has no width until it is laid out, so the shared drawable takes its bounds here,
		// once; the other tab reuses the same bounds.
		usable.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					/**  这一步必须要做,否则不会显示.  */
					drawable.setBounds( 0, 0, usable.getWidth(), drawable.getMinimumHeight() );
					usable.setCompoundDrawables( null, null, null, drawable );
				}
			}
		});
	}
	/**
	 * 设置控件监听
	 */
	private void initListener() {
		usable.setOnClickListener(this);
		un_usable.setOnClickListener(this);
		image_back.setOnClickListener(this);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Page 0 is the usable list and page 1 the unusable one, matching the order in
				// disposed.
				switch (arg0) {
				case 0:
					setusable();
					break;
				case 1:
					setun_usable();
					break;
				default:
					break;
				}
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Read before the request so that initParams, which runs later, can send it.
		totalPrice = this.getIntent().getDoubleExtra("totalPrice", 0);
		// The response is parsed by disposed; a failure only shows a toast, leaving the pager
		// without an adapter.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/mall/coupon/selectList.htm",
				new RequestCallback(MyCouponActivity.this, false) {
					@Override
					protected boolean processResult(String result) throws Exception {
						disposed(result);
						return false;
					}

					@Override
					protected void processFailed(boolean offline) {
						toastNoNet();
					}

					@Override
					protected void initParams(Map<String, Object> paramsMap) {
						paramsMap.put("miyaid", ((ApplicationUtil) getApplication()).getConfig().getUsername());
						// The total is sent as a JSON number.
						paramsMap.put("totalPrice", totalPrice);
					}
				}, false);
	}
	/**
	 * 处理返回来的数据
	 */
	final void disposed(String rst) {
		try {
			// Any exception, including one from a null or malformed body, is printed and leaves
			// the pager without a new adapter.
			CouponList couponList = new Gson().fromJson(rst, CouponList.class);
			// Tab 0 is labeled with list0num and shows list0; tab 1 is labeled with list4num and
			// shows list4.
			usable.setText("可用优惠券("+couponList.list0num+")");
			un_usable.setText("不可用优惠券("+couponList.list4num+")");
			fs = new ArrayList<Fragment>();
			couponListFragment = new MyCouponListFragment(this, couponList.list0);
			fs.add(couponListFragment);
			couponListFragment = new MyCouponListFragment(this, couponList.list4);
			fs.add(couponListFragment);

			// A fresh adapter is set on each call; getItem hands back the fragments already built
			// in fs.
			vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

				@Override
				public Fragment getItem(int arg0) {
					return fs.get(arg0);
				}

				@Override
				public int getCount() {
					return fs.size();
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					return super.instantiateItem(container, position);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the back button and the two tabs are handled here.
		switch (v.getId()) {
		case R.id.image_back:
			this.back(null);
			break;
		case R.id.usable:
			setusable();
			break;
		case R.id.un_usable:
			setun_usable();
			break;

		default:
			break;
		}
	}

	/**
	 * Selects page 0 and moves the shared underline and the btn_ok color to usable, graying
	 * un_usable; setun_usable mirrors this for page 1.
	 */
	final void setusable() {
		vp.setCurrentItem(0);
		usable.setCompoundDrawables(null, null, null, drawable);
		usable.setTextColor(getResources().getColor(R.color.btn_ok));
		un_usable.setCompoundDrawables(null, null, null, null);
		un_usable.setTextColor(getResources().getColor(R.color.light_gray20));
	}

	final void setun_usable() {
		vp.setCurrentItem(1);
		un_usable.setCompoundDrawables(null, null, null, drawable);
		un_usable.setTextColor(getResources().getColor(R.color.btn_ok));
		usable.setCompoundDrawables(null, null, null, null);
		usable.setTextColor(getResources().getColor(R.color.light_gray20));

	}

}
