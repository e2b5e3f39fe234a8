/*
 * Shows a paged list of shop items for a group, with one or two MatchShopFragment pages in a
 * ViewPager and two tab labels kept in step with the current page. The launching intent's extras
 * decide how many pages there are (type 1 gives two) and are passed to each fragment and to the
 * search screen. Tapping a tab and swiping both go through change() to restyle the tabs. The
 * search button hides the header with a slide and opens the search activity with request code 100,
 * and the result for that code brings the header back with the reverse slide.
 */
package com.zennelio.miya.activity.shopping.groupdata;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mob.tools.util.h;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.bean.Friends;
import com.zennelio.miya.myview.DrawableCenterTextView;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.TransitionAnim;

import java.util.ArrayList;

public class ShopMachActivity extends CommonActivity implements OnClickListener {
	private final String TAG = ShopMachActivity.class.getName();
	ImageView image_back;
	TextView create_group;
	DrawableCenterTextView hotshop_text;
	DrawableCenterTextView goods_text;
	ViewPager viewPager;
	/**
	 * Pages in display order; the adapter reads this list directly, so pager position n always
	 * shows listFragment.get(n).
	 */
	ArrayList<Fragment> listFragment = new ArrayList<Fragment>();
	ApplicationUtil applicationUtil;
	String groupid;
	boolean onlyone;
	LinearLayout top_barnach;
	private LinearLayout mParentLayout;
	RelativeLayout mTopLayout;
	public Friends friend;
	// 若全部隐藏需先获取布局的高度用户动画
	int topLayoutHeight = 0;
	/**
	 * Read from the "type" extra with default 0; only the value 1 gives the two-page layout.
	 */
	int type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_mach);
		applicationUtil = (ApplicationUtil) ApplicationUtil.getAppContext();
		groupid = getIntent().getStringExtra("groupid");
		onlyone = getIntent().getBooleanExtra("onlyone", false);
		type = getIntent().getIntExtra("type", 0);
		friend = (Friends) getIntent().getSerializableExtra("friend");
		// Views must be looked up before initdata, which hides top_barnach and sets the pager
		// adapter, and before setlisener attaches listeners to them.
		iniview();
		initdata();
		setlisener();
	}

	private void iniview() {
		image_back = (ImageView) findViewById(R.id.image_back);
		mTopLayout = (RelativeLayout) findViewById(R.id.top_layout);
		mParentLayout = (LinearLayout) findViewById(R.id.fr_parent);
		create_group = (TextView) findViewById(R.id.create_group);
		create_group.setText("搜索");
		hotshop_text = (DrawableCenterTextView) findViewById(R.id.hotshop_text);
		goods_text = (DrawableCenterTextView) findViewById(R.id.goods_text);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		top_barnach = (LinearLayout) findViewById(R.id.top_barnach);

	}

	private void initdata() {
		((TextView) findViewById(R.id.back_textview_id)).setText("爆品");
		// The title set just above is kept only when type is 1; any other type replaces it and
		// hides the tab bar, since a single page has nothing to switch to. Example: type 0 builds
		// one page with "0"; type 1 builds page 0 with "1" and page 1 with "0".
		if (type != 1) {
			// 促销品
			((TextView) findViewById(R.id.back_textview_id)).setText("促销品");
			top_barnach.setVisibility(View.GONE);
			listFragment.add(MatchShopFragment.newInstance(groupid, onlyone,
					"0"));

		} else {
			// 爆品
			listFragment.add(MatchShopFragment.newInstance(groupid, onlyone,
					"1"));
			listFragment.add(MatchShopFragment.newInstance(groupid, onlyone,
					"0"));

		}
		// The count is the list size, so the pager has exactly one or two pages.
		viewPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int arg0) {
				return listFragment.get(arg0);
			}

			@Override
			public int getCount() {
				return listFragment.size();
			}
		});
	}

	private void setlisener() {
		image_back.setOnClickListener(this);
		create_group.setOnClickListener(this);
		goods_text.setOnClickListener(this);
		hotshop_text.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab highlight in step when the user swipes to another page.
				change(position);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Restyles the two tab labels for a page index. 0 marks hotshop_text as pressed and goods_text
	 * as normal, and 1 does the reverse; any other index leaves both unchanged. Each drawable gets
	 * explicit bounds from its minimum size because setCompoundDrawables draws with the drawable's
	 * existing bounds and does not size it.
	 */
	final void change(int i) {
		int drawablePadding = h.a(getApplicationContext(), 7);
		Resources res = getResources();
		int textColorNormal = getResources().getColor(R.color.light_gray20);
		int textColorPress = getResources().getColor(R.color.title_color);
		switch (i) {
		case 0:
			hotshop_text.setBackgroundResource(R.drawable.topic_press);
			goods_text.setBackgroundResource(R.drawable.goods_noraml);
			Drawable drawableLeft = res.getDrawable(R.drawable.shop_match_nor);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
					drawableLeft.getMinimumHeight());
			goods_text.setCompoundDrawables(drawableLeft, null, null, null);
			goods_text.setCompoundDrawablePadding(drawablePadding);
			goods_text.setTextColor(textColorNormal);

			Drawable drawableLeft2 = res
					.getDrawable(R.drawable.icon_shop_hot_pre);
			drawableLeft2.setBounds(0, 0, drawableLeft2.getMinimumWidth(),
					drawableLeft2.getMinimumHeight());
			hotshop_text
					.setCompoundDrawables(drawableLeft2, null, null, null);
			hotshop_text.setCompoundDrawablePadding(drawablePadding);
			hotshop_text.setTextColor(textColorPress);

			break;
		case 1:
			goods_text.setBackgroundResource(R.drawable.goods_press);
			hotshop_text.setBackgroundResource(R.drawable.topic_noraml);
			Drawable drawableLeft3 = res.getDrawable(R.drawable.shop_match);
			drawableLeft3.setBounds(0, 0, drawableLeft3.getMinimumWidth(),
					drawableLeft3.getMinimumHeight());
			goods_text.setCompoundDrawables(drawableLeft3, null, null, null);
			goods_text.setCompoundDrawablePadding(drawablePadding);
			goods_text.setTextColor(textColorPress);

			Drawable drawableLeft4 = res
					.getDrawable(R.drawable.icon_shop_hot_nor);
			drawableLeft4.setBounds(0, 0, drawableLeft4.getMinimumWidth(),
					drawableLeft4.getMinimumHeight());
			hotshop_text
					.setCompoundDrawables(drawableLeft4, null, null, null);
			hotshop_text.setCompoundDrawablePadding(drawablePadding);
			hotshop_text.setTextColor(textColorNormal);

			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.goods_text:
			// change is called directly because setCurrentItem fires onPageSelected only when the
			// page actually changes, so tapping the already selected tab still restyles it.
			change(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.image_back:
			back(null);
			break;
		case R.id.hotshop_text:
			change(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.create_group:
			// The height is read before the header is hidden. The parent then starts shifted down
			// by that height and slides to 0 over 300 ms, so the content appears to rise into the
			// header's space. Example: with a 120 px header, the parent is drawn 120 px lower and
			// animates up to its laid-out position.
			topLayoutHeight = mTopLayout.getHeight();
			mTopLayout.setVisibility(View.GONE);
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					topLayoutHeight, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				// The search screen opens only once the slide ends. It receives the same groupid,
				// friend and onlyone values, plus the configured username as miyaid.
				@Override
				public void onAnimationEnd(Animation arg0) {
					Intent T = new Intent(ShopMachActivity.this,
							SearchGroupDataMatchActivity.class);
					T.putExtra("type", 1);
					T.putExtra("onlyone", onlyone);
					T.putExtra("friend", friend);
					T.putExtra("groupid", groupid);
					T.putExtra("miyaid", applicationUtil.getConfig().getUsername());
					T.putExtra("targetClassName", GroupDataMatchActivity.class);
					// Request code 100 is the one onActivityResult matches to restore the header.
					startActivityForResult(T, 100);
					TransitionAnim.setAnim(R.anim.search_animation_in,
							R.anim.search_animation_out);

				}
			});
			mParentLayout.startAnimation(animation);

			break;

		default:
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 100:
			// For code 100 the header is shown again whatever the result code. The parent slides
			// from minus the header height down to 0, the reverse of the hide animation.
			mTopLayout.setVisibility(View.VISIBLE);
			int height = mTopLayout.getHeight();
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-height, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			mParentLayout.startAnimation(animation);
			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}

}
