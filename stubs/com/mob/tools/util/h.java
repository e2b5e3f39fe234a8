// A plain stand-in for MobTools (R.dipToPx), for this app: it converts dp to px from the display density.
package com.mob.tools.util;

import android.content.Context;

public class h {

	public static int a(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
