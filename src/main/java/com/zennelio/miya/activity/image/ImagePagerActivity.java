/*
 * Full-screen pager over a list of image URLs. show packs the URLs, the starting index and the
 * caller's class name into the intent. onCreate builds one page per URL up front, moves to the
 * index, and keeps an "n/total" indicator in step with the selected page.
 */
package com.zennelio.miya.activity.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.ViewPagerAdapter;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 大图浏览: 左右滑动查看一组图片, 从 index 指定的那张开始, 点击图片关闭
 */
public class ImagePagerActivity extends CommonActivity {
	private static final String EXTRA_IMAGE_URLS = "image_urls";
	private static final String EXTRA_IMAGE_INDEX = "image_index";

	private ViewPager mPager;
	private TextView indicator;
	private ArrayList<String> urls;

	/**
	 * 打开大图浏览
	 */
	public static void show(Activity activity, BitmapUtils bitmapUtils, int type,
			ArrayList<String> urls, int index) {
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		// The list travels as a serializable extra and is read back with getStringArrayListExtra.
		intent.putExtra(EXTRA_IMAGE_URLS, urls);
		intent.putExtra(EXTRA_IMAGE_INDEX, index);
		intent.putExtra("targetClassName", activity.getClass().getName());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_detail_pager);
		// Its size sets both the number of pages and the indicator's total.
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		mPager.setAdapter(new ViewPagerAdapter(createPages()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
		// ViewPager keeps the item within the page count, so the indicator reads the actual
		// current item rather than index. It is set directly because no selection event fires when
		// the pager stays on page 0.
		mPager.setCurrentItem(index);
		setIndicator(mPager.getCurrentItem());
	}

	private ArrayList<View> createPages() {
		ImageLoader imageLoader = getMyApplication().getImageLoader();
		ArrayList<View> pages = new ArrayList<View>();
		for (String url : urls) {
			// Every page is inflated now rather than lazily, one per URL in list order.
			View page = LayoutInflater.from(this).inflate(R.layout.image_detail_fragment, null);
			ImageView image = (ImageView) page.findViewById(R.id.image);
			final View loading = page.findViewById(R.id.loading);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping any image closes the viewer.
					back(null);
				}
			});
			imageLoader.displayImage(url, image,
					ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							// The spinner is hidden on both outcomes, so it never stays up after
							// loading ends.
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
						}
					});
			pages.add(page);
		}
		return pages;
	}

	private void setIndicator(int position) {
		// Positions are zero-based, so page index 2 of 5 shows "3/5".
		indicator.setText((position + 1) + "/" + urls.size());
	}
}
