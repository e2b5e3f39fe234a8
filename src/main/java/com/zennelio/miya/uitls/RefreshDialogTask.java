/*
 * Base for network AsyncTasks that show a loading dialog, enforce a timeout and offer a retry by
 * click or by pull-to-refresh. The constructor checks connectivity first. With no network it
 * records only NO_NET and creates neither dialog nor timer; otherwise it builds the dialog,
 * registers with a RefreshableView for pull modes and starts a timer that cancels the task after
 * the timeout. taskStatus keeps only the first outcome, and onError turns it into a toast plus,
 * for click modes, a full-screen retry view. Each retry runs a fresh task from newInstance with
 * the saved params.
 */
package com.zennelio.miya.uitls;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zennelio.miya.activity.mi.R;
import com.zennelio.miya.myview.RefreshableView;
import com.zennelio.miya.uitls.httputil.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RefreshDialogTask<T> extends
		AsyncTask<T, Void, String> implements DialogInterface.OnCancelListener,
		DialogInterface.OnShowListener, View.OnClickListener,
		RefreshableView.OnRefreshListener2 {

	/**
	 * Outcome codes held in taskStatus; NOTHING means no outcome yet, and setTaskStatus changes
	 * only a NOTHING value.
	 */
	static final int NOTHING = 0;
	static final int POSTED = 1;
	static final int TIMEOUT = 2;
	static final int CANCEL = 3;
	static final int ERROR = 4;
	static final int NO_NET = 5;

	/**
	 * Ten seconds, in milliseconds, as Timer.schedule expects.
	 */
	public static final int DEFAULT_TIMEOUT = 10 * 1000;

	/**
	 * CLICK adds a tap-to-retry view after an error, the PULL modes register with a
	 * RefreshableView, and CLICK_AND_PULL_DOWN does both.
	 */
	public static final int REFRESH_NONE = 0;
	public static final int REFRESH_CLICK = 1;
	public static final int REFRESH_PULL_DOWN = 2;
	public static final int REFRESH_PULL_UP = 3;
	public static final int REFRESH_CLICK_AND_PULL_DOWN = 4;

	T[] params;
	Dialog dialog;
	String url;
	private AnimationDrawable animation;

	int taskStatus;
	private int timeout = DEFAULT_TIMEOUT;
	private boolean noDialog;
	Timer timer;

	private Activity activity;
	private int refreshType;
	private int refreshResId;
	/**
	 * Shared across instances, so each pull registration gets a new number.
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();

	public RefreshDialogTask(Activity activity, String url, int refreshType,
			int resId) {
		this.activity = activity;
		this.url = url;
		this.refreshType = refreshType;
		this.refreshResId = resId;
		// With no network, dialog and timer stay null, which is why later code checks dialog for
		// null.
		if (!NetworkUtil.isNetworkConnected(activity)) {
			taskStatus = NO_NET;
		} else {
			switch (refreshType) {
			case REFRESH_PULL_DOWN:
			case REFRESH_PULL_UP:
			case REFRESH_CLICK_AND_PULL_DOWN:
				RefreshableView refreshableView = (RefreshableView) activity
						.findViewById(resId);
				refreshableView.setOnRefreshListener(this, SEQ.incrementAndGet());
			}

			dialog = initDialog(activity, true);
			dialog.setOnCancelListener(this);
			timer = new Timer();
			// The timeout counts from construction, not from execute, so any delay before execute
			// uses part of it.
			timer.schedule(new TimeoutTask(), timeout);
		}
	}

	public RefreshDialogTask(Activity activity, String url, boolean enabled) {
		// Maps the flag to REFRESH_CLICK or REFRESH_NONE, with no RefreshableView id.
		this(activity, url, enabled ? REFRESH_CLICK : REFRESH_NONE, 0);
	}

	public void setTimeout(int time) {
		timeout = time;
	}

	@Override
	public final void onRefresh() {
		// Connectivity is checked again because it may have dropped since construction; the new
		// task sets noDialog, so its onPreExecute shows no loading dialog during a pull.
		if (!NetworkUtil.isNetworkConnected(activity)) {
			taskStatus = NO_NET;
			onError(true);
		} else {
			RefreshDialogTask<T> refresh = newInstance(activity, url,
					refreshType, refreshResId);
			refresh.noDialog = true;
			refresh.execute(params);
		}
	}

	/**
	 * Every retry path calls this; subclasses return a fresh task of their own type built from
	 * these arguments.
	 */
	protected abstract RefreshDialogTask<T> newInstance(Activity context,
			String url2, int refreshType, int refreshResId);

	private Dialog initDialog(Context ctx, boolean cancelable) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		View view = inflater.inflate(R.layout.dialog_layout1, null);

		ImageView imageView = (ImageView) view
				.findViewById(R.id.dialog_toast_img);
		// The image's background must be an AnimationDrawable; onShow starts it and onCancel stops
		// it.
		animation = (AnimationDrawable) imageView.getBackground();
		dialog = new Dialog(ctx, R.style.selectorDialog);
		dialog.setContentView(view);
		dialog.setOnShowListener(this);
		dialog.setOnCancelListener(this);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	private final class TimeoutTask extends TimerTask {
		@Override
		public final void run() {
			// Runs on the Timer thread. TIMEOUT takes effect only if no status was set first, and
			// cancel(true) then leads to onCancelled, which reports it.
			setTaskStatus(TIMEOUT);
			RefreshDialogTask.this.cancel(true);
		}
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	@Override
	protected void onPreExecute() {
		if (!noDialog && dialog != null) {
			dialog.show();
		}
		// Any view with id error_layout is removed from its parent before the run starts.
		View view = activity.findViewById(R.id.error_layout);
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}
	}

	/**
	 * Closes the dialog and ends the pull animation, with no toast and no retry view.
	 */
	protected final void processEnd() {
		if (null != dialog && dialog.isShowing()) {
			dialog.cancel();
		}
		RefreshableView view = (RefreshableView) activity
				.findViewById(refreshResId);
		if (view != null) {
			view.finishRefreshing();
		}
	}

	@Override
	protected final void onCancelled() {
		// Reached by both timeout and user cancel; onError picks the toast from taskStatus.
		onError(true);
	}

	/**
	 * CANCEL gets no toast here because onCancel already showed one; the retry view is still
	 * added.
	 */
	protected void onError(boolean cancelDialog) {
		if (null != dialog && dialog.isShowing()) {
			dialog.cancel();
		}
		String pushText = getPushText();
		switch (taskStatus) {
		case TIMEOUT:
			Toast.makeText(activity, "访问网络超时，" + pushText, Toast.LENGTH_SHORT)
					.show();
			break;

		case ERROR:
			Toast.makeText(activity, "访问网络出现错误，" + pushText, Toast.LENGTH_SHORT)
					.show();
			break;

		case NO_NET:
			Toast.makeText(activity, "请先打开网络，" + pushText, Toast.LENGTH_SHORT)
					.show();
			break;
		}
		appendView();

		RefreshableView view = (RefreshableView) activity
				.findViewById(refreshResId);
		if (view != null) {
			view.finishRefreshing();
		}
	}

	/**
	 * Hint added to error toasts and empty for click modes, e.g. a TIMEOUT under REFRESH_PULL_UP
	 * shows the timeout message followed by the pull-up hint.
	 */
	private String getPushText() {
		String pushText;
		switch (refreshType) {
		case REFRESH_PULL_DOWN:
			pushText = "下拉可刷新";
			break;
		case REFRESH_PULL_UP:
			pushText = "上拉可刷新";
			break;
		default:
			pushText = "";
		}
		return pushText;
	}

	Activity getActivity() {
		return activity;
	}

	private void appendView() {
		switch (this.refreshType) {
		case REFRESH_CLICK:
		case REFRESH_CLICK_AND_PULL_DOWN:
			appendClickView();
			break;
		}
	}

	private void appendClickView() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.refresh_click, null);
		View v = view.findViewById(R.id.error_content);
		v.setOnClickListener(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// addContentView lays the retry view over the whole activity; tapping its error_content
		// child reruns the task through onClick.
		activity.addContentView(view, params);
	}

	@Override
	public void onClick(View v) {
		// An AsyncTask can execute only once, so a fresh instance does the retry.
		RefreshDialogTask<T> self = newInstance(activity, url, refreshType,
				refreshResId);
		self.execute(params);
	}

	/**
	 * synchronized because the Timer thread and the UI thread both write here; the first status
	 * wins, e.g. CANCEL after TIMEOUT is ignored.
	 */
	synchronized void setTaskStatus(int status) {
		if (NOTHING == taskStatus) {
			taskStatus = status;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only the first cancel acts. Cancelling the dialog below re-enters this method, and the
		// status is then CANCEL, so the toast and cancel are not repeated.
		if (NOTHING == taskStatus) {
			setTaskStatus(CANCEL);
			Toast.makeText(activity, getPushText(), Toast.LENGTH_SHORT).show();
			cancel(true);
			if (this.dialog.isShowing()) {
				this.dialog.cancel();
			}
		}
		if (animation.isRunning()) {
			animation.stop();
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// Starts the loading animation once the dialog is actually on screen.
		if (!animation.isRunning()) {
			animation.start();
		}
	}
}
