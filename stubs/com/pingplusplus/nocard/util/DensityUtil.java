// A plain stand-in for the Ping++ SDK (DensityUtil), for this app: it converts dp to px from the display density.
package com.pingplusplus.nocard.util;

import android.content.Context;

public class DensityUtil {

	public static int dp2px(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
