/*
 * Adds pull-down-to-refresh to the ListView that follows its header. The header is inserted as
 * child 0 and hidden by a negative top margin equal to its height. onTouch, attached to the list
 * on first layout, moves the header down by half the finger's travel while the list sits at its
 * top. Releasing once the header is fully shown runs RefreshTask, which slides it to margin 0,
 * calls the listener and shows the refreshing state. finishRefreshing then saves the time, and
 * ResetHeaderTask slides the header out. The last refresh time is kept in shared preferences under
 * a per-view key.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * 下拉刷新控件
 * 
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/*
	 * 下拉状态
	 */
	public static final int STATUS_PULL_TO_REFRESH = 0;

	/*
	 * 放开刷新
	 */
	public static final int STATUS_RELEASE_TO_REFRESH = 1;

	/*
	 * 刷新中
	 */
	public static final int STATUS_REFRESHING = 2;

	/*
	 * 刷新完毕
	 */
	public static final int STATUS_REFRESHED = 3;

	/*
	 * 刷新监听
	 */
	private OnRefreshListener2 refreshListener;

	/*
	 * 头部view
	 */
	private View headerView;

	/*
	 * 头部view的参数
	 */
	private MarginLayoutParams headerParams;

	/*
	 * 需要下拉刷新的ListView
	 */
	private ListView listView;

	/*
	 * 手指按下时的屏幕纵坐标值
	 */
	private float startY;

	/*
	 * 隐藏头部view时的上边距(头部view高度的负值)
	 */
	private int hiddenMargin;

	/*
	 * 当前处理的状态
	 */
	private int state = STATUS_REFRESHED;

	/*
	 * 上一次的状态
	 */
	private int lastState = state;

	/*
	 * 是否已加载过一次,避免重复初始化
	 */
	private boolean initialized;

	/*
	 * 是否能下拉
	 */
	private boolean atTop;

	/*
	 *下拉箭头
	 */
	private ImageView arrowView;

	/*
	 * 描述文字
	 */
	private TextView descriptionView;

	/*
	 * 刷新进度条
	 */
	private ProgressBar progressBar;

	/*
	 * 更新日期
	 */
	private TextView updatedAtView;

	/*
	 * 最后更新时间
	 */
	private long lastUpdatedTime;

	/**
	 * 手指移动的一个临界值
	 */
	private int touchSlop;

	/**
	 * Holds one last refresh time per key, stored under "updated_at" followed by sharedKey;
	 * finishRefreshing writes it and updateLastUpdatedText reads it.
	 */
	private SharedPreferences prefs;

	// 用于保存Preference中数据的KEY值
	private int sharedKey = -1;

	/*
	 * 初始化
	 */
	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// 加载头部view
		headerView = layoutInflater.inflate(R.layout.refresh_pull_down, null, true);
		progressBar = (ProgressBar) headerView.findViewById(R.id.progress_bar);
		arrowView = (ImageView) headerView.findViewById(R.id.arrow);
		descriptionView = (TextView) headerView.findViewById(R.id.description);
		updatedAtView = (TextView) headerView.findViewById(R.id.updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Reads with key -1, since no key has been set yet; the text follows the real key at the
		// next header state change.
		updateLastUpdatedText();
		setOrientation(VERTICAL);
		addView(headerView, 0);
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once, on the first changed layout, when the header's height is known: a 150-pixel
		// header gives hiddenMargin -150 and starts fully hidden.
		if (changed && !initialized) {
			hiddenMargin = -headerView.getHeight();
			headerParams = (MarginLayoutParams) headerView.getLayoutParams();
			headerParams.topMargin = hiddenMargin;
			View view = getChildAt(1);
			// Only a ListView at index 1 gets the touch listener; with any other child, pulling
			// does nothing.
			if (view instanceof ListView) {
				listView = (ListView) view;
				listView.setOnTouchListener(this);
			}
			initialized = true;
		}
	}

	/*
	 * 判断下拉状态
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (listView != null) {
			listView.setLongClickable(true);
		}
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			// The list counts as at its top only when row 0 is visible and flush with the list's
			// top edge.
			if (listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0) {
				// startY is reset as the list reaches the top, so a drag that began mid-list is
				// measured from that point.
				if (!atTop) {
					startY = event.getRawY();
				}
				atTop = true;
			} else {
				if (headerParams.topMargin != hiddenMargin) {
					headerParams.topMargin = hiddenMargin;
					headerView.setLayoutParams(headerParams);
				}
				atTop = false;
			}
		} else {
			atTop = true;
		}
		if (atTop) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float currentY = event.getRawY();
				int distance = (int) (currentY - startY);
				// Upward moves with the header already hidden are left to the list to scroll.
				if (distance <= 0 && headerParams.topMargin <= hiddenMargin) {
					return false;
				}
				// Moves shorter than the system touch slop are ignored, so taps do not open the
				// header.
				if (distance < touchSlop) {
					return false;
				}
				if (state != STATUS_REFRESHING) {
					// The state is chosen from the margin before this move, so release is reached
					// only after the header was already fully shown.
					if (headerParams.topMargin > 0) {
						state = STATUS_RELEASE_TO_REFRESH;
					} else {
						state = STATUS_PULL_TO_REFRESH;
					}
					// 通过偏移头部,来实现显示或隐藏
					headerParams.topMargin = (distance / 2) + hiddenMargin;
					headerView.setLayoutParams(headerParams);
				}
				break;
			// Other actions, such as lifting the finger, start the refresh or slide the header
			// back, depending on the state.
			default:
				if (state == STATUS_RELEASE_TO_REFRESH) {
					// 刷新
					new RefreshTask().execute();
				} else if (state == STATUS_PULL_TO_REFRESH) {
					new ResetHeaderTask().execute();
				}
				break;
			}
			// While pulling, the event is consumed and the list's pressed, focus and long-click
			// states are turned off, so the drag does not act on a row; long-click comes back at
			// the next touch.
			if (state == STATUS_PULL_TO_REFRESH || state == STATUS_RELEASE_TO_REFRESH) {
				updateHeader();
				if (listView != null) {
					// 向下滚不触发LongClick事件
					listView.setPressed(false);
					listView.setFocusable(false);
					listView.setFocusableInTouchMode(false);
					listView.setLongClickable(false);
				}
				lastState = state;
				return true;
			}
		}
		return false;
	}

	/**
	 * 绑定刷新监听器
	 * 
	 * @param listener
	 * @param key
	 */
	public final void setOnRefreshListener(OnRefreshListener2 listener, int key) {
		refreshListener = listener;
		// The key picks which stored timestamp this view reads and writes.
		sharedKey = key;
	}

	/*
	 * 刷新完成
	 */
	public final void finishRefreshing() {
		// Until this is called the state stays refreshing, because in that state onTouch neither
		// moves the header nor starts a task.
		state = STATUS_REFRESHED;
		prefs.edit().putLong("updated_at" + sharedKey, System.currentTimeMillis()).commit();
		new ResetHeaderTask().execute();
	}

	/*
	 * 刷新头部view
	 */
	private void updateHeader() {
		if (lastState != state) {
			if (state == STATUS_PULL_TO_REFRESH) {
				descriptionView.setText(getResources().getString(R.string.pull_to_refresh));
				arrowView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (state == STATUS_RELEASE_TO_REFRESH) {
				descriptionView.setText(getResources().getString(R.string.release_to_refresh));
				arrowView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				rotateArrow();
			} else if (state == STATUS_REFRESHING) {
				descriptionView.setText(getResources().getString(R.string.refreshing));
				progressBar.setVisibility(View.VISIBLE);
				arrowView.clearAnimation();
				arrowView.setVisibility(View.GONE);
			}
			updateLastUpdatedText();
		}
	}

	/*
	 * 旋转动画
	 */
	private void rotateArrow() {
		// Turns about the arrow's centre for 100 ms: 0 to 180 degrees on entering release and 180
		// to 360 on returning to pull. fillAfter holds the final angle.
		float pivotX = arrowView.getWidth() / 2f;
		float pivotY = arrowView.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (state == STATUS_PULL_TO_REFRESH) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (state == STATUS_RELEASE_TO_REFRESH) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrowView.startAnimation(animation);
	}

	/*
	 * 最后更新
	 */
	private void updateLastUpdatedText() {
		String text = null;
		// -1 is returned when the key was never written, which selects the not-updated text.
		lastUpdatedTime = prefs.getLong("updated_at" + sharedKey, -1);
		long timePassed = System.currentTimeMillis() - lastUpdatedTime;
		long minute = 60 * 1000;
		long hour = 60 * minute;
		long day = 24 * hour;
		// Months count as 30 days and years as 12 such months, so a year here is 360 days.
		long month = 30 * day;
		long year = 12 * month;
		if (lastUpdatedTime == -1) {
			text = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			text = getResources().getString(R.string.time_error);
		} else if (timePassed < minute) {
			text = getResources().getString(R.string.updated_just_now);
		} else if (timePassed < hour) {
			// Units round down: 150 minutes passed is under a day, giving 150 / 60 = 2 hours.
			text = String.format(getResources().getString(R.string.updated_at), timePassed / minute + "分钟");
		} else if (timePassed < day) {
			text = String.format(getResources().getString(R.string.updated_at), timePassed / hour + "小时");
		} else if (timePassed < month) {
			text = String.format(getResources().getString(R.string.updated_at), timePassed / day + "天");
		} else if (timePassed < year) {
			text = String.format(getResources().getString(R.string.updated_at), timePassed / month + "个月");
		} else {
			text = String.format(getResources().getString(R.string.updated_at), timePassed / year + "年");
		}
		updatedAtView.setText(text);
	}

	/**
	 * 刷新回调
	 * 
	 */
	public interface OnRefreshListener2 {

		/*
		 * 正在刷新
		 */
		void onRefresh();
	}

	/*
	 * 刷新中...
	 */
	class RefreshTask extends AsyncTask<Void, Integer, Void> {

		@Override
		protected void onPreExecute() {
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			int topMargin = headerParams.topMargin;
			while (true) {
				// Steps 20 pixels every 10 ms: from margin 70 it publishes 50, 30 and 10, then
				// clamps to 0.
				topMargin = topMargin - 20;
				if (topMargin <= 0) {
					topMargin = 0;
					break;
				}
				publishProgress(topMargin);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The final publish of 0 makes updateHeader show the refreshing state with the
			// progress bar.
			state = STATUS_REFRESHING;
			publishProgress(0);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			updateHeader();
			headerParams.topMargin = topMargin[0];
			headerView.setLayoutParams(headerParams);
		}

	}

	// 隐藏
	class ResetHeaderTask extends AsyncTask<Void, Integer, Object> {

		@Override
		protected Object doInBackground(Void... params) {
			int topMargin = headerParams == null ? 0 : headerParams.topMargin;
			while (true) {
				topMargin = topMargin - 20;
				// Stops at hiddenMargin, and onPostExecute applies that exact value so the header
				// ends fully hidden.
				if (topMargin <= hiddenMargin) {
					topMargin = hiddenMargin;
					break;
				}
				publishProgress(topMargin);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return hiddenMargin;
		}

		@Override
		protected void onProgressUpdate(Integer... topMargin) {
			headerParams.topMargin = topMargin[0];
			headerView.setLayoutParams(headerParams);
		}

		@Override
		protected void onPostExecute(Object topMargin) {
			headerParams.topMargin = (Integer) topMargin;
			headerView.setLayoutParams(headerParams);
			state = STATUS_REFRESHED;
		}

	}

}
