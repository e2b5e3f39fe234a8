// A plain stand-in for Baidu Kirin (CheckUpdateListener), for this app: nothing checks for updates, so it is never called.
package com.baidu.kirin;

import com.baidu.kirin.objects.KirinCheckState;

import java.util.HashMap;

public interface CheckUpdateListener {

	void checkUpdateResponse(KirinCheckState state, HashMap<String, String> updateInfo);
}
