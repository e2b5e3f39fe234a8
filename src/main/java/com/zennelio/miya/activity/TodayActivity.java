/*
 * Builds a screen of three text tabs over a ViewPager whose adapter wraps viewlist. Selecting a
 * page or tapping a tab recolours the tabs through setTitleBack and logs a Baidu stat event. The
 * third tab always opens the game page in WebActivity rather than showing a page. ViewInjector
 * registration lasts from onCreate to onDestroy, and through it the "updateuserpic" broadcast
 * reaches onPicChanged. A non-null "startflag" extra makes Back finish with a reverse slide.
 */
package com.zennelio.miya.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.activity.todayview.JinJieView;
import com.zennelio.miya.activity.todayview.KnowledgeView;
import com.zennelio.miya.adapter.ViewPagerAdapter;
import com.zennelio.miya.uitls.ApplicationUtil;
import com.zennelio.miya.uitls.ServerConfig;
import com.zennelio.miya.uitls.TransitionAnim;
import com.zennelio.miya.uitls.pojo.Broadcast;
import com.zennelio.miya.uitls.pojo.ViewInjector;

import java.util.ArrayList;

public class TodayActivity extends ActionActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	public ViewPager todayviewPager;
	public KnowledgeView knowledgeView;
	public JinJieView jinJieView;
	public ArrayList<View> viewlist;
	public ViewPagerAdapter adapter;
	/**
	 * Indexes 0 to 2 are the three tabs and match pager positions 0 to 2.
	 */
	public TextView[] radioButtons;
	public LinearLayout radioGroup;
	/**
	 * Read at the end of onCreate. A non-null value changes how onKeyDown handles Back.
	 */
	private String startflag;
	private String miyaid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabPage = true;
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// requestWindowFeature must come before setContentView, otherwise Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.today_mainlayout);
		// The Config is used without a null check here, so this screen relies on getConfig
		// returning a value.
		Config cfg = ((ApplicationUtil) getApplication()).getConfig();
		miyaid = cfg.getUsername();
		// Order matters. initVew fills radioButtons and the pager before setOnListener and
		// setTitleBack index them, and getViewlist must create the list before the adapter wraps
		// it.
		initVew();
		getViewlist();
		setOnListener();
		adapter = new ViewPagerAdapter(viewlist);
		todayviewPager.setAdapter(adapter);
		setTitleBack(0);
		todayviewPager.setCurrentItem(0);
		startflag = getIntent().getStringExtra("startflag");
		ViewInjector.inject(this);
	}

	public void initVew() {
		// The array size is fixed at 3. setTitleBack, onClick and the three layout ids all assume
		// exactly three tabs.
		radioButtons = new TextView[3];
		radioButtons[0] = (TextView) findViewById(R.id.radio_1);
		radioButtons[1] = (TextView) findViewById(R.id.radio_2);
		radioButtons[2] = (TextView) findViewById(R.id.radio_3);
		radioButtons[0].setText("提 醒");
		radioButtons[1].setText("进 阶");
		radioButtons[2].setText("游 戏");
		todayviewPager = (ViewPager) findViewById(R.id.todayviewpager);
	}

	public void getViewlist() {
		viewlist = new ArrayList<View>();
	}

	public void setOnListener() {
		todayviewPager.setOnPageChangeListener(this);
		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i].setOnClickListener(this);
		}

	}

	/**
	 * 下面颜色栏动画
	 * 
	 * @param current
	 */
	public void setTitleBack(int current) {
		// For example, setTitleBack(1) gives tab 1 the vp_07 background with white text. Tabs 0
		// and 2 get wacthlookradio_botm1 with grey 0xff414141.
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i] != null) {
				if (current == i) {
					radioButtons[i].setBackgroundResource(R.drawable.vp_07);
					radioButtons[i].setTextColor(Color.WHITE);
				} else {
					radioButtons[i].setBackgroundResource(R.drawable.wacthlookradio_botm1);
					radioButtons[i].setTextColor(0xff414141);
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

	@Override
	public void onPageSelected(int position1) {
		// setTitleBack runs once per viewlist entry with the same position, so an empty list
		// leaves the tab colours unchanged.
		for (int i = 0; i < viewlist.size(); i++) {
			setTitleBack(position1);
		}
		// Position 2 is the game tab, so swiping to it launches the game just as tapping it does.
		if (position1 == 2) {
			game_gsxs();
		}
	}

	/**
	 * Logs GAME_GSXS and opens WebActivity with the startflag, url, title, image and share_title
	 * extras built from ServerConfig.BASE_URL.
	 */
	public void game_gsxs() {
		StatService.onEvent(getApplicationContext(), "GAME_GSXS", "game_gsxs", 1);
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("startflag", "game_gsxs");
		intent.putExtra("url", ServerConfig.BASE_URL + "game/gsxs/index.html");
		intent.putExtra("title", "玩游戏"); // 标题
		intent.putExtra("image", ServerConfig.BASE_URL + "images/icon.png");// 图标
		intent.putExtra("share_title", "小豆游戏：我在“小豆”仅动用了4个七姑八婆干死了小三，不服来战？");
		startActivity(intent);
		TransitionAnim.setAnim(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		// The game launch does not depend on the pager. A tap on radio_3 starts WebActivity before
		// the page loop runs.
		if (v.getId() == R.id.radio_3) {
			game_gsxs();
		}
		// The loop is bounded by the number of pages, so only tabs that have a page can move the
		// pager. Index 0 logs TODAY_NOTIFY and any other index logs TODAY_ANSWER.
		int pageSize = viewlist.size();
		for (int i = 0; i < pageSize; i++) {
			if (radioButtons[i] != null) {
				if (radioButtons[i] == v) {
					todayviewPager.setCurrentItem(i);
					setTitleBack(i);
					if (i == 0) {
						StatService.onEvent(this, "TODAY_NOTIFY", "today_notify", 1);
					} else {
						StatService.onEvent(this, "TODAY_ANSWER", "today_answer", 1);
					}

				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here only when startflag is set. In that case the activity finishes
		// with the push_left_in and push_right_out pair. Every other key returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && startflag != null) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy, matching the inject call at the end of onCreate.
		ViewInjector.uninject(this);
		super.onDestroy();
	}
	
	@Broadcast("updateuserpic")
	private void onPicChanged(Context c, Intent i) {
		// Reads the "pic" string from the broadcast extras. knowledgeView is assigned nowhere in
		// this class, so the null check decides whether updatePic runs.
		Bundle bundle = i.getExtras();
		String uui = bundle.getString("pic");
		if (knowledgeView != null) {
			knowledgeView.updatePic(uui);
		}
	}
}
