// A plain stand-in for the Ping++ SDK (CardBaseActivity), for this app: the base of its card screens.
package com.pingplusplus.nocard.activity.base;

import android.app.Activity;

public class CardBaseActivity extends Activity {

	public void setTitleText(String title) {
		setTitle(title);
	}
}
