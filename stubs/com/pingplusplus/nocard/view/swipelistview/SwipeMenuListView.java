// A plain stand-in for the Ping++ SDK (SwipeMenuListView), for this app: a plain list; rows cannot be swiped, so no menu is ever created or clicked.
package com.pingplusplus.nocard.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {

		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
	}
}
