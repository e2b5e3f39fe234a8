// A plain stand-in for MobTools (R.dipToPx), for this app: it converts dp to px from the display density.
package com.mob.tools.b;

import android.app.Activity;

public class h {

	public static int a(Activity activity, int dp) {
		return com.mob.tools.util.h.a(activity, dp);
	}
}
