// A plain stand-in for the Qihoo 360 update SDK (BaseUpdateService), for this app: no update is ever found.
package com.qihoo.appstore.updatelib;

import android.app.IntentService;

public abstract class BaseUpdateService extends IntentService {

	public BaseUpdateService(String name) {
		super(name);
	}
}
