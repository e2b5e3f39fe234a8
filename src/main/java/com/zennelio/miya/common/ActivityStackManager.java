/*
 * Keeps one process-wide stack of activities that callers push as they open them. popActivity
 * finishes an activity and removes it. popTopActivitys finishes activities from the top down until
 * it reaches one of the given class. The singleton is created lazily inside a synchronized method.
 */
package com.zennelio.miya.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理
 */
public final class ActivityStackManager {

	private static ActivityStackManager instance;

	private final Stack<Activity> activities = new Stack<Activity>();

	public static synchronized ActivityStackManager getInstance() {
		if (instance == null) {
			instance = new ActivityStackManager();
		}
		return instance;
	}

	public int getActivityCount() {
		return activities.size();
	}

	public void pushActivity(Activity activity) {
		activities.push(activity);
	}

	/**
	 * 栈顶的 Activity，栈空时为 null
	 */
	public Activity currentActivity() {
		return activities.isEmpty() ? null : activities.peek();
	}

	/**
	 * 关闭并移出栈
	 */
	public void popActivity(Activity activity) {
		activity.finish();
		// finish runs first and the entry is removed after, so the stack still lists the activity
		// while it finishes. remove drops only the first equal entry.
		activities.remove(activity);
	}

	/**
	 * 关闭 clazz 之上的所有 Activity
	 */
	public void popTopActivitys(Class clazz) {
		Activity activity;
		// Compares exact classes, so a subclass of clazz is popped too. If no activity of clazz is
		// on the stack, the loop empties it.
		while ((activity = currentActivity()) != null && activity.getClass() != clazz) {
			popActivity(activity);
		}
	}
}
