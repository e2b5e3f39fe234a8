/*
 * Hosts two favorites pages in a ViewPager: topic favorites from ConllectFragment at index 0 and
 * goods favorites from ShopConllectFragment at index 1. Two header buttons act as tabs. The header
 * style is applied in two places that must match: onPageSelected restyles after a swipe, and
 * onClick restyles and then moves the pager. The selected button gets its pressed background, its
 * active icon and title_color text. The other button gets its normal background, its plain icon
 * and light_gray20 text.
 */
package com.zennelio.miya.activity.shopping.personcenter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.tools.util.h;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.myview.DrawableCenterTextView;
import com.zennelio.miya.uitls.httputil.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城我的收藏
 */
public class MyShopingCollectActivity extends CommonActivity implements
		View.OnClickListener {
	final String TAG = "MyShopingCollectActivity";
	ImageView back;
	ViewPager vp;
	DrawableCenterTextView topic_text, goods_text;

	/**
	 * The order of pages in fs fixes the tab indexes: 0 is topics and 1 is goods. Both
	 * onPageSelected and onClick assume this order.
	 */
	List<Fragment> fs;
	ConllectFragment mConllectFragment;
	ShopConllectFragment mShopConllectFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_shoping_collect);
		initView();
		initData();
		setLisener();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.image_back);
		((TextView)findViewById(R.id.back_textview_id)).setText("我的收藏");
		topic_text = (DrawableCenterTextView) findViewById(R.id.topic_text);
		goods_text = (DrawableCenterTextView) findViewById(R.id.goods_text);
		vp = (ViewPager) findViewById(R.id.viewpager);
	}

	private void initData() {
		fs = new ArrayList<Fragment>();
		// Both fragments get this activity through their constructors, so they have a context
		// before their own onCreate runs.
		mConllectFragment = new ConllectFragment(this);
		mShopConllectFragment = new ShopConllectFragment(this);
		fs.add(mConllectFragment);
		fs.add(mShopConllectFragment);
		
		// The adapter hands out the two prebuilt instances. FragmentPagerAdapter keeps each
		// attached fragment in the fragment manager, so getItem is consulted only when a page's
		// fragment is not already there.
		vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public Fragment getItem(int position) {
				return fs.get(position);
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
	}

	private void setLisener() {
		back.setOnClickListener(this);
		topic_text.setOnClickListener(this);
		goods_text.setOnClickListener(this);
		
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The icon-to-text padding and both colors are computed on every selection and
				// shared by the two buttons.
				int padding = h.a(getApplicationContext(), 7);
				Resources res = getResources();
				int gray = getResources().getColor(R.color.light_gray20);
				int yellow = getResources().getColor(R.color.title_color);
				
				switch (position) {
				// Page 0 is selected: the topic button gets the pressed background, the
				// icon_toppic_s icon and the highlight color, and the goods button is dimmed.
				case 0:{
					topic_text.setBackgroundResource(R.drawable.topic_press);
					goods_text.setBackgroundResource(R.drawable.goods_noraml);
					
					// 商品样式
					Drawable goodsDrawable = res
							.getDrawable(R.drawable.shop_match_nor);
					// 这一步必须要做,否则不会显示.
					goodsDrawable.setBounds(0, 0,
							goodsDrawable.getMinimumWidth(),
							goodsDrawable.getMinimumHeight());
					// The icon goes in the left slot only, and the other three slots are cleared.
					// setCompoundDrawables draws with the bounds set just above.
					goods_text.setCompoundDrawables(goodsDrawable, null,
							null, null);
					goods_text
							.setCompoundDrawablePadding(padding);
					goods_text.setTextColor(gray);

					// 话题样式
					Drawable topicDrawable = res
							.getDrawable(R.drawable.icon_toppic_s);
					// 这一步必须要做,否则不会显示.
					topicDrawable.setBounds(0, 0,
							topicDrawable.getMinimumWidth(),
							topicDrawable.getMinimumHeight());
					topic_text.setCompoundDrawables(topicDrawable,
							null, null, null);
					topic_text.setCompoundDrawablePadding(padding);
					topic_text.setTextColor(yellow);
				}
					
					break;
				// Page 1 mirrors page 0 with the roles swapped. The dimmed topic button shows
				// chat_normal_bg1, not the icon it shows when selected.
				case 1:{
					res
					.getDrawable(R.drawable.shop_match_nor);
					goods_text.setBackgroundResource(R.drawable.goods_press);
					topic_text.setBackgroundResource(R.drawable.topic_noraml);
					
					// 商品样式
					Drawable goodsDrawable = res
							.getDrawable(R.drawable.shop_match);
					// 这一步必须要做,否则不会显示.
					goodsDrawable.setBounds(0, 0,
							goodsDrawable.getMinimumWidth(),
							goodsDrawable.getMinimumHeight());
					goods_text.setCompoundDrawables(goodsDrawable, null,
							null, null);
					goods_text
							.setCompoundDrawablePadding(padding);
					goods_text.setTextColor(yellow);
					// 话题样式
					Drawable topicDrawable = res
							.getDrawable(R.drawable.chat_normal_bg1);
					// 这一步必须要做,否则不会显示.
					topicDrawable.setBounds(0, 0,
							topicDrawable.getMinimumWidth(),
							topicDrawable.getMinimumHeight());
					topic_text.setCompoundDrawables(topicDrawable,
							null, null, null);
					topic_text.setCompoundDrawablePadding(padding);
					topic_text.setTextColor(gray);
				}
					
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

	@Override
	public void onClick(View v) {
		// Uses the same padding and colors as onPageSelected, so a tapped tab looks the same as a
		// swiped one.
		int padding = h.a(getApplicationContext(), 7);
		Resources res = getResources();
		int gray = getResources().getColor(R.color.light_gray20);
		int yellow = getResources().getColor(R.color.title_color);
		switch (v.getId()) {
		case R.id.topic_text:
			topic_text.setBackgroundResource(R.drawable.topic_press);
			goods_text.setBackgroundResource(R.drawable.goods_noraml);

			// 商品样式
			Drawable goodsDrawable = res
					.getDrawable(R.drawable.shop_match_nor);
			// 这一步必须要做,否则不会显示.
			goodsDrawable.setBounds(0, 0,
					goodsDrawable.getMinimumWidth(),
					goodsDrawable.getMinimumHeight());
			goods_text.setCompoundDrawables(goodsDrawable, null, null,
					null);
			goods_text.setCompoundDrawablePadding(padding);
			goods_text.setTextColor(gray);

			// 话题样式
			Drawable topicDrawable = res
					.getDrawable(R.drawable.icon_toppic_s);
			// 这一步必须要做,否则不会显示.
			topicDrawable.setBounds(0, 0, topicDrawable.getMinimumWidth(),
					topicDrawable.getMinimumHeight());
			topic_text.setCompoundDrawables(topicDrawable, null, null,
					null);
			topic_text.setCompoundDrawablePadding(padding);
			topic_text.setTextColor(yellow);

			// Switching pages after styling fires onPageSelected when the page actually changes,
			// which applies the same style again. The network check only shows a "连接异常" toast; it
			// does not stop the switch.
			vp.setCurrentItem(0);
			if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "连接异常",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.goods_text:
			res.getDrawable(R.drawable.shop_match_nor);
			goods_text.setBackgroundResource(R.drawable.goods_press);
			topic_text.setBackgroundResource(R.drawable.topic_noraml);

			// 商品样式
			Drawable goodsDrawable_press = res
					.getDrawable(R.drawable.shop_match);
			// 这一步必须要做,否则不会显示.
			goodsDrawable_press.setBounds(0, 0,
					goodsDrawable_press.getMinimumWidth(),
					goodsDrawable_press.getMinimumHeight());
			goods_text.setCompoundDrawables(goodsDrawable_press, null,
					null, null);

			goods_text.setCompoundDrawablePadding(padding);
			goods_text.setTextColor(yellow);
			// 话题样式
			Drawable topicDrawable_normal = res
					.getDrawable(R.drawable.chat_normal_bg1);
			// 这一步必须要做,否则不会显示.
			topicDrawable_normal.setBounds(0, 0,
					topicDrawable_normal.getMinimumWidth(),
					topicDrawable_normal.getMinimumHeight());
			topic_text.setCompoundDrawables(topicDrawable_normal, null,
					null, null);
			topic_text.setCompoundDrawablePadding(padding);
			topic_text.setTextColor(gray);
			// Moves to the goods page after styling. As with the topic tab, the page switch
			// happens whether or not the network is connected.
			vp.setCurrentItem(1);
			if (!NetworkUtil.isNetworkConnected(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "连接异常",
						Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.image_back:
			// The back icon hands off to the inherited back method with a null argument.
			back(null);
			break;

		}
	}
}
