// A plain stand-in for the Ping++ SDK (SwipeMenuItem), for this app: the stand-in list never shows swipe menus, so an item keeps nothing.
package com.pingplusplus.nocard.view.swipelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
	}

	public void setWidth(int width) {
	}

	public void setTitle(String title) {
	}

	public void setTitleSize(int size) {
	}

	public void setTitleColor(int color) {
	}
}
