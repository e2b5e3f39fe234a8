// A plain stand-in for the Ping++ SDK (SwipeMenuCreator), for this app.
package com.pingplusplus.nocard.view.swipelistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
