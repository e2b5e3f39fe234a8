/*
 * Reports page start and end and pause and resume to three analytics agents, and detects when the
 * whole app is left and later resumed. A leave records a static stop time and schedules a one-shot
 * 30-second timer whose task sends a stop event. A leave comes from onUserLeaveHint, or from
 * pausing a tab page with no pending new activity. When a non-tab page resumes, afterResume
 * cancels that timer and sends a resume event if more than 30 seconds have passed. The static
 * newActivity flag is set by startActivity and clickTab and cleared on pause or resume, so tab
 * pages can tell in-app navigation from leaving.
 */
package com.zennelio.miya.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.zennelio.miya.uitls.ApplicationUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ActionActivity extends FragmentActivity {
	
	/**
	 * Millis at which the leave was recorded; 0 means none is pending, and afterResume then
	 * returns early.
	 */
	private static long stopTime = 0L;
	private static String eventId = "statisevent";
	/**
	 * Non-null only while a leave check is pending, so beforeLeave schedules at most one task at a
	 * time.
	 */
	private static Timer timer;
	/**
	 * Both the timer delay and the absence threshold checked in afterResume.
	 */
	private final static long PERIOD = 30000L;
	private static boolean newActivity;
	protected boolean tabPage;

	private final String mPageName = "AnalyticsHome";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getMyApplication().addActivity(this);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		beforeLeave();
	}

	@Override
	public void startActivity(Intent intent) {
		if (intent != null) {
			// Marks the coming pause as in-app navigation; a null intent starts nothing and leaves
			// the flag unchanged.
			newActivity = true;
			// Keeps onUserLeaveHint from firing on this activity for the transition, so navigation
			// is not counted as a leave.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			super.startActivity(intent);
		}
	}

	public ApplicationUtil getMyApplication() {
		return (ApplicationUtil) getApplication();
	}

	@Override
	protected void onDestroy() {
		getMyApplication().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 暂停的时候，自动判断本业是否有新的页面加载了，如果有就不停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			MobclickAgent.onPageEnd(mPageName);
			MobclickAgent.onPause(this);
			if (tabPage) {
				if (!newActivity) {
					beforeLeave();
				} else {
					newActivity = false;
				}
			}
			StatService.onPause(this);
			TCAgent.onPageEnd(this, mPageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onPageStart(mPageName);
			MobclickAgent.onResume(this);
			if (!tabPage) {
				afterResume(this);
			} else {
				newActivity = false;
			}
			StatService.onResume(this);
			TCAgent.onPageStart(this, mPageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录离开时间值
	 */
	void beforeLeave() {
		// While a check is already pending, a further leave keeps the earlier stop time.
		if (timer == null) {
			synchronized (ActionActivity.class) {
				stopTime = System.currentTimeMillis();
				timer = new Timer("user resume check");
				timer.schedule(new WaitResumeTask(), PERIOD);
			}
		}
	}
	/**
	 * 点击按钮 
	 */
	synchronized static void clickTab() {
		newActivity = true;
	}
	/**
	 * 回到界面
	 * @param context
	 */
	static void afterResume(Context context) {
		MobclickAgent.onEvent(context, eventId);
		if (stopTime <= 0)
			return;
		synchronized (ActionActivity.class) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			// Example: stopTime 10000 and resume at 45000 gives 35000 > 30000, so the event is
			// sent; a resume at 35000 gives 25000 and nothing is sent, but stopTime is reset
			// either way.
			if (System.currentTimeMillis() - stopTime > PERIOD) {
				StatService.onEvent(context, "TYPE_RESUME", "app_resume", 1);
				TCAgent.onEvent(context, "TYPE_RESUME", "APP：恢复");
			}
			stopTime = 0L;
		}
	}

	private class WaitResumeTask extends TimerTask {

		@Override
		public void run() {
			StatService.onEvent(getApplicationContext(), "TYPE_STOP","app_stop", 1);
			TCAgent.onEvent(getApplicationContext(), "CLICK_USER", "APP：停止");

			synchronized (ActionActivity.class) {
				// Clearing lets the next leave schedule a fresh task; stopTime stays set, so a
				// later resume still measures from the original leave.
				timer = null;
			}
		}
	}

}
