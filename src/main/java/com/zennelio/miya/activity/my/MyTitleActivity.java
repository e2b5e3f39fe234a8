/*
 * Shows three pages in a ViewPager, each with a TextView tab: a title page from MyTitleView and
 * two UserLevelInfoView pages built with the values 1 and 2. Tapping a tab selects the matching
 * page, and swiping to a page recolors the tabs, so tab index and page index must stay equal. The
 * user name is read from the app config before the pages are built, because each page receives it
 * in its constructor.
 */
package com.zennelio.miya.activity.my;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zennelio.miya.adapter.ViewPagerAdapter;
import com.zennelio.miya.activity.CommonActivity;
import com.zennelio.miya.activity.mi.R;

import java.util.ArrayList;

public class MyTitleActivity extends CommonActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	@ViewInject(R.id.doyen_title)private TextView mDoyenTitle;//达人等级
	@ViewInject(R.id.my_title)private TextView mMyTitle;//我的头衔
	@ViewInject(R.id.title_grade)private TextView mTitleGrade;
	private ViewPagerAdapter adapter;
	private TextView[] title;//头衔标签Tab
	@ViewInject(R.id.mymi_viewpager)private ViewPager homeviewPager;//头衔内容部分
	public ArrayList<View> viewlist;
	private String miyaid;
	private MyTitleView mMyTitleView;
	private UserLevelInfoView mUserLevelView;
	private UserLevelInfoView mUserLevelRightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_title_layout);
		ViewUtils.inject(this);
		// initData must run before getViewlist so that miyaid is already set when the three page
		// objects are created.
		initData();
		getViewlist();
		// Tab order here must match the order pages are added in getViewlist, because onClick uses
		// one index i both to find the tab and to select the page.
		title = new TextView[3];
		title[0] = mMyTitle;
		title[1] = mTitleGrade;
		title[2] = mDoyenTitle;
		// Highlights the first tab at start, since the pager also opens on page 0.
		setTitleBack(0);
		setOnClickListener();
		adapter = new ViewPagerAdapter(viewlist);
		homeviewPager.setAdapter(adapter);
	}

	private void initData() {
		// The user name from the application config serves as the miyaid passed to every page and
		// request.
		miyaid = getMyApplication().getConfig().getUsername();
	}

	/**
	 * Each page object is created here and only its root View goes to the adapter, so the pages
	 * start loading as soon as they are constructed.
	 */
	public void getViewlist() {
		viewlist = new ArrayList<View>();
		mMyTitleView = new MyTitleView(getApplicationContext(), this, miyaid);
		mUserLevelView = new UserLevelInfoView(getApplicationContext(), this, miyaid, 1);
		mUserLevelRightView = new UserLevelInfoView(getApplicationContext(), this, miyaid, 2);
		viewlist.add(mMyTitleView.getView());
		viewlist.add(mUserLevelView.getView());
		viewlist.add(mUserLevelRightView.getView());
	}
	
	private void setOnClickListener() {
		for (int i = 0; i < title.length; i++) {
			title[i].setOnClickListener(this);
		}
		// 设置滑动切换
		homeviewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// The loop runs to viewlist.size() but indexes title, so both must hold the same count
		// (three each here).
		for (int i = 0, len = viewlist.size(); i < len; i++) {
			if (title[i] != null && title[i] == v) {
				setTitleBack(i);
				homeviewPager.setCurrentItem(i); // 点击
				break;
			}
		}
	}
	
	/**
	 * The tab at index flag gets white text on pink and every other tab gets dark gray text on
	 * white, so exactly one tab looks selected; for example, setTitleBack(2) highlights
	 * mDoyenTitle only.
	 */
	public void setTitleBack(int flag) {
		for (int i = 0; i < title.length; i++) {
			if (title[i] != null) {
				if (flag == i) {
					title[i].setTextColor(0xFFFFFFFF);
					title[i].setBackgroundColor(0xFFFF548E);
				} else {
					title[i].setTextColor(0xFF3C3C3C);
					title[i].setBackgroundColor(0xFFFFFFFF);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Keeps the tabs in sync after a swipe; a tab click that changes the page also arrives here
	 * through setCurrentItem.
	 */
	@Override
	public void onPageSelected(int arg0) {
		for (int i = 0; i < viewlist.size(); i++) {
			setTitleBack(arg0);
		}
	}

	@OnClick(R.id.back_layout)
	private void onBack(View v){
		back(null);
	}
}
