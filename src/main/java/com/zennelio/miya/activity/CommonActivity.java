/*
 * Base screen that other activities extend to share back navigation, long toasts, hardware key
 * handling and analytics session reporting. onCreate reads the launching intent to decide whether
 * leaving should reopen the main tab screen. back() then acts on that choice behind a one-second
 * guard, and onKeyDown sends the back key into it. onResume and onPause pass each lifecycle change
 * to the analytics agent.
 */
package com.zennelio.miya.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zennelio.miya.activity.mi.R;

public class CommonActivity extends ActionActivity {

	/**
	 * Intent携带此参数时,返回时不再跳转到主页.
	 */
	public static final String TAGET_CLASS_NAME = "targetClassName";
	/**
	 * Stays MainTabActivity unless the intent carries the targetClassName extra with any non-null
	 * value; then onCreate sets it to null and back() only finishes.
	 */
	protected Class<?> targetActivty = MainTabActivity.class;
	private long currentTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String targetClassName = getIntent().getStringExtra(TAGET_CLASS_NAME);
		if (targetClassName != null) {
			targetActivty = null;
		}
	}

	public void back(View v) {
		// Presses within 1000 ms of the last accepted one are ignored. For example, a second press
		// 600 ms later does nothing, so the screen is not finished or the main tab started twice.
		if (System.currentTimeMillis() - currentTime > 1000) {
			currentTime = System.currentTimeMillis();
			if (MainTabActivity.class == this.targetActivty) {
				Intent it = new Intent(this, this.targetActivty);
				startActivity(it);
			}
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	public void toastText(String Text) {
		if (!TextUtils.isEmpty(Text)) {
			Toast.makeText(getApplicationContext(), Text, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Returns true for every key, so the system default never runs. Back goes through back().
	 * Volume keys move the music stream one step with flag 1 (FLAG_SHOW_UI). Any other key is
	 * consumed with no action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 减小音量
			AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER, 1);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE, 1);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
