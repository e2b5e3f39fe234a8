/*
 * Base activity that, once created, looks up an optional top navigation bar, wires its buttons,
 * and then calls the subclass hooks in a fixed order: skin, listeners, data. The back key and the
 * left bar button both go through onClickLeftButtonHandler. That handler hides the keyboard, pops
 * this activity from the ActivityStackManager singleton and plays a slide-out transition. Messages
 * sent to mHandler are forwarded to the overridable handlerHandleMessage. The stack helpers all
 * delegate to the same ActivityStackManager, so every subclass shares one activity stack.
 */
package com.zennelio.miya.activity;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.common.ActivityStackManager;
import com.zennelio.miya.common.InputMethodHelper;

/**
 * acitivty 基类
 */
public abstract class SXBaseActivity extends ActionActivity implements
		View.OnClickListener {

	/**
	 * Set again in onCreate, so subclasses can use it either during construction or after
	 * creation.
	 */
	protected Context mContext = this;

	protected TextView tv_top_title;

	protected Button bt_top_left;

	protected Button bt_top_right;

	protected ImageButton ibt_top_left;

	protected ImageButton ibt_top_right;

	protected Activity mActivity = this;

	protected String title;

	/**
	 * Handler机制
	 */
	protected Handler mHandler = new BaseHandler();

	/**
	 * Sends every message to handlerHandleMessage, so subclasses override that method instead of
	 * building their own Handler.
	 */
	class BaseHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			handlerHandleMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The views are looked up first so the three abstract hooks below can use the bar fields.
		// Skin is applied before listeners, and listeners before data.
		initApplicationView();
		
		setupApplicationSkin();
		
		initApplicationListenner();
		
		initApplicationData();
	}
	
	protected void onStart() {
		super.onStart();
	};
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * findViewById only finds the bar if the content view is already set. Otherwise every field
	 * stays null and the null checks below skip all wiring. The left image button is not given
	 * this listener here, because setTopNavLeftButton wires it separately.
	 */
	protected void initApplicationView() {
		// 标题查找
		ibt_top_left = (ImageButton) (findViewById(R.id.ibt_top_nav_left) != null ? findViewById(R.id.ibt_top_nav_left)
				: null);
		bt_top_left = (Button) (findViewById(R.id.bt_top_nav_left) != null ? findViewById(R.id.bt_top_nav_left)
				: null);
		ibt_top_right = (ImageButton) (findViewById(R.id.ibt_top_nav_right) != null ? findViewById(R.id.ibt_top_nav_right)
				: null);
		bt_top_right = (Button) (findViewById(R.id.bt_top_nav_right) != null ? findViewById(R.id.bt_top_nav_right)
				: null);
		tv_top_title = (TextView) (findViewById(R.id.tv_top_nav_title) != null ? findViewById(R.id.tv_top_nav_title)
				: null);
		// These buttons route to onClick, which is empty in this class, so a subclass must
		// override onClick to react to them.
		if (bt_top_left != null)
			bt_top_left.setOnClickListener(this);

		if (ibt_top_right != null)
			ibt_top_right.setOnClickListener(this);

		if (bt_top_right != null)
			bt_top_right.setOnClickListener(this);

		setTopNavLeftButton();
	}

	
	/**
	 * Returns true for every key, so the default key handling never runs. Back does not finish the
	 * activity by default; it calls onClickLeftButtonHandler with a null view. The volume keys
	 * step the music stream and show the system volume UI.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickLeftButtonHandler(null);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		}
		return true;
	}

	/**
	 * Keeps the title and writes it into the bar title view, which initApplicationView must have
	 * found.
	 */
	protected void setTitle(String title) {
		this.title = title;
		tv_top_title.setText(this.title);
	}

	/**
	 * Each hook is called once from onCreate, in the order skin, listeners, data.
	 */
	protected abstract void setupApplicationSkin();
	protected abstract void initApplicationData();
	protected abstract void initApplicationListenner();

	/**
	 * @param v
	 *            View事件
	 */
	public void onClick(View v) {
		
	}

	/**
	 * The base version ignores every what value; subclasses override it to act on messages sent to
	 * mHandler.
	 */
	protected void handlerHandleMessage(Message msg) {
		int i = msg.what;
		switch (i) {
		default:
			break;
		}
	}
	
	
	/**
	 * The left image button is shown and wired only when the stack manager reports at least one
	 * activity. Otherwise its visibility stays as the layout set it.
	 */
	protected void setTopNavLeftButton() {
		if (ibt_top_left != null && ActivityStackManager.getInstance().getActivityCount() > 0) {
			ibt_top_left.setVisibility(View.VISIBLE);
			ibt_top_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickLeftButtonHandler(v);
				}
			});
		}
	}

	/**
	 * The view may be null when this is called from the back key, so overrides must not depend on
	 * v.
	 */
	protected void onClickLeftButtonHandler(View v) {
		InputMethodHelper.getInstance().hideInputMethodManager(this);
		popActivity(this);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	
	protected void onClickRightButtonHandler(View v) {
	}

	public void pushActivityToStack(Activity activity) {
		ActivityStackManager.getInstance().pushActivity(activity);
	}

	public void popActivity(Activity activity) {
		ActivityStackManager.getInstance().popActivity(activity);
	}

	/**
	 * A null class means the current activity's own class.
	 */
	public void popToTheActivity(Class clazz) {
		if (clazz == null) {
			clazz = this.getClass();
		}
		ActivityStackManager.getInstance().popTopActivitys(clazz);
	}

	/**
	 * Keeps popping the current activity until the manager returns null. This relies on
	 * popActivity removing that activity from the stack.
	 */
	public void popAllActivity() {
		ActivityStackManager asm = ActivityStackManager.getInstance();
		Activity activity;
		while ((activity = asm.currentActivity()) != null) {
			asm.popActivity(activity);
		}
	}
}
