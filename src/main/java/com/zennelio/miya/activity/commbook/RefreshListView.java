/*
 * A ListView that adds a pull-to-refresh tip above its rows and a loading tip below them, each
 * hidden by a negative top padding equal to its own measured height. A downward drag from the
 * first row lowers the header step by step, and a release past its full height starts a refresh.
 * An idle scroll that reaches the last position starts loading more. The refreshing and
 * loadingMore flags block new triggers until onRefreshFinish clears both and hides the tips again.
 * The registered OnRefreshListener is told which of the two began.
 */
package com.zennelio.miya.activity.commbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private TextView headerView, footerView;

	private int headerHeight, footerHeight;

	private float downY = -1;

	private boolean refreshing, loadingMore;

	private OnRefreshListener listener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = createTipView(context);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView, null, false);
		footerView = createTipView(context);
		footerView.setText("正在加载...");
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, -footerHeight, 0, 0);
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	private static TextView createTipView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setText("下拉刷新");
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// Measuring with unspecified sizes gives the tip a height before any layout, so the
		// constructor can read getMeasuredHeight to hide it.
		view.measure(0, 0);
		return view;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * 刷新或加载更多结束，收起头部和尾部
	 */
	public void onRefreshFinish() {
		refreshing = false;
		loadingMore = false;
		headerView.setText("下拉刷新");
		headerView.setPadding(0, -headerHeight, 0, 0);
		footerView.setPadding(0, -footerHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Covers a move that arrives without a DOWN being seen here: the first move becomes
			// the drag's start.
			if (downY < 0) {
				downY = ev.getY();
			}
			// The header moves half as far as the finger, starting from fully hidden. With
			// headerHeight 40 and a 100-pixel drag, top = 50 - 40 = 10, which is above zero, so
			// the text reads 松开刷新.
			int top = (int) (ev.getY() - downY) / 2 - headerHeight;
			if (!refreshing && getFirstVisiblePosition() == 0 && top > -headerHeight) {
				headerView.setPadding(0, top, 0, 0);
				headerView.setText(top > 0 ? "松开刷新" : "下拉刷新");
				// Consuming the move keeps the list from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			// A positive top padding means the last move went past the header's full height, so
			// releasing here starts a refresh. A shorter pull only hides the header again.
			if (!refreshing && headerView.getPaddingTop() > 0) {
				refreshing = true;
				headerView.setPadding(0, 0, 0, 0);
				headerView.setText("正在刷新...");
				if (listener != null) {
					listener.onRefreshing();
				}
			} else if (!refreshing) {
				headerView.setPadding(0, -headerHeight, 0, 0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && !loadingMore && !refreshing
				&& getLastVisiblePosition() == getCount() - 1) {
			loadingMore = true;
			footerView.setPadding(0, 0, 0, 0);
			// Scrolls to the now-expanded footer so its loading text can be seen.
			setSelection(getCount() - 1);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
