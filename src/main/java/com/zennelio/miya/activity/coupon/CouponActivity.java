/*
 * Shows the user's coupons in a four-page ViewPager, with a row of four tab TextViews above it.
 * onCreate binds the views, wires tab clicks and page swipes, and requests the coupon data. When
 * the response arrives, disposed parses it into a CouponList, writes counts into three tab labels
 * and builds one CouponListFragment per list. Both tab clicks and swipes end in one of the four
 * set* methods, which move the pager and restyle the tabs, so the highlighted tab and the visible
 * page stay in step. A header button opens a share panel.
 */
package com.zennelio.miya.activity.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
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

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.google.gson.Gson;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.CouponList;
import com.zennelio.miya.onekeyshare.ShareContent;
import com.zennelio.miya.onekeyshare.ShareEventHandler.ShareButtonClickListener;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.httputil.HttpUtil;
import com.zennelio.miya.uitls.httputil.HttpUtil.RequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券
 */
@SuppressLint("ResourceAsColor")
public class CouponActivity extends CommonActivity implements View.OnClickListener{

	final String TAG = CouponActivity.class.getName();

	private TextView create_group;
	private ImageView image_back;
	private TextView back_textview_id;
	TextView free;
	private TextView un_used;
	private TextView deadline;
	private TextView already_used;
	private ViewPager vp;
	private CouponListFragment couponListFragment;

	/**
	 * One underline drawable shared by all four tabs; the set* methods move it to the selected
	 * tab, and its bounds, set once from the free tab's width, are reused by every tab.
	 */
	Drawable drawable;
	/**
	 * Pages in tab order, so indexes 0 to 3 match both the tab row and the onPageSelected switch;
	 * null until a response has been parsed.
	 */
	List<Fragment> fs;
	/**
	 * Lets the layout listener size the drawable only once; the listener stays registered, so
	 * later layout passes reach it but skip the body.
	 */
	boolean isFirst = true; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_layout);
		initView();
		initListener();
		initData();
	}
	/**
	 * 初始化界面控件
	 */
	private void initView() {
		free = (TextView) findViewById(R.id.free);
		un_used = (TextView) findViewById(R.id.un_used);
		deadline = (TextView) findViewById(R.id.deadline);
		already_used = (TextView) findViewById(R.id.already_used);
		vp = (ViewPager) findViewById(R.id.vp);
		// With four pages and a limit of two, from page 0 or 3 the page at the far end falls
		// outside the limit, and its view is rebuilt when it is shown again.
		vp.setOffscreenPageLimit(2);/** 缓存当前页两侧各两个页面  */

		image_back = (ImageView) findViewById(R.id.image_back);
		back_textview_id = (TextView) findViewById(R.id.back_textview_id);
		create_group = (TextView) findViewById(R.id.create_group);

		back_textview_id.setText("领券中心");
		create_group.setText("分享");

		drawable = this.getResources().getDrawable( R.drawable.icon_botton );
		// free has no width until its first layout pass, so the bounds are set from this listener;
		// setCompoundDrawables draws with the bounds as given, so without them the underline would
		// have no size.
		free.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					/**  这一步必须要做,否则不会显示.  */
					drawable.setBounds( 0, 0, free.getWidth(), drawable.getMinimumHeight() );
					free.setCompoundDrawables( null, null, null, drawable );
				}
			}
		});
	}
	/**
	 * 设置控件监听
	 */
	private void initListener() {
		free.setOnClickListener(this);
		un_used.setOnClickListener(this);
		deadline.setOnClickListener(this);
		already_used.setOnClickListener(this);
		image_back.setOnClickListener(this);
		create_group.setOnClickListener(this);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Swipes reach the same styling methods as tab clicks; ViewPager does not fire
				// onPageSelected when setCurrentItem targets the page already shown, so the round
				// trip from a set* method back to here stops after one pass.
				switch (arg0) {
				case 0:
					setFree();
					break;
				case 1:
					setun_used();
					break;
				case 2:
					setDeadline();
					break;
				case 3:
					setAlready_used();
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
		// Fetches all of the user's coupons, identified by the username sent as miyaid; the body
		// goes to disposed, and a failure only shows a toast, leaving the pager without an
		// adapter.
		HttpUtil.loadRemote(ServerConfig.BASE_URL + "front/mall/coupon/myAll.htm",
				new RequestCallback(CouponActivity.this, false) {
					@Override
					protected boolean processResult(String result) throws Exception {
						// Returning false leaves any further handling to RequestCallback; parse
						// errors are caught inside disposed, so a bad body leaves the tabs empty
						// and without counts.
						disposed(result);
						return false;
					}

					@Override
					protected void processFailed(boolean offline) {
						toastNoNet();
					}

					@Override
					protected void initParams(Map<String, Object> paramsMap) {
						// Requires the Application object to be an ApplicationUtil; any other type
						// fails this cast.
						paramsMap.put("miyaid", ((ApplicationUtil) getApplication()).getConfig().getUsername());
					}
				}, false);
	}
	/**
	 * 处理返回来的数据
	 */
	final void disposed(String rst) {
		try {
			// Any exception, including one from a null or malformed body, is printed and ends the
			// method, so labels already set stay changed while the pager gets no new adapter.
			CouponList couponList = new Gson().fromJson(rst, CouponList.class);
			// Only three tabs get counts: list0num for unused, list3num for expired and list1num
			// for used; the free tab keeps its layout text.
			un_used.setText("未使用("+couponList.list0num+")");
			deadline.setText("已过期("+couponList.list3num+")");
			already_used.setText("已使用("+couponList.list1num+")");
			// This order fixes the tab mapping: page 0 shows list with status 0, page 1 shows
			// list0 with 1, page 2 shows list3 with 2, and page 3 shows list1 with 3.
			fs = new ArrayList<Fragment>();
			couponListFragment = new CouponListFragment(this, couponList.list, 0);
			fs.add(couponListFragment);
			couponListFragment = new CouponListFragment(this, couponList.list0, 1);
			fs.add(couponListFragment);
			couponListFragment = new CouponListFragment(this, couponList.list3, 2);
			fs.add(couponListFragment);
			couponListFragment = new CouponListFragment(this, couponList.list1, 3);
			fs.add(couponListFragment);

			// A fresh adapter is set on every call; getItem returns the fragments already built in
			// fs instead of creating new ones.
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
		// Tabs are matched by view id, so each tab's click lands on the same set* method as a
		// swipe to its page.
		switch (v.getId()) {
		case R.id.image_back:
			this.back(null);
			break;
		case R.id.create_group:
			initOnekeyShare();
			break;
		case R.id.free:
			setFree();
			break;
		case R.id.un_used:
			setun_used();
			break;
		case R.id.deadline:
			setDeadline();
			break;
		case R.id.already_used:
			setAlready_used();
			break;


		default:
			break;
		}
	}



	/**
	 * 集成分享
	 */
	private void initOnekeyShare() {


		/** 优惠券列表页面的url */
		String shareUrl = ServerConfig.BASE_URL + "/front/wap/coupon/list.htm";
		// The share panel is shown with the application context rather than this activity.
		Context context = getApplicationContext();
		ShareContent oks = new ShareContent();
		//设置分享标题
		oks.setTitle("优惠券-米呀母婴视频社群");
		//titleUrl是标题的网络链接
		oks.setTitleUrl(shareUrl);
		//text是分享文本
		oks.setText("优惠券-米呀母婴视频社群" + shareUrl);
		//分享图片的网络地址
		oks.setImageUrl("http://images.example/front/img/logo.png");
		oks.setSilent(false);

		oks.setUrl(shareUrl);
		oks.setSite(getString(R.string.app_name));
		oks.setComment("优惠券-米呀母婴视频社群");
		oks.prepare();
		oks.commit();
		
		oks.setOnShareButtonClickListener(new ShareButtonClickListener() {
					public void onClick(View v, List<Object> checkedPlatformIds) {
					}
				});
		// Each share outcome (error, success or cancel) only shows a toast; no state in this
		// activity changes.
		oks.setCallback(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				toastText("分享出错");
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				toastText("分享成功");
			}
			@Override
			public void onCancel(Platform arg0, int arg1) {
				toastText("分享取消");
			}
		});
		// Removes the WeChat favorites target from the panel before it is shown.
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.show(context);
	}

	/**
	 * Selects page 0, then gives free the underline and the btn_ok color while clearing the
	 * underline and graying the other three tabs; the other three set* methods follow the same
	 * pattern for their own page. Before data arrives the pager has no adapter, so only the tab
	 * styling changes.
	 */
	final void setFree() {
		vp.setCurrentItem(0);
		free.setCompoundDrawables(null, null, null, drawable);
		free.setTextColor(getResources().getColor(R.color.btn_ok));
		un_used.setCompoundDrawables(null, null, null, null);
		un_used.setTextColor(getResources().getColor(R.color.light_gray20));
		deadline.setCompoundDrawables(null, null, null, null);
		deadline.setTextColor(getResources().getColor(R.color.light_gray20));
		already_used.setCompoundDrawables(null, null, null, null);
		already_used.setTextColor(getResources().getColor(R.color.light_gray20));
	}

	final void setun_used() {
		// Page 1 is the unused-coupon list built from list0.
		vp.setCurrentItem(1);
		un_used.setCompoundDrawables(null, null, null, drawable);
		un_used.setTextColor(getResources().getColor(R.color.btn_ok));
		free.setCompoundDrawables(null, null, null, null);
		free.setTextColor(getResources().getColor(R.color.light_gray20));
		deadline.setCompoundDrawables(null, null, null, null);
		deadline.setTextColor(getResources().getColor(R.color.light_gray20));
		already_used.setCompoundDrawables(null, null, null, null);
		already_used.setTextColor(getResources().getColor(R.color.light_gray20));

	}
	
	final void setDeadline() {
		// Page 2 is the expired list built from list3.
		vp.setCurrentItem(2);
		deadline.setCompoundDrawables(null, null, null, drawable);
		deadline.setTextColor(getResources().getColor(R.color.btn_ok));
		free.setCompoundDrawables(null, null, null, null);
		free.setTextColor(getResources().getColor(R.color.light_gray20));
		un_used.setCompoundDrawables(null, null, null, null);
		un_used.setTextColor(getResources().getColor(R.color.light_gray20));
		already_used.setCompoundDrawables(null, null, null, null);
		already_used.setTextColor(getResources().getColor(R.color.light_gray20));

	}
	
	final void setAlready_used() {
		// Page 3 is the used list built from list1.
		vp.setCurrentItem(3);
		already_used.setCompoundDrawables(null, null, null, drawable);
		already_used.setTextColor(getResources().getColor(R.color.btn_ok));
		free.setCompoundDrawables(null, null, null, null);
		free.setTextColor(getResources().getColor(R.color.light_gray20));
		un_used.setCompoundDrawables(null, null, null, null);
		un_used.setTextColor(getResources().getColor(R.color.light_gray20));
		deadline.setCompoundDrawables(null, null, null, null);
		deadline.setTextColor(getResources().getColor(R.color.light_gray20));
	}

}
