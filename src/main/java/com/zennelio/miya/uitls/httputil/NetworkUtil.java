/*
 * Reports whether wifi or mobile data is connected, asking ConnectivityManager about each type in
 * turn.
 */
package com.zennelio.miya.uitls.httputil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public final class NetworkUtil
{
	public static boolean isNetworkConnected(Context context)
	{
		boolean wifiConnected = false;
		boolean mobileConnected = false;
		// Types 1 and 0 are Android's wifi and mobile constants. A null NetworkInfo counts as
		// disconnected, and other network types are never checked.
		NetworkInfo info1 = ((ConnectivityManager)context.getSystemService("connectivity")).getNetworkInfo(1);

		wifiConnected = info1 != null ? info1.isConnected() : false;

		NetworkInfo info2 = ((ConnectivityManager)context.getSystemService("connectivity")).getNetworkInfo(0);

		mobileConnected = info2 != null ? info2.isConnected() : false;

		return (wifiConnected) || (mobileConnected);
	}

	private static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
}
