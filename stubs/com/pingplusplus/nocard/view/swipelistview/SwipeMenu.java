// A plain stand-in for the Ping++ SDK (SwipeMenu), for this app: the swipe menu of one row, of that row's view type; the stand-in list never shows one.
package com.pingplusplus.nocard.view.swipelistview;

public class SwipeMenu {
	private final int viewType;

	SwipeMenu(int viewType) {
		this.viewType = viewType;
	}

	public int getViewType() {
		return viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
	}
}
