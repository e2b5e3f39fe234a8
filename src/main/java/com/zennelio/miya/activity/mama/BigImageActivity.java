/*
 * Full-screen pager over a list of image paths, opened through show with a starting index.
 * onCreate inflates one page per path up front and starts each image loading. The title shows the
 * current position as "current/total". The delete button broadcasts the current index as
 * "deleteImg" and closes the screen.
 */
package com.zennelio.miya.activity.mama;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.adapter.ViewPagerAdapter;
import com.zennelio.miya.uitls.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 查看已选的照片, 删除时发 "deleteImg" 广播(pagerPosition 为照片的位置)后关闭
 */
public class BigImageActivity extends CommonActivity implements View.OnClickListener {
	private ViewPager mPager;
	private TextView mTitle;
	private ArrayList<String> paths;

	/**
	 * 从 index 那张开始查看 paths
	 */
	public static void show(Activity activity, ArrayList<String> paths, int index) {
		// The starting index travels as "pagerPosition", and targetClassName carries the caller's
		// class name.
		Intent intent = new Intent(activity, BigImageActivity.class);
		intent.putExtra("paths", paths);
		intent.putExtra("pagerPosition", index);
		intent.putExtra("targetClassName", activity.getClass().getName());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.big_image_layout);
		paths = getIntent().getStringArrayListExtra("paths");
		findViewById(R.id.image_back).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.back_textview_id);
		mPager = (ViewPager) findViewById(R.id.pager);
		ImageLoader imageLoader = getMyApplication().getImageLoader();
		ArrayList<View> pages = new ArrayList<View>();
		// Every path gets its own inflated page up front, so ten paths mean ten views held by the
		// adapter.
		for (String path : paths) {
			View page = LayoutInflater.from(this).inflate(R.layout.image_detail_fragment, null);
			// The loading view stays hidden; while an image loads, its ImageView shows img_default
			// from the display options.
			page.findViewById(R.id.loading).setVisibility(View.GONE);
			imageLoader.displayImage(path, (ImageView) page.findViewById(R.id.image),
					ImageLoaderUtils.buildDisplayOptions(R.drawable.img_default));
			pages.add(page);
		}
		mPager.setAdapter(new ViewPagerAdapter(pages));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setIndicator(position);
			}
		});
		// The index from show selects the page. setIndicator is then called directly because
		// selecting the initial page is not guaranteed to fire onPageSelected. For example, index
		// 2 of 5 paths shows "3/5".
		mPager.setCurrentItem(getIntent().getIntExtra("pagerPosition", 0));
		setIndicator(mPager.getCurrentItem());
	}

	private void setIndicator(int position) {
		// The count is one-based: position 0 of 4 paths shows "1/4".
		mTitle.setText((position + 1) + "/" + paths.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			back(null);
			break;
		case R.id.delete:
			// An empty list sends no broadcast, but the screen closes either way.
			if (paths.size() > 0) {
				Intent intent = new Intent("deleteImg");
				intent.putExtra("pagerPosition", mPager.getCurrentItem());
				sendBroadcast(intent);
			}
			back(null);
			break;
		}
	}
}
