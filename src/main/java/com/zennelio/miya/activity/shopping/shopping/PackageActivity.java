/*
 * Shows an order's logistics as one page per package. onCreate reads the GoodsOrderInfo passed
 * under the "url" extra, initView binds the views, and setLisenner builds one PackageFragment per
 * package URL in a ViewPager, plus a matching row of tab labels. A tab and its page share an
 * index, stored in the tab's tag as a string. A tap or a swipe both end in setSelectTextView,
 * which recolours the old and new tab, moves the pager and scrolls the strip. oldView carries the
 * highlighted tab between these calls. With a null or empty package list, only the no-data view is
 * shown.
 */
package com.zennelio.miya.activity.shopping.shopping;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.shoppingBean.GoodsOrderInfo;
import com.zennelio.miya.uitls.httputil.NetworkUtil;
import com.yixia.camera.c.a;

import java.util.ArrayList;

/**
 * 物流详情
 */
public class PackageActivity extends CommonActivity implements OnClickListener {

	ViewPager mViewPager;

	/**
	 * Pages and tab labels are filled in urlList order, so index i in each list refers to the same
	 * package.
	 */
	ArrayList<Fragment> list = new ArrayList<Fragment>();
	ArrayList<TextView> listTv = new ArrayList<TextView>();

	HorizontalScrollView mHorizontalScrollView;

	LinearLayout mlin_tab;

	/** 当前选的标签 */
	TextView oldView;

	/**
	 * Underline drawables for the selected and unselected tabs. addChildView loads them before any
	 * tab is built, because initItemView and setSelectTextView set their bounds and attach them.
	 */
	Drawable img_off;
	Drawable img_off_normal;
	LinearLayout layout;
	LinearLayout data_layout;
	RelativeLayout no_data_layout;
	TextView nodata_dis;

	ArrayList<GoodsOrderInfo.UrlString> urlList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package);
		GoodsOrderInfo goodsOrderInfo = (GoodsOrderInfo) getIntent().getSerializableExtra("url");
		urlList = goodsOrderInfo.packages;
		initView();
		setLisenner();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.image_back);
		TextView title = (TextView) findViewById(R.id.back_textview_id);
		title.setText("物流详情");
		back.setOnClickListener(this);

		mlin_tab = (LinearLayout) findViewById(R.id.mlin_tab);
		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mHorizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		layout = (LinearLayout) findViewById(R.id.layout);
		data_layout = (LinearLayout) findViewById(R.id.data_layout);
		no_data_layout = (RelativeLayout) findViewById(R.id.no_data_layout);
		nodata_dis = (TextView) findViewById(R.id.nodata_dis);

		nodata_dis.setText("暂无物流信息");

		// With exactly one package, layout is hidden so only that page shows; the tab row is still
		// built.
		if (urlList!=null && urlList.size()==1){
			layout.setVisibility(View.GONE);
		}

	}

	private void setLisenner() {
		if (urlList!=null && urlList.size()!=0){
			for (int i = 0; i < urlList.size(); i++) {
				GoodsOrderInfo.UrlString urlString = urlList.get(i);
				list.add(PackageFragment.newInstance(urlString.url));
			}

			mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int arg0) {
					return list.get(arg0);
				}

				@Override
				public int getCount() {
					return list.size();
				}
			});

			// Tabs are built after the adapter is set, and listTv must be filled before
			// onPageSelected looks up a tab by page index.
			addChildView();
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int arg0) {
					TextView tv = listTv.get(arg0);
					setSelectTextView(tv);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

		}else {

			data_layout.setVisibility(View.GONE);
			no_data_layout.setVisibility(View.VISIBLE);
		}

	}

	private void addChildView() {

		//添加子控件
		mlin_tab.removeAllViews();
		listTv.clear();
		img_off = getResources().getDrawable(R.drawable.hot_line);
		img_off_normal = getResources().getDrawable(R.drawable.normal_line);
		// Each tab gets an equal share, e.g. if a.a(this) returns 1080 and there are 3 packages,
		// each tab is 360 wide. This width is used only for 6 or fewer packages.
		int weight = a.a(this) / urlList.size();
		for (int i = 0; i < urlList.size(); i++) {
			TextView childAt = new TextView(this);
			listTv.add(childAt);
			initItemView(urlList.size(), weight, childAt, i);
			// setSelectTextView parses this text back to an int to choose both the page and the
			// scroll position.
			childAt.setTag(String.valueOf(i));
			childAt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Taps are refused with a toast while offline; swiping between pages has no
					// such check.
					if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
						Toast.makeText(getApplicationContext(), "网络连接异常", Toast.LENGTH_LONG).show();
					} else {
						TextView view1 = (TextView) v;
						setSelectTextView(view1);
					}
				}
			});
			mlin_tab.addView(childAt);
		}
	}

	/**
	 * Needs oldView to be set already, which initItemView does for the first tab. The old tab gets
	 * the normal underline and colour. The new tab then becomes oldView with the hot underline and
	 * red text, and the pager and strip follow its tag index.
	 */
	final void setSelectTextView(TextView textView) {
		//取消上一个标签
		img_off_normal.setBounds(0, 0, img_off_normal.getMinimumWidth(), img_off_normal.getMinimumHeight());
		//设置上一个标签图标位置,              左上右下
		oldView.setCompoundDrawables(null, null, null, img_off_normal);
		oldView.setTextColor(getResources().getColor(R.color.title_color1));
		//更新旧标签
		oldView = textView;
		//滑到当前标签所在页
		mViewPager.setCurrentItem(Integer.parseInt(oldView.getTag().toString()));
		//选中当前标签
		img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		oldView.setCompoundDrawables(null, null, null, img_off);
		oldView.setTextColor(getResources().getColor(R.color.red));
		//居中当前标签
		selectTab(Integer.parseInt(oldView.getTag().toString()));
	}

	/**
	 * Scrolls so the tab's centre sits at half of a.a(this), e.g. left 400, width 120 and
	 * a.a(this) of 720 give 400 + 60 - 360 = 100. No child at that index means no scroll.
	 */
	private void selectTab(int position) {
		View tabView = mlin_tab.getChildAt(position);
		if (tabView != null) {
			int itemWidth = tabView.getMeasuredWidth();
			int selectX = tabView.getLeft() + (itemWidth / 2) - a.a(this) / 2;
			mHorizontalScrollView.smoothScrollTo(selectX, 0);
		}
	}

	private void initItemView(int size, int weight, TextView childAt, int i) {
		childAt.setTextColor(getResources().getColor(R.color.title_color1));
		childAt.setTextSize(17);
		childAt.setText("包裹" + (i + 1));
		// Above 6 tabs, each wraps its text with side margins from a.a(this, 5) so the row can
		// scroll; otherwise each takes the fixed width computed in addChildView.
		if (size > 6) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.leftMargin = a.a(this, 5);
			params.rightMargin = a.a(this, 5);
			childAt.setGravity(Gravity.CENTER);
			childAt.setLayoutParams(params);
		} else {
			LayoutParams params = new LayoutParams(weight, LayoutParams.MATCH_PARENT);
			childAt.setGravity(Gravity.CENTER);
			childAt.setLayoutParams(params);
		}

		// The first tab starts red and becomes oldView, matching the pager's default page 0.
		if (i == 0) {
			childAt.setTextColor(getResources().getColor(R.color.red));
			oldView = childAt;
			img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
			//设置控件位置
			oldView.setCompoundDrawables(null, null, null, img_off);
		} else {
			childAt.setTextColor(getResources().getColor(R.color.title_color1));
			img_off_normal.setBounds(0, 0, img_off_normal.getMinimumWidth(), img_off_normal.getMinimumHeight());
			childAt.setCompoundDrawables(null, null, null, img_off_normal);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				back(null);
				break;
		}
	}
}
