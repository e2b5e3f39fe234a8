// A plain stand-in for the Ping++ SDK (MResource), for this app: it looks a resource up by its type and name in the app's package.
package com.pingplusplus.nocard.util;

import android.content.Context;

public class MResource {

	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
