/*
 * Adds a header above its own children, hidden by a negative top margin, and after inflation a
 * footer below them. A drag starts only when an intercepted move passes the touch slop and the
 * inner list or ScrollView is at the matching end. The layout then scrolls itself by half the
 * finger distance. Each end moves from PULL to RELEASE to REFRESHING. The complete methods scroll
 * back once neither end is still refreshing.
 */
package com.zennelio.miya.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennelio.miya.activity.mi.R;

/**
 * 上下拉刷新布局：头部藏在内容上方，尾部藏在内容下方，拉动时滚动整个布局把它们露出来
 * 
 */
abstract class PullRefreshLayout extends LinearLayout {

	/**
	 * Shared by header and footer: PULL shows the arrow, RELEASE turns it, and REFRESHING swaps it
	 * for the progress bar and blocks new pulls.
	 */
	static final int PULL = 0;

	static final int RELEASE = 1;

	static final int REFRESHING = 2;

	private View headerView, footerView;

	private ImageView headerArrow, footerArrow;

	private ProgressBar headerProgress, footerProgress;

	private TextView headerText, footerText, updatedText;

	// 内容：列表或ScrollView
	private View contentView;

	private int headerHeight, footerHeight;

	private int headerState = PULL, footerState = PULL;

	// 当前拉动方向，true为下拉
	private boolean pullingDown;

	/**
	 * Holds raw screen y, which stays fixed while this layout scrolls itself, unlike coordinates
	 * relative to the view.
	 */
	private int lastY;

	private int touchSlop;

	PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = LayoutInflater.from(context).inflate(R.layout.refresh_header, this, false);
		headerArrow = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		updatedText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		headerHeight = measureHeight(headerView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// The negative margin parks the header just above the top edge, so a scroll to
		// -headerHeight shows it in full.
		params.topMargin = -headerHeight;
		addView(headerView, 0, params);
	}

	/**
	 * The footer is added here so it follows the children declared in XML. The content search
	 * skips index 0 and the last index, which are the header and the footer.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		footerView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		footerArrow = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerHeight = measureHeight(footerView);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
		for (int i = 1; i < getChildCount() - 1 && contentView == null; i++) {
			contentView = findContent(getChildAt(i));
		}
		setHeaderText();
		setFooterText();
	}

	/**
	 * 找出要拉动的列表或ScrollView，可以包在其它布局里
	 */
	private static View findContent(View view) {
		if (view instanceof AdapterView || view instanceof ScrollView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View content = findContent(group.getChildAt(i));
				if (content != null) {
					return content;
				}
			}
		}
		return null;
	}

	private static int measureHeight(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Down only records the start. Intercepting a qualifying move takes the rest of the
		// gesture from the content, and resetting lastY makes the pull start from that point.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastY;
			if (Math.abs(deltaY) > touchSlop && canPull(deltaY)) {
				lastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			// 阻力：移动手指距离的一半
			int scrollY = getScrollY() - (y - lastY) / 2;
			lastY = y;
			if (pullingDown) {
				// Clamping stops a pull down from turning into a scroll toward the footer when the
				// finger reverses.
				scrollY = Math.min(scrollY, 0);
				scrollTo(0, scrollY);
				// With headerHeight 60, RELEASE needs scrollY at -60 or less, which is 120 px of
				// finger travel.
				headerState = -scrollY >= headerHeight ? RELEASE : PULL;
				setHeaderText();
			} else {
				scrollY = Math.max(scrollY, 0);
				scrollTo(0, scrollY);
				footerState = scrollY >= footerHeight ? RELEASE : PULL;
				setFooterText();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullingDown && headerState == RELEASE) {
				headerRefreshing();
			} else if (!pullingDown && footerState == RELEASE) {
				footerRefreshing();
			} else {
				reset();
			}
			return true;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * 内容到顶才能下拉，到底才能上拉；刷新中不能再拉
	 */
	private boolean canPull(int deltaY) {
		// contentView is null when no list or ScrollView was found, which turns pulling off.
		if (contentView == null || headerState == REFRESHING || footerState == REFRESHING) {
			return false;
		}
		// The direction is fixed at the move that starts the drag and holds for the rest of it.
		pullingDown = deltaY > 0;
		if (contentView instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) contentView;
			View first = list.getChildAt(0);
			if (first == null) {
				// An empty list only allows a pull down.
				return pullingDown;
			}
			if (pullingDown) {
				return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
			}
			View last = list.getChildAt(list.getChildCount() - 1);
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		ScrollView scroll = (ScrollView) contentView;
		if (pullingDown) {
			return scroll.getScrollY() == 0;
		}
		View child = scroll.getChildAt(0);
		// The bottom is reached when the child's height fits in the visible height plus the
		// current scroll; no child counts as the bottom.
		return child == null || child.getMeasuredHeight() <= scroll.getHeight() + scroll.getScrollY();
	}

	private void headerRefreshing() {
		headerState = REFRESHING;
		// Scrolls to exactly the header height, so the refreshing header stays in view while the
		// hook runs.
		scrollTo(0, -headerHeight);
		setHeaderText();
		onHeaderRefresh();
	}

	private void footerRefreshing() {
		footerState = REFRESHING;
		scrollTo(0, footerHeight);
		setFooterText();
		onFooterRefresh();
	}

	private void reset() {
		headerState = PULL;
		footerState = PULL;
		scrollTo(0, 0);
		setHeaderText();
		setFooterText();
	}

	/**
	 * 一端完成时，另一端仍在刷新则不动
	 */
	private void finish(boolean header) {
		// Example: the header finishes while the footer is REFRESHING, so nothing moves; the
		// footer's own completion call later resets both ends.
		if (header ? footerState != REFRESHING : headerState != REFRESHING) {
			reset();
		}
	}

	private void setHeaderText() {
		headerArrow.setVisibility(headerState == REFRESHING ? GONE : VISIBLE);
		headerArrow.setRotation(headerState == RELEASE ? 180 : 0);
		headerProgress.setVisibility(headerState == REFRESHING ? VISIBLE : GONE);
		headerText.setText(headerState == PULL ? "下拉刷新" : headerState == RELEASE ? "松开后刷新" : "正在刷新...");
	}

	private void setFooterText() {
		footerArrow.setVisibility(footerState == REFRESHING ? GONE : VISIBLE);
		// The footer arrow is the reverse of the header's: 180 while pulling and 0 in RELEASE.
		footerArrow.setRotation(footerState == RELEASE ? 0 : 180);
		footerProgress.setVisibility(footerState == REFRESHING ? VISIBLE : GONE);
		footerText.setText(footerState == PULL ? "上拉加载更多" : footerState == RELEASE ? "松开后加载" : "正在加载...");
	}

	/**
	 * Called once when an end enters REFRESHING; only a matching completion call scrolls that end
	 * back.
	 */
	abstract void onHeaderRefresh();

	abstract void onFooterRefresh();

	/**
	 * 头部刷新完成
	 */
	public void onHeaderRefreshComplete() {
		finish(true);
	}

	/**
	 * 头部刷新完成并显示更新时间
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		finish(true);
	}

	/**
	 * 尾部加载完成
	 */
	public void onFooterRefreshComplete() {
		finish(false);
	}

	public void setLastUpdated(CharSequence lastUpdated) {
		updatedText.setText(lastUpdated);
		// null hides the update-time line.
		updatedText.setVisibility(lastUpdated != null ? VISIBLE : GONE);
	}
}
